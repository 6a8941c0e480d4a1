/*
 * Unchecked exception that carries only a message string and adds no fields.
 */
package com.linecorp.linemusic.android.io;

public class AccessCancelException extends RuntimeException {
	private static final long serialVersionUID = -7481426710772557872L;

	public AccessCancelException(String msg) {
		super(msg);
	}
}
