/*
 * Stand-in for the older sign-in SDK (not available here): a sign-in that the stand-in has
 * already finished; a listener added to it is told at once.
 */
package jp.line.android.sdk.login;

import jp.line.android.sdk.model.AccessToken;

public class LineLoginFuture {
	public enum ProgressOfLogin {
		STARTED, SUCCESS, FAILED, CANCELED
	}

	private final ProgressOfLogin progress;
	private final AccessToken accessToken;
	private final Throwable cause;

	LineLoginFuture(ProgressOfLogin progress, AccessToken accessToken, Throwable cause) {
		this.progress = progress;
		this.accessToken = accessToken;
		this.cause = cause;
	}

	public ProgressOfLogin getProgress() {
		return progress;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public Throwable getCause() {
		return cause;
	}

	public void addFutureListener(LineLoginFutureListener listener) {
		listener.loginComplete(this);
	}

	@Override
	public String toString() {
		return "LineLoginFuture{progress=" + progress + ", cause=" + cause + "}";
	}
}
