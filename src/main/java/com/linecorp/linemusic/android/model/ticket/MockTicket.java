/*
 * Holds a purchased ticket's @Key fields and turns its dates and price into display strings. Each
 * date getter formats its long through LocalDateHelper.yyyymd once and caches the result, and a
 * date of 0 yields an empty string. getDetail builds on getPurchaseDate, so both share the
 * purchase-date cache.
 */
package com.linecorp.linemusic.android.model.ticket;

import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;

public class MockTicket extends BaseModel implements Serializable {
    private static final long serialVersionUID = 7049199701592229787L;

    /**
     * Caches for the formatted dates, where null means not yet computed. They are transient, so
     * they rebuild after deserialization, and they are not reset when a date field changes later.
     */
    private transient String mPurchaseDateString = null;
    private transient String mDailyExpirationDateString = null;
    private transient String mActiveDateString = null;

    @Key
    public String id;
    @Key
    public String issueType;
    @Key
    public long purchaseDate = 0;
    @Key
    public long expiredDate = 0;
    @Key
    public long activeDate = 0;
    @Key
    public String title;
    @Key
    public String displayTitle;
    @Key
    public String price;
    @Key
    public String currencyCode;
    @Key
    public String currencySymbol;
    @Key
    public String priceType;
    @Key
    public boolean active;
    @Key
    public String storeType;
    @Key
    public boolean onFamilyPlan;
    @Key
    public String storeTypeDescription;
    public boolean cancellable;
    private String detailString;

    public MockTicket() {
    }

    public MockTicket(String title, long expiredDate, boolean active) {
        this.title = title;
        this.expiredDate = expiredDate;
        this.active = active;
    }

    public String getPurchaseDate() {
        if (mPurchaseDateString == null) {
            if (purchaseDate == 0) {
                mPurchaseDateString = "";
            } else {
                mPurchaseDateString = LocalDateHelper.yyyymd(purchaseDate);
            }
        }
        return mPurchaseDateString;
    }

    public String getActiveDate() {
        if (mActiveDateString == null) {
            if (activeDate == 0) {
                mActiveDateString = "";
            } else {
                mActiveDateString = LocalDateHelper.yyyymd(activeDate);
            }
        }
        return mActiveDateString;
    }

    /**
     * Formats the expiry date first, then inserts it into the ticket_daily_cell_footer resource
     * text through MessageUtils.format.
     */
    public String getDailyExpirationDate() {
        if (mDailyExpirationDateString == null) {
            if (expiredDate == 0) {
                mDailyExpirationDateString = "";
            } else {
                String s = LocalDateHelper.yyyymd(expiredDate);
                mDailyExpirationDateString = MessageUtils.format(ResourceHelper.getString(R
                        .string.ticket_daily_cell_footer), s);
            }
        }
        return mDailyExpirationDateString;
    }

    /**
     * detailString is cached but not transient, so a serialized copy keeps it; an empty cached
     * value is rebuilt on every call.
     */
    public String getDetail() {
        if (TextUtils.isEmpty(detailString)) {
            if (TextUtils.isEmpty(storeTypeDescription)) {
                // Example: symbol "$", price "9" and purchaseDate 0 give "$9 " with a trailing
                // space, because the date part is empty.
                detailString = MessageUtils.format("{0}{1} {2}", currencySymbol, price,
                        getPurchaseDate());
            } else {
                detailString = MessageUtils.format("{0}{1} {2} {3}", currencySymbol, price,
                        storeTypeDescription, getPurchaseDate());
            }
            // Trimming drops the trailing space left when getPurchaseDate returns "" for a zero
            // purchaseDate.
            detailString = detailString.trim();
        }
        return detailString;
    }
}
