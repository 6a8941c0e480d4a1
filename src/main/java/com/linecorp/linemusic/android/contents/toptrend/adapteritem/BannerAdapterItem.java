/*
 * Supplies view holders for a top-of-list banner row whose data type is the Null model, so its
 * rows carry no item payload. The view type picks one of three banner layouts, each built by
 * ItemTopBannerItemLayout with a matching TopBannerLayout.Type. The three constants, the switch
 * cases and the reported type count must stay in step.
 */
package com.linecorp.linemusic.android.contents.toptrend.adapteritem;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toptrend.ItemTopBannerItemLayout;
import com.linecorp.linemusic.android.contents.view.toptrend.TopBannerLayout;
import com.linecorp.linemusic.android.model.Null;

public class BannerAdapterItem extends AbstractAdapterItem<Null> {
    public static final int VIEWTYPE_RFT_BANNER = 0;
    public static final int VIEWTYPE_PREMIUM_BANNER = 1;
    public static final int VIEWTYPE_ACCOUNT_HOLD = 2;

    public BannerAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<Null> adapterDataHolder, BasicClickEventController<Null> listener) {
        super(fragment, adapterDataHolder, listener);
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<Null> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each constant maps to one banner kind; for example, viewType 1 yields a PREMIUM banner.
        // Any value outside 0 to 2 throws, so a new kind needs both a case here and a higher count
        // below.
        switch (viewType) {
            case VIEWTYPE_RFT_BANNER:
                return ItemTopBannerItemLayout.newInstance(mContext, TopBannerLayout.Type.RFT);
            case VIEWTYPE_PREMIUM_BANNER:
                return ItemTopBannerItemLayout.newInstance(mContext, TopBannerLayout.Type.PREMIUM);
            case VIEWTYPE_ACCOUNT_HOLD:
                return ItemTopBannerItemLayout.newInstance(mContext, TopBannerLayout.Type.ACCOUNT_HOLD);
            default:
                throw new RuntimeException("wrong viewType. " + viewType);
        }
    }

    @Override
    public int getItemViewTypeCount() {
        return 3; // rft / premium / accountHold
    }
}
