/*
 * Wraps the list of premium benefit details, bound from the key premiumDetailBenefitItemList; the
 * list stays null when that key is absent.
 */
package com.linecorp.linemusic.android.model.premium;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class Benefit extends BaseModel implements Serializable {
    private static final long serialVersionUID = -5264170640455793265L;

    @Key
    public List<BenefitDetail> premiumDetailBenefitItemList;
}
