/*
 * Holds a flat product record with its price fields at top level, mapped by @Key, and exposes them
 * through ProductInfo so callers can treat it like Product. GradeChangeReserveResult uses it for
 * its current and changed tickets.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class ProductDeprecated extends BaseModel implements ProductInfo, Serializable {
    private static final long serialVersionUID = -7120390922011587613L;
    @Key
    public String id;
    @Key
    public String productId;
    @Key
    public String title;
    @Key
    public String matLabel;
    @Key
    public String consumptionType;
    @Key
    public String price;
    @Key
    public String currencyCode;
    @Key
    public String currencySymbol;
    @Key
    public boolean newFreeTrial;
    @Key
    public boolean subscription;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * There are no description fields here, so both description getters return null.
     */
    @Override
    public String getMainDescription() {
        return null;
    }

    @Override
    public String getAdditionalDescription() {
        return null;
    }

    @Override
    public String getPrice() {
        return price;
    }

    /**
     * Needs both price and symbol, so "$" and "9.99" give "$9.99", and a missing one of either
     * gives "". Product instead formats through its Price.
     */
    @Override
    public String getPriceWithSymbol() {
        if (price != null && currencySymbol != null) {
            return currencySymbol + price;
        }
        return "";
    }

    /**
     * Returns the raw field, which may be null, whereas Product returns "" when it has no Price.
     */
    @Override
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String getConsumptionType() {
        return consumptionType;
    }

    @Override
    public String getMatLabel() {
        return matLabel;
    }

    @Override
    public boolean isSubscription() {
        return subscription;
    }

    @Override
    public boolean isNewFreeTrial() {
        return newFreeTrial;
    }

}
