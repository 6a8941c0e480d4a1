/*
 * Describes one coin product for sale and presents it through the ProductInfo interface.
 * getPriceStr builds and caches the price text that getPriceWithSymbol returns. ProductInfo
 * answers other than id, product id, title, price and currency are fixed null or false values.
 */
package com.linecorp.linemusic.android.model.coin;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ticket.ProductInfo;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;
import java.util.HashMap;

public class CoinProduct extends BaseModel implements AnalysisManager.ParameterModel, ProductInfo, Serializable {
    private static final long serialVersionUID = 8800479987776518681L;

    @Key public String id;
    @Key public String title;
    @Key public String price;
    @Key public String currencyCode;
    @Key public String currencySymbol;
    @Key public String productId;

    /**
     * Not transient, unlike the other coin caches, and rebuilt on each call while it is still null
     * or empty.
     */
    private String priceString;

    public String getPriceStr() {
        if (TextUtils.isEmpty(priceString)) {
            // A digits-only price is parsed to a long and passed with currencySymbol to
            // MessageUtils.format under pattern {0}{1}, so "120" with symbol "$" puts the symbol
            // before the number 120. A digit string too long for a long makes Long.valueOf throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price)) {
                priceString = MessageUtils.format("{0}{1}", currencySymbol, Long.valueOf(price));
            } else {
                // Any other price, including null or text with a decimal point, is used exactly as
                // received.
                priceString = price;
            }
        }
        return priceString;
    }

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

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public String getPriceWithSymbol() {
        return getPriceStr();
    }

    @Override
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Coin products report no descriptions, MAT label or consumption type, and are never
     * subscriptions or new free trials.
     */
    @Override
    public String getAdditionalDescription() {
        return null;
    }

    @Override
    public String getMainDescription() {
        return null;
    }

    @Override
    public boolean isSubscription() {
        return false;
    }

    @Override
    public String getMatLabel() {
        return null;
    }

    @Override
    public String getConsumptionType() {
        return null;
    }

    @Override
    public boolean isNewFreeTrial() {
        return false;
    }

    @Nullable
    @Override
    public HashMap<String, String> getParameterMap() {
        // The analytics key productId holds the id field, not the productId field, and each call
        // builds a fresh map.
        final HashMap<String, String> params = new HashMap<>();
        params.put("productId", id);
        return params;
    }
}
