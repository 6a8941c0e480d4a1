/*
 * Stand-in for the sign-in SDK (not available here): the one local account that the stand-in
 * signs in. Its token names the user, so the stand-in server can tell whose request it is.
 */
package com.linecorp.linesdk;

public final class LocalAccount {
	public static final String USER_ID = "U00000000000000000000000000000001";
	public static final String DISPLAY_NAME = "Local User";
	public static final String TOKEN_PREFIX = "local.";
	/** Lifetime of a token handed out by the stand-in. */
	public static final long TOKEN_LIFETIME_MILLIS = 30L * 24 * 60 * 60 * 1000;

	private LocalAccount() {
	}

	/** A fresh token for the local account: "local.<userId>.<issued millis>". */
	public static String issueToken() {
		return TOKEN_PREFIX + USER_ID + "." + System.currentTimeMillis();
	}
}
