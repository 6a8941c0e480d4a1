/*
 * Holds a price as server strings and derives a display string, a list-price string and a numeric
 * value from them. Each result is computed on the first call and cached. Digit-only strings are
 * parsed and prefixed with the currency symbol, and any other string passes through as it is.
 */
package com.linecorp.linemusic.android.model.ticket;

import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;

public class Price extends BaseModel implements Serializable {
    private static final long serialVersionUID = 466318062150569481L;

    @Key
    public String price;
    @Key
    public String listPrice;
    @Key
    public String matLabel;
    @Key
    public String currencyCode;
    @Key
    public String currencySymbol;
    @Key
    public String productId;

    private String priceString;
    private String listPriceString;
    /**
     * Transient, so the parsed number is not serialized, while the two display strings are.
     */
    private transient Double priceValue;

    public String getPriceStr() {
        if (TextUtils.isEmpty(priceString)) {
            // Digit-only "0980" is parsed as the Long 980 before formatting with the symbol, so
            // the leading zero is dropped; "9.80" is not digits only and is returned unchanged.
            if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price)) {
                priceString = MessageUtils.format("{0}{1}", currencySymbol,
                        Long.valueOf(price));
            } else {
                priceString = price;
            }
        }
        return priceString;
    }

    public String getListPriceStr() {
        // Returns null when there is no list price, where getPriceStr instead returns the raw
        // price.
        if (TextUtils.isEmpty(listPrice)) {
            return null;
        }
        if (TextUtils.isEmpty(listPriceString)) {
            if (!TextUtils.isEmpty(listPrice) && TextUtils.isDigitsOnly(listPrice)) {
                listPriceString = MessageUtils.format("{0}{1}",
                        currencySymbol,
                        Long.valueOf(listPrice));
            } else {
                listPriceString = listPrice;
            }
        }
        return listPriceString;
    }

    public Double parsePrice() {
        if (priceValue == null) {
            // An empty or non-digit price gives null on every call and caches nothing, while "980"
            // is parsed once to 980.0 and reused.
            if (TextUtils.isEmpty(price) || !TextUtils.isDigitsOnly(price)) {
                return null;
            }
            priceValue = new Double(price);
        }

        return priceValue;
    }
}
