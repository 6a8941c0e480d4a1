/*
 * Stand-in for the sign-in SDK (not available here): the credential of a signed-in user.
 */
package com.linecorp.linesdk;

import java.io.Serializable;

public class LineCredential implements Serializable {
	private final String accessToken;
	private final long expiresInMillis;
	private final long issuedClientTimeMillis;

	public LineCredential(LineAccessToken accessToken) {
		this.accessToken = accessToken.getAccessToken();
		this.expiresInMillis = accessToken.getExpiresInMillis();
		this.issuedClientTimeMillis = accessToken.getIssuedClientTimeMillis();
	}

	public LineAccessToken getAccessToken() {
		return new LineAccessToken(accessToken, expiresInMillis, issuedClientTimeMillis);
	}
}
