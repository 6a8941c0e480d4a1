/*
 * Stand-in for the older sign-in SDK (not available here).
 */
package jp.line.android.sdk.api;

public interface ApiRequestFutureListener<T> {
	void requestComplete(ApiRequestFuture<T> future);
}
