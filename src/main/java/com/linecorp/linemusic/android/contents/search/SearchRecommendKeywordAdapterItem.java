/*
 * Builds a horizontally scrolling block of recommended search keywords on top of
 * AbstractHorizontalAdapterItem. The constructor passes the base class an inline adapter that
 * creates every keyword cell through ItemSearchRecommendKeywordLayout, together with the shared
 * data holder, the click controller and start-edge snapping. The same holder feeds the base class
 * and also answers the count callback that each cell receives. The layout manager places cells in
 * a horizontal grid of three rows, and the hosting list view gets extra top and bottom padding
 * taken from dimension resources.
 */
package com.linecorp.linemusic.android.contents.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemHorizontalListLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchRecommendKeywordLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.SimpleValue;
import com.linecorp.linemusic.android.util.ViewUtils;

public class SearchRecommendKeywordAdapterItem extends AbstractHorizontalAdapterItem<SimpleValue> {

    public SearchRecommendKeywordAdapterItem(@NonNull Fragment fragment,
                                             @NonNull HorizontalAdapterDataHolder<SimpleValue> h,
                                             BasicClickEventController<SimpleValue> eventController) {
        // The adapter is built inline so that its cells can capture the constructor's fragment and
        // h parameters, which is why it cannot be created before this call.
        super(fragment,
                new AbstractRecyclerViewHorizontalAdapter<SimpleValue>(eventController) {
                    @Override
                    public RecyclerViewEx.ViewHolderEx<SimpleValue> onCreateViewHolder(ViewGroup parent, int viewType) {
                        return createKeywordViewHolder(parent, viewType);
                    }

                    // viewType is ignored, so every cell in the row uses the same keyword layout.
                    public RecyclerViewEx.ViewHolderEx<SimpleValue> createKeywordViewHolder(ViewGroup parent, int viewType) {
                        return ItemSearchRecommendKeywordLayout.newInstance(fragment, parent,
                                3, new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
                                    @Override
                                    public int getCount() {
                                        return h.getCount();
                                    }
                                });
                    }
                }, h, eventController, ItemHorizontalListLayout.SnapType.SNAP_START
        );
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        return ItemSeparatorLayout.Type.SEARCH_HISTORY;
    }

    /**
     * Each call returns a new empty SimpleValue, so no instance is shared between callers.
     */
    @Override
    protected SimpleValue newItemInstance() {
        return new SimpleValue();
    }

    @NonNull
    @Override
    public RecyclerView.LayoutManager instantiateLayoutManager(Context context) {
        // With three spans in horizontal orientation, items fill each column top to bottom before
        // moving right. For example, 7 keywords form columns of 3, 3 and 1. reverseLayout is
        // false, so the first keyword sits at the start edge.
        return new GridLayoutManager(context, 3, GridLayoutManager.HORIZONTAL, false);
    }

    @Override
    public RecyclerViewEx.ViewHolderEx<SimpleValue> instantiateHorizontalListLayout(ViewGroup parent,
                                                                   RecyclerView.LayoutManager layoutManager,
                                                                   AbstractRecyclerViewHorizontalAdapter<SimpleValue> horizontalAdapter) {
        // The base class builds the holder first, so the padding below is applied to the finished
        // item view. The dimensions are named as margins but are passed to setTopBottomPadding.
        RecyclerViewEx.ViewHolderEx<SimpleValue> viewHolderEx =
                super.instantiateHorizontalListLayout(parent, layoutManager, horizontalAdapter);

        ViewUtils.setTopBottomPadding(viewHolderEx.getItemView(),
                ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_top_margin),
                ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_bottom_margin)
                );

        return viewHolderEx;
    }

}
