package jp.quatenex.common.android.billing.commons;

/**
 * A POST request; subclasses give the body and its content type.
 */
public abstract class HttpPostRequest extends HttpUrlConnectionRequest {

	/**
	 * Only the method is fixed here. Subclass constructors set targetUrl and contentType.
	 */
	@Override
	public String getMethod() {
		return "POST";
	}
}
