/*
 * Holds account purchase state: flags for a new free trial, an active subscription and an account
 * hold, plus the purchased track IDs, the active ticket and the product ID under account hold.
 * Each is bound by field name.
 */
package com.linecorp.linemusic.android.model.purchase;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;

public class PurchasedTrack extends BaseModel {
    private static final long serialVersionUID = -7340887840977854623L;

    @Key
    public boolean newFreeTrialPurchasable;

    @Key
    public boolean onSubscription;

    @Key
    public boolean accountHold;

    //Response Data
    @Key
    public String[] trackIds;

    //Response Data
    @Key
    public ActiveTicket activeTicket;

    //Response Data
    @Key
    public String accountHoldProductId;
}
