/*
 * Adapter item for ShareTopGroup rows. The constructor passes the fragment, the data holder and
 * the click controller up to AbstractAdapterItem, and every view holder is built by
 * ItemShareTopGroupLayout with the owning fragment.
 */
package com.linecorp.linemusic.android.contents.share;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.share.ItemShareTopGroupLayout;
import com.linecorp.linemusic.android.model.share.ShareTopGroup;

public class ShareTopGroupAdapterItem extends AbstractAdapterItem<ShareTopGroup> {

    public ShareTopGroupAdapterItem(@NonNull Fragment fragment,
                                    @NonNull AbstractAdapterItem.AdapterDataHolder<ShareTopGroup> holder,
                                    BasicClickEventController<ShareTopGroup> clickController) {
        super(fragment, holder, clickController);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<ShareTopGroup> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted, which matches the single view type that getItemViewTypeCount
        // reports.
        return ItemShareTopGroupLayout.newInstance(mFragment, parent);
    }

    @Override
    public int getItemViewTypeCount() {
        return 1;
    }
}
