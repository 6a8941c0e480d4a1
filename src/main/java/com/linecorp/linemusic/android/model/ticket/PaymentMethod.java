package com.linecorp.linemusic.android.model.ticket;

import android.support.annotation.Nullable;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Payment option shown to the user; also supplies analysis parameters.
 */
public class PaymentMethod extends BaseModel implements AnalysisManager.ParameterModel, Serializable {
    private static final long serialVersionUID = 9170173557947487625L;

    @Key
    public String id;
    @Key
    public String title;
    @Key
    public Image image;

    public PaymentMethodType paymentMethodType;

    /**
     * Always returns a new map with one entry; the value is the title and may be null.
     */
    @Nullable
    @Override
    public HashMap<String, String> getParameterMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("payment", title);

        return map;
    }

    public enum PaymentMethodType {
        IAB,
        SBPS,
        LinePay
    }

}
