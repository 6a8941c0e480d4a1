/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): the library's exception.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.exception;

public class SdlException extends Exception {
	public SdlException(String message, Throwable cause) {
		super(message, cause);
	}
}
