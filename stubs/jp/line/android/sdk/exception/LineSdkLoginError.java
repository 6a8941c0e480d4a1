/*
 * Stand-in for the older sign-in SDK (not available here): why a sign-in failed.
 */
package jp.line.android.sdk.exception;

public enum LineSdkLoginError {
	FAILED_WEB_LOGIN, FAILED_A2A_LOGIN, FAILED_START_LOGIN_ACTIVITY, NOT_LOGGED_IN, UNKNOWN
}
