/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): enum Result.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc.enums;

public enum Result {
	SUCCESS, INVALID_DATA, UNSUPPORTED_REQUEST, OUT_OF_MEMORY, TOO_MANY_PENDING_REQUESTS, INVALID_ID, DUPLICATE_NAME, DISALLOWED, TIMED_OUT, ABORTED, REJECTED, GENERIC_ERROR
}
