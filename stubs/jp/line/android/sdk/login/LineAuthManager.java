/*
 * Stand-in for the older sign-in SDK (not available here): signs the one local account in and
 * out. A login without an activity (a token request) succeeds only while signed in.
 */
package jp.line.android.sdk.login;

import android.app.Activity;

import com.linecorp.linesdk.LocalAccount;

import jp.line.android.sdk.exception.LineSdkLoginError;
import jp.line.android.sdk.exception.LineSdkLoginException;
import jp.line.android.sdk.model.AccessToken;

public class LineAuthManager {
	private AccessToken accessToken;

	public synchronized LineLoginFuture login(Activity activity) {
		if (activity == null && accessToken == null) {
			return new LineLoginFuture(LineLoginFuture.ProgressOfLogin.FAILED, null,
					new LineSdkLoginException(LineSdkLoginError.NOT_LOGGED_IN, "not logged in"));
		}
		if (accessToken == null) {
			accessToken = new AccessToken(LocalAccount.USER_ID, LocalAccount.issueToken(),
					System.currentTimeMillis() + LocalAccount.TOKEN_LIFETIME_MILLIS);
		}
		return new LineLoginFuture(LineLoginFuture.ProgressOfLogin.SUCCESS, accessToken, null);
	}

	public LineLoginFuture loginByAccount(Activity activity) {
		return login(activity);
	}

	public synchronized void logout() {
		accessToken = null;
	}

	public synchronized AccessToken getAccessToken() {
		return accessToken;
	}
}
