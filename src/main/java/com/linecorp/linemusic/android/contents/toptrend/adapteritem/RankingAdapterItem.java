/*
 * Builds a sideways-scrolling ranking section of tracks for a top-trend screen. newInstance wraps
 * the response in a data holder for the given trend type and creates an adapter whose cells are
 * ranking layouts. It then passes both to the private constructor, which hands them to the base
 * class with centre snapping. The grid layout manager stacks five items in each column and scrolls
 * horizontally. Each fling is logged as an analytics event under the module name given at
 * creation.
 */
package com.linecorp.linemusic.android.contents.toptrend.adapteritem;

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
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.contents.toptrend.TopTrendHorizontalAdapterDataHolder;
import com.linecorp.linemusic.android.contents.view.item.ItemHorizontalListLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.toptrend.ItemRankingLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.model.track.Track;

@SuppressWarnings({"Anonymous2MethodRef"})
public final class RankingAdapterItem extends AbstractHorizontalAdapterItem<Track> {

    // Stored as given and returned unchanged by getSeparatorType, with no fallback when it is
    // null.
    private ItemSeparatorLayout.Type separatorType;
    // Event category used by onFling, so each section built from this class can report flicks
    // under its own name.
    private String analyticsModule;

    public static RankingAdapterItem newInstance(@NonNull Fragment fragment, @NonNull DataHolder<TopTrendResponse> data,
                                                 @NonNull TopTrend.Type trendType,
                                                 @NonNull BasicClickEventController<Track> controller,
                                                 @NonNull ItemSeparatorLayout.Type separatorType,
                                                 @NonNull String analyticsModule) {
        // The holder reads the part of the response that matches trendType, so one response can
        // feed several sections.
        final TopTrendHorizontalAdapterDataHolder dataHolder = new TopTrendHorizontalAdapterDataHolder<Track>(data, trendType);
        // Reads the holder's count on every call instead of caching it, so the count follows
        // whatever data the holder currently holds.
        final RecyclerViewEx.ViewHolderEx.OnItemCountCallback onItemCountCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                return dataHolder.getCount();
            }
        };

        // The same value 5 is the span count in instantiateLayoutManager; keep the two in step
        // when changing either.
        final int columnCount = 5;
        final AbstractRecyclerViewHorizontalAdapter adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter(controller, columnCount, onItemCountCallback) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The viewType is ignored, so every cell in this section is a ranking layout.
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<Track> createItemViewHolder(ViewGroup container, int viewType) {
                // The cell's count comes from the adapter's getItemCount, not from the data
                // holder, so cells see the count the adapter is currently showing.
                return ItemRankingLayout.newInstance(fragment, container, new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
                    @Override
                    public int getCount() {
                        return getItemCount();
                    }
                });
            }
        };

        return new RankingAdapterItem(fragment, adapter, dataHolder, controller, separatorType, analyticsModule);
    }

    private RankingAdapterItem(@NonNull Fragment fragment,
                               @NonNull AbstractRecyclerViewHorizontalAdapter<Track> adapter,
                               @NonNull HorizontalAdapterDataHolder<Track> dataHolder,
                               BasicClickEventController<Track> controller,
                               ItemSeparatorLayout.Type separatorType,
                               @NonNull String analyticsModule) {
        // Centre snapping lets the list settle with a cell in the middle after a fling.
        super(fragment, adapter, dataHolder, controller, ItemHorizontalListLayout.SnapType.SNAP_CENTER);
        this.separatorType = separatorType;
        this.analyticsModule = analyticsModule;
    }

    @Override
    protected Track newItemInstance() {
        return new Track();
    }

    @Override
    @NonNull
    public RecyclerView.LayoutManager instantiateLayoutManager(Context context) {
        final int columnCount = 5;
        // In a horizontal grid the span count sets the number of rows, so each column holds five
        // tracks. reverseLayout is false, so the first rank sits at the left.
        return new GridLayoutManager(context, columnCount, GridLayoutManager.HORIZONTAL, false);
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        return separatorType;
    }

    @Override
    public void onFling() {
        // Every flick is logged under the caller's module with the fixed action "v3_Flick".
        AnalysisManager.event(analyticsModule, "v3_Flick");
    }

    @Override
    public int getRecyclerViewBottomMargin() {
        // The bottom margin uses the same shared dimension as the other home sections.
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
