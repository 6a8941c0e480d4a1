/*
 * Stand-in for the sign-in SDK's sign-in screen (not available here): signs the one local account
 * in at once and hands its token and profile back to the caller. Without a channel id it fails
 * as the SDK does.
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.LocalAccount;

public class LineAuthenticationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LineLoginResult result;
		if (TextUtils.isEmpty(getIntent().getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID))) {
			result = new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, new LineApiError("no channel id"));
		} else {
			final LineAccessToken token = new LineAccessToken(LocalAccount.issueToken(),
					LocalAccount.TOKEN_LIFETIME_MILLIS, System.currentTimeMillis());
			result = new LineLoginResult(new LineProfile(LocalAccount.USER_ID, LocalAccount.DISPLAY_NAME),
					new LineCredential(token));
		}
		setResult(RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_RESULT, result));
		finish();
	}
}
