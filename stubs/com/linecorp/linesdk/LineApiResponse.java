/*
 * Stand-in for the sign-in SDK (not available here): the result of a sign-in API call.
 */
package com.linecorp.linesdk;

public class LineApiResponse<R> {
	private final LineApiResponseCode responseCode;
	private final R responseData;
	private final LineApiError errorData;

	private LineApiResponse(LineApiResponseCode responseCode, R responseData, LineApiError errorData) {
		this.responseCode = responseCode;
		this.responseData = responseData;
		this.errorData = errorData;
	}

	public static <T> LineApiResponse<T> createAsSuccess(T responseData) {
		return new LineApiResponse<T>(LineApiResponseCode.SUCCESS, responseData, null);
	}

	public static <T> LineApiResponse<T> createAsError(LineApiResponseCode code, LineApiError error) {
		return new LineApiResponse<T>(code, null, error);
	}

	public boolean isSuccess() {
		return responseCode == LineApiResponseCode.SUCCESS;
	}

	public LineApiResponseCode getResponseCode() {
		return responseCode;
	}

	/**
	 * Returns null when there is no data, where the SDK throws NoSuchElementException.
	 */
	public R getResponseData() {
		return responseData;
	}

	public LineApiError getErrorData() {
		return errorData;
	}
}
