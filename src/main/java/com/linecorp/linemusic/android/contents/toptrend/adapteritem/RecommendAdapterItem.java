/*
 * Shows recommended playlists in a horizontal list over a gradient background, and can scroll to a
 * playlist chosen by id. The section header pairs the trend item's title with the overall
 * top-trend title. Selection works in two steps. setSelection stores the id, and once the list
 * layout exists, a layout-change listener is attached. When a layout pass leaves the bounds
 * unchanged, the listener removes itself and scrollToSelection scrolls to the matching index, then
 * clears the id. Both setSelection and instantiateHorizontalListLayout call attachLayoutListener,
 * so whichever of them runs second is the one that attaches the listener.
 */
package com.linecorp.linemusic.android.contents.toptrend.adapteritem;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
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
import com.linecorp.linemusic.android.contents.view.toptrend.ItemRecommendLayout;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendItem;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

import java.util.List;

@SuppressWarnings({"Anonymous2MethodRef"})
public class RecommendAdapterItem extends AbstractHorizontalAdapterItem<Playlist> {

    // Null until instantiateHorizontalListLayout runs. attachLayoutListener and scrollToSelection
    // both do nothing while it is null.
    private ItemHorizontalListLayout<Playlist> listLayout;
    // Kept so scrollToSelection can search the current playlists by id.
    private HorizontalAdapterDataHolder<Playlist> dataHolder;
    private final ItemSeparatorLayout.Type separatorType;
    // Id of the playlist to scroll to. It stays set until a match is found, then scrollToSelection
    // clears it.
    private String selectedId;
    // Set when a listener is added, so attachLayoutListener never stacks a second listener on the
    // layout.
    private boolean listenerAttached = false;

    public static RecommendAdapterItem newInstance(@NonNull Fragment fragment, @NonNull DataHolder<TopTrendResponse> data,
                                                   @NonNull TopTrend.Type trendType,
                                                   BasicClickEventController<Playlist> controller,
                                                   ItemSeparatorLayout.Type separatorType) {
        final TopTrendHorizontalAdapterDataHolder dataHolder = new TopTrendHorizontalAdapterDataHolder<Playlist>(data, trendType) {
            @Override
            public SeparateTagModel getSeparateItem() {
                // With no trend item for this type, no header is built.
                TopTrendItem<MoreList<Playlist>> trendItem = getTrendItem();
                if (trendItem == null) {
                    return null;
                }

                TopTrend topTrend = ModelHelper.getResult(data);

                // A missing top-trend result gives an empty second title instead of null.
                return new SeparateTagModel(trendItem.title, (null == topTrend ? "" : topTrend.title), true, false);
            }

            @Nullable
            @Override
            public List<Playlist> getList() {
                List<Playlist> list = super.getList();
                // An empty list is turned into null, so callers only have to test one "nothing to
                // show" value.
                return (list == null || list.isEmpty()) ? null : list;
            }
        };
        final RecyclerViewEx.ViewHolderEx.OnItemCountCallback onItemCountCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                return dataHolder.getCount();
            }
        };

        // No column count is passed, unlike the ranking and recently played sections.
        final AbstractRecyclerViewHorizontalAdapter adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter(controller, onItemCountCallback) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<Playlist> createItemViewHolder(ViewGroup container, int viewType) {
                // viewType is ignored, so every cell is a recommend layout.
                return ItemRecommendLayout.newInstance(fragment, container);
            }
        };

        return new RecommendAdapterItem(fragment, adapter, dataHolder, controller, separatorType);
    }

    private RecommendAdapterItem(@NonNull Fragment fragment,
                                 @NonNull AbstractRecyclerViewHorizontalAdapter<Playlist> adapter,
                                 @NonNull HorizontalAdapterDataHolder<Playlist> dataHolder,
                                 BasicClickEventController<Playlist> controller,
                                 ItemSeparatorLayout.Type separatorType) {
        super(fragment, adapter, dataHolder, controller, ItemHorizontalListLayout.SnapType.SNAP_CENTER);
        this.dataHolder = dataHolder;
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
    public RecyclerViewEx.ViewHolderEx<Playlist> instantiateHorizontalListLayout(ViewGroup parent, RecyclerView.LayoutManager layoutManager,
                                                                                 AbstractRecyclerViewHorizontalAdapter<Playlist> adapter) {
        // The cast assumes the base class returns an ItemHorizontalListLayout; any other holder
        // type would throw ClassCastException here.
        this.listLayout = (ItemHorizontalListLayout<Playlist>) super.instantiateHorizontalListLayout(parent, layoutManager, adapter);
        //배경 적용
        this.listLayout.getItemView().setBackgroundResource(R.drawable.v3_homde_recommend_gradient_bg);
        // This covers the case where setSelection ran before the layout existed.
        attachLayoutListener();
        return listLayout;
    }

    public void setSelection(String selectedId) {
        this.selectedId = selectedId;
        // If the layout does not exist yet, the call does nothing, and
        // instantiateHorizontalListLayout attaches the listener later.
        attachLayoutListener();
    }

    /*
    selectedId 값이 세팅 되었을 때 해당 리스트의 위치로 이동.
    새 layout 값과 이전 layout 값이 같아지면 리스너를 제거하고 이동 처리를 한다.
     */
    private void attachLayoutListener() {
        // Bails out with no layout, no pending id, or a listener already attached.
        if (listLayout == null || TextUtils.isEmpty(selectedId) || listenerAttached) {
            return;
        }
        listenerAttached = true;
        listLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect newRect = new Rect(left, top, right, bottom);
                Rect oldRect = new Rect(oldLeft, oldTop, oldRight, oldBottom);
                // The listener waits for a pass whose bounds match the previous ones. For example,
                // a first pass going from 0,0,0,0 to 0,0,1080,400 is skipped, and a later pass
                // repeating 0,0,1080,400 triggers the scroll.
                if (!newRect.equals(oldRect)) {
                    return;
                }
                // Removed before scrolling, so layout passes caused by the scroll cannot run the
                // search again.
                listLayout.removeOnLayoutChangeListener(this);
                scrollToSelection();
            }
        });
    }

    //selectedId와 같은 id를 가진 항목의 위치로 이동.
    private void scrollToSelection() {

        // Re-checks the state, because the id or layout may have changed between attaching and the
        // layout pass.
        if (dataHolder == null || listLayout == null || TextUtils.isEmpty(selectedId)) {
            return;
        }
        List<Playlist> playlistList = dataHolder.getList();
        // A null list counts as size 0: the loop is skipped and selectedId stays pending.
        int size = (playlistList == null) ? 0 : playlistList.size();

        for (int i = 0; i < size; i++) {
            Playlist item = playlistList.get(i);
            // Null entries are skipped. The match uses equals, so ids must match exactly.
            if (item == null || !selectedId.equals(item.id)) {
                continue;
            }
            // Cleared before scrolling so a later call cannot repeat the scroll. For example, with
            // ids a, b, c and "c" selected, it scrolls to position 2.
            selectedId = null;
            listLayout.scrollToPosition(i);
            break;
        }
    }
}
