/*
 * Parsed model of a premium ticket reservation: the product, its title, price string, currency and
 * how it is consumed. parsePrice turns the price string into a number.
 */
package com.linecorp.linemusic.android.model.ticket;

import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

public class PremiumReserve extends BaseModel {
    private static final long serialVersionUID = 2290852221839929302L;

    @Key
    public String productId;
    @Key
    public String title;
    @Key
    public String price;
    @Key
    public String currencyCode;
    @Key
    public boolean subscription;
    @Key
    public String consumptionType;

    private transient Double priceValue;

    /**
     * Parses lazily and caches in the transient priceValue. Only plain digit strings are accepted,
     * so "980" gives 980.0, and a price with a decimal point, a sign or no text gives null, which
     * is checked again on each call.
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
