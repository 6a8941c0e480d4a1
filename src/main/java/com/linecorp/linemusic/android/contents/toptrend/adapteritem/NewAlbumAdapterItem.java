/*
 * Builds a horizontal home-screen section of newly released albums from the top-trend response for
 * one trend type. The static factory creates a single TopTrendHorizontalAdapterDataHolder and
 * shares it between the recycler adapter, a count callback and this item, so all three read the
 * same live list. Each cell is an ItemAlbumLayout in NORMAL mode, and flings are logged under a
 * fixed module name.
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

public class NewAlbumAdapterItem extends AbstractHorizontalAdapterItem<Album> {
    private final ItemSeparatorLayout.Type separatorType;

    /**
     * The only way to create this item; the constructor is private.
     */
    public static NewAlbumAdapterItem newInstance(@NonNull final Fragment fragment,
                                                      @NonNull final DataHolder<TopTrendResponse> dataHolder,
                                                      @NonNull final TopTrend.Type type,
                                                      @NonNull final BasicClickEventController<Album> clickItemListener,
                                                      final ItemSeparatorLayout.Type separatorType) {
        // Uses the holder's default header model, with no subclass override.
        final TopTrendHorizontalAdapterDataHolder<Album> adapterDataHolder = new TopTrendHorizontalAdapterDataHolder<>(dataHolder, type);
        // Reads the count from the holder on every call, so it stays correct after the data
        // reloads.
        final RecyclerViewEx.ViewHolderEx.OnItemCountCallback countCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                return adapterDataHolder.getCount();
            }
        };
        // Only the click listener and the count callback are passed; no row count is given, unlike
        // the grid-based track sections.
        final AbstractRecyclerViewHorizontalAdapter<Album> adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter<Album>(clickItemListener, countCallback) {

            @Override
            public RecyclerViewEx.ViewHolderEx<Album> onCreateViewHolder(final ViewGroup parent, final int viewType) {
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<Album> createItemViewHolder(final ViewGroup parent, final int viewType) {
                // NORMAL selects the plain album cell, in contrast to the mission-stamp section's
                // MISSION_STAMP cell.
                return ItemAlbumLayout.newInstance(fragment, parent, ItemAlbumLayout.Type.NORMAL);
            }
        };

        // The adapter and holder are handed to the constructor together, so the base class works
        // with the same data the adapter counts.
        return new NewAlbumAdapterItem(fragment, adapter, adapterDataHolder, clickItemListener, separatorType);
    }

    private NewAlbumAdapterItem(@NonNull final Fragment fragment,
                                    @NonNull final AbstractRecyclerViewHorizontalAdapter<Album> adapter,
                                    @NonNull final HorizontalAdapterDataHolder<Album> holder,
                                    final BasicClickEventController<Album> clickItemListener,
                                    final ItemSeparatorLayout.Type separatorType) {
        // No snap type is given, unlike the SNAP_CENTER sections.
        super(fragment, adapter, holder, clickItemListener);

        this.separatorType = separatorType;
    }

    @Override
    protected Album newItemInstance() {
        // Supplies an empty Album whenever the base class asks for a new item.
        return new Album();
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        // The separator style is chosen by the caller.
        return separatorType;
    }

    @Override
    public void onFling() {
        // A fixed event category for this module.
        AnalysisManager.event("v3_Module_NewAlbums", "v3_Flick");
    }

    @Override
    public int getRecyclerViewBottomMargin() {
        // The bottom gap is the shared home-screen separator height.
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
