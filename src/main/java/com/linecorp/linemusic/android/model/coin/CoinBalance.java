/*
 * Holds the free, paid and total coin counts and the time the free coins expire, and turns that
 * time into a localized expiry line on demand.
 */
package com.linecorp.linemusic.android.model.coin;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;

public class CoinBalance extends BaseModel implements Serializable {
    private static final long serialVersionUID = -7501791451892267369L;

    @Key public int free;
    @Key public int paid;
    @Key public int total;
    @Key public long freeChargeExpired;

    /**
     * Transient, so a deserialized copy rebuilds the text on its first getExpirationDate call.
     */
    private transient String mExpirationDateString = null;

    public String getExpirationDate() {
        // Built once per instance; later changes to freeChargeExpired do not refresh the cached
        // text.
        if (mExpirationDateString == null) {
            // Zero means no expiry time and gives an empty string instead of a formatted date.
            if (freeChargeExpired == 0) {
                mExpirationDateString = "";
            } else {
                final String date = LocalDateHelper.yyyyMMMd(freeChargeExpired);
                // The date from LocalDateHelper.yyyyMMMd fills the coin_valid_date string
                // resource.
                mExpirationDateString = MessageUtils.format(ResourceHelper.getString(R.string.coin_valid_date), date);
            }
        }
        return mExpirationDateString;
    }

    @Override
    public String toString() {
        return "CoinBalance{" +
                "free=" + free +
                ", paid=" + paid +
                ", total=" + total +
                '}';
    }
}
