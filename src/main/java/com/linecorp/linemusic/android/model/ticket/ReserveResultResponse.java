/*
 * Binds the generic Response wrapper to ReserveResult as its payload type.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.linecorp.linemusic.android.model.Response;

public class ReserveResultResponse extends Response<ReserveResult> {
    private static final long serialVersionUID = 7571567938766323226L;
}
