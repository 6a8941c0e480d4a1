package jp.quatenex.common.android.billing.api.request.helper;

/**
 * Transport result of one API call: status 0 with the body read, 91 when reading failed, 92 for an
 * HTTP error or a failed connection.
 */
public class HttpAPICallResult {
	/**
	 * Defaults to 92, so a call that never sets a status reads as a connection failure.
	 */
	public int status = 92;
	public String message = "";
	public String responseBody;

	@Override
	public String toString() {
		return "HttpAPICallResult [status=" + status + ", message=" + message + ", responseBody=" + responseBody + "]";
	}
}
