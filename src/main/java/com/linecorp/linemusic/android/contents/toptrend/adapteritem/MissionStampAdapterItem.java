/*
 * Builds a horizontal home-screen section of albums for the mission-stamp trend type. The static
 * factory creates one TopTrendHorizontalAdapterDataHolder and shares it between the recycler
 * adapter, a count callback and this item, so all three read the same live list. Each cell is an
 * ItemAlbumLayout in MISSION_STAMP mode. Flings are logged under a fixed module name.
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

public class MissionStampAdapterItem extends AbstractHorizontalAdapterItem<Album> {
    private final ItemSeparatorLayout.Type separatorType;

    /**
     * 새로운 인스턴스 생성
     */
    public static MissionStampAdapterItem newInstance(@NonNull final Fragment fragment,
                                                      @NonNull final DataHolder<TopTrendResponse> dataHolder,
                                                      @NonNull final TopTrend.Type type,
                                                      @NonNull final BasicClickEventController<Album> clickItemListener,
                                                      final ItemSeparatorLayout.Type separatorType) {
        // Uses the holder's default header model; nothing is overridden here.
        final TopTrendHorizontalAdapterDataHolder<Album> adapterDataHolder = new TopTrendHorizontalAdapterDataHolder<>(dataHolder, type);
        // Reads the count from the holder on every call, so it reflects the data after a reload.
        final RecyclerViewEx.ViewHolderEx.OnItemCountCallback countCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                return adapterDataHolder.getCount();
            }
        };
        // Unlike the track sections, no page or row count is passed; only the click listener and
        // the count callback.
        final AbstractRecyclerViewHorizontalAdapter<Album> adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter<Album>(clickItemListener, countCallback) {

            @Override
            public RecyclerViewEx.ViewHolderEx<Album> onCreateViewHolder(final ViewGroup parent, final int viewType) {
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<Album> createItemViewHolder(ViewGroup parent, int viewType) {
                // The MISSION_STAMP layout type sets these cells apart from the NORMAL album cells
                // in the new-albums section.
                return ItemAlbumLayout.newInstance(fragment, parent, ItemAlbumLayout.Type.MISSION_STAMP);
            }
        };

        // The adapter and holder built above go to the private constructor together.
        return new MissionStampAdapterItem(fragment, adapter, adapterDataHolder, clickItemListener, separatorType);
    }

    private MissionStampAdapterItem(@NonNull final Fragment fragment,
                                         @NonNull final AbstractRecyclerViewHorizontalAdapter<Album> adapter,
                                         @NonNull final HorizontalAdapterDataHolder<Album> holder,
                                         final BasicClickEventController<Album> clickItemListener,
                                         final ItemSeparatorLayout.Type separatorType) {
        // No snap type is passed here, unlike the sections that request SNAP_CENTER.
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
        // The separator style is chosen by the caller and kept for the item's lifetime.
        return separatorType;
    }

    @Override
    public void onFling() {
        // The event category is fixed, unlike the listened-track section, which takes it as a
        // parameter.
        AnalysisManager.event("v3_Module_MissionStamp", "v3_Flick");
    }

    @Override
    public int getRecyclerViewBottomMargin() {
        // The bottom gap is the shared home-screen separator height.
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
