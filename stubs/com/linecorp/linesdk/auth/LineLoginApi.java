/*
 * Stand-in for the sign-in SDK (not available here): the sign-in intents point at
 * LineAuthenticationActivity, which signs the local account in.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

public final class LineLoginApi {
	static final String EXTRA_CHANNEL_ID = "channel_id";
	static final String EXTRA_RESULT = "authentication_result";

	private LineLoginApi() {
	}

	public static Intent getLoginIntent(Context context, String channelId) {
		return new Intent(context, LineAuthenticationActivity.class).putExtra(EXTRA_CHANNEL_ID, channelId);
	}

	/**
	 * Gives the same intent as getLoginIntent, where the SDK's version signs in through a browser
	 * instead of the app.
	 */
	public static Intent getLoginIntentWithoutLineAppAuth(Context context, String channelId) {
		return getLoginIntent(context, channelId);
	}

	public static LineLoginResult getLoginResultFromIntent(Intent intent) {
		final Object result = intent == null ? null : intent.getSerializableExtra(EXTRA_RESULT);
		if (result instanceof LineLoginResult) {
			return (LineLoginResult) result;
		}
		return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, new LineApiError("no result in the intent"));
	}
}
