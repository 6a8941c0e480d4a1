/*
 * Wraps the outcome of one POST: either an HTTP status with headers and body, or the exception
 * that stopped it. isSuccess decides whether the send counts as done. An exception always fails;
 * otherwise checkStatusCode accepts 2xx and also 400. getStatusString gives a readable line for
 * logs.
 */
package com.linecorp.trackingservice.android.network;

import com.linecorp.trackingservice.android.util.Log;

import java.net.HttpURLConnection;
import java.util.Map;

public class TrackingServiceNetworkResponse {

	private static final String logTag = "TrackingService." + TrackingServiceNetworkResponse.class.getSimpleName();

	private final TrackingServiceNetworkRequest request;

	private final int statusCode;

	private final String responseBody;

	private final Map<String, String> headerFields;

	private final Exception exception;

	/**
	 * Exception form: status 0, with null headers and body.
	 */
	public TrackingServiceNetworkResponse(TrackingServiceNetworkRequest request, Exception exception) {
		this.request        = request;
		this.statusCode     = 0;
		this.responseBody   = null;
		this.headerFields   = null;
		this.exception 		= exception;
	}

	public TrackingServiceNetworkResponse(
			TrackingServiceNetworkRequest request, 
			int statusCode, 
			Map<String, String> headerFields, 
			String responseBody) {
		this.request 		= request;
		this.statusCode 	= statusCode;
		this.responseBody 	= responseBody;
		this.headerFields   = headerFields;
		this.exception 		= null;
	}

	public boolean isSuccess() {
		boolean isSuccess = false;
		if (this.exception != null) {
			isSuccess = false;
		} else {
		    isSuccess = checkStatusCode();
		}
		return isSuccess;
	}

	public Map<String, String> getHeaderFields() {
		return this.headerFields;
	}

	public String getBody() {
		return this.responseBody;
	}

	private boolean checkStatusCode() {
	    boolean isSuccess = false;
	    // For example, 200 and 204 pass; 400 passes with a warning; 302, 404 and 500 fail with a
	    // debug log.
	    if (200 <= this.statusCode && this.statusCode < 300) {
	        isSuccess = true;
	    } else if (this.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
	        isSuccess = true;
	        Log.w(logTag, "bad request status received. some of event data may corrupted.; statusCode = " + this.statusCode);
	    } else {
	        Log.d(logTag, "[HttpError] statusCode = " + this.statusCode + " responseMessage : " + this.responseBody);
	    }
	    return isSuccess;
	}
	
	public String getStatusString() {
		if (this.exception != null) {
			// An exception takes precedence over any status text.
			return exception.toString();
		}
		StringBuilder builder = new StringBuilder(128);
		builder.append("[HttpError] statusCode = " + this.statusCode);
		if (this.responseBody != null) {
			builder.append(", responseBody : " + this.responseBody);
		}
		return builder.toString();
	}
}
