/*
 * Wraps one Benefit under the key premiumDetailBenefit, which adds a nesting level between Premium
 * and the benefit list.
 */
package com.linecorp.linemusic.android.model.premium;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class BenefitInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = -5275243068666087304L;

    @Key
    public Benefit premiumDetailBenefit;
}
