/*
 * Stand-in for the older sign-in SDK (not available here): answers the profile of the signed-in
 * local account, or fails when nobody is signed in.
 */
package jp.line.android.sdk.api;

import com.linecorp.linesdk.LocalAccount;

import jp.line.android.sdk.exception.LineSdkLoginError;
import jp.line.android.sdk.exception.LineSdkLoginException;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.model.Profile;

public class ApiClient {
	private final LineAuthManager authManager;

	public ApiClient(LineAuthManager authManager) {
		this.authManager = authManager;
	}

	public ApiRequestFuture<Profile> getMyProfile(ApiRequestFutureListener<Profile> listener) {
		final ApiRequestFuture<Profile> future;
		if (authManager.getAccessToken() == null) {
			future = new ApiRequestFuture<Profile>(ApiRequestFuture.FutureStatus.FAILED, null,
					new LineSdkLoginException(LineSdkLoginError.NOT_LOGGED_IN, "not logged in"));
		} else {
			future = new ApiRequestFuture<Profile>(ApiRequestFuture.FutureStatus.SUCCESS,
					new Profile(authManager.getAccessToken().mid, LocalAccount.DISPLAY_NAME), null);
		}
		// Called before returning; the real client waits for a server reply.
		if (listener != null) {
			listener.requestComplete(future);
		}
		return future;
	}
}
