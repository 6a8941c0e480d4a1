/*
 * A plain, non-horizontal adapter item that renders the title row. Every view holder is an
 * ItemTopTitleItemLayout built against the fragment stored by the base class.
 */
package com.linecorp.linemusic.android.contents.toptrend.adapteritem;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toptrend.ItemTopTitleItemLayout;
import com.linecorp.linemusic.android.model.BaseModel;

public class TopTitleAdapterItem extends AbstractAdapterItem<BaseModel> {

    public TopTitleAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<BaseModel> dataHolder,
                               BasicClickEventController<BaseModel> clickEventController) {
        super(fragment, dataHolder, clickEventController);
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<BaseModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, because only one view type is declared.
        return ItemTopTitleItemLayout.newInstance(mFragment, parent);
    }

    @Override
    public int getItemViewTypeCount() {
        // A count of 1 matches the single layout created in onCreateViewHolder.
        return 1;
    }
}
