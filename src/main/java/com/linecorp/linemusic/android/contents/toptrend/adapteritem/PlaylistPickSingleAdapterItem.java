/*
 * Builds a horizontal home-screen section of picked playlists from the top-trend response for one
 * trend type. The static factory subclasses TopTrendHorizontalAdapterDataHolder so that an empty
 * playlist list is reported as null. It then shares that holder between the adapter, a count
 * callback and this item. Each cell is an ItemPlaylistLayout, items snap to the centre, and flings
 * are logged under a fixed module name.
 */
package com.linecorp.linemusic.android.contents.toptrend.adapteritem;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.linecorp.linemusic.android.contents.view.item.ItemHorizontalListLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.toptrend.ItemPlaylistLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

import java.util.List;

public class PlaylistPickSingleAdapterItem extends AbstractHorizontalAdapterItem<Playlist> {
    private final ItemSeparatorLayout.Type separatorType;

    public static PlaylistPickSingleAdapterItem newInstance(@NonNull final Fragment fragment,
                                                            @NonNull final DataHolder<TopTrendResponse> dataHolder,
                                                            @NonNull final TopTrend.Type type,
                                                            @NonNull final BasicClickEventController<Playlist> clickItemListener,
                                                            final ItemSeparatorLayout.Type separatorType) {
        // The override changes only getList; header building and counting keep the base holder's
        // behaviour.
        final TopTrendHorizontalAdapterDataHolder<Playlist> adapterDataHolder = new TopTrendHorizontalAdapterDataHolder<Playlist>(dataHolder, type) {
            @Nullable
            @Override
            public List<Playlist> getList() {
                // The list comes from the base holder, which may return null or an empty list.
                final List<Playlist> list = super.getList();

                // Empty and missing lists are treated the same: an empty list becomes null, while
                // a list holding [p1, p2] comes back unchanged. Callers only need one null check
                // to tell that there are no playlists.
                return list != null && !list.isEmpty() ? list : null;
            }
        };
        // Reads the holder's count on every call, so it reflects the current data after a reload.
        final RecyclerViewEx.ViewHolderEx.OnItemCountCallback countCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                return adapterDataHolder.getCount();
            }
        };
        // No row count is passed, unlike the grid-based track sections.
        final AbstractRecyclerViewHorizontalAdapter<Playlist> adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter<Playlist>(clickItemListener, countCallback) {

            @Override
            public RecyclerViewEx.ViewHolderEx<Playlist> onCreateViewHolder(final ViewGroup parent, final int viewType) {
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<Playlist> createItemViewHolder(ViewGroup parent, int viewType) {
                // viewType is ignored; every cell uses the same playlist layout.
                return ItemPlaylistLayout.newInstance(fragment, parent);
            }
        };

        // The adapter and the overriding holder go to the constructor together, so the base class
        // sees the filtered list.
        return new PlaylistPickSingleAdapterItem(fragment, adapter, adapterDataHolder, clickItemListener, separatorType);
    }

    private PlaylistPickSingleAdapterItem(@NonNull final Fragment fragment,
                                               @NonNull final AbstractRecyclerViewHorizontalAdapter<Playlist> adapter,
                                               @NonNull final HorizontalAdapterDataHolder<Playlist> holder,
                                               final BasicClickEventController<Playlist> clickItemListener,
                                               final ItemSeparatorLayout.Type separatorType) {
        // Scrolling settles with an item snapped to the centre.
        super(fragment, adapter, holder, clickItemListener, ItemHorizontalListLayout.SnapType.SNAP_CENTER);

        this.separatorType = separatorType;
    }

    @Override
    protected Playlist newItemInstance() {
        // Supplies an empty Playlist whenever the base class asks for a new item.
        return new Playlist();
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        // The separator style is chosen by the caller.
        return separatorType;
    }

    @Override
    public void onFling() {
        // A fixed event category for this module.
        AnalysisManager.event("v3_Module_PlaylistPicks", "v3_Flick");
    }

    @Override
    public int getRecyclerViewBottomMargin() {
        // The bottom gap is the shared home-screen separator height.
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
