/*
 * Base controller for a vertical top trend screen whose sections come in the order set by the
 * response. Each API request gets a Gson type adapter factory for the trend item list. Once data
 * arrives, instantiateAdapterItems rebuilds the section adapters when the layout order changes or
 * an update is forced. If the order is unchanged and no update is forced, it only prepares the
 * click controllers again. A rebuild swaps in a new RecyclerView adapter and restores the first
 * visible position and its offset. The section map is shared through getLayoutAdapterItemGroup and
 * is cleared and refilled in place.
 */
package com.linecorp.linemusic.android.contents.toptrend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.linecorp.linemusic.android.app.AbstractListModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Top trend screen whose sections are built from the response's layout list.
 */
public abstract class TopTrendCommonModelViewController extends AbstractListModelViewController<TopTrendResponse> {

    /**
     * Created once per controller and added to every request builder in dispatchApiOnPrepared.
     */
    private final ApiParam.GsonTypeAdapterFactory gsonTypeAdapterFactory = new ApiParam.GsonTypeAdapterFactory(new TopTrend.ItemListTypeAdapterFactory());

    /**
     * |--------------------|
     * | LayoutList (Order) |
     * |--------------------|
     */
    private List<String> layoutList = new ArrayList<>();
    /**
     * Final and refilled in place, so a reference returned by getLayoutAdapterItemGroup stays
     * current after every rebuild.
     */
    private final Map<String, RecyclerViewAdapter.AdapterItem<? extends BaseModel>> layoutAdapterItemGroup = new HashMap<>();

    /**
     * Called after each bind, and also when the layout is unchanged, so click controllers can pick
     * up new data.
     */
    protected abstract void prepareBasicClickEventController();

    /**
     * Insertion order of the returned map becomes the section order on screen, and its keys are
     * stored as the layout list for the next comparison.
     */
    protected abstract LinkedHashMap<String, RecyclerViewAdapter.AdapterItem<? extends BaseModel>> createLayoutAdapterItemGroup();

    @Override
    public final void dispatchApiOnPrepared(boolean entireLoad, @NonNull ApiParam.Builder builder) {
        super.dispatchApiOnPrepared(entireLoad, builder);
        builder.addGsonTypeAdapterFactory(gsonTypeAdapterFactory);
    }

    @Override
    public RecyclerViewAdapter.AdapterItem<?>[] getAdapterItems() {
        // Until data arrives, the adapter holds only one empty item.
        return new RecyclerViewAdapter.AdapterItem<?>[] { new AbstractAdapterItem.EmptyAdapterItem(mFragment) };
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        return true;
    }

