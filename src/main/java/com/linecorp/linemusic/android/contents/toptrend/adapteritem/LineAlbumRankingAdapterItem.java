/*
 * Builds the horizontal album-ranking row for one TopTrend section. newInstance wraps the shared
 * TopTrendResponse holder in a TopTrendHorizontalAdapterDataHolder for the section type and feeds
 * its count to the adapter through a callback. Each cell is created as an ItemAlbumLayout of
 * RANKING type. The private constructor passes adapter and holder to the base class and keeps the
 * separator type. The overrides supply new Album items, fling analytics and the bottom margin.
 */
package com.linecorp.linemusic.android.contents.toptrend.adapteritem;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.contents.toptrend.TopTrendHorizontalAdapterDataHolder;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.toptrend.ItemAlbumLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

public final class LineAlbumRankingAdapterItem extends AbstractHorizontalAdapterItem<Album> {
    /**
     * Set once in the constructor and only read by getSeparatorType.
     */
    private ItemSeparatorLayout.Type separatorType;

    /**
     * This is the only way to create the row, as the constructor is private; the single holder
     * object serves both the count callback and the base class.
     */
    public static LineAlbumRankingAdapterItem newInstance(@NonNull Fragment fragment,
                                                          @NonNull final DataHolder<TopTrendResponse> topTrendResponseDataHolder,
                                                          @NonNull final TopTrend.Type topTrendType,
                                                          @NonNull BasicClickEventController<Album> listener,
                                                          @NonNull ItemSeparatorLayout.Type separatorType) {
        final TopTrendHorizontalAdapterDataHolder<Album> adapterDataHolder = new TopTrendHorizontalAdapterDataHolder<>(topTrendResponseDataHolder, topTrendType);

        RecyclerViewEx.ViewHolderEx.OnItemCountCallback countCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                // Read on every call, so the count follows data that loads after the row is built.
                return adapterDataHolder.getCount();
            }
        };

        AbstractRecyclerViewHorizontalAdapter<Album> adapter;
        adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter(listener, countCallback) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<Album> createItemViewHolder(ViewGroup parent, int viewType) {
                // All cells use the RANKING type of ItemAlbumLayout; viewType is not used to vary
                // it.
                return ItemAlbumLayout.newInstance(fragment, parent, ItemAlbumLayout.Type.RANKING);
            }
        };

        return new LineAlbumRankingAdapterItem(fragment, adapter, adapterDataHolder, listener, separatorType);
    }

    private LineAlbumRankingAdapterItem(@NonNull Fragment fragment,
                                        @NonNull AbstractRecyclerViewHorizontalAdapter<Album> adapter,
                                        @NonNull HorizontalAdapterDataHolder<Album> adapterDataHolder,
                                        BasicClickEventController<Album> listener,
                                        ItemSeparatorLayout.Type separatorType) {
        // Uses the four-argument base constructor, so no snap type is passed, unlike the playlist
        // row.
        super(fragment, adapter, adapterDataHolder, listener);

        this.separatorType = separatorType;
    }

    @Override
    protected Album newItemInstance() {
        // Returns a fresh empty Album whenever the base class needs a new item.
        return new Album();
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        return separatorType;
    }

    @Override
    public void onFling() {
        // Logs a fling on this row under the album chart event label.
        AnalysisManager.event("v3_Chart_AlbumsTop100", "v3_Flick");
    }

    @Override
    public int getRecyclerViewBottomMargin() {
        // Bottom spacing is the shared home separator-height dimension.
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
