/*
 * Stand-in for the older sign-in SDK (not available here).
 */
package jp.line.android.sdk.login;

public interface LineLoginFutureListener {
	void loginComplete(LineLoginFuture future);
}