    @Override
    public void showEmptyView() {
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        // No single controller serves the whole screen.
        return null;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    protected Toolbar inflateToolbar(@NonNull View view,
                                     @Nullable TopTrendResponse topTrendResponse) {
        return null;
    }

    @Override
    public void onBindRecyclerView(@NonNull View view,
                                   @NonNull RecyclerView recyclerView,
                                   @NonNull RecyclerViewAdapter adapter,
                                   @NonNull RecyclerView.LayoutManager layoutManager) {
        super.onBindRecyclerView(view, recyclerView, adapter, layoutManager);
        // Paging touch slop makes the vertical list more tolerant of horizontal swipes before it
        // starts scrolling.
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
    }

    public Map<String, RecyclerViewAdapter.AdapterItem<? extends BaseModel>> getLayoutAdapterItemGroup() {
        return layoutAdapterItemGroup;
    }

    protected void instantiateAdapterItems() {
        instantiateAdapterItems(false);
    }

    public void instantiateAdapterItems(boolean forceUpdateList) {
        final TopTrend trend = ModelHelper.getResult(mDataHolder);
        // With no result, or with an empty item list or layout list, the method returns and the
        // current adapter stays.
        if (trend == null) {
            return;
        }

        boolean appliedItemList = trend.itemList != null && !trend.itemList.isEmpty();
        boolean appliedLayoutList = trend.layoutList != null && !trend.layoutList.isEmpty();

        if (!appliedItemList || !appliedLayoutList) {
            return;
        }

        JavaUtils.log("AbstractModelViewController", "instantiateAdapterItems({0}) - layoutList: {1}", IDENTITY_HASHCODE, trend.layoutList);

        // layoutList holds the keys of the map built last time, not the response's own list, so
        // the two are equal only when the subclass's keys match the response in the same order.
        // Example: stored [a, b] and response [a, b] skip the rebuild unless forceUpdateList is
        // true.
        boolean equalsLayoutList = layoutList.equals(trend.layoutList);
        if (equalsLayoutList && !forceUpdateList) {
            JavaUtils.log("AbstractModelViewController", "instantiateAdapterItems({0}) - equals layoutList.", IDENTITY_HASHCODE);
            prepareBasicClickEventController();

        } else {
            if (equalsLayoutList) {
                JavaUtils.log("AbstractModelViewController", "instantiateAdapterItems({0}) - equals layoutList, but invoke [ForceUpdateList]", IDENTITY_HASHCODE);
            } else {
                JavaUtils.log("AbstractModelViewController", "instantiateAdapterItems({0}) - updated layoutList.", IDENTITY_HASHCODE);
            }

            final LinkedHashMap<String, RecyclerViewAdapter.AdapterItem<? extends BaseModel>> layoutAdapterItemGroup = createLayoutAdapterItemGroup();

            // The keys are stored before the empty check, so after an empty map the next call
            // compares against an empty list.
            layoutList.clear();
            layoutList.addAll(layoutAdapterItemGroup.keySet());

            this.layoutAdapterItemGroup.clear();
            this.layoutAdapterItemGroup.putAll(layoutAdapterItemGroup);

            // Happens when the subclass built no sections even though the response's layout list
            // was not empty.
            if (layoutList.isEmpty()) {
                bindEmptyAdapterItem();

                return;
            }

            final List<RecyclerViewAdapter.AdapterItem<? extends BaseModel>> adapterItems = new ArrayList<>(layoutAdapterItemGroup.values());
            rebindAdapterItemsKeepScroll(adapterItems);
        }
    }

    private void bindEmptyAdapterItem() {
        final List<RecyclerViewAdapter.AdapterItem<? extends BaseModel>> adapterItems = new ArrayList<>();
        adapterItems.add(new AbstractAdapterItem.EmptyAdapterItem(mFragment));

        bindRecyclerViewAdapter(adapterItems);
        prepareBasicClickEventController();
    }

    private void rebindAdapterItemsKeepScroll(final List<RecyclerViewAdapter.AdapterItem<? extends BaseModel>> adapterItems) {
        // Captured before the adapter is replaced, because the new adapter discards the current
        // children. The first attached child gives the adapter position and pixel offset to
        // restore.
        final View topView = mRecyclerView.getChildAt(0);
        final int[] scrollState = new int[] {
                topView == null ? 0 : mRecyclerView.getChildAdapterPosition(topView),
                topView == null ? 0 : topView.getTop(),
        };

        bindRecyclerViewAdapter(adapterItems);
        prepareBasicClickEventController();

        // Nothing is restored when both the saved position and the saved offset are 0. The new
        // adapter then stays at its default position.
        if (scrollState[0] == 0 && scrollState[1] == 0) {
            return;
        }

        ((LinearLayoutManager) mRecyclerViewLayoutManager).scrollToPositionWithOffset(scrollState[0], scrollState[1]);
    }

    private void bindRecyclerViewAdapter(List<RecyclerViewAdapter.AdapterItem<? extends BaseModel>> adapterItems) {
        JavaUtils.log("AbstractModelViewController", "bindRecyclerViewAdapter({0}) - adapterItems. {1}", IDENTITY_HASHCODE, adapterItems);
        // Runs before the list is copied to an array, so items a subclass adds or removes here
        // reach the adapter.
        decorateAdapterItemList(adapterItems);
        // A new adapter is built on every bind instead of updating the old one; onBindRecyclerView
        // then attaches it.
        mRecyclerViewAdapter = new RecyclerViewAdapter(mContext, adapterItems.toArray(new RecyclerViewAdapter.AdapterItem<?>[adapterItems.size()]), this);
        onBindRecyclerView(getContentView(), mRecyclerView, mRecyclerViewAdapter, mRecyclerViewLayoutManager);
    }

    /*
     * Hook for subclasses to adjust the adapter items before they are bound.
     */
    public void decorateAdapterItemList(List<RecyclerViewAdapter.AdapterItem<? extends BaseModel>> adapterItems) {
        // The base version only logs.
        JavaUtils.log("AbstractModelViewController", "decorateAdapterItemList({0}) - list: {1}", IDENTITY_HASHCODE, adapterItems);
    }

}
