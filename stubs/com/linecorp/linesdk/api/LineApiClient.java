/*
 * Stand-in for the sign-in SDK (not available here): the API client of a signed-in user.
 */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;

public interface LineApiClient {
	LineApiResponse<?> logout();

	LineApiResponse<LineAccessToken> refreshAccessToken();
}
