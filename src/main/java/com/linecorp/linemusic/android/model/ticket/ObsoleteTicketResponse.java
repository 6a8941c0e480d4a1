package com.linecorp.linemusic.android.model.ticket;

import com.linecorp.linemusic.android.model.Response;

/**
 * Response envelope around one ObsoleteTicket.
 */
public class ObsoleteTicketResponse extends Response<ObsoleteTicket> {
    private static final long serialVersionUID = 4663200179999223929L;
}
