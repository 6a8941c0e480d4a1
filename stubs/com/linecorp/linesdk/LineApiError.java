/*
 * Stand-in for the sign-in SDK (not available here): an error of a sign-in call.
 */
package com.linecorp.linesdk;

public class LineApiError {
	private final String message;

	public LineApiError(String message) {
		this.message = message;
	}

	public LineApiError(Exception e) {
		this(String.valueOf(e));
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "LineApiError{message=" + message + "}";
	}
}
