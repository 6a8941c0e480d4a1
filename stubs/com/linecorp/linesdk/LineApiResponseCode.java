/*
 * Stand-in for the sign-in SDK (not available here): how a sign-in call ended.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
	SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR, SERVER_ERROR, NETWORK_ERROR, INTERNAL_ERROR
}
