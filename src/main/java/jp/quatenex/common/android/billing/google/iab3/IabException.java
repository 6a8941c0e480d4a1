/*
 * An exception that carries an IabResult. Its message is the result's message, which already
 * includes the response description from IabHelper. The int and message constructors build that
 * result first.
 */
package jp.quatenex.common.android.billing.google.iab3;

public class IabException extends Exception {
	IabResult result;

	public IabException(IabResult r) {
		this(r, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IabResult (and status code) that led to this exception. */
	public IabResult getResult() {
		return result;
	}
}
