/*
 * Records one coin purchase: the item, the coin amount, price and currency, the refund flag, and
 * when it was bought and when it expires. Both times become display text lazily, each cached once
 * per instance.
 */
package com.linecorp.linemusic.android.model.coin;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;

public class CoinCharge extends BaseModel implements Serializable {
    private static final long serialVersionUID = -2125332345478805158L;

    @Key public String id;
    @Key public String title;
    @Key public String storeType;
    @Key public int amount;
    @Key public String price;
    @Key public String currencyCode;
    @Key public String currencySymbol;
    @Key public long purchaseDate;
    @Key public boolean refunded;
    @Key public long expiredDate;

    /**
     * Transient caches, so they are rebuilt after deserialization on first access; each getter
     * fills only its own cache.
     */
    private transient String mPurchaseDateString = null;
    private transient String mExpirationDateString = null;

    public String getPurchaseDate() {
        if (mPurchaseDateString == null) {
            // A zero purchase time gives an empty string; otherwise LocalDateHelper.yyyymdhhmm
            // formats it, and the text stays cached even if purchaseDate changes later.
            if (purchaseDate == 0) {
                mPurchaseDateString = "";
            } else {
                mPurchaseDateString = LocalDateHelper.yyyymdhhmm(purchaseDate);
            }
        }
        return mPurchaseDateString;
    }

    public String getExpirationDate() {
        if (mExpirationDateString == null) {
            // A zero expiry gives an empty string; otherwise the date from LocalDateHelper.yyyymd
            // fills the ticket_daily_cell_footer string resource.
            if (expiredDate == 0) {
                mExpirationDateString = "";
            } else {
                final String date = LocalDateHelper.yyyymd(expiredDate);
                mExpirationDateString = MessageUtils.format(ResourceHelper.getString(R.string.ticket_daily_cell_footer), date);
            }
        }
        return mExpirationDateString;
    }
}
