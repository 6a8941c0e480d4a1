/*
 * Parsed play-info result with no track data: subscription, free-trial, ticket and account-hold
 * flags plus a request time. Fields are filled through the Google HTTP client's @Key mapping. The
 * time is exposed through ReceivedTime, which PlayInfo and PlayInfoCache also implement.
 */
package com.linecorp.linemusic.android.model.playinfo;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;

import java.io.Serializable;

public class PlayInfoBackground extends BaseModel implements ReceivedTime, Serializable {
    private static final long serialVersionUID = 3041128307253570385L;

    /** 정기결제 회원 여부 */
    @Key
    public boolean onSubscription;

    /** free-trial ticket this dataAccess has ever existed */
    @Key
    public boolean newFreeTrialPurchasable;

    /** Locally generated and temporary field */
    @Key
    private long playInfoRequestTime;

    @Key
    public ActiveTicket activeTicket;

    @Key
    public boolean accountHold;

    @Key
    public String accountHoldProductId;

    @Override
    public long getReceivedTime() {
        return playInfoRequestTime;
    }
}
