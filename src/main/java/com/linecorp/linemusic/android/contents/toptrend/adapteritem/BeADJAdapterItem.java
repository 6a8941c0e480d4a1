/*
 * Builds the horizontal playlist row for one TopTrend section and wires its parts together.
 * newInstance wraps the shared TopTrendResponse holder in a section-specific data holder. It gives
 * the adapter a count callback that reads that holder on each call, then passes adapter and holder
 * to the private constructor, which centre-snaps the list. The data holder reports a null list
 * instead of an empty one and turns off the empty layout. The overrides give the base class the
 * fling event, separator type and bottom margin.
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

/**
 * BeADJ AdapterItem.<br/>
 * @see #newInstance
 */
public class BeADJAdapterItem extends AbstractHorizontalAdapterItem<Playlist> {
    private final ItemSeparatorLayout.Type separatorType;

    /**
     * This is the only way to create an instance from outside, since the constructor is private;
     * separatorType is stored as given.
     */
    public static BeADJAdapterItem newInstance(@NonNull Fragment fragment,
                                               @NonNull final DataHolder<TopTrendResponse> topTrendResponseDataHolder,
                                               @NonNull final TopTrend.Type topTrendType,
                                               @NonNull BasicClickEventController<Playlist> listener,
                                               ItemSeparatorLayout.Type separatorType) {
        final TopTrendHorizontalAdapterDataHolder<Playlist> adapterDataHolder = new TopTrendHorizontalAdapterDataHolder<Playlist>(topTrendResponseDataHolder, topTrendType) {
            @Override
            @Nullable
            public List<Playlist> getList() {
                // Folds null and empty into one result: an empty list returns null and a list of 3
                // playlists is returned as is, so callers need to test only for null.
                List<Playlist> allList = super.getList();
                return (allList != null && !allList.isEmpty() ? allList : null);
            }

            @Override
            public boolean hasEmptyLayout() {
                // No placeholder layout is offered when there is nothing to show.
                return false;
            }
        };

        RecyclerViewEx.ViewHolderEx.OnItemCountCallback countCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                // Reads the holder at call time rather than caching a number, so the adapter's
                // count follows data that arrives or changes after construction.
                return adapterDataHolder.getCount();
            }
        };

        AbstractRecyclerViewHorizontalAdapter<Playlist> adapter;
        adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter(listener, countCallback) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // viewType is ignored: every cell is an ItemPlaylistLayout built against the
                // owning fragment.
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<Playlist> createItemViewHolder(ViewGroup parent, int viewType) {
                return ItemPlaylistLayout.newInstance(fragment, parent);
            }
        };

        return new BeADJAdapterItem(fragment, adapter, adapterDataHolder, listener, separatorType);
    }

    private BeADJAdapterItem(@NonNull Fragment fragment,
                             @NonNull AbstractRecyclerViewHorizontalAdapter<Playlist> adapter,
                             @NonNull HorizontalAdapterDataHolder<Playlist> adapterDataHolder,
                             BasicClickEventController<Playlist> listener,
                             ItemSeparatorLayout.Type separatorType) {
        // Unlike the other rows, this one passes SNAP_CENTER to the base class.
        super(fragment, adapter, adapterDataHolder, listener, ItemHorizontalListLayout.SnapType.SNAP_CENTER);

        this.separatorType = separatorType;
    }

    @Override
    protected Playlist newItemInstance() {
        return new Playlist();
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        return separatorType;
    }

    @Override
    public void onFling() {
        // Records an analytics event for a horizontal fling on this row under this module's label.
        AnalysisManager.event("v3_Module_BeADJ", "v3_Flick");
    }

    @Override
    public int getRecyclerViewBottomMargin() {
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
