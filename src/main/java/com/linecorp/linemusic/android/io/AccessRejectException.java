/*
 * Unchecked exception, so methods can throw it without declaring it. It carries only a message.
 */
package com.linecorp.linemusic.android.io;

public class AccessRejectException extends RuntimeException {
	private static final long serialVersionUID = -7481426710772557872L;

	public AccessRejectException(String detailMessage) {
		super(detailMessage);
	}
}
