/*
 * Maps the shop list's six view-type ids to the row layouts that render them, for an adapter whose
 * data holder and click handling go to the superclass. onCreateViewHolder picks one layout per id,
 * and getItemViewTypeCount reports how many ids exist.
 */
package com.linecorp.linemusic.android.contents.shop;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.shop.ItemShopDescriptionLayout;
import com.linecorp.linemusic.android.contents.view.shop.ItemShopProductLayout;
import com.linecorp.linemusic.android.contents.view.shop.ItemShopTicketProductLayout;
import com.linecorp.linemusic.android.contents.view.shop.ItemShopTicketProductTitleLayout;
import com.linecorp.linemusic.android.contents.view.shop.ItemShopTitleLayout;
import com.linecorp.linemusic.android.model.BaseModel;

public class ShopAdapterItem<T extends BaseModel> extends AbstractAdapterItem<T> {
    /**
     * The ids run from 0 to 5 with no gaps, matching the count of 6 returned by
     * getItemViewTypeCount; a new type needs a case below and a larger count.
     */
    public static final int VIEW_TYPE_DESCRIPTION = 5;
    public static final int VIEW_TYPE_PRODUCT = 0;
    public static final int VIEW_TYPE_PRODUCT_ITEM = 4;
    public static final int VIEW_TYPE_PRODUCT_TITLE = 2;
    public static final int VIEW_TYPE_PRODUCT_TITLE_WITH_TOP_BORDER = 3;
    public static final int VIEW_TYPE_TITLE = 1;

    public ShopAdapterItem(@NonNull Fragment fragment, @NonNull AbstractAdapterItem.AdapterDataHolder<T> adapterDataHolder, BasicClickEventController<T> clickEventListener) {
        super(fragment, adapterDataHolder, clickEventListener);
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewEx.ViewHolderEx viewHolderEx;
        switch (viewType) {
            case VIEW_TYPE_PRODUCT:
                viewHolderEx = ItemShopProductLayout.newInstance(parent, ItemShopProductLayout.Type.PRODUCT);
                break;
            case VIEW_TYPE_TITLE:
                // Only the title row receives the fragment; the other rows are built from the
                // parent alone.
                viewHolderEx = ItemShopTitleLayout.newInstance(this.mFragment, parent);
                break;
            case VIEW_TYPE_PRODUCT_TITLE:
                viewHolderEx = ItemShopTicketProductTitleLayout.newInstance(parent);
                break;
            case VIEW_TYPE_PRODUCT_TITLE_WITH_TOP_BORDER:
                // Shares its layout with VIEW_TYPE_PRODUCT_TITLE; the extra true argument selects
                // the bordered variant the id names.
                viewHolderEx = ItemShopTicketProductTitleLayout.newInstance(parent, true);
                break;
            case VIEW_TYPE_PRODUCT_ITEM:
                viewHolderEx = ItemShopTicketProductLayout.newInstance(parent);
                break;
            case VIEW_TYPE_DESCRIPTION:
                viewHolderEx = ItemShopDescriptionLayout.newInstance(parent);
                break;
            default:
                // Any id outside 0 to 5 fails at holder creation with a RuntimeException that
                // carries no message.
                throw new RuntimeException();
        }
        return viewHolderEx;
    }

    @Override
    public int getItemViewTypeCount() {
        return 6;
    }
}
