/*
 * Shows the user's playlists in a paged recycler list with sorting, keyword search and an edit
 * mode for reordering and deleting. Each API response goes through the request callback into
 * setPlaylists, which rebuilds displayPlaylists; playlistDataHolder hands that list to the
 * playlist adapter item. A search runs over the stored response list, and its result is also
 * passed to setPlaylists. Entering edit mode reloads the whole list. Leaving edit mode with
 * changes sends them through modifyPlaylists, and isSavePending and removedPlaylists carry state
 * between the click controller and that save. Picking a new order clears the list, stores the
 * order in settings and fetches the first page again.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.common.search.AbstractIndexedSearchTabModelViewController;
import com.linecorp.linemusic.android.contents.common.search.SearchStrategy;
import com.linecorp.linemusic.android.contents.dialog.OrderDialogFragment;
import com.linecorp.linemusic.android.contents.mymusic.FavoriteMusicSearchStrategy;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistWorkshopFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.PlaylistOrder;

public class MyMusicPlaylistTabModelViewController extends AbstractIndexedSearchTabModelViewController<MorePlaylistResponse> {
    /**
     * Kept in a field so onDelete, getAdapterItem and the save path can all reach the same adapter
     * item that shows displayPlaylists.
     */
    private PlaylistAdapterItem playlistAdapterItem;
    /**
     * Created in instantiateRecyclerViewAdapter. dispatchOnFail reports later-page failures to it,
     * so the adapter must exist before a more load can fail.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;
    /**
     * Starts from the order saved in settings. It picks the sort code sent to the API, how
     * setPlaylists builds rows, and which analytics event names are used.
     */
    private PlaylistOrder orderType = PlaylistOrder.fromValue(SettingsManager.getFavoriteMusicPlaylistOrderType());
    /**
     * The list the playlist adapter item reads through playlistDataHolder. setPlaylists clears it
     * and refills it, and an order change clears it.
     */
    private CopyOnWriteArrayList<Playlist> displayPlaylists = new CopyOnWriteArrayList<>();
    /**
     * Playlists deleted while a search keyword is set. When it is not empty on leaving edit mode,
     * only these items are sent as the modification.
     */
    private List<Playlist> removedPlaylists = new ArrayList<>();
    private FavoriteMusicSearchStrategy searchStrategy = new FavoriteMusicSearchStrategy();
    /**
     * Set when Done is pressed with modifications, and cleared by every result and failure path of
     * modifyPlaylists. While it is set, canInterceptSwitchViewMode keeps returning true and
     * onCancel does not reset the edit list.
     */
    @Deprecated
    private boolean isSavePending = false;

    /**
     * Builds the request controller for the tab. It always calls the same playlist API with the
     * current order code and treats every request as pageable; the callbacks route results into
     * setPlaylists and the view.
     */
    @Nullable
    @Override
    public RequestController<MorePlaylistResponse> onCreateRequestController(
            @NonNull DataHolder<MorePlaylistResponse> dataHolder) {
        return new ApiRequestController<MorePlaylistResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new ApiRequestController.SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        return ApiRaw.GET_ALL_PLAYLIST;
                    }

                    @Override
                    public Object[] getApiQueryArgs(boolean firstPage) {
                        return new String[] { orderType.code };
                    }

                    @Override
                    public void onPrepared(boolean firstPage, ApiParam.Builder builder) {
                        // The query is built by the base class first. In edit mode the whole query
                        // is then replaced with one that starts at cursor 0, so any paging cursor
                        // it held is dropped.
                        super.onPrepared(firstPage, builder);

                        // In edit mode the whole list is fetched at once
                        if (ViewMode.EDIT == getViewMode()) {
                            builder.setFullQuery(MessageUtils.format(
                                    "?cursor=0&order={0}&fetchAll=true", orderType.code));

                        }
                    }

                    @Override
                    public boolean isMoreable() {
                        // Always true here. Whether another page is actually requested is decided
                        // by moreLoadingListener, which also checks ModelHelper.hasMore.
                        return true;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<MorePlaylistResponse> instantiateRequestCallback(@NonNull DataHolder<MorePlaylistResponse> dataHolder) {
                return new IndexedSearchTabRequestCallback() {
                    @Override
                    public void dispatchAtSuccess(boolean entireLoad, @Nullable MorePlaylistResponse data) {
                        handleAtSuccess(entireLoad, data);
                    }

                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable MorePlaylistResponse data) {
                        handleOnSuccess(entireLoad, data);
                    }

                    @Override
                    public void onPrepared(boolean entireLoad) {
                        super.onPrepared(entireLoad);

                        // Only an edit-mode load shows the blocking progress. onFinished hides it
                        // under the same condition.
                        if (isEditMode()) {
                            showLoadingProgress();
                        }
                    }

                    private boolean isEditMode() {
                        return ViewMode.EDIT == getViewMode();
                    }

                    // Runs the base handling first, then builds the displayed rows from this
                    // response's item list. A null or empty result passes null, which leaves
                    // displayPlaylists empty.
                    public void handleAtSuccess(boolean entireLoad, @Nullable MorePlaylistResponse data) {
                        super.dispatchAtSuccess(entireLoad, data);

                        // Only a "more" load merges into mDataHolder. A first-page response leaves
                        // the stored data unchanged here.
                        if (!entireLoad) {
                            ModelHelper.merge(MyMusicPlaylistTabModelViewController.this.mDataHolder, data);
                        }

                        List<Playlist> newList = null;

                        if (data != null && data.result != null && data.result.size() > 0) {
                            newList = data.result.itemList;
                        }

                        setPlaylists(newList);
                    }

                    // Drag is recomputed on every response because the order or keyword may have
                    // changed since the request was sent.
                    public void handleOnSuccess(boolean entireLoad, @Nullable MorePlaylistResponse data) {

                        performDragMode();

                        // With no keyword, the edit list is refreshed and the base shows the rows.
                        // With a keyword, the search is run again on the new data, and
                        // atSearchResult and onSearchResult then rebuild and refresh the list.
                        if (TextUtils.isEmpty(getKeyword())) {
                            invalidatePlaylistList();
                            super.dispatchOnSuccess(entireLoad, data);
                        } else {
                            requestSearch();
                        }

                        setFastScrollerStatus(true);
                    }

                    @Override
                    public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
                        // Only a later-page failure is reported to the more-loading row. A first
                        // page failure goes only to the base handler.
                        if (!entireLoad) {
                            moreLoadingListener.handleResponse(e);
                        }

                        super.dispatchOnFail(entireLoad, e);
                    }

                    @Override
                    public void onFinished(boolean entireLoad) {
                        super.onFinished(entireLoad);

                        if (isEditMode()) {
                            hideLoadingProgress();
                        }
                    }
                };
            }
        };
    }

    /**
     * Refreshes the holder's edit-mode list from the current display list. It does nothing in
     * display mode.
     */
    private void invalidatePlaylistList() {
        ViewMode viewMode = getViewMode();
        boolean editMode = ViewMode.EDIT == viewMode;

        if (editMode) {
            playlistDataHolder.performInvalidateList(viewMode);
        }
    }

    /**
     * Returns early when the adapter has not been built yet. Drag is only enabled for the CUSTOM
     * order with an empty keyword, so search results and sorted lists cannot be reordered by hand.
     */
    protected void performDragMode() {
        if (mRecyclerViewAdapter == null) return;

        boolean enable = (orderType == PlaylistOrder.CUSTOM && TextUtils.isEmpty(getKeyword()));
        mRecyclerViewAdapter.setDragEnabled(enable);
    }

    /**
     * Clears the display list first, so a null or empty input always leaves nothing shown. The
     * view types are set on the same Playlist objects that were just added, so they show up in
     * displayPlaylists too.
     */
    private void setPlaylists(List<Playlist> newList) {
        displayPlaylists.clear();

        if (newList == null || newList.isEmpty()) return;

        if (orderType == PlaylistOrder.CUSTOM) {
            displayPlaylists.addAll(newList);
            // The CUSTOM order uses type 6 with no keyword and type 12 while searching. The other
            // non-name orders always use 12.
            int type = (TextUtils.isEmpty(getKeyword()))?
                    6 :
                    12;
            ModelHelper.setViewType(newList, type, true);
        } else if (orderType == PlaylistOrder.NAME) {
            // For the NAME order, the generator inserts separator rows between groups. Each
            // separator is a Playlist built with the true flag, view type 0 and a SeparateTagModel
            // labelled with the group's location. Each real playlist gets its normalized string
            // generated. A null result leaves the list empty.
            List<Playlist> result = ModelHelper.generateIndexItemList(newList, new ModelHelper.ItemGenerator<Playlist>() {
                @Override
                public Playlist generateSeparator(String location) {
                    Playlist playlist = new Playlist(true);
                    playlist.viewType = 0;
                    playlist.tag = new SeparateTagModel(location, false);
                    return playlist;
                }

                @Override
                public void setProperties(Playlist item) {
                    normalize(item);
                }

                @Override
                public List setViewType(List newList) {
                    return ModelHelper.setViewType(newList, 12, false);
                }

                private void normalize(Playlist pl) {
                    pl.generateNormalizedStr();
                }
            });

            if (result != null) {
                displayPlaylists.addAll(result);
            }
        } else {
            displayPlaylists.addAll(newList);
            ModelHelper.setViewType(newList, 12, true);
        }
    }

    @Override
    protected boolean isEmptyResponse(MorePlaylistResponse data) {
        // Counts as empty when any link of data, result or itemList is null, or when the list has
        // no items.
        return (data == null || data.result == null || data.result.itemList == null || data.result.itemList.size() <= 0);
    }

    @Override
    public boolean showBubble() {
        // The bubble is only shown for the NAME order, which is also the only order that inserts
        // index separators.
        return (orderType == PlaylistOrder.NAME);
    }

    @Override
    public InfoBarLayout.InfoBarType getInfoBarType() {
        return InfoBarLayout.InfoBarType.INFO_ORDER_EDIT_SEARCH;
    }

    @Override
    public String getInfoBarText() {
        // Returns null until a result is stored. After that it returns text built from the
        // server's totalCount, not from the number of rows shown.
        MoreList moreList = ModelHelper.getResult(mDataHolder);
        return (moreList == null) ? null : ResourceHelper.getBasicInfoLayerPlaylist(moreList.totalCount);
    }

    @Override
    public String getInfoBarOrderText() {
        return ResourceHelper.getString(orderType.titleRes);
    }

    @Override
    public SearchStrategy getSearchStrategy() {
        return searchStrategy;
    }

    @Override
    public String getSearchHintText() {
        return ResourceHelper.getString(R.string.search_playlist_name);
    }

    @Override
    public List<? extends SearchableItem> getSearchList() {
        // The search runs over the stored response's item list, not over displayPlaylists, so
        // separators and view types set by setPlaylists play no part in matching.
        MoreList data = ModelHelper.getResult(mDataHolder);
        return (data == null) ? null : data.itemList;
    }

    @Override
    public void atSearchResult(List<? extends SearchableItem> result) {
        // The matches are treated as playlists and shown with the same order rules as a fresh
        // response. A null result clears the display.
        setPlaylists((result == null) ? null : (List<Playlist>)result);
    }

    @Override
    public void onSearchResult(List<? extends SearchableItem> result) {
        // Called after atSearchResult has rebuilt the rows. It refreshes the edit list and turns
        // drag off while a keyword is set.
        invalidatePlaylistList();
        performDragMode();
    }

    @Override
    public String getCategory() {
        // Analytics category: the order's edit event in edit mode, otherwise its sort event.
        return (getViewMode() == ViewMode.EDIT)?
                orderType.editEvent : orderType.sortEvent;
    }

    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The adapter items are, in order, the create-playlist row with its own holder, the
        // playlists, and the more-loading footer. The first and third are rebuilt on each call,
        // and the other two are also kept in fields.
        playlistAdapterItem = new PlaylistAdapterItem(mFragment, playlistDataHolder, clickEventController);
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                // A further page is only requested when the base listener allows it and the stored
                // data reports more pages.
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();

                // false asks for the next page rather than the first. That response is merged into
                // mDataHolder in handleAtSuccess.
                requestApi(false);
            }
        };

        return new RecyclerViewAdapter(
                context,
                new RecyclerViewAdapter.AdapterItem[] {
                        new PlaylistAdapterItem(mFragment, createButtonDataHolder, clickEventController),
                        playlistAdapterItem,
                        new MoreLoadingAdapterItem(moreLoadingListener)
                },
                this);
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        super.onBindBasicClickEventController(clickEventController);

        // The select-all event is bound to the current order's edit event. orderItemClickListener
        // binds it again when the order changes.
        clickEventController.prepareSelectableItemContainerAccessible(this);
        clickEventController.prepareSelectItemEvent(R.id.check_btn);
        clickEventController.prepareSelectAllEvent(new AnalysisManager.Event(orderType.editEvent,"v3_SelectAll"));
        clickEventController.prepareSeparateItemEvent(R.id.separate_layout, null);
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        AnalysisManager.screenName(orderType.sortEvent);
        AnalysisManager.event("v3_Favorite", "v3_PlaylistsTab");
    }

    @Override
    public void showEmptyView() {
        // While a keyword is set, the search empty view is shown. Otherwise the empty view gets
        // clickEventController, so its button reaches the R.id.empty_button case in
        // handleOtherwiseClick.
        setEmptyView((! TextUtils.isEmpty(getKeyword()))?
                getSearchEmptyView() :
                ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_FAVORITE_PLAYLIST, clickEventController));
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void onInterceptSwitchViewMode(ViewMode prevViewMode, ViewMode newViewMode) {

        // removedPlaylists is only filled by deletions made during a search. In that case just
        // those items, with separators extracted, are sent with modified true. Otherwise the whole
        // current adapter list is sent with modified false. For example, deleting two playlists
        // while searching sends those two with modified true.
        boolean modified = ! removedPlaylists.isEmpty();
        List<Playlist> playlists = (modified) ?
                ModelHelper.extractSeparator(removedPlaylists) : playlistAdapterItem.getItemList();

        modifyPlaylists(playlists, modified);
    }

    @Override
    public boolean canInterceptSwitchViewMode(ViewMode prevViewMode, ViewMode newViewMode) {
        // While a save is still running, every mode switch keeps returning true.
        if (isSavePending) return true;

        isSavePending = false;

        // Only Done from edit to display mode with modified holder data starts a save. Any other
        // switch, or Done with no changes, returns false.
        if (ViewMode.EDIT == prevViewMode && ViewMode.DISPLAY == newViewMode) {
            AnalysisManager.event(orderType.editEvent, "v3_Done");

            if (playlistDataHolder.isModified()) {
                isSavePending = true;
                return true;
            }
        }

        return false;
    }

    @Override
    public void onViewModeChange(ViewMode viewMode) {
        super.onViewModeChange(viewMode);

        switch (viewMode) {
            case EDIT:
                AnalysisManager.screenName(orderType.editEvent);
                AnalysisManager.event(orderType.sortEvent, "v3_Edit");

                // Deletions from an earlier edit session are dropped before the new one starts.
                // requestApi(true) then reloads the first page, which the edit-mode onPrepared
                // turns into a full fetch with progress shown.
                removedPlaylists.clear();

                requestApi(true);
                break;
        }
    }

    /**
     * Sends the edited list to the server. playlists and modified are final so the retry dialog
     * can send exactly the same request again.
     */
    private void modifyPlaylists(
            final List<Playlist> playlists, final boolean modified) {

        PlaylistHelper.modifyPlaylist(mFragment, playlists, modified, new PlaylistHelper.OnResult() {
            @Override
            public void onSuccess(Object obj) {
                handleModifyResult((Boolean) obj);
            }

            private void handleModifyResult(boolean success) {
                isSavePending = false;

                // A false result is handled like an API failure, so it also shows the retry
                // dialog.
                if (! success) {
                    onApiFailed(new Exception());
                    return;
                }

                // On success, the stored item list is replaced with a copy of what the adapter now
                // shows, so later searches see the edited list. The view then returns to display
                // mode and reloads the first page.
                MoreList moreList = ModelHelper.getMoreList(mDataHolder);
                if (moreList != null) {
                    List<Playlist> displayList = playlistAdapterItem.getItemList();
                    moreList.itemList = new ArrayList<>(
                            displayList == null ? new ArrayList<Playlist>() : displayList);
                }

                dispatchOnViewModeChange(ViewMode.DISPLAY);
                requestApi(true);
            }

            @Override
            public void onApiFailed(Throwable t) {
                handleModifyFailure(t);
            }

            @Override
            public void onFailed(Throwable t) {
                handleModifyFailure(t);
            }

            private void handleModifyFailure(Throwable t) {
                isSavePending = false;

                AlertDialogHelper.showRetry(
                        getActivity(),
                        new AlertDialogHelper.OnDialogClickListener() {
                            @Override
                            public boolean onClickPositive() {
                                // Retry sends the same playlists and flag again. The flag was
                                // already cleared above, so it is set again only when Done is
                                // pressed again.
                                modifyPlaylists(playlists, modified);
                                return false;
                            }

                            @Override
                            public boolean onClickNegative() {
                                // Giving up restores the edit list from displayPlaylists, redraws,
                                // and switches back to display mode without saving.
                                playlistDataHolder.performInvalidateList(ViewMode.EDIT);
                                notifyAdapterDataSetChanged();
                                dispatchPerformSwitchViewMode(ViewMode.DISPLAY);
                                return false;
                            }
                        },
                        R.string.retry,
                        R.string.edit_cancel,
                        ResourceHelper.getString(R.string.alert_title_network_save_fail),
                        ResourceHelper.getString(R.string.alert_message_network_save_fail));
            }

            @Override
            public boolean isShowToastWhenFailed() {
                // No toast is shown on failure, because the retry dialog reports it instead.
                return false;
            }
        });
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        return null;
    }

    /* List Helper : Start */

    private AbstractAdapterItem.AdapterDataHolder<Playlist> createButtonDataHolder = new SimpleAdapterDataHolder<Playlist>() {
        // Built once on first use and reused, so the create-playlist row is always the same
        // Playlist object.
        final List<Playlist> separatorList = new ArrayList<>();

        @Nullable
        @Override
        public List<Playlist> getDisplayList() {
            // No create row is shown when there are no playlists, in edit mode, or while a keyword
            // is set. Otherwise a single view-type-14 separator labelled with the create-playlist
            // text is returned.
            if (playlistDataHolder.getList() == null || playlistDataHolder.getList().isEmpty()
                    || ViewMode.EDIT == getViewMode()) {
                return null;
            }
            if (! TextUtils.isEmpty(getKeyword())) {
                return null;
            }
            if (separatorList.isEmpty()) {
                Playlist playlist = new Playlist(true);
                playlist.viewType = 14;
                playlist.tag = new SeparateTagModel(ResourceHelper.getString(R.string.button_create_playlist));
                separatorList.add(playlist);
            }
            return separatorList;
        }
    };


    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>() {
        @Nullable
        @Override
        public List<Playlist> getDisplayList() {
            // Returns the live displayPlaylists, so every rebuild in setPlaylists is seen on the
            // next adapter refresh.
            return displayPlaylists;
        }

        @Override
        public boolean hasSeparatorForEdit() {
            return true;
        }
    };
    /* List Helper : End */

    /* Order Dialog : Start */

    private final OrderDialogFragment.OnOrderItemClickListener orderItemClickListener = new OrderDialogFragment.OnOrderItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The position is turned into an order with fromValue, matching showOrderDialog, which
            // marks orderType.value as the default position. Choosing the current order does
            // nothing.
            PlaylistOrder newOrderType = PlaylistOrder.fromValue(position);
            if (newOrderType == orderType) return;

            AnalysisManager.screenName(newOrderType.sortEvent);
            AnalysisManager.event("v3_My_Favorite_Playlists_SortByMenu", newOrderType.selectEvent);

            // The old rows are cleared and redrawn before the order changes, so rows built for the
            // previous order are not shown while the new request loads.
            displayPlaylists.clear();
            notifyAdapterDataSetChanged();

            orderType = newOrderType;
            // The order is saved in settings so the next controller starts with it. The info bar
            // is then refreshed to show the new order's title.
            SettingsManager.setFavoriteMusicPlaylistOrderType(newOrderType.value);

            notifyInfoBarDataSetChanged();

            clickEventController.prepareSelectAllEvent(new AnalysisManager.Event(orderType.editEvent, "v3_SelectAll"));

            requestApi(true);
        }
    };
    /* Order Dialog : End */

    /* Basic click event controller : Start */

    private final BasicClickEventController.SimpleBasicClickEventController<Playlist> clickEventController
    = new BasicClickEventController.SimpleBasicClickEventController<Playlist>() {
        @Override
        public void onOtherwiseClick(View v, int id, int position, Playlist item, boolean isAbuse) {
            handleOtherwiseClick(v, id, position, item, isAbuse);
        }

        @Override
        public void onSeparatorClick(int index, Playlist item) {
            handleSeparatorClick(index, item);
        }

        @Override
        public void onCancel() {
            super.onCancel();

            // While a save is running, the list being sent is left alone. Otherwise the edit list
            // is rebuilt from displayPlaylists and any deletions collected during search are
            // dropped.
            if (! isSavePending) {
                playlistDataHolder.performInvalidateList(ViewMode.EDIT);
                notifyAdapterDataSetChanged();
                removedPlaylists.clear();
            }
        }

        @Override
        public void onDelete() {
            super.onDelete();

            AnalysisManager.event(orderType.editEvent, "v3_Delete");

            ObservableList<SelectableItem> list = MyMusicPlaylistTabModelViewController.this.getSelectableItemContainer();
            AbstractAdapterItem<Playlist> playlistAdapterItem = getAdapterItem();

            List<SelectableItem> selectedList = list.getList();
            // Does nothing when nothing is selected or the adapter item has not been created.
            if (selectedList == null ||	selectedList.size() == 0 || playlistAdapterItem == null) return;

            List<Playlist> removedList = collectSelectedPlaylists(list);

            playlistAdapterItem.removeItems(removedList);

            // During a search only the matches are shown, so deletions are kept here for the save.
            // Without a keyword the adapter list itself is sent on save, so the collection is
            // cleared.
            if (! TextUtils.isEmpty(getKeyword())) {
                removedPlaylists.addAll(removedList);
            } else {
                removedPlaylists.clear();
            }

            ModelHelper.clearSelectableItemContainer(list);
            notifyAdapterDataSetChanged();
        }

        // Collects every selected Playlist. For each, it also adds the separator that the holder
        // returns from removeSeparatorIfNeeded, so that separator is removed in the same call.
        // Other selectable types are skipped.
        private List<Playlist> collectSelectedPlaylists(ObservableList<SelectableItem> list) {
            int size = list.size();
            List<Playlist> result = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                SelectableItem item = list.getList().get(i);
                if (item instanceof Playlist) {
                    Playlist playlist = (Playlist)item;
                    result.add(playlist);

                    Playlist separator = playlistDataHolder.removeSeparatorIfNeeded(playlist);
                    if (separator != null) result.add(separator);
                }
            }

            return result;
        }

        @Override
        public AbstractAdapterItem<Playlist> getAdapterItem() {
            return playlistAdapterItem;
        }

        protected void handleSeparatorClick(int index, Playlist item) {
            super.onSeparatorClick(index, item);
        }

        protected void handleOtherwiseClick(View v, int id, int position, Playlist item, boolean isAbuse) {
            super.onOtherwiseClick(v, id, position, item, isAbuse);

            // The keyboard is hidden for any click that is not a repeated tap, before the action
            // is chosen.
            if (! isAbuse) hideKeyboard();

            switch (id) {
                // The empty view's button and the three create-playlist targets all open the
                // workshop to create a private playlist.
                case R.id.empty_button:
                    if (isAbuse) return;

                    PlaylistWorkshopFragment.startFragment(getActivity(),
                            new PlaylistWorkshopFragment.WorkshopParam(PlaylistWorkshopFragment.WorkshopType.CREATE_PRIVATE, null, null),
                            false);
                    break;

                case R.id.infobar_right_btn:
                    if (isAbuse) return;

                    // The Edit button in the info bar asks for edit mode. The actual reload
                    // happens in onViewModeChange.
                    dispatchPerformSwitchViewMode(ViewMode.EDIT);
                    break;

                case R.id.infobar_right_extra_info:
                    if (isAbuse) return;

                    showOrderDialog();
                    break;

                case R.id.my_playlist_creation:
                case R.id.my_playlist_creation_icon:
                case R.id.my_playlist_creation_text: {
                    if (isAbuse) return;

                    PlaylistWorkshopFragment.WorkshopParam param =
                            new PlaylistWorkshopFragment.WorkshopParam(PlaylistWorkshopFragment.WorkshopType.CREATE_PRIVATE, null, null);
                    PlaylistWorkshopFragment.startFragment(getActivity(), param, false);
                    break;
                }

                default:
                    // In edit mode, a row click toggles selection, even when it is a repeated tap.
                    // In display mode it opens the playlist.
                    if (ViewMode.EDIT == getViewMode()) {
                        requestSelectItem(position, item);
                    } else {
                        if (isAbuse) return;

                        AnalysisManager.event(orderType.sortEvent, "v3_SelectPlaylist", item);

                        PlaylistEndFragment.startFragment(
                                getActivity(),
                                item,
                                new AnalysisManager.ScreenName("v3_PlaylistEnd_MyFavoritePlaylistEnd"));



                    }
                    break;
            }
        }

        // The dialog lists one title per PlaylistOrder in enum order and marks the current order's
        // value as selected. It is only shown when the controller is still attached to an
        // activity.
        private void showOrderDialog() {
            PlaylistOrder[] values = PlaylistOrder.values();
            int[] resIds = new int[values.length];
            for (int i = 0, len = values.length; i < len; i++) {
                resIds[i] = values[i].titleRes;
            }

            OrderDialogFragment fragment = new OrderDialogFragment.Builder()
                    .setOrderItemClickListener(orderItemClickListener)
                    .setTitle(R.string.ordering)
                    .setItem(resIds)
                    .setDefaultPosition(orderType.value)
                    .create();

            FragmentActivity activity = getActivity();
            if (activity != null) {
                fragment.show(activity);
            }
        }
    };
    /* Basic click event controller : End */


    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }
}
