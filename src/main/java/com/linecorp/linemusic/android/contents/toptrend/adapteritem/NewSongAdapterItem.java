/*
 * Builds a home-screen section of new songs laid out as a horizontally scrolling grid of five
 * rows, filled from the top-trend response for one trend type. The static factory creates one
 * TopTrendHorizontalAdapterDataHolder and shares it between the adapter, a count callback and this
 * item. Unlike the other sections, each song cell gets a count callback that asks the adapter
 * itself for its item count rather than the holder. Items snap to the centre, and flings are
 * logged under a fixed module name.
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
import com.linecorp.linemusic.android.contents.view.toptrend.ItemNewSongLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.model.track.Track;

public final class NewSongAdapterItem extends AbstractHorizontalAdapterItem<Track> {
    private final ItemSeparatorLayout.Type separatorType;

    public static NewSongAdapterItem newInstance(@NonNull final Fragment fragment,
                                                               @NonNull final DataHolder<TopTrendResponse> dataHolder,
                                                               @NonNull final TopTrend.Type type,
                                                               @NonNull final BasicClickEventController<Track> clickItemListener,
                                                               final ItemSeparatorLayout.Type separatorType) {
        // Uses the holder's default header model.
        final TopTrendHorizontalAdapterDataHolder<Track> adapterDataHolder = new TopTrendHorizontalAdapterDataHolder<>(dataHolder, type);
        // Reads the holder's count live on every call. It is passed to the adapter, not to the
        // cells.
        final RecyclerViewEx.ViewHolderEx.OnItemCountCallback countCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                return adapterDataHolder.getCount();
            }
        };
        // The 5 is the same value as the five-row span in instantiateLayoutManager. The false flag
        // is passed through to the top-trend adapter unchanged.
        final AbstractRecyclerViewHorizontalAdapter<Track> adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter<Track>(clickItemListener, 5, false, countCallback) {

            @Override
            public RecyclerViewEx.ViewHolderEx<Track> onCreateViewHolder(final ViewGroup parent, final int viewType) {
                // Every view type gets the same song layout.
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<Track> createItemViewHolder(ViewGroup parent, int viewType) {
                // Each cell gets its own callback instead of the shared countCallback, so it reads
                // what the adapter reports.
                return ItemNewSongLayout.newInstance(fragment, parent, new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
                    @Override
                    public int getCount() {
                        // Calls getItemCount on the enclosing anonymous adapter at the moment of
                        // the call, so the value follows the adapter's current state.
                        return getItemCount();
                    }
                });
            }
        };

        // The adapter and holder go to the constructor together, so the base class sees the same
        // data the adapter shows.
        return new NewSongAdapterItem(fragment, adapter, adapterDataHolder, clickItemListener, separatorType);
    }

    private NewSongAdapterItem(@NonNull final Fragment fragment,
                                         @NonNull final AbstractRecyclerViewHorizontalAdapter<Track> adapter,
                                         @NonNull final HorizontalAdapterDataHolder<Track> holder,
                                         final BasicClickEventController<Track> clickItemListener,
                                         final ItemSeparatorLayout.Type separatorType) {
        // Scrolling settles with an item snapped to the centre.
        super(fragment, adapter, holder, clickItemListener, ItemHorizontalListLayout.SnapType.SNAP_CENTER);

        this.separatorType = separatorType;
    }

    @Override
    protected Track newItemInstance() {
        // Supplies an empty Track whenever the base class asks for a new item.
        return new Track();
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        // The separator style is chosen by the caller.
        return separatorType;
    }

    @Override
    @NonNull
    public RecyclerView.LayoutManager instantiateLayoutManager(final Context context) {
        // A horizontal grid with five rows: 20 songs fill 4 columns.
        return new GridLayoutManager(context, 5, GridLayoutManager.HORIZONTAL, false);
    }

    @Override
    public void onFling() {
        // A fixed event category for this module.
        AnalysisManager.event("v3_Module_NewSongs", "v3_Flick");
    }

    @Override
    public int getRecyclerViewBottomMargin() {
        // The bottom gap is the shared home-screen separator height.
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
