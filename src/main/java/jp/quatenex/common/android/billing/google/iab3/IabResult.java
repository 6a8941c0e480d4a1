/*
 * Pairs an int response code with a readable message; code zero means success.
 */
package jp.quatenex.common.android.billing.google.iab3;

public class IabResult {
	int response;
	String message;

	public IabResult(int response) {
		setResponse(response);
	}

	public IabResult(int response, String message) {
		setResponse(response, message);
	}

	public void setResponse(int response) {
		setResponse(response, "");
	}

	public void setResponse(int response, String message) {
		this.response = response;

		// A null or blank message is replaced by the description alone. Otherwise the description
		// is appended: message "fail" with code 1 becomes "fail (response: " plus the description
		// for 1 plus ")".
		if (message == null || message.trim().length() == 0) {
			this.message = IabHelper.getResponseDesc(response);
		} else {
			this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + getMessage();
	}
}
