/*
 * Describes a purchasable ticket product parsed through @Key and serves it through ProductInfo and
 * SelectableItem. The price getters read the nested Price and fall back when it is null: to "" for
 * display values and to null for ids and amounts. Selection is a transient flag, so it resets on
 * deserialization. The nested TicketType enum maps type codes to constants and defaults to NONE.
 */
package com.linecorp.linemusic.android.model.ticket;

import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.SelectableItem;

import java.io.Serializable;

public class Product extends BaseModel implements SelectableItem, ProductInfo, Serializable {
    private static final long serialVersionUID = -8298989399740470918L;

    @Key
    public String id;
    @Key
    public String title;
    @Key
    public String mainDescription;
    @Key
    public String additionalDescription;
    @Key
    public Price price;
    @Key
    public String consumptionType;
    @Key
    public boolean subscription;
    @Key
    public String priceType;
    @Key
    public String ticketType;
    @Key
    public boolean newFreeTrial;
    @Key
    public String description;

    public boolean mIsStudentProduct = false;

    private transient boolean mSelect;

    @Override
    public String getId() {
        return id;
    }

    /**
     * The store product id lives inside price, so a product without a Price has no product id.
     */
    @Override
    public String getProductId() {
        if (price != null)
            return price.productId;
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMainDescription() {
        return mainDescription;
    }

    @Override
    public String getAdditionalDescription() {
        return additionalDescription;
    }

    @Override
    public String getPrice() {
        if (price != null)
            return price.price;
        return null;
    }

    @Override
    public String getPriceWithSymbol() {
        if (price != null)
            return price.getPriceStr();
        return "";
    }

    @Override
    public String getCurrencySymbol() {
        if (price != null)
            return price.currencySymbol;
        return "";
    }

    @Override
    public String getCurrencyCode() {
        if (price != null)
            return price.currencyCode;
        return null;
    }

    @Override
    public String getConsumptionType() {
        return consumptionType;
    }

    /**
     * When a Price is present this returns its matLabel even if that is null; only a missing Price
     * falls back to getProductId, which then also returns null.
     */
    @Override
    public String getMatLabel() {
        return price != null ? price.matLabel : getProductId();
    }

    @Override
    public boolean isSubscription() {
        return subscription;
    }

    @Override
    public boolean isNewFreeTrial() {
        return newFreeTrial;
    }

    @Override
    public boolean isSelected() {
        return mSelect;
    }

    @Override
    public void setSelect(boolean select) {
        mSelect = select;
    }

    /**
     * The int argument is ignored, and only the flag is stored.
     */
    @Override
    public void setSelect(boolean select, int displayStatus) {
        mSelect = select;
    }

    @Override
    public int getEffectiveIndex() {
        // Always -2, the same value ShopGroup returns.
        return -2;
    }

    public enum TicketType {
        NONE("NONE"),
        REGULAR("REGULAR"),
        STUDENT("STUDENT"),
        FAMILY("FAMILY");

        private static final SparseArray<TicketType> sLookup = new SparseArray<>();

        static {
            for (final TicketType type : TicketType.values()) {
                // Each key is the code's String hashCode, so a lookup compares hashes rather than
                // strings.
                sLookup.append(type.code.hashCode(), type);
            }
        }

        public final String code;

        TicketType(final String code) {
            this.code = code;
        }

        /**
         * Null returns NONE. Unlike ConsumptionType.typeOf, an empty string is looked up as well,
         * and since it matches no code it also gives NONE. Example: "FAMILY" returns FAMILY, while
         * "family" returns NONE.
         */
        public static TicketType typeOf(final String ticketTypeCode) {
            if (null == ticketTypeCode) {
                return NONE;
            }

            TicketType type = sLookup.get(ticketTypeCode.hashCode());
            return null != type ? type : NONE;
        }
    }
}
