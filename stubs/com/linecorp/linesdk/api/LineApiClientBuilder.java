/*
 * Stand-in for the sign-in SDK (not available here): builds a client for the local account.
 * Logging out forgets nothing on a server; refreshing hands out a fresh local token.
 */
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LocalAccount;

public class LineApiClientBuilder {
	private final String channelId;

	public LineApiClientBuilder(Context context, String channelId) {
		this.channelId = channelId;
	}

	public LineApiClient build() {
		return new LineApiClient() {
			@Override
			public LineApiResponse<?> logout() {
				return LineApiResponse.createAsSuccess(null);
			}

			@Override
			public LineApiResponse<LineAccessToken> refreshAccessToken() {
				if (channelId == null || channelId.isEmpty()) {
					return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR,
							new LineApiError("no channel id"));
				}
				return LineApiResponse.createAsSuccess(new LineAccessToken(LocalAccount.issueToken(),
						LocalAccount.TOKEN_LIFETIME_MILLIS, System.currentTimeMillis()));
			}
		};
	}
}
