/*
 * Builds the horizontal friends-activity row for one TopTrend section. newInstance wraps the
 * shared TopTrendResponse holder in a TopTrendHorizontalAdapterDataHolder for the given section
 * type. It links an adapter to that holder through a count callback and gives the adapter
 * ItemFriendsActivityLayout cells for every position. Unlike the playlist, artist and album rows,
 * its constructor is public, so a caller may also supply its own adapter and holder. The overrides
 * give the base class the item factory, separator type, fling event and bottom margin.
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
import com.linecorp.linemusic.android.contents.view.toptrend.ItemFriendsActivityLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.friend.FriendsActivity;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

/**
 * FriendsActivity AdapterItem.<br/>
 * @see #newInstance
 */
public class FriendsActivityAdapterItem extends AbstractHorizontalAdapterItem<FriendsActivity> {
    private final ItemSeparatorLayout.Type separatorType;

    /**
     * This is the preferred path, because it keeps the adapter and the base class on one data
     * holder; the public constructor leaves that pairing to the caller.
     */
    public static FriendsActivityAdapterItem newInstance(@NonNull Fragment fragment,
                                                         @NonNull final DataHolder<TopTrendResponse> topTrendResponseDataHolder,
                                                         @NonNull final TopTrend.Type topTrendType,
                                                         @NonNull BasicClickEventController<FriendsActivity> listener,
                                                         ItemSeparatorLayout.Type separatorType) {

        final TopTrendHorizontalAdapterDataHolder<FriendsActivity> adapterDataHolder = new TopTrendHorizontalAdapterDataHolder<>(topTrendResponseDataHolder, topTrendType);

        RecyclerViewEx.ViewHolderEx.OnItemCountCallback countCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                // Reads the holder at each call, so the count reflects data loaded after the row
                // was created.
                return adapterDataHolder.getCount();
            }
        };

        AbstractRecyclerViewHorizontalAdapter<FriendsActivity> adapter;
        adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter(listener, countCallback) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // viewType is not consulted; all cells are ItemFriendsActivityLayout.
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<FriendsActivity> createItemViewHolder(ViewGroup parent, int viewType) {
                return ItemFriendsActivityLayout.newInstance(fragment, parent);
            }
        };

        return new FriendsActivityAdapterItem(fragment, adapter, adapterDataHolder, listener, separatorType);
    }

    public FriendsActivityAdapterItem(@NonNull Fragment fragment,
                                      @NonNull AbstractRecyclerViewHorizontalAdapter<FriendsActivity> adapter,
                                      @NonNull HorizontalAdapterDataHolder<FriendsActivity> adapterDataHolder,
                                      BasicClickEventController<FriendsActivity> listener,
                                      ItemSeparatorLayout.Type separatorType) {
        super(fragment, adapter, adapterDataHolder, listener);

        // Stored as given and returned unchanged by getSeparatorType.
        this.separatorType = separatorType;
    }

    @Override
    protected FriendsActivity newItemInstance() {
        // Returns a new empty FriendsActivity each time the base class asks for an item instance.
        return new FriendsActivity();
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        return separatorType;
    }

    @Override
    public void onFling() {
        // Logs a fling on this row to analytics under this module's event label.
        AnalysisManager.event("v3_Module_FriendsNow", "v3_Flick");
    }

    @Override
    public int getRecyclerViewBottomMargin() {
        // Uses the same separator-height dimension as the other rows, read from resources on each
        // call.
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
