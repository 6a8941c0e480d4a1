/*
 * Turns shop list view-type codes into row view holders for a recycler adapter. Six codes from 0
 * to 5 each map to one layout factory, and getItemViewTypeCount returns 6 to match them. The
 * product and sponsor descriptions share ItemShopDescriptionLayout and differ only in the
 * free-trial flag passed in. An unknown code throws RuntimeException.
 */
package com.linecorp.linemusic.android.contents.shop;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.shop.ItemShopDescriptionLayout;
import com.linecorp.linemusic.android.contents.view.shop.ItemShopNoticeLayout;
import com.linecorp.linemusic.android.contents.view.shop.ItemShopProductLayout;
import com.linecorp.linemusic.android.contents.view.shop.ItemShopSponsorLayout;
import com.linecorp.linemusic.android.contents.view.shop.ItemShopWebPurchaseLayout;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.BaseModel;

public class ShopTabAdapterItem<T extends BaseModel> extends AbstractAdapterItem<T>
{
    /**
     * The codes run from 0 to 5 without gaps. A new code needs a case in onCreateViewHolder and a
     * higher count in getItemViewTypeCount.
     */
    public static final int VIEW_TYPE_NOTICE                    = 0;
    public static final int VIEW_TYPE_PRODUCT                   = 1;
    public static final int VIEW_TYPE_SPONSOR                   = 2;
    public static final int VIEW_TYPE_PRODUCT_DESCRIPTION       = 3;
    public static final int VIEW_TYPE_SPONSOR_DESCRIPTION       = 4;
    public static final int VIEW_TYPE_WEB_PURCHASE              = 5;

    public ShopTabAdapterItem(@NonNull final Fragment fragment,
                              @NonNull final AbstractAdapterItem.AdapterDataHolder<T> adapterDataHolder,
                              final BasicClickEventController<T> clickEventController)
    {
        super(fragment, adapterDataHolder, clickEventController);
    }

    @Override
    public int getItemViewTypeCount()
    {
        return 6;
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<T> onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        final RecyclerViewEx.ViewHolderEx viewHolder;

        switch (viewType)
        {
            case VIEW_TYPE_NOTICE:
                viewHolder = ItemShopNoticeLayout.newInstance(this.mFragment, parent);
                break;

            case VIEW_TYPE_PRODUCT:
                viewHolder = ItemShopProductLayout.newInstance(this.mFragment, parent);
                break;

            case VIEW_TYPE_SPONSOR:
                viewHolder = ItemShopSponsorLayout.newInstance(this.mFragment, parent);
                break;

            case VIEW_TYPE_WEB_PURCHASE:
                viewHolder = ItemShopWebPurchaseLayout.newInstance(this.mFragment, parent);
                break;

            case VIEW_TYPE_PRODUCT_DESCRIPTION:
                // The free-trial flag is read when the holder is created. A reused holder keeps
                // the value it was built with.
                viewHolder = ItemShopDescriptionLayout.newInstance(this.mFragment, parent, UserManager.getInstance().isNewFreeTrialPurchasable());
                break;

            case VIEW_TYPE_SPONSOR_DESCRIPTION:
                // Sponsor descriptions always pass false, whatever the user's free-trial status.
                viewHolder = ItemShopDescriptionLayout.newInstance(this.mFragment, parent, false);
                break;

            default:
                // Thrown for any code outside 0 to 5.
                throw new RuntimeException();
        }

        return viewHolder;
    }
}
