/*
 * Holds a user's account summary as read from JSON: the user, flags for new notifications,
 * free-trial purchase, subscription and sponsor state, and the active ticket; @Key binds each
 * field by its name.
 */
package com.linecorp.linemusic.android.model.user;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;

import java.io.Serializable;

public class UserSummary extends BaseModel implements Serializable {

    private static final long serialVersionUID = 5164161183132287832L;

    @Key
    public User user;

    @Key
    public boolean newNotification;

    @Key
    public boolean newFreeTrialPurchasable;

    @Key
    public boolean onSubscription;

    @Key
    public boolean sponsorAvailable;

    @Key
    public ActiveTicket activeTicket;
}
