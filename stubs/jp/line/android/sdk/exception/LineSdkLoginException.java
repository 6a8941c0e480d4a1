/*
 * Stand-in for the older sign-in SDK (not available here): a failed sign-in.
 */
package jp.line.android.sdk.exception;

public class LineSdkLoginException extends Exception {
	public final LineSdkLoginError error;

	public LineSdkLoginException(LineSdkLoginError error, String message) {
		super(message);
		this.error = error;
	}
}
