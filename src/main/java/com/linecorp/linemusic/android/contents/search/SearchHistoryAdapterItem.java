/*
 * Builds the view holders for the search history list: a header, history rows in four variants
 * (NONE, ONE, FIRST, LAST), and an empty-list placeholder. The int view type picks which one is
 * built. Which type each position gets comes from the data holder passed to the constructor. Item
 * counts are left to AbstractAdapterItem.
 */
package com.linecorp.linemusic.android.contents.search;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchHistoryEmptyLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchHistoryHeaderLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchHistoryLayout;
import com.linecorp.linemusic.android.model.search.Search;

public class SearchHistoryAdapterItem extends AbstractAdapterItem<Search> {
    /**
     * Types run from 0 to 5 with no gaps, which is what getItemViewTypeCount's value of 6 counts.
     */
    public static final int TYPE_HISTORY_HEADER = 0;
    public static final int TYPE_HISTORY_ITEM = 1;
    public static final int TYPE_HISTORY_ITEM_ONE = 2;
    public static final int TYPE_HISTORY_ITEM_FIRST = 3;
    public static final int TYPE_HISTORY_ITEM_LAST = 4;
    public static final int TYPE_HISTORY_EMPTY = 5;

    public SearchHistoryAdapterItem(@NonNull Fragment fragment, AdapterDataHolder<Search> dataHolder, BasicClickEventController<Search> controller) {
        super(fragment, dataHolder, controller);
    }

    /**
     * Both count overrides only delegate, so counts come entirely from AbstractAdapterItem and the
     * data holder.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getSelectableItemCount() {
        return super.getSelectableItemCount();
    }


    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<Search> onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewEx.ViewHolderEx<Search> viewHolder;

        // The four row types build the same ItemSearchHistoryLayout and differ only in the
        // ItemViewType they pass; the header is built with the HISTORY type of the header layout.
        switch (viewType) {
            case TYPE_HISTORY_HEADER:
                viewHolder = ItemSearchHistoryHeaderLayout.newInstance(mContext, parent, ItemSearchHistoryHeaderLayout.Type.HISTORY);
                break;

            case TYPE_HISTORY_ITEM:
                viewHolder = ItemSearchHistoryLayout.newInstance(mContext, parent, ItemSearchHistoryLayout.ItemViewType.NONE);
                break;

            case TYPE_HISTORY_ITEM_ONE:
                viewHolder = ItemSearchHistoryLayout.newInstance(mContext, parent, ItemSearchHistoryLayout.ItemViewType.ONE);
                break;

            case TYPE_HISTORY_ITEM_FIRST:
                viewHolder = ItemSearchHistoryLayout.newInstance(mContext, parent, ItemSearchHistoryLayout.ItemViewType.FIRST);
                break;

            case TYPE_HISTORY_ITEM_LAST:
                viewHolder = ItemSearchHistoryLayout.newInstance(mContext, parent, ItemSearchHistoryLayout.ItemViewType.LAST);
                break;

            case TYPE_HISTORY_EMPTY:
                viewHolder = ItemSearchHistoryEmptyLayout.newInstance(mContext, parent);
                break;
            default:
                // Any view type outside 0 to 5, such as 6, fails fast with the bad value in the
                // message instead of returning no holder.
                throw new RuntimeException("wrong viewType. " + viewType);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewTypeCount() {
        // Must equal the number of TYPE_ constants above; adding a type means adding a constant, a
        // switch case here, and raising this count.
        return 6;
    }
}
