/*
 * ResponseException subtype; both constructors forward their strings unchanged to the parent.
 */
package com.linecorp.linemusic.android.io;

public class InternalResponseException extends ResponseException {

	public InternalResponseException(String bodyString) {
		super(bodyString);
	}

	public InternalResponseException(String bodyMessage, String bodyString) {
		super(bodyMessage, bodyString);
	}

}
