/*
 * Drives the favorite-tracks tab of the user's music section: it loads the favorite track list
 * from the API in the chosen sort order, turns it into adapter rows, and supports searching,
 * sorting, playback and an edit mode for removing tracks. The response is copied into the field
 * trackList, which editHolder exposes to the track rows; for non-custom orders, separator rows are
 * inserted from the index text. displayHolder feeds the playback row a single entry built from the
 * first real track. In edit mode, deleted tracks are taken out of the adapter and are only sent to
 * FavoriteHelper when the user leaves edit mode; isRemoving and pendingTracks carry that state
 * between the click controller and the view-mode hooks. Changing the sort order is saved in
 * SettingsManager and triggers a reload from the first page.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaybackAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.common.search.AbstractIndexedSearchTabModelViewController;
import com.linecorp.linemusic.android.contents.common.search.SearchStrategy;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.OrderDialogFragment;
import com.linecorp.linemusic.android.contents.mymusic.FavoriteMusicSearchStrategy;
import com.linecorp.linemusic.android.contents.player.PlayerFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.FavoriteHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.IndexableItem;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.FavoriteTracksResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyMusicTrackTabModelViewController extends AbstractIndexedSearchTabModelViewController<FavoriteTracksResponse> {

    /**
     * Sort orders offered in the order dialog. Each order bundles a persisted code, a title
     * string, the query value sent to the API, the index type used for separator grouping, and
     * analytics names for display mode, edit mode and the sort-menu event. The codes 0, 1 and 2
     * match the declaration order, so showOrderDialog can also use a code as a position in its
     * item array.
     */
    enum TrackSortOrder {
        CUSTOM(0, R.string.ordering_custom, "c", IndexableItem.IndexType.NONE,
                "v3_My_Favorite_Songs_SortByCustom",
                "v3_My_Favorite_Songs_SortByCustom_Edit",
                "v3_SelectCustom"),
        TRACK_NAME(1, R.string.ordering_track_name, "t", IndexableItem.IndexType.TITLE,
                "v3_My_Favorite_Songs_SortByTrackName",
                "v3_My_Favorite_Songs_SortByTrackName_Edit",
                "v3_SelectName"),
        ARTIST_NAME(2, R.string.ordering_artist_name, "i", IndexableItem.IndexType.ARTIST_NAME,
                "v3_My_Favorite_Songs_SortByArtistName",
                "v3_My_Favorite_Songs_SortByArtistName_Edit",
                "v3_SelectArtistName");

        /**
         * Lookup from a stored or clicked code to its order. It is filled once from values(),
         * whose codes come in ascending order.
         */
        private static final SparseArray<TrackSortOrder> sortOrderByCode;
        static {
            sortOrderByCode = new SparseArray<>();

            for (TrackSortOrder sortOrder : TrackSortOrder.values()) {
                sortOrderByCode.append(sortOrder.code, sortOrder);
            }
        }

        final int code;
        final int titleRes;
        final String apiQuery;
        final IndexableItem.IndexType indexType;
        final String displayCategory;
        final String editCategory;
        final String selectAllEventName;

        /**
         * Falls back to CUSTOM for any code with no entry; for example, a saved value of 7 gives
         * CUSTOM instead of null, so callers never get a null order.
         */
        public static TrackSortOrder fromCode(int code) {
            TrackSortOrder sortOrder = sortOrderByCode.get(code);
            if (sortOrder != null) {
                return sortOrder;
            }
            return CUSTOM;
        }

        TrackSortOrder(int code, @StringRes int titleRes, String apiQuery, IndexableItem.IndexType indexType, String displayCategory, String editCategory, String selectAllEventName) {
            this.code = code;
            this.titleRes = titleRes;
            this.apiQuery = apiQuery;
            this.indexType = indexType;
            this.displayCategory = displayCategory;
            this.editCategory = editCategory;
            this.selectAllEventName = selectAllEventName;
        }
    }

    // Field : UI
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;
    /**
     * Adapter item for the track rows. It is created in instantiateRecyclerViewAdapter, and both
     * the delete and remove flows read the remaining rows from it.
     */
    private TrackAdapterItem<Track> trackAdapterItem;

    /**
     * Current sort order. It is read by the API query, drag enabling, separator indexing, the info
     * bar label and the analytics categories, and only orderItemClickListener changes it after
     * construction.
     */
    private TrackSortOrder sortOrder;
    private FavoriteMusicSearchStrategy searchStrategy;
    /**
     * Rows shown by editHolder: the loaded or searched tracks, plus separator tracks when the
     * order is not CUSTOM. setTrackList always clears it before refilling it.
     */
    private CopyOnWriteArrayList<Track> trackList;

    /**
     * Tracks deleted in edit mode while a search keyword was set. When the user leaves edit mode,
     * these are sent for removal instead of the whole remaining list.
     */
    private List<Track> pendingTracks;
    /**
     * Set to true when leaving edit mode is intercepted to save changes, and reset to false when
     * the removal callback reports back with either success or failure.
     */
    @Deprecated
    private boolean isRemoving;

    /**
     * Holder for the playback row at the top of the list; see the anonymous class in the
     * constructor.
     */
    private AbstractAdapterItem.AdapterDataHolder<Track> displayHolder;

    /**
     * The starting sort order comes from the saved setting, and an unknown saved code resolves to
     * CUSTOM.
     */
    public MyMusicTrackTabModelViewController() {
        sortOrder = TrackSortOrder.fromCode(SettingsManager.getFavoriteMusicTrackOrderType());
        searchStrategy = new FavoriteMusicSearchStrategy();
        trackList = new CopyOnWriteArrayList<>();
        pendingTracks = new ArrayList<>();

        displayHolder = new SimpleAdapterDataHolder<Track>() {
            // A single reusable separator Track. Each call to getDisplayList overwrites its fields
            // rather than allocating a new item.
            final List<Track> separatorList = Collections.singletonList(new Track(true));
            @Nullable
            @Override
            public List<Track> getDisplayList() {
                // The playback row is shown only while no search keyword is set; with a keyword,
                // or with an empty list, the method returns null.
                boolean isEmptyKeyword = TextUtils.isEmpty(getKeyword());
                if (isEmptyKeyword) {
                    // editHolder is a field initialised before this constructor body runs, and it
                    // is only read here when the list is displayed.
                    List<Track> list = editHolder.getList();
                    if (list != null && !list.isEmpty()) {
                        Track track = null;
                        // Skips separator rows to find the first real track. For example, for the
                        // rows [separator "A", "Apple", ...], "Apple" is picked.
                        for (Track t : list) {
                            if (!t.isSeparator) {
                                track = t;
                                break;
                            }
                        }

                        // If every row is a separator, track stays null and the separator keeps
                        // whatever title and artists it had from the previous call, but it is
                        // still returned below.
                        if (track != null) {
                            Track separator = separatorList.get(0);
                            separator.setIndexType(sortOrder.indexType);
                            separator.title = track.title;
                            separator.artistList = track.artistList;
                        }

                        // The returned list has exactly one element whenever the track list is
                        // non-empty.
                        return separatorList;
                    }
                }
                return null;
            }
        };

    }

    /**
     * A response counts as empty when the response, its result or its item list is null, or when
     * the list holds no items.
     */
    @Override
    protected boolean isEmptyResponse(FavoriteTracksResponse favoriteTracksResponse) {
        return favoriteTracksResponse == null || favoriteTracksResponse.result == null
                || favoriteTracksResponse.result.itemList == null
                || favoriteTracksResponse.result.itemList.size() <= 0;
    }

    /**
     * The bubble is shown for the indexed orders (track name or artist name) and hidden for the
     * custom order.
     */
    @Override
    public boolean showBubble() {
        return sortOrder != TrackSortOrder.CUSTOM;
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        return null;
    }

    @Override
    public InfoBarLayout.InfoBarType getInfoBarType() {
        return InfoBarLayout.InfoBarType.INFO_ORDER_DOWNLOAD_EDIT_SEARCH;
    }

    @Override
    public String getInfoBarText() {
        // Counts the loaded result list rather than the field trackList, which can also hold
        // separator rows. The local variable shadows that field.
        MoreList<Track> list = ModelHelper.getResult(mDataHolder);
        List<Track> trackList = list == null ? null : list.getItemList();
        return trackList == null ? null : ResourceHelper.getFormattedTrackCount(trackList.size());
    }

    @Override
    public String getInfoBarOrderText() {
        return ResourceHelper.getString(sortOrder.titleRes);
    }

    @Override
    public String getSearchHintText() {
        return ResourceHelper.getString(R.string.search_song_name);
    }

    /**
     * Analytics category for the current sort order, taking the edit-mode variant while editing.
     */
    @Override
    public String getCategory() {
        return getViewMode() == ViewMode.EDIT ? sortOrder.editCategory : sortOrder.displayCategory;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return new ListMetadataImpl("favoriteTrackList", null);
    }

    @Nullable
    @Override
    public RequestController<FavoriteTracksResponse> onCreateRequestController(@NonNull DataHolder<FavoriteTracksResponse> dataHolder) {
        // Request controller for the favorite-track API, parameterised by the current sortOrder at
        // the moment each request is built.
        return new ApiRequestController<FavoriteTracksResponse>(dataHolder) {
            @Override
            @NonNull
            public ApiRequestController.RequestParam getRequestParam() {
                return new ApiRequestController.SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        return ApiRaw.GET_FAVORITE_TRACK;
                    }

                    // The only query argument is the API value of the current sort order, so a
                    // change to sortOrder takes effect on the next request.
                    @Override
                    public Object[] getApiQueryArgs(boolean firstPage) {
                        return new String[] { sortOrder.apiQuery };
                    }

                    // Runs after the default preparation, so in edit mode the full query set here
                    // takes the place of whatever query the superclass built.
                    @Override
                    public void onPrepared(boolean firstPage, ApiParam.Builder builder) {
                        super.onPrepared(firstPage, builder);
                        // 편집 모드에서는 전체 목록을 한번에 요청한다
                        if (ViewMode.EDIT == getViewMode()) {
                            // The cursor is fixed at 0, so an edit-mode request always starts from
                            // the first item, whether or not firstPage is set.
                            builder.setFullQuery(MessageUtils.format("?cursor={0}&fetchAll=true", 0));
                        }
                    }

                    @Override
                    public boolean isMoreable() {
                        return true;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<FavoriteTracksResponse> instantiateRequestCallback(@NonNull DataHolder<FavoriteTracksResponse> dataHolder) {
                // Callback that copies responses into trackList and shows a progress dialog while
                // loading in edit mode.
                return new IndexedSearchTabRequestCallback() {
                    // Created on the first edit-mode load and reused for later ones.
                    ProgressDialogEx progressDialog;

                    @Override
                    public void onPrepared(boolean entireLoad) {
                        super.onPrepared(entireLoad);
                        if (ViewMode.EDIT == getViewMode()) {
                            // The dialog already exists with its cancel listener attached, so it
                            // only needs to be shown again.
                            if (progressDialog != null) {
                                progressDialog.show();
                                return;
                            }

                            progressDialog = new ProgressDialogEx(mContext, R.style.MusicDialogTheme);
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling closes the dialog and returns to display mode
                                    // only when EventUtils.isDelyedRequest returns true for the UI
                                    // animation delay; otherwise the cancel does nothing further.
                                    boolean isDelyedRequest = EventUtils.isDelyedRequest(Constants.UI_SAFE_ANIMATION_DELAY_TIME);
                                    if (isDelyedRequest) {
                                        dialog.dismiss();
                                        dispatchPerformSwitchViewMode(ViewMode.DISPLAY);
                                    }
                                }
                            });
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void dispatchAtSuccess(boolean entireLoad, @Nullable FavoriteTracksResponse response) {
                        super.dispatchAtSuccess(entireLoad, response);
                        // A result of size zero is passed on as null, and setTrackList then just
                        // leaves trackList cleared.
                        ArrayList<Track> itemList = null;
                        if (response != null && response.result != null) {
                            itemList = response.result.size() > 0 ? response.result.itemList : null;
                        }
                        setTrackList(itemList);
                    }

                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable FavoriteTracksResponse response) {
                        // Drag support is recomputed for every response, because the sort order or
                        // keyword may have changed since the last load.
                        performDragMode();

                        // Edit 모드일때만 중복되는 separator 필요함
                        ViewMode viewMode = getViewMode();
                        // In edit mode, the edit holder rebuilds its list from the new trackList;
                        // in display mode, this step is skipped.
                        boolean isEdit = ViewMode.EDIT == viewMode;
                        if (isEdit) {
                            editHolder.performInvalidateList(viewMode);
                        }

                        // Without a keyword, the default success handling shows the loaded list.
                        // With a keyword, the search runs again, and its results reach
                        // setTrackList through atSearchResult.
                        if (TextUtils.isEmpty(getKeyword())) {
                            super.dispatchOnSuccess(entireLoad, response);
                        } else {
                            // 서치를 다시 전처리해줘야함.
                            requestSearch();
                        }

                        setFastScrollerStatus(true);
                    }

                    @Override
                    public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
                        // entireLoad is false on a next-page request. Only in that case is the
                        // error handed to the more-loading row as well.
                        boolean nextPageRequest = !entireLoad;
                        // moreLoadingListener is created in instantiateRecyclerViewAdapter, which
                        // is also where this file issues its requestApi(false) calls.
                        if (nextPageRequest) {
                            moreLoadingListener.handleResponse(e);
                        }

                        super.dispatchOnFail(entireLoad, e);
                    }

                    // Closes the edit-mode progress dialog once loading ends, whether the request
                    // succeeded or failed; in display mode, nothing is dismissed.
                    @Override
                    public void onFinished(boolean entireLoad) {
                        super.onFinished(entireLoad);
                        if (ViewMode.EDIT == getViewMode()) {
                            boolean flag = false;
                            if (progressDialog != null) {
                                flag = progressDialog.isShowing();
                            }
                            if (flag) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                };
            }
        };
    }

    /**
     * Drag reordering is enabled only for the CUSTOM order with an empty keyword. For example,
     * TRACK_NAME gives false, and CUSTOM with the keyword "ab" also gives false. Nothing is
     * changed before the adapter exists.
     */
    protected void performDragMode() {
        if (mRecyclerViewAdapter == null) {
            return;
        }

        boolean isNeedDragForSortOrder = sortOrder == TrackSortOrder.CUSTOM;
        boolean isNeedDragForKeyword = TextUtils.isEmpty(getKeyword());
        mRecyclerViewAdapter.setDragEnabled(isNeedDragForSortOrder && isNeedDragForKeyword);
    }

    /**
     * Rebuilds trackList from a loaded or searched list. Null or empty input leaves trackList
     * empty.
     */
    private void setTrackList(List<Track> itemList) {
        this.trackList.clear();

        if (itemList != null && !itemList.isEmpty()) {
            // CUSTOM keeps the server order without separators, so the list can be reordered by
            // dragging.
            if (sortOrder == TrackSortOrder.CUSTOM) {
                trackList.addAll(itemList);

                final int defaultViewType;
                // The view type depends on the keyword: 3 when no keyword is set and 4 during a
                // search, applied to every item in the copied list.
                if (TextUtils.isEmpty(getKeyword())) {
                    defaultViewType = 3;
                } else {
                    defaultViewType = 4;
                }

                ModelHelper.setViewType(this.trackList, defaultViewType, true);

            } else {
                // Indexed orders group the items under separator rows built by
                // createSeparatorTrack. Each track is first prepared with the current index type,
                // and the list is given view type 4.
                List<Track> trackList = ModelHelper.generateIndexItemList(itemList, new ModelHelper.ItemGenerator<Track>() {
                    @Override
                    public Track generateSeparator(String indexText) {
                        return createSeparatorTrack(indexText);
                    }

                    @Override
                    public void setProperties(Track indexableItem) {
                        prepareTrack(indexableItem);
                    }

                    @Override
                    public List<Track> setViewType(List<Track> list) {
                        return ModelHelper.setViewType(list, 4);
                    }
                });
                // A null result from the generator leaves trackList empty.
                if (trackList != null) {
                    this.trackList.addAll(trackList);
                }
            }
        }
    }

    /**
     * Track(true) makes a separator entry, and its SeparateTagModel carries the index text that
     * heads the group.
     */
    private Track createSeparatorTrack(String indexText) {
        Track separatorItem = new Track(true);
        separatorItem.viewType = 13;
        separatorItem.tag = new SeparateTagModel(indexText, false);
        return separatorItem;
    }

    /**
     * Gives the track the current order's index type, so it is grouped by title or by artist name
     * depending on the sort order.
     */
    private void prepareTrack(Track track) {
        track.generateNormalizedStr();
        track.setIndexType(sortOrder.indexType);
    }

    @Override
    public SearchStrategy getSearchStrategy() {
        return searchStrategy;
    }

    /**
     * The search runs over the loaded result list, not over trackList, so separator rows are never
     * matched.
     */
    @Override
    public List<? extends SearchableItem> getSearchList() {
        MoreList<Track> result = ModelHelper.getResult(mDataHolder);
        return result == null ? null : result.itemList;
    }

    /**
     * Search results go through setTrackList, so they are indexed or given a view type the same
     * way as a normal load.
     */
    @Override
    public void atSearchResult(List<? extends SearchableItem> searchableItemList) {
        List<Track> trackList = searchableItemList == null ? null : (List<Track>) searchableItemList;
        setTrackList(trackList);
    }

    @Override
    public void onSearchResult(List<? extends SearchableItem> searchableItems) {
        performDragMode();
    }

    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }

    /**
     * Builds three row types in order: the playback row fed by displayHolder, the track rows fed
     * by editHolder, and the more-loading row at the end.
     */
    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        this.trackAdapterItem = new TrackAdapterItem<>(mFragment, editHolder, clickEventController);
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                // More pages are loaded only when the base listener allows it and the loaded data
                // reports that more items remain.
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            // Asks for the next page; requestApi(false) does not reload from the start.
            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();
                requestApi(false);
            }
        };

        return new RecyclerViewAdapter(
                context,
                new RecyclerViewAdapter.AdapterItem[] {
                        new PlaybackAdapterItem(mFragment, displayHolder, clickEventController),
                        trackAdapterItem,
                        new MoreLoadingAdapterItem(moreLoadingListener)
                },
                this
        );
    }

    /**
     * Binds the click handlers for the row and info bar views. The two analytics events built from
     * sortOrder here are rebuilt by orderItemClickListener whenever the order changes.
     */
    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> eventController) {
        super.onBindBasicClickEventController(eventController);

        eventController.prepareShuffleEvent(R.id.shuffle_btn, false, null);
        eventController.preparePlayAllEvent(R.id.playback_btn, false, null);
        eventController.prepareSelectableItemContainerAccessible(this);
        eventController.prepareSelectItemEvent(R.id.check_btn);
        eventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, new AnalysisManager.Event(sortOrder.displayCategory, "v3_SongMenu"));
        eventController.prepareSelectAllEvent(new AnalysisManager.Event(sortOrder.editCategory, "v3_SelectAll"));
        eventController.prepareSeparateItemEvent(R.id.separate_layout, null);
        eventController.prepareCacheDownloadEvent(R.id.infobar_right_extra_btn, null);

        applyAlbumDetailEvent(eventController, true);
    }

    /**
     * Turns the thumbnail's album-detail click on in display mode and off in edit mode. Passing -1
     * instead of R.id.thumbnail removes the binding, and a null controller is ignored.
     */
    private void applyAlbumDetailEvent(BasicClickEventController<?> eventController, boolean display) {
        if (eventController == null) {
            return ;
        }

        if (display) {
            eventController.prepareAlbumDetailEvent(R.id.thumbnail);
        } else {
            eventController.prepareAlbumDetailEvent(-1);
        }
    }

    /**
     * With a keyword, the search-empty view is shown; otherwise, the favorites-empty view is
     * shown, and its button switches to the HOME tab.
     */
    @Override
    public void showEmptyView() {
        LinearLayoutEx view;
        if (!TextUtils.isEmpty(getKeyword())) {
            view = getSearchEmptyView();
        } else {
            view = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_FAVORITE_TRACK, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.selectGnbTab(getActivity(), MainTabFragment.GnbTab.HOME, null);
                }
            });
        }
        setEmptyView(view);
    }

    /**
     * The player listener is registered only while this page is selected, and onPageDeselected
     * clears it. As a result, only the visible tab reloads when the player status changes.
     */
    @Override
    public void onPageSelected() {
        super.onPageSelected();
        AnalysisManager.screenName(sortOrder.displayCategory);
        AnalysisManager.event("v3_Favorite", "v3_SongsTab");
        FragmentActivity activity = getActivity();
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity)activity).setOnPlayerStatusChangeListener(playerStatusListener);
        }
    }

    @Override
    public void onPageDeselected() {
        super.onPageDeselected();
        FragmentActivity activity = getActivity();
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity)activity).setOnPlayerStatusChangeListener(null);
        }
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    /**
     * Sends the edit-mode changes for removal. If deletions happened during a search, only
     * pendingTracks, run through ModelHelper.extractSeparator, is sent with the flag true.
     * Otherwise, the whole remaining row list from trackAdapterItem is sent with the flag false.
     */
    @Override
    public void onInterceptSwitchViewMode(ViewMode fromViewMode, ViewMode toViewMode) {
        boolean isRemovePending = !pendingTracks.isEmpty();
        List<Track> trackList = isRemovePending ?
                ModelHelper.extractSeparator(pendingTracks) : trackAdapterItem.getItemList();
        removeFavoriteTracks(trackList, isRemovePending);
    }

    /**
     * Decides whether a view-mode switch must wait for a save. It returns true while a removal is
     * in flight, so a repeated Done is held back until the removal callback resets isRemoving.
     */
    @Override
    public boolean canInterceptSwitchViewMode(ViewMode fromViewMode, ViewMode toViewMode) {
        if (isRemoving) {
            return true;
        }

        isRemoving = false;

        // Only leaving edit mode for display mode can trigger a save, and only when the edit
        // holder reports changes; an unchanged edit session switches modes directly.
        if ((ViewMode.EDIT == fromViewMode) && (ViewMode.DISPLAY == toViewMode)) {
            AnalysisManager.event(sortOrder.editCategory, "v3_Done");
            boolean isModified = editHolder.isModified();
            if (!isModified) {
                return false;
            }

            isRemoving = true;
            return true;
        }

        return false;
    }

    /**
     * Entering edit mode clears pendingTracks left over from an earlier session and disables the
     * thumbnail's album detail; returning to display mode enables it again.
     */
    @Override
    public void onViewModeChange(ViewMode viewMode) {
        super.onViewModeChange(viewMode);

        switch (viewMode) {
            case EDIT:
                AnalysisManager.screenName(sortOrder.editCategory);
                pendingTracks.clear();
                applyAlbumDetailEvent(clickEventController, false);
                AnalysisManager.event(sortOrder.displayCategory, "v3_Edit");
                break;
            case DISPLAY:
                applyAlbumDetailEvent(clickEventController, true);
            default:
                break;
        }
    }

    @Override
    public void onInstantiateInfoBar() {
        super.onInstantiateInfoBar();
        setOrderTypeAtInfoBarRightLabel();
    }

    /**
     * The order label is reapplied on every info bar refresh, so the sort-order change handled in
     * orderItemClickListener updates the label through notifyInfoBarDataSetChanged.
     */
    @Override
    public void notifyInfoBarDataSetChanged() {
        super.notifyInfoBarDataSetChanged();
        setOrderTypeAtInfoBarRightLabel();
    }

    public void setOrderTypeAtInfoBarRightLabel() {
        InfoBarLayout infoBarLayout = getInfoBarLayout();
        if (infoBarLayout != null) {
            String orderText = ResourceHelper.getString(sortOrder.titleRes);
            infoBarLayout.setRightExtraInfo(orderText, 0);
        }
    }

    /**
     * Removes favorite tracks through FavoriteHelper. Success leaves edit mode and reloads;
     * failure offers a retry with the same arguments or cancels the edit.
     */
    private void removeFavoriteTracks(final List<Track> trackList, final boolean modified) {
        FavoriteHelper.removeFavoriteTrack(mFragment, trackList, modified, new FavoriteHelper.OnResult<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                isRemoving = false;

                // A false result is treated like an API failure, so the retry dialog is shown.
                if (!data) {
                    onApiFailed(new Exception());
                    return;
                }

                // Replaces the cached item list with the rows that remain in the adapter, so the
                // data holder matches the screen until the reload below finishes.
                MoreList<Track> moreList = ModelHelper.getMoreList(mDataHolder);
                if (moreList != null) {
                    moreList.itemList = (ArrayList<Track>) trackAdapterItem.getItemList();
                }

                dispatchOnViewModeChange(ViewMode.DISPLAY);
                requestApi(true);
            }

            @Override
            public void onFailed(Throwable e) {
                onApiFailed(e);
            }

            // Failure path for both API errors and other failures. It clears isRemoving first, so
            // a later Done can be intercepted again.
            @Override
            public void onApiFailed(Throwable e) {
                isRemoving = false;
                FragmentActivity activity = getActivity();
                String title = ResourceHelper.getString(R.string.alert_title_network_save_fail);
                String message = ResourceHelper.getString(R.string.alert_message_network_save_fail);

                AlertDialogHelper.showRetry(activity, new AlertDialogHelper.OnDialogClickListener() {
                    @Override
                    public boolean onClickPositive() {
                        // Retry repeats the call with the same track list and flag.
                        removeFavoriteTracks(trackList, modified);
                        return false;
                    }

                    // Cancelling rebuilds the edit list so the deleted rows return, refreshes the
                    // adapter, and switches back to display mode.
                    @Override
                    public boolean onClickNegative() {
                        editHolder.performInvalidateList(ViewMode.EDIT);
                        notifyAdapterDataSetChanged();
                        dispatchPerformSwitchViewMode(ViewMode.DISPLAY);
                        return false;
                    }
                }, R.string.retry, R.string.edit_cancel, title, message);
            }

            // No toast is shown on failure, because the retry dialog already reports the error.
            @Override
            public boolean isShowToastWhenFailed() {
                return false;
            }

            @Override
            public void onOfflineSave() {}
        });
    }

    /**
     * Holder for the track rows. Its display list is the field trackList itself, so any change
     * made by setTrackList shows up here.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> editHolder
            = new SimpleAdapterDataHolder<Track>() {

        @Nullable
        @Override
        public List<Track> getDisplayList() {
            return trackList;
        }

        @Override
        public boolean hasSeparatorForEdit() {
            return true;
        }
    };

    /**
     * Applies a sort order chosen in the dialog. Picking the current order does nothing.
     * Otherwise, the list is cleared and redrawn so old-order rows disappear, the order is saved,
     * the sort-dependent events are rebound, and page one is reloaded.
     */
    private final OrderDialogFragment.OnOrderItemClickListener orderItemClickListener = new OrderDialogFragment.OnOrderItemClickListener() {
        @Override
        public void onItemClick(int code) {
            final TrackSortOrder sortOrder = TrackSortOrder.fromCode(code);
            // The local sortOrder is the new choice; the qualified field still holds the old order
            // until it is assigned below.
            if (sortOrder == MyMusicTrackTabModelViewController.this.sortOrder) {
                return;
            }

            AnalysisManager.screenName(sortOrder.displayCategory);
            AnalysisManager.event("v3_My_Favorite_Songs_SortByMenu", sortOrder.selectAllEventName);

            trackList.clear();
            notifyAdapterDataSetChanged();

            MyMusicTrackTabModelViewController.this.sortOrder = sortOrder;
            SettingsManager.setFavoriteMusicTrackOrderType(sortOrder.code);
            notifyInfoBarDataSetChanged();

            // These events were built from the previous order in onBindBasicClickEventController,
            // so they are rebuilt with the new categories.
            clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, new AnalysisManager.Event(MyMusicTrackTabModelViewController.this.sortOrder.displayCategory, "v3_SongMenu"));
            clickEventController.prepareSelectAllEvent(new AnalysisManager.Event(MyMusicTrackTabModelViewController.this.sortOrder.editCategory, "v3_SelectAll"));

            requestApi(true);
        }
    };

    /**
     * Lists the order titles in declaration order and preselects the current order, using its code
     * as the position.
     */
    private void showOrderDialog() {
        final TrackSortOrder[] sortOrders = TrackSortOrder.values();
        final int[] orderItemList = new int[sortOrders.length];

        for (int i = 0; i < orderItemList.length; ++i) {
            orderItemList[i] = sortOrders[i].titleRes;
        }

        OrderDialogFragment dialogFragment =
                new OrderDialogFragment.Builder()
                        .setOrderItemClickListener(orderItemClickListener)
                        .setTitle(R.string.ordering)
                        .setItem(orderItemList)
                        .setDefaultPosition(sortOrder.code)
                        .create();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            dialogFragment.show(activity);
        }
    }

    /**
     * Any player status change reloads the favorites list from the first page, whatever the change
     * type.
     */
    private PlayerFragment.OnPlayerStatusChangeListener playerStatusListener = new PlayerFragment.OnPlayerStatusChangeListener() {
        @Override
        public void onChangePlayerStatus(PlayerFragment.OnPlayerStatusChangeListener.Type type) {
            requestApi(true);
        }
    };

    /**
     * Handles row clicks, track menus, selection and deletion for the track rows, and reads album,
     * image and artist data from each Track.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
        @Override
        public void onTrackMenuFavoriteStatusChanged(Track track) {
            // A favorite toggled from the track menu reloads the list, so the list follows the new
            // favorite state.
            super.onTrackMenuFavoriteStatusChanged(track);
            MyMusicTrackTabModelViewController.this.requestApi(true);
        }

        @Override
        public void onCancel() {
            super.onCancel();

            // While a removal is being saved, cancel leaves the edit list as it is.
            if (isRemoving) {
                return ;
            }

            editHolder.performInvalidateList(ViewMode.EDIT);
            MyMusicTrackTabModelViewController.this.notifyAdapterDataSetChanged();
            pendingTracks.clear();
        }

        // Removes the selected tracks from the adapter at once; the server is only updated when
        // the user leaves edit mode.
        @Override
        public void onDelete() {
            super.onDelete();
            AnalysisManager.event(sortOrder.editCategory, "v3_Delete");

            ObservableList<SelectableItem> itemList = MyMusicTrackTabModelViewController.this.getSelectableItemContainer();
            AbstractAdapterItem<Track> adapterItem = getAdapterItem();

            List<SelectableItem> deleteList = itemList.getList();
            // Nothing happens when the selection is empty or there is no adapter item.
            if (deleteList == null || deleteList.isEmpty() || adapterItem == null) {
                return ;
            }

            List<Track> deleteTracks = extractTracks(itemList);
            adapterItem.removeItems(deleteTracks);

            // During a search, deletions accumulate in pendingTracks. Without a keyword,
            // pendingTracks is cleared, because the whole remaining list is sent when the user
            // leaves edit mode.
            String keyword = MyMusicTrackTabModelViewController.this.getKeyword();
            if (!TextUtils.isEmpty(keyword)) {
                pendingTracks.addAll(deleteTracks);
            } else {
                pendingTracks.clear();
            }

            ModelHelper.clearSelectableItemContainer(itemList);
            MyMusicTrackTabModelViewController.this.notifyAdapterDataSetChanged();
        }

        // Collects the selected Track items. For each one, it also adds the separator that
        // editHolder.removeSeparatorIfNeeded returns, so that separator is removed together with
        // the track. Non-Track selections are skipped.
        private List<Track> extractTracks(ObservableList<SelectableItem> itemList) {
            int size = itemList.size();
            List<Track> trackList = new ArrayList<>(size);

            SelectableItem selectableItem;
            Track track;
            for (int i = 0; i < size; ++i) {
                selectableItem = itemList.getList().get(i);
                if (!(selectableItem instanceof Track)) {
                    continue;
                }

                track = (Track) selectableItem;
                trackList.add(track);

                track = editHolder.removeSeparatorIfNeeded(track);
                if (track != null) {
                    trackList.add(track);
                }
            }

            return trackList;
        }

        // The row item is already a Track, so it is returned unchanged.
        @Override
        public Track getTrack(int position, Track item) {
            return item;
        }

        // Returns null when there is no track, and getImage in turn returns null when there is no
        // album.
        @Override
        public Album getAlbum(int position, Track item) {
            Track track = getTrack(position, item);
            if (track == null) {
                return null;
            }
            return track.album;
        }

        @Override
        public Image getImage(int position, Track item) {
            Album album = getAlbum(position, item);
            if (album == null) {
                return null;
            }
            return album.image;
        }

        @Override
        public List<Artist> getArtistList(int position, Track item) {
            Track track = getTrack(position, item);
            if (track == null) {
                return null;
            }
            return track.artistList;
        }

        // Clicks flagged as abuse are ignored after the base handling runs.
        @Override
        public void onOtherwiseClick(View v, int viewId, int position, Track item, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, item, isAbuse);
            if (isAbuse) {
                return;
            }

            // The info bar's right button enters edit mode, and its extra-info label opens the
            // sort-order dialog.
            switch (viewId) {
                case R.id.infobar_right_btn:
                    MyMusicTrackTabModelViewController.this.dispatchPerformSwitchViewMode(ViewMode.EDIT);
                    break;
                case R.id.infobar_right_extra_info:
                    showOrderDialog();
                    break;
                // Any other click goes to a row: in edit mode it toggles the selection, and in
                // display mode it logs the click and plays the clicked track.
                default:
                    MyMusicTrackTabModelViewController.this.hideKeyboard();
                    if (MyMusicTrackTabModelViewController.this.getViewMode() == ViewMode.EDIT) {
                        requestSelectItem(position, item);
                    } else {
                        AnalysisManager.event(sortOrder.displayCategory, "v3_SelectSong", item);
                        requestPlay(false, false, item, null, null);
                    }
                    break;
            }

        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        @Override
        public BasicClickEventController.ContainerType getContainerType() {
            return BasicClickEventController.ContainerType.PLAYLIST;
        }
    };
}
