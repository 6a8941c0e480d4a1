/*
 * Supplies the row views for the search auto-completion list, with a single view type. The parent
 * adapter machinery calls onCreateViewHolder, and every row is built by
 * ItemAutoCompletionSearchLayout. The fragment, data holder and click controller go straight to
 * AbstractAdapterItem.
 */
package com.linecorp.linemusic.android.contents.search;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.search.ItemAutoCompletionSearchLayout;
import com.linecorp.linemusic.android.model.search.SearchAutoCompletion;

public class SearchAutoCompletionAdapterItem extends AbstractAdapterItem<SearchAutoCompletion.Item> {

    /**
     * This is the only view type that onCreateViewHolder accepts, and getItemViewTypeCount returns
     * 1 to match it.
     */
    public static final int TYPE_NORMAL = 0;

    public SearchAutoCompletionAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<SearchAutoCompletion.Item> dataHolder, BasicClickEventController<SearchAutoCompletion.Item> clickEventController) {
        super(fragment, dataHolder, clickEventController);
    }

    @Override
    public int getItemViewTypeCount() {
        return 1;
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<SearchAutoCompletion.Item> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than TYPE_NORMAL (0) throws a RuntimeException, so a new type needs a
        // case here and a higher type count.
        switch (viewType) {
            case TYPE_NORMAL:
                return ItemAutoCompletionSearchLayout.newInstance(mContext, parent);

            default:
                throw new RuntimeException("wrong viewType. "+ viewType);
        }
    }
}
