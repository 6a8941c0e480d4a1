/*
 * Holds a user's profile, credential, subscription state and account state as @Key fields, with no
 * logic of its own. Boolean flags stay false and references stay null until they are set.
 */
package com.linecorp.linemusic.android.model.user;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;

import java.io.Serializable;

public class UserProfile extends BaseModel implements Serializable {
    private static final long serialVersionUID = -3730806088065207953L;

    @Key
    public User user;

    @Key
    public String credential;

    @Key
    public boolean onSubscription;

    @Key
    public boolean studentConfirmed;

    @Key
    public boolean newFreeTrialPurchasable;

    @Key
    public ActiveTicket activeTicket;

    @Key
    public boolean freePlayAvailable;

    @Key
    public boolean accountHold;

    @Key
    public String accountHoldProductId;
}
