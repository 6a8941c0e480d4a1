/*
 * Supplies the banner rows: each one gets a view holder from ItemRftBannerLayout.newInstance,
 * while its data and clicks come from the holder and controller passed to the constructor.
 */
package com.linecorp.linemusic.android.contents.line;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.share.ItemRftBannerLayout;
import com.linecorp.linemusic.android.model.share.LineShareTabRftItem;

public class LineShareTabRftAdapterItem extends AbstractAdapterItem<LineShareTabRftItem> {
    public LineShareTabRftAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<LineShareTabRftItem> dataHolder, BasicClickEventController<LineShareTabRftItem> clickEvent) {
        super(fragment, dataHolder, clickEvent);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<LineShareTabRftItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return ItemRftBannerLayout.newInstance(mFragment, parent);
    }

    @Override
    public int getItemViewTypeCount() {
        // Reports one view type, so onCreateViewHolder does not need to look at its viewType
        // argument.
        return 1;
    }
}
