/*
 * Fixes Response's type argument to Success, giving that response a concrete class.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class SuccessResponse extends Response<Success> implements Serializable {
    private static final long serialVersionUID = 3040627893239337127L;
}
