/*
 * Records one spending of coins, with its title, amount, refund flag and purchase time, and
 * formats that time on demand.
 */
package com.linecorp.linemusic.android.model.coin;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class CoinUsage extends BaseModel implements Serializable {
    private static final long serialVersionUID = 3029810183979104778L;

    @Key public String id;
    @Key public String title;
    @Key public int amount;
    @Key public long purchaseDate;
    @Key public boolean refunded;

    private transient String mPurchaseDateString = null;

    public String getPurchaseDate() {
        if (mPurchaseDateString == null) {
            // Zero gives an empty string; otherwise LocalDateHelper.yyyymdhhmm formats the time
            // once, and the transient cache keeps it until deserialization drops it.
            if (purchaseDate == 0) {
                mPurchaseDateString = "";
            } else {
                mPurchaseDateString = LocalDateHelper.yyyymdhhmm(purchaseDate);
            }
        }
        return mPurchaseDateString;
    }
}
