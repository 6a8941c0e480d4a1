/*
 * Builds the horizontal genre row for one TopTrend section. newInstance wraps the shared
 * TopTrendResponse holder in a TopTrendHorizontalAdapterDataHolder for that section, with
 * isHaveMore forced to false. It connects the adapter to the holder through a count callback and
 * fills every cell with ItemTopTrendGenreLayout. The same holder goes to the base class through
 * the constructor. The overrides provide new Genre items, the separator type, a fling analytics
 * event and the bottom margin.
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
import com.linecorp.linemusic.android.contents.view.toptrend.ItemTopTrendGenreLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

/**
 * Genre List AdapterItem.<br/>
 */
public final class GenreListAdapterItem extends AbstractHorizontalAdapterItem<Genre> {
    private final ItemSeparatorLayout.Type separatorType;

    /**
     * Here separatorType is annotated NonNull, unlike in most of the other factories, so callers
     * are expected to pass a concrete separator.
     */
    public static GenreListAdapterItem newInstance(@NonNull Fragment fragment,
                                                   @NonNull final DataHolder<TopTrendResponse> topTrendResponseDataHolder,
                                                   @NonNull final TopTrend.Type topTrendType,
                                                   @NonNull BasicClickEventController<Genre> listener,
                                                   @NonNull ItemSeparatorLayout.Type separatorType) {

        final TopTrendHorizontalAdapterDataHolder<Genre> adapterDataHolder = new TopTrendHorizontalAdapterDataHolder<Genre>(topTrendResponseDataHolder, topTrendType) {
            @Override
            public boolean isHaveMore() {
                // This is always false for this row, whatever the response contains, so any
                // behaviour the base class keys on this flag stays off for genres.
                return false;
            }
        };

        RecyclerViewEx.ViewHolderEx.OnItemCountCallback countCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                // Evaluated on each call, so the adapter's size follows the holder's current list
                // rather than a snapshot.
                return adapterDataHolder.getCount();
            }
        };

        AbstractRecyclerViewHorizontalAdapter<Genre> adapter;
        adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter(listener, countCallback) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // viewType is ignored, and every position gets a genre cell bound to the owning
                // fragment.
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<Genre> createItemViewHolder(ViewGroup parent, int viewType) {
                return ItemTopTrendGenreLayout.newInstance(fragment, parent);
            }
        };

        return new GenreListAdapterItem(fragment, adapter, adapterDataHolder, listener, separatorType);
    }

    public GenreListAdapterItem(@NonNull Fragment fragment,
                                @NonNull AbstractRecyclerViewHorizontalAdapter<Genre> adapter,
                                @NonNull HorizontalAdapterDataHolder<Genre> adapterDataHolder,
                                BasicClickEventController<Genre> listener,
                                @NonNull ItemSeparatorLayout.Type separatorType) {
        // Uses the four-argument base constructor, so no snap type is chosen here.
        super(fragment, adapter, adapterDataHolder, listener);
        
        this.separatorType = separatorType;
    }

    @Override
    protected Genre newItemInstance() {
        return new Genre();
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        return separatorType;
    }

    @Override
    public void onFling() {
        // Records a fling on the genre row under its chart event label.
        AnalysisManager.event("v3_Chart_GenreTop100_T", "v3_Flick");
    }

    @Override
    public int getRecyclerViewBottomMargin() {
        // Bottom spacing comes from the shared home separator-height dimension.
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
