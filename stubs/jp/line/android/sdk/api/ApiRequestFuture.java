/*
 * Stand-in for the older sign-in SDK (not available here): a finished API request.
 */
package jp.line.android.sdk.api;

public class ApiRequestFuture<T> {
	public enum FutureStatus {
		PROCESSING, SUCCESS, FAILED, CANCELED
	}

	private final FutureStatus status;
	private final T responseObject;
	private final Throwable cause;

	ApiRequestFuture(FutureStatus status, T responseObject, Throwable cause) {
		this.status = status;
		this.responseObject = responseObject;
		this.cause = cause;
	}

	public FutureStatus getStatus() {
		return status;
	}

	public T getResponseObject() {
		return responseObject;
	}

	public Throwable getCause() {
		return cause;
	}
}
