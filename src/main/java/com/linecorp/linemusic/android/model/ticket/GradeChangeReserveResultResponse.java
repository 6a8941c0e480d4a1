/*
 * Binds the generic Response wrapper to GradeChangeReserveResult as its payload type.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.linecorp.linemusic.android.model.Response;

public class GradeChangeReserveResultResponse extends Response<GradeChangeReserveResult> {
    private static final long serialVersionUID = -7506555203113365312L;
}
