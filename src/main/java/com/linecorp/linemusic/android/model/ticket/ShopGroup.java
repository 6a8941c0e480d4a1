package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A titled group of shop items; T is the item type, so one class serves Product and
 * SponsorProduct.
 */
public class ShopGroup<T extends BaseModel> extends BaseModel implements Serializable {
    private static final long serialVersionUID = 6077205981948032821L;
    @Key
    public String title;
    @Key
    public String description;
    @Key
    public String groupedTicketType;
    @Key
    public List<T> ticketList;
}
