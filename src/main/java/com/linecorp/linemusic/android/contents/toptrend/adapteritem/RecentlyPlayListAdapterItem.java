/*
 * Shows recently played tracks as a horizontal grid whose row count the caller chooses.
 * isCreatable reports whether the response holds at least one listened track. The anonymous data
 * holder calls it again on every call, so the header, count and list all fall back to empty
 * together when data is missing. The count is capped by the server's displayCount. This item keeps
 * its adapter and holder so that notifyDataSetChanged can push a fresh count and list into the
 * adapter. The separator type falls back to HOME until a caller sets one.
 */
package com.linecorp.linemusic.android.contents.toptrend.adapteritem;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleHorizontalAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.contents.view.item.ItemHorizontalListLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.toptrend.ItemNewSongLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.top.RecentlyPlayed;
import com.linecorp.linemusic.android.model.top.RecentlyPlayedResponse;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

@SuppressWarnings({"Anonymous2MethodRef"})
public class RecentlyPlayListAdapterItem extends AbstractHorizontalAdapterItem<Track> {

    // Kept, along with dataHolder, so notifyDataSetChanged can reload the adapter directly.
    private final AbstractRecyclerViewHorizontalAdapter<Track> adapter;
    private final HorizontalAdapterDataHolder<Track> dataHolder;

    // Used both as the grid's span count and as the adapter's count argument. getRowCount exposes
    // it to callers.
    private int rowCount;
    // Null until setItemSeparatorLayoutType is called; getSeparatorType then substitutes HOME.
    private ItemSeparatorLayout.Type separatorType;

    // Returns false for a missing result, a null track list or an empty one, so callers can skip
    // building the section entirely.
    public static boolean isCreatable(DataHolder<RecentlyPlayedResponse> data) {
        RecentlyPlayed listenedTracks = ModelHelper.getResult(data);
        return (listenedTracks != null && listenedTracks.listenedTracks != null && listenedTracks.listenedTracks.size() > 0);
    }

    public static RecentlyPlayListAdapterItem newInstance(@NonNull Fragment fragment, @NonNull DataHolder<RecentlyPlayedResponse> data,
                                                          @NonNull BasicClickEventController<Track> controller,
                                                          String tag, int rowCount) {
        final SimpleHorizontalAdapterDataHolder dataHolder = new SimpleHorizontalAdapterDataHolder<Track>() {
            @Override
            public SeparateTagModel getSeparateItem() {
                // A header carrying the caller's tag is produced only when there are tracks;
                // otherwise the method returns null.
                return (isCreatable(data) ?
                        new SeparateTagModel(tag, true) :
                        null);
            }

            @Override
            public int getCount() {
                // This guard is what makes the getResult dereference below safe from a null result
                // or list.
                if (!isCreatable(data)) {
                    return 0;
                }
                RecentlyPlayed result = ModelHelper.getResult(data);
                // The smaller of the list size and displayCount wins. For example, 20 tracks with
                // displayCount 10 gives 10, while 6 tracks with displayCount 10 gives 6.
                return Math.min(result.listenedTracks.size(), result.listenedTracks.displayCount);
            }

            @Nullable
            @Override
            public List<Track> getList() {
                // The full list is returned without trimming; only getCount applies the
                // displayCount cap.
                return isCreatable(data) ?
                        ModelHelper.getResult(data).listenedTracks.getItemList() :
                        null;
            }

            @Override
            public boolean hasEmptyLayout() {
                // The section shows no empty-state layout.
                return false;
            }
        };
        // Reads the holder live, so it tracks the same isCreatable check and displayCount cap as
        // getCount.
        final RecyclerViewEx.ViewHolderEx.OnItemCountCallback onItemCountCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                return dataHolder.getCount();
            }
        };

        // rowCount is passed to the adapter here and also used as the grid span count in
        // instantiateLayoutManager.
        final AbstractRecyclerViewHorizontalAdapter adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter(controller,
                rowCount, false, onItemCountCallback) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<Track> createItemViewHolder(ViewGroup container, int viewType) {
                // Cells share the outer callback, so unlike the ranking section they see the data
                // holder's capped count, not the adapter's item count.
                return ItemNewSongLayout.newInstance(fragment, container, onItemCountCallback);
            }
        };

        return new RecentlyPlayListAdapterItem(fragment, adapter, dataHolder, controller, rowCount);
    }

    private RecentlyPlayListAdapterItem(@NonNull Fragment fragment,
                                        @NonNull AbstractRecyclerViewHorizontalAdapter<Track> adapter,
                                        @NonNull HorizontalAdapterDataHolder<Track> dataHolder,
                                        BasicClickEventController<Track> controller,
                                        int rowCount) {
        super(fragment, adapter, dataHolder, controller, ItemHorizontalListLayout.SnapType.SNAP_CENTER);
        this.adapter = adapter;
        this.dataHolder = dataHolder;
        this.rowCount = rowCount;
    }

    // The type only takes effect the next time getSeparatorType is read.
    public void setItemSeparatorLayoutType(ItemSeparatorLayout.Type type) {
        separatorType = type;
    }

    @Override
    protected Track newItemInstance() {
        return new Track();
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        return (separatorType == null ?
                ItemSeparatorLayout.Type.HOME :
                separatorType);
    }

    @Override
    @NonNull
    public RecyclerView.LayoutManager instantiateLayoutManager(Context context) {
        // A horizontal grid with rowCount spans: for example, 2 gives two tracks per column,
        // scrolling sideways.
        return new GridLayoutManager(context, rowCount, GridLayoutManager.HORIZONTAL, false);
    }

    public void notifyDataSetChanged() {
        // The holder re-reads the response on each call, so this copies the current count and list
        // into the adapter. It must happen before the notify, or the adapter would rebind its old
        // data.
        adapter.setData(dataHolder.getCount(), dataHolder.getList());
        adapter.notifyDataSetChanged();
    }

    public int getRowCount() {
        return rowCount;
    }

    @Override
    public void onFling() {
        // The module name is fixed here rather than passed in, unlike in the ranking section.
        AnalysisManager.event("v3_Module_RecentlyPlayed", "v3_Flick");
    }

    /**
     * 섹션 간 간격을 맞추기 위해
     */
    @Override
    public int getRecyclerViewBottomMargin() {
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
