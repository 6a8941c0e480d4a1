/*
 * Describes a held ticket through @Key fields: its names, expiry, remaining amount, store and
 * consumption type codes, and subscription and family-plan flags.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class ActiveTicket extends BaseModel implements Serializable {
    private static final long serialVersionUID = 3673137740658541751L;

    @Key
    public String id;
    @Key
    public String title;
    @Key
    public String displayTitle;
    @Key
    public long expiredDate = 0;
    @Key
    public long remain;
    @Key
    public String storeType;
    @Key
    public String consumptionType;
    @Key
    public boolean subscription;
    @Key
    public boolean familyPlan;

    public long updatedLocalTime;

}
