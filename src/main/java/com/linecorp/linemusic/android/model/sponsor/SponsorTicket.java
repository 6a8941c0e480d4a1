/*
 * Holds one sponsor ticket filled through @Key mapping: an id, type, title and description, a
 * ticket-count limit, an end date, an availability flag and an error message.
 */
package com.linecorp.linemusic.android.model.sponsor;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class SponsorTicket extends BaseModel implements Serializable {
    private static final long serialVersionUID = -7431824098341788811L;

    @Key
    public String id;
    @Key
    public String ticketType;
    @Key
    public int limitTicketCount;
    @Key
    public String description;
    @Key
    public long endDate;
    @Key
    public String title;
    @Key
    public boolean available;
    @Key
    public String errorMsg;

}
