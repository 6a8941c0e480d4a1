/*
 * Builds the horizontal featured-artist row for one TopTrend section. newInstance wraps the shared
 * TopTrendResponse holder in a TopTrendHorizontalAdapterDataHolder keyed by the section type and
 * hooks a count callback to that holder. It then creates an adapter whose cells are
 * ItemFeaturedArtistLayout views and hands both to the private constructor. The data holder is
 * used without overrides, so its list, empty-layout and more behaviour come from its own class.
 * The remaining overrides supply the item factory, separator, fling analytics and bottom margin to
 * the base class.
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
import com.linecorp.linemusic.android.contents.view.toptrend.ItemFeaturedArtistLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

/**
 * FeaturedArtists AdapterItem.<br/>
 * @see #newInstance
 */
public class FeaturedArtistAdapterItem extends AbstractHorizontalAdapterItem<Artist> {
    private final ItemSeparatorLayout.Type separatorType;

    /**
     * This is the only way to build an instance, as the constructor is private. The same holder
     * object backs both the adapter count and the base class, so the two see the same data.
     */
    public static FeaturedArtistAdapterItem newInstance(@NonNull Fragment fragment,
                                                        @NonNull final DataHolder<TopTrendResponse> topTrendResponseDataHolder,
                                                        @NonNull final TopTrend.Type topTrendType,
                                                        @NonNull BasicClickEventController<Artist> listener,
                                                        ItemSeparatorLayout.Type separatorType) {

        final TopTrendHorizontalAdapterDataHolder<Artist> adapterDataHolder = new TopTrendHorizontalAdapterDataHolder<>(topTrendResponseDataHolder, topTrendType);

        RecyclerViewEx.ViewHolderEx.OnItemCountCallback countCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                // Queried each time the adapter needs a size, so it tracks the holder's current
                // contents instead of a value fixed when the row was built.
                return adapterDataHolder.getCount();
            }
        };

        AbstractRecyclerViewHorizontalAdapter<Artist> adapter;
        adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter(listener, countCallback) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Every position gets the same cell type; viewType plays no part in the choice.
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<Artist> createItemViewHolder(ViewGroup parent, int viewType) {
                return ItemFeaturedArtistLayout.newInstance(fragment, parent);
            }
        };

        return new FeaturedArtistAdapterItem(fragment, adapter, adapterDataHolder, listener, separatorType);
    }

    private FeaturedArtistAdapterItem(@NonNull Fragment fragment,
                                      @NonNull AbstractRecyclerViewHorizontalAdapter<Artist> adapter,
                                      @NonNull HorizontalAdapterDataHolder<Artist> adapterDataHolder,
                                      BasicClickEventController<Artist> listener,
                                      ItemSeparatorLayout.Type separatorType) {
        // Uses the four-argument base constructor, so no snap type is passed here, unlike the
        // playlist row.
        super(fragment, adapter, adapterDataHolder, listener);
        
        this.separatorType = separatorType;
    }

    @Override
    protected Artist newItemInstance() {
        // Supplies a fresh empty Artist whenever the base class asks for a new item.
        return new Artist();
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        return separatorType;
    }

    @Override
    public void onFling() {
        AnalysisManager.event("v3_Module_FeaturedArtists", "v3_Flick");
    }

    @Override
    public int getRecyclerViewBottomMargin() {
        // Bottom spacing comes from the shared home separator dimension resource.
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
