/*
 * Thrown by ResponseHandler for server error replies and for responses that parse to nothing,
 * carrying the error code and message.
 */
package com.linecorp.linemusic.android.io.http.api;

import com.linecorp.linemusic.android.io.ResponseException;

public class ApiResponseException extends ResponseException {

    private static final long serialVersionUID = -1395203417497711165L;

    public ApiResponseException(String errorCode, String errorMessage)
    {
        super(errorCode, errorMessage);
    }

}
