/*
 * Supplies the rows shown for the recommended-keyword area while it loads: a header row and a
 * placeholder loading row. onCreateViewHolder maps view type 0 to the history-header layout in its
 * RECOMMEND_KEYWORDS mode and view type 1 to the nested loading holder, and throws for any other
 * value. The nested holder only inflates a layout. It binds no data, exposes no clickable views
 * and does nothing when recycled.
 */
package com.linecorp.linemusic.android.contents.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchHistoryHeaderLayout;
import com.linecorp.linemusic.android.model.search.Search;

public class SearchRecommendKeywordLoadingAdapterItem extends AbstractAdapterItem<Search> {

    /**
     * These values are the view types accepted by onCreateViewHolder. They must stay in step with
     * the switch cases and with getItemViewTypeCount.
     */
    public static final int VIEWTYPE_SEPARATE =0;
    public static final int VIEWTYPE_LOADING = 1;

    public SearchRecommendKeywordLoadingAdapterItem(@NonNull Fragment fragment,
                                                    AdapterDataHolder<Search> h,
                                                    BasicClickEventController<Search> eventController){
        super(fragment, h, eventController);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Search> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEWTYPE_SEPARATE:
                return ItemSearchHistoryHeaderLayout.newInstance(mContext, parent,
                        ItemSearchHistoryHeaderLayout.Type.RECOMMEND_KEYWORDS);
            case VIEWTYPE_LOADING:
                return ItemSearchRecommendKeywordLoadingLayout.newInstance(mContext, parent);
            default:
                // Unknown types fail fast with the number as the message. For example, viewType 2
                // throws IllegalStateException("2").
                throw new IllegalStateException(String.valueOf(viewType));
        }
    }

    @Override
    public int getItemViewTypeCount() {
        // This counts VIEWTYPE_SEPARATE and VIEWTYPE_LOADING. Adding a type means raising this
        // value and adding a switch case.
        return 2;
    }

    public static final class ItemSearchRecommendKeywordLoadingLayout
            extends RecyclerViewEx.ViewHolderEx<Search> {

        public static ItemSearchRecommendKeywordLoadingLayout newInstance(Context context, ViewGroup parent) {
            // Inflating with attachToRoot false lets the parent supply layout params while
            // RecyclerView attaches the view itself.
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.v3_search_item_recommendkeyword_loading_layout, parent, false);
            return new ItemSearchRecommendKeywordLoadingLayout(itemView);
        }

        /**
         * The constructor is private, so holders can only be created through newInstance.
         */
        private ItemSearchRecommendKeywordLoadingLayout(View itemView) {
            super(itemView, null);
        }

        @Nullable
        @Override
        public View[] getClickableViews() {
            return null;
        }

        /**
         * Nothing is bound because the loading layout ignores its data, which may be null.
         */
        @Override
        public void onBindView(@Nullable Search data, int position, int itemPosition) {

        }

        @Override
        public void onViewRecycled() {

        }
    }
}
