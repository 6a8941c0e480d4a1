/*
 * Stand-in for the older sign-in SDK (not available here): hands out the one SDK context.
 */
package jp.line.android.sdk;

public final class LineSdkContextManager {
	private static final LineSdkContext CONTEXT = new LineSdkContext();

	private LineSdkContextManager() {
	}

	public static LineSdkContext getSdkContext() {
		return CONTEXT;
	}
}
