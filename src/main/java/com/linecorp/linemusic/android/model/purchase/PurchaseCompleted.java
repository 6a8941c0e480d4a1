/*
 * Holds the title and message for a completed purchase, plus a familyPlan flag that stays false
 * when its key is absent.
 */
package com.linecorp.linemusic.android.model.purchase;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class PurchaseCompleted extends BaseModel implements Serializable {
    private static final long serialVersionUID = -4839613423324102869L;

    @Key
    public String title;

    @Key
    public String message;

    @Key
    public boolean familyPlan;
}
