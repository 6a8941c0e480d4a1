/*
 * Stand-in for the sign-in SDK (not available here): an access token of the local account.
 */
package com.linecorp.linesdk;

/**
 * Only holds the three values it is given; unlike the SDK's token, it is not Parcelable.
 */
public class LineAccessToken {
	private final String accessToken;
	private final long expiresInMillis;
	private final long issuedClientTimeMillis;

	public LineAccessToken(String accessToken, long expiresInMillis, long issuedClientTimeMillis) {
		this.accessToken = accessToken;
		this.expiresInMillis = expiresInMillis;
		this.issuedClientTimeMillis = issuedClientTimeMillis;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresInMillis() {
		return expiresInMillis;
	}

	public long getIssuedClientTimeMillis() {
		return issuedClientTimeMillis;
	}

	@Override
	public String toString() {
		return "LineAccessToken{expiresInMillis=" + expiresInMillis + ", issuedClientTimeMillis=" + issuedClientTimeMillis + "}";
	}
}
