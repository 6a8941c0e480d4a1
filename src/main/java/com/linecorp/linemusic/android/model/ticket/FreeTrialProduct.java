/*
 * Parsed model of a free-trial product offer. It keeps the price as the raw string from the
 * response and can turn it into a number on demand.
 */
package com.linecorp.linemusic.android.model.ticket;

import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class FreeTrialProduct extends BaseModel implements Serializable {
    private static final long serialVersionUID = -9209774271291366634L;

    @Key
    public String id;
    @Key
    public String productId;
    @Key
    public String title;
    @Key
    public String price;
    @Key
    public String currencyCode;
    @Key
    public String discountType;
    @Key
    public String consumptionType;
    @Key
    public boolean subscription;

    private transient Double priceValue;

    /**
     * Caches the parsed price in the transient priceValue, so it is parsed again after
     * deserialization. Only all-digit strings parse, so "1200" gives 1200.0, while "12.50" or an
     * empty price gives null, and a null result is not cached.
     */
    public Double parsePrice() {
        if (priceValue == null) {
            if (TextUtils.isEmpty(price) || !TextUtils.isDigitsOnly(price)) {
                return null;
            }

            priceValue = new Double(price);
        }

        return priceValue;
    }
}
