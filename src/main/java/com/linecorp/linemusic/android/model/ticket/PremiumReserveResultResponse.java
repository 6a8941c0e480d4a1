/*
 * Binds the generic Response to a PremiumReserveResult payload.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.linecorp.linemusic.android.model.Response;

public class PremiumReserveResultResponse extends Response<PremiumReserveResult> {
    private static final long serialVersionUID = 4783297335447316152L;
}
