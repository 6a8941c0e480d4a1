/*
 * Binds the generic Response wrapper to SponsorTicket as its payload type, and marks it
 * Serializable.
 */
package com.linecorp.linemusic.android.model.sponsor;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class SponsorTicketResponse extends Response<SponsorTicket> implements Serializable {
    private static final long serialVersionUID = 1193066780367252191L;
}
