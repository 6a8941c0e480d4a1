package jp.quatenex.common.android.billing.commons;

import java.io.UnsupportedEncodingException;

/**
 * One request for HttpAPICaller: the target URL, the HTTP method, the content type and the body.
 */
public abstract class HttpUrlConnectionRequest {
	protected String targetUrl;
	protected String contentType;

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getContentType() {
		return contentType;
	}

	public abstract String getMethod();

	/**
	 * The body to send, or null for a request without one.
	 */
	public abstract byte[] createRequestBodyData() throws UnsupportedEncodingException;

	/**
	 * Encodes in UTF-8, the charset the form request declares in its content type. Null data
	 * throws NullPointerException.
	 */
	protected byte[] getBytesFromString(String data) throws UnsupportedEncodingException {
		return data.getBytes("UTF-8");
	}
}
