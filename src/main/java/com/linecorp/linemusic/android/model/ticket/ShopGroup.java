/*
 * Groups tickets of any BaseModel type under a title, a description and a type code, and keeps a
 * selection flag for SelectableItem. Shop uses it both for Product groups and for its sponsor
 * product group.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.SelectableItem;

import java.io.Serializable;
import java.util.List;

public class ShopGroup<T extends BaseModel> extends BaseModel implements SelectableItem, Serializable {
    private static final long serialVersionUID = 6077205981948032821L;
    @Key
    public String title;
    @Key
    public String description;
    @Key
    public String groupedTicketType;
    @Key
    public List<T> ticketList;

    /**
     * Transient, so selection is not serialized and starts false after deserialization.
     */
    private transient boolean mSelect;

    @Override
    public boolean isSelected() {
        return mSelect;
    }

    @Override
    public void setSelect(boolean select) {
        mSelect = select;
    }

    /**
     * effectiveIndex is ignored, and only the flag is stored.
     */
    @Override
    public void setSelect(boolean select, int effectiveIndex) {
        mSelect = select;
    }

    /**
     * Fixed value of -2 for every group, as for its products.
     */
    @Override
    public int getEffectiveIndex() {
        return -2;
    }
}
