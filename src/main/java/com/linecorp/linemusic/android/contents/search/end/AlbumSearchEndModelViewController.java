/*
 * Album search result page built on the shared search base controller. The adapter pairs album
 * rows with a more-loading row. When that row is reached and ModelHelper.hasMore allows it,
 * requestApi(false) fetches the next page, which the base class hands to onMergeResponse to merge
 * into mDataHolder or to onExceptionMergeResponse on failure. The display list is rebuilt from the
 * stored response on each call. Clicks open the sort dialog or album detail, logging analytics and
 * a search click log.
 */
package com.linecorp.linemusic.android.contents.search.end;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.search.SearchClickLog;
import com.linecorp.linemusic.android.contents.search.SearchClickLogHelper;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.search.SearchAlbum;
import com.linecorp.linemusic.android.model.search.SearchAlbumResponse;

import java.util.ArrayList;
import java.util.List;

public class AlbumSearchEndModelViewController extends AbstractSearchEndModelViewController<SearchAlbumResponse> {

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Assigned here and nowhere else, and later used by onExceptionMergeResponse. More loading
        // needs both the base listener's check and more results reported by the data holder.
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();

                requestApi(false);
            }
        };
        // Kept in a field so the click controller's getAdapterItem can return it.
        adapterItem = new AlbumSearchEndAdapterItem(mFragment, dataHolder, clickEventController);
        return new RecyclerViewAdapter(
                context,
                new RecyclerViewAdapter.AdapterItem[] {
                        adapterItem,
                        new MoreLoadingAdapterItem(moreLoadingListener)
                },
                this);
    }

    @Override
    protected void onMergeResponse(SearchAlbumResponse response) {
        super.onMergeResponse(response);
        // Merges only next-page responses, which the base class routes here. The listener is
        // created in instantiateRecyclerViewAdapter, so the adapter must exist before a failure
        // arrives, or this throws.
        ModelHelper.merge(mDataHolder, response);
    }

    @Override
    protected void onExceptionMergeResponse(@NonNull Exception e) {
        super.onExceptionMergeResponse(e);
        // The failure is passed to the more-loading row's listener.
        moreLoadingListener.handleResponse(e);
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        // Only the toolbar gets a title, and every other title type gets null.
        switch (titleType) {
            case TOOLBAR:
                return ResourceHelper.getString(R.string.search_header_album);
        }
        return null;
    }

    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;
    private AlbumSearchEndAdapterItem adapterItem;

    /**
     * Also serves the toolbar and info bar, because the base class passes
     * getBasicClickEventController to both. That is how the info bar's sort area reaches
     * handleClick.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Album> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, BaseModel model, boolean isAbuse) {
            handleClick(view, viewId, position, (Album) model, isAbuse);
        }

        protected void handleClick(View view, int viewId, int position, Album albumItem, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, albumItem, isAbuse);

            // Default handling still runs for an abusive click, but no navigation, logging or
            // dialog follows.
            if (isAbuse) return;

            // A click on the info bar's right extra area arrives with this view id and
            // opens the sort dialog.
            if (viewId == R.id.infobar_right_extra_info) {
                showOrderDialog();

            } else {
                // The event is sent under the current order's screen name and is skipped if that
                // name is null.
                final AnalysisManager.ScreenName parentScreenName = getOrderScreenName();
                if (parentScreenName != null) {
                    AnalysisManager.event(parentScreenName.name, "v3_SelectAlbum", albumItem);
                }

                AlbumDetailFragment.startFragment(getActivity(), albumItem.id, null, new AnalysisManager.ScreenName("v3_AlbumEnd"));
                // position is sent as the item's rank in the click log.
                SearchClickLogHelper.getInstance().sendLog(mParameter.keyword, SearchClickLog.CategoryType.ALBUM, position, albumItem.id);
            }
        }

        @Override
        public AbstractAdapterItem<Album> getAdapterItem() {
            return adapterItem;
        }
    };

    /**
     * Returns null when the response, result, searchResult or its item list is missing or empty,
     * so the list shows no rows. Otherwise it copies the items into a new list and sets each
     * album's viewType in place to the single image type.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Album> dataHolder = new SimpleAdapterDataHolder<Album>() {
        @Override
        @Nullable
        public List<Album> getDisplayList() {
            final SearchAlbumResponse response = mDataHolder.get();
            if (response == null) {
                return null;
            }

            final SearchAlbum result = response.result;
            if (result == null) {
                return null;
            }

            final MoreList searchResult = result.searchResult;
            if (searchResult == null || searchResult.size() == 0) {
                return null;
            }

            final List<Album> albumList = searchResult.itemList;
            if (albumList == null || albumList.isEmpty()) {
                return null;
            }

            final List<Album> displayList = new ArrayList<>();

            final int size = albumList.size();
            for (int i = 0; i < size; i++) {
                final Album item = albumList.get(i);
                item.viewType = AlbumSearchEndAdapterItem.TYPE_IMAGE_ITEM;
                displayList.add(item);
            }

            return displayList;
        }
    };

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    protected InfoBarLayout.InfoBarType getInfoBarType() {
        // The ORDER info bar has the right extra area that handleClick turns into the sort dialog.
        return InfoBarLayout.InfoBarType.ORDER;
    }

    @Override
    protected String getBasicInfoLayerText(int count) {
        return ResourceHelper.getBasicInfoLayerAlbum(count);
    }

    @Override
    protected void onOderTypeChanged(OrderType orderType) {
        // Logged with the new order's event name, for example LATEST gives "v3_SelectLatest".
        AnalysisManager.event("v3_Search_SearchResults_AlbumsEnd_SortByMenu", orderType.eventName);
    }

    @Override
    protected AnalysisManager.ScreenName getScreenName(OrderType orderType) {
        // Each order has its own screen name, which the base class logs after a non-empty success
        // and handleClick uses as the parent of the album click event.
        switch (orderType) {
            case POPULARITY:
                return new AnalysisManager.ScreenName("v3_Search_SearchResults_AlbumsEnd_SortByPopular");
            case ACCURACY:
                return new AnalysisManager.ScreenName("v3_Search_SearchResults_AlbumsEnd_SortByAccuracy");
            case LATEST:
                return new AnalysisManager.ScreenName("v3_Search_SearchResults_AlbumsEnd_SortByLatest");
        }
        return null;
    }

    private AnalysisManager.ScreenName getOrderScreenName() {
        return getScreenName(getOrderType());
    }
}
