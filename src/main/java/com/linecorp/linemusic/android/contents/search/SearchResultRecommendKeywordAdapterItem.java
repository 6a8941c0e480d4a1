/*
 * Creates the rows of the recommended-keyword block within search results. onCreateViewHolder maps
 * view type 0 to a description row, view type 1 to a title row and view type 2 to a text item row.
 * All three layouts are built from the context alone, not the fragment. Unlike the other result
 * sections, this one has no separator type.
 */
package com.linecorp.linemusic.android.contents.search;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchResultRecommendDescriptionLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchResultRecommendKeywordLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchResultRecommendLayout;
import com.linecorp.linemusic.android.model.SimpleValue;

public class SearchResultRecommendKeywordAdapterItem extends AbstractAdapterItem<SimpleValue> {

    /**
     * These three constants are the only types onCreateViewHolder accepts. getItemViewTypeCount
     * returns 3 to match them.
     */
    public static final int TYPE_DESCRIPTION = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_TEXT_ITEM = 2;

    public SearchResultRecommendKeywordAdapterItem(@NonNull Fragment fragment,
                                             @NonNull AdapterDataHolder<SimpleValue> h,
                                             BasicClickEventController<SimpleValue> eventController) {
        super(fragment, h, eventController);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<SimpleValue> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DESCRIPTION:
                return ItemSearchResultRecommendDescriptionLayout.newInstance(mContext, parent);
            case TYPE_TITLE:
                // TYPE_TITLE maps to the keyword layout, while TYPE_TEXT_ITEM below maps to the
                // recommend layout, so the constant names do not mirror the class names.
                return ItemSearchResultRecommendKeywordLayout.newInstance(mContext, parent);
            case TYPE_TEXT_ITEM:
                return ItemSearchResultRecommendLayout.newInstance(mContext, parent);


            default:
                // Unknown types throw with the value appended. For example, 3 gives "wrong
                // viewType. 3".
                throw new RuntimeException("wrong viewType. " +  viewType);
        }
    }


    @Override
    public int getItemViewTypeCount() {
        return 3;
    }
}
