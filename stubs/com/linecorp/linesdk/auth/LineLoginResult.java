/*
 * Stand-in for the sign-in SDK (not available here): the outcome of a sign-in.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.io.Serializable;

public class LineLoginResult implements Serializable {
	private final LineApiResponseCode responseCode;
	private final LineProfile lineProfile;
	private final LineCredential lineCredential;
	private final String errorMessage;

	public LineLoginResult(LineProfile lineProfile, LineCredential lineCredential) {
		this(LineApiResponseCode.SUCCESS, lineProfile, lineCredential, null);
	}

	/**
	 * Keeps only the error's message, not the LineApiError that the SDK keeps; getErrorData builds
	 * a new one on each call, with a null message on success.
	 */
	public LineLoginResult(LineApiResponseCode responseCode, LineApiError error) {
		this(responseCode, null, null, error != null ? error.getMessage() : null);
	}

	private LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile,
			LineCredential lineCredential, String errorMessage) {
		this.responseCode = responseCode;
		this.lineProfile = lineProfile;
		this.lineCredential = lineCredential;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return responseCode == LineApiResponseCode.SUCCESS;
	}

	public LineApiResponseCode getResponseCode() {
		return responseCode;
	}

	public LineProfile getLineProfile() {
		return lineProfile;
	}

	public LineCredential getLineCredential() {
		return lineCredential;
	}

	public LineApiError getErrorData() {
		return new LineApiError(errorMessage);
	}

	@Override
	public String toString() {
		return "LineLoginResult{responseCode=" + responseCode + ", errorMessage=" + errorMessage + "}";
	}
}
