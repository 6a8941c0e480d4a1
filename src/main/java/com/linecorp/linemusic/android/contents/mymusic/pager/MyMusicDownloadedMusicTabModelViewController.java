/*
 * Shows the music stored on the device in a tab that can group it by track, artist, album or
 * playlist, and can sort, search and edit it. Every group-specific step is delegated to the
 * DownloadedItemHandler stored for the current groupType, from building the cache query to mapping
 * a row to a track, so changing the grouping swaps behavior without new controller code. Loads go
 * through a DownloadMusicRequestController whose callback passes responses to that handler and
 * toggles progress, drag mode and fast scrolling. Edits take rows out of the adapter at once,
 * collect them in removedItems, and hand them to the handler when the user leaves edit mode with
 * changes. Cache-service and playback listeners are attached only while the page is selected, and
 * they refresh the list or update rows as downloads change.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaybackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.DownloadMusicRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.common.search.AbstractIndexedSearchTabModelViewController;
import com.linecorp.linemusic.android.contents.common.search.SearchStrategy;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.OrderDialogFragment;
import com.linecorp.linemusic.android.contents.player.PlayerFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragmentActivity;
import com.linecorp.linemusic.android.contents.view.common.TutorialLayout;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DownloadedItemHandler;
import unnamed.DownloadedMusicAdapterItem;

/**
 * Typed on Object because the data holder and each response pass straight through to whichever
 * handler is current, and that handler interprets them.
 */
public class MyMusicDownloadedMusicTabModelViewController extends AbstractIndexedSearchTabModelViewController<Object> {

    /**
     * Static, so it is shared by every instance while the class stays loaded: once any instance
     * has attempted the grouping tutorial, no later instance attempts it again.
     */
    private static boolean groupingTutorialShown = false;

    /**
     * Assigned in instantiateRecyclerViewAdapter; clickEventController returns it as the adapter
     * item that remove() edits, so it is null until the adapter has been built.
     */
    private DownloadedMusicAdapterItem downloadedAdapterItem;
    /**
     * Also assigned in instantiateRecyclerViewAdapter; the failure path of next-page requests
     * reports to it, so the adapter must exist before a paging request can fail.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

    /**
     * Rows taken out of the adapter in edit mode but not yet deleted. remove() appends to it,
     * onCancel empties it when no commit is pending, and the handler's deleteSelected receives it
     * when edit mode is committed.
     */
    private final List<Object> removedItems = new ArrayList<>();
    /**
     * Holds the analytics category and screen name; the category comes from the "screenName"
     * parameter in onRestoreParam and is what getCategory reports.
     */
    private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();

    /**
     * One handler per grouping, filled in onCreate and emptied in onDestroy; getGroupHandler looks
     * it up with the current groupType.
     */
    private final Map<DownloadedMusicGroupType, DownloadedItemHandler> groupHandlers = new HashMap<>();

    /**
     * Both choices start from the values saved in SettingsManager and are written back there
     * whenever the user picks a new one in a dialog, so they carry over to the next time the tab
     * is built.
     */
    private DownloadedMusicGroupType groupType = DownloadedMusicGroupType.typeOf(SettingsManager.getDownloadedMusicGroupType());
    private DownloadedMusicOrderType orderType = DownloadedMusicOrderType.typeOf(SettingsManager.getDownloadedMusicOrderType());

    /**
     * Becomes true when edit mode is left with changes that still need committing. While it is
     * true, canInterceptSwitchViewMode keeps intercepting and onCancel leaves the edit list and
     * removedItems alone. The same object is handed to the handler's deleteSelected.
     */
    @Deprecated
    private AtomicBoolean editCommitPending = new AtomicBoolean(false);

    /**
     * One click controller serves every grouping: each conversion from a row model to a track,
     * album, image or artist list is asked of the handler for the current groupType, so the answer
     * follows the grouping as it changes.
     */
    private final BasicClickEventController<BaseModel> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<BaseModel>() {

        @Override
        public Track getTrack(int position, BaseModel item) {
            return MyMusicDownloadedMusicTabModelViewController.this.getGroupHandler().toTrack(item);
        }

        @Override
        public Album getAlbum(int position, BaseModel item) {
            return MyMusicDownloadedMusicTabModelViewController.this.getGroupHandler().toAlbum(item);
        }

        @Override
        public Image getImage(int position, BaseModel item) {
            return MyMusicDownloadedMusicTabModelViewController.this.getGroupHandler().toImage(item);
        }

        @Override
        public List<Artist> getArtistList(int position, BaseModel item) {
            return MyMusicDownloadedMusicTabModelViewController.this.getGroupHandler().toArtists(item);
        }

        @Override
        public AbstractAdapterItem<BaseModel> getAdapterItem() {
            return downloadedAdapterItem;
        }

        @Override
        public MenuDialogFragment.OnEventListener getOnEventListener() {
            return menuEventListener;
        }

        @Override
        public void onCancel() {
            super.onCancel();

            // The loading progress is hidden whether or not a commit is pending.
            hideLoadingProgress();

            // 편집 완료 대기 중이 아니면 편집 목록을 다시 만든다.
            if (!editCommitPending.get()) {
                selectionDataHolder.performInvalidateList(ViewMode.EDIT);
                notifyAdapterDataSetChanged();
                // Forgetting removedItems here means rows taken out earlier in this edit session
                // are no longer passed on for deletion, and the rebuilt edit list shows them
                // again.
                removedItems.clear();
            }
        }

        @Override
        public void onDelete() {
            // The event is logged before remove() runs, so it is sent even when nothing is
            // selected and remove() returns early.
            analysisHelper.sendEditEvent("v3_Delete");
            remove();
        }

        // Removes the selected rows from view only; nothing is deleted from storage here. The
        // handler's filterSelected turns the selection into the row models to drop, which leave
        // the adapter and are queued in removedItems for the commit in deleteSelected. With no
        // selection or no adapter item it does nothing.
        private void remove() {

            ObservableList<SelectableItem> selectableItems = getSelectableItemContainer();
            List<SelectableItem> selectedList = selectableItems.getList();
            AbstractAdapterItem<BaseModel> searchAdapterItem = getAdapterItem();

            if ((selectedList == null) || (selectedList.size() == 0) || (searchAdapterItem == null)) {
                return;
            }

            List<BaseModel> removeItems = getGroupHandler().filterSelected(selectedList, selectionDataHolder);

            searchAdapterItem.removeItems(removeItems);
            removedItems.addAll(removeItems);

            // Clearing the selection after removal keeps the removed rows from still counting as
            // selected in the next action.
            ModelHelper.clearSelectableItemContainer(selectableItems);
            notifyAdapterDataSetChanged();
        }

        @Override
        public void onOtherwiseClick(View v, int viewId, int position, BaseModel item, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, item, isAbuse);

            // Each info bar and empty-view button ignores clicks flagged as abuse. Any other view
            // id with a non-null row goes to the current handler, which receives isAbuse itself
            // and decides what to do.
            switch (viewId) {

                case R.id.infobar_left_info:
                    if (isAbuse) {
                        return;
                    }

                    onClickLeftBtn();
                    break;
                case R.id.infobar_right_btn:
                    if (isAbuse) {
                        return;
                    }

                    // The edit button only asks for the switch; onViewModeChange does the work of
                    // entering edit mode.
                    dispatchPerformSwitchViewMode(ViewMode.EDIT);
                    break;
                case R.id.infobar_right_extra_info:
                    if (isAbuse) {
                        return;
                    }

                    onClickRightBtn();
                    break;
                case R.id.empty_button:
                    if (isAbuse) {
                        return;
                    }

                    UserManager userManager = UserManager.getInstance();
                    // A user gets the premium page only if a free trial can be bought and no
                    // ticket is active. Every other user, for example one with an active ticket,
                    // is sent to the home screen URI instead. showEmptyView uses the same test to
                    // pick its variant.
                    boolean isPremiumCustomerAvailable = userManager.isFreeTrialPurchasable() && !userManager.isAvailableActiveTicket();

                    if (isPremiumCustomerAvailable) {
                        PremiumPageFragmentActivity.startActivity(getActivity(), PremiumPageFragment.PremiumType.DEFAULT);
                    } else {
                        FragmentMoveHelper.move(getActivity(), MessageUtils.getMusicUri("home"));
                    }

                    break;
                default:
                    if (item == null) {
                        return;
                    }

                    getGroupHandler().onItemClick(mFragment, MyMusicDownloadedMusicTabModelViewController.this, this, analysisHelper, getViewMode(), item, position, isAbuse);
                    break;
            }
        }

        // Opens the grouping dialog with one label per DownloadedMusicGroupType in values() order
        // and the current type preselected by its position; groupOrderListener maps the chosen row
        // back to a type.
        private void onClickLeftBtn() {

            DownloadedMusicGroupType[] types = DownloadedMusicGroupType.values();
            int[] labels = new int[types.length];

            for (int i = 0, z = labels.length; i < z; ++i) {
                labels[i] = types[i].labelResId;
            }

            OrderDialogFragment dialog = new OrderDialogFragment.Builder().setOrderItemClickListener(groupOrderListener)
                    .setTitle(R.string.ordering).setItem(labels).setDefaultPosition(groupType.position).create();

            FragmentActivity activity = getActivity();

            if (activity != null) {
                dialog.show(activity);
            }

            // Marking the feature as seen here also stops showGroupingTutorial, which returns
            // early once this setting is set, so opening the dialog once retires the tutorial.
            if (!SettingsManager.isNewFeatureGroupingMyHome()) {
                SettingsManager.setNewFeatureGroupingMyHomeComplete();
            }
        }

        // Same pattern for sort order: labels in DownloadedMusicOrderType.values() order, the
        // current orderType preselected, and orderListener receiving the picked row.
        private void onClickRightBtn() {

            DownloadedMusicOrderType[] types = DownloadedMusicOrderType.values();
            int[] labels = new int[types.length];

            for (int i = 0, z = labels.length; i < z; ++i) {
                labels[i] = types[i].stringResId;
            }

            OrderDialogFragment dialog = new OrderDialogFragment.Builder().setOrderItemClickListener(orderListener)
                    .setTitle(R.string.ordering).setItem(labels).setDefaultPosition(orderType.position).create();

            FragmentActivity activity = getActivity();

            if (activity != null) {
                dialog.show(activity);
            }
        }
    };

    /**
     * Applies a new grouping from the dialog. Picking the type already in use does nothing. Every
     * other type takes the single default path: save, update screen name and info bar, cancel the
     * last request and refresh.
     */
    private final OrderDialogFragment.OnOrderItemClickListener groupOrderListener = new OrderDialogFragment.OnOrderItemClickListener() {
        @Override
        public void onItemClick(int position) {

            DownloadedMusicGroupType newGroupType = DownloadedMusicGroupType.indexOf(position);

            if (newGroupType == groupType) {
                return;
            }

            // Rows are cleared first so the previous grouping's models are neither shown nor
            // handed to the new handler.
            clearData();

            // groupType must change before updateScreenName and requestApi run, since both read it
            // and getGroupHandler picks the handler from it.
            groupType = newGroupType;
            SettingsManager.setDownloadedMusicGroupType(newGroupType.type);

            switch (newGroupType) {
                default:
                    updateScreenName(false);
                    notifyInfoBarDataSetChanged();
                    // The last request was built by the previous handler's getCacheCommand, so it
                    // is cancelled before requestApi(true) starts one for the new grouping.
                    cancelLastRequest();
                    requestApi(true);
                    break;

            }
        }
    };
    /**
     * Applies a new sort order the same way: no-op when unchanged, otherwise clear rows, save the
     * order, log which order was chosen, update screen name and info bar, and refresh. The new
     * orderType reaches the handler through buildCommand and prepareItems.
     */
    private final OrderDialogFragment.OnOrderItemClickListener orderListener = new OrderDialogFragment.OnOrderItemClickListener() {
        @Override
        public void onItemClick(int position) {

            DownloadedMusicOrderType newOrderType = DownloadedMusicOrderType.indexOf(position);

            if (newOrderType == orderType) {
                return;
            }

            clearData();

            orderType = newOrderType;
            SettingsManager.setDownloadedMusicOrderType(newOrderType.orderType);

            // Each order logs its own event; the events use the screen name from before
            // updateScreenName runs below.
            switch (newOrderType) {
                case ASC:
                    AnalysisManager.event(getScreenName(), "v3_SelectOldest");
                    break;
                case DESC:
                    AnalysisManager.event(getScreenName(), "v3_SelectRecently");
                    break;
                case ALPHABET:
                    AnalysisManager.event(getScreenName(), "v3_SelectName");
                    break;
            }

            updateScreenName(false);
            notifyInfoBarDataSetChanged();
            requestApi(true);
        }
    };
    private final OnPlaybackUpdateListener playbackUpdateListener = new SimpleOnPlaybackUpdateListener() {
        @Override
        public void onError(int code, String message, String causer) {
            super.onError(code, message, causer);
            // Reloads after a playback error, passing true when the adapter holds rows and false
            // when it is empty.
            requestApi(isEmptyAdapter() ? false : true);
        }
    };
    private final PlayerFragment.OnPlayerStatusChangeListener playerStatusListener = new PlayerFragment.OnPlayerStatusChangeListener() {
        @Override
        public void onChangePlayerStatus(Type type) {
            // Uses the same reload rule as after a playback error: true with rows, false when
            // empty.
            requestApi(isEmptyAdapter() ? false : true);
        }
    };
    /**
     * Receives cache-service events only while the page is selected. Downloader status changes
     * just refresh the info bar, per-track results go to the handler with mDataHolder, and
     * progress ticks are ignored.
     */
    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {

        @Override
        public void onDownloader(int status) {
            notifyInfoBarDataSetChanged();
        }

        @Override
        public void onDownloadTrack(int status, String trackId) {
            getGroupHandler().updateDownloadStatus(MyMusicDownloadedMusicTabModelViewController.this, mDataHolder, status, trackId);
        }

        @Override
        public void onProgressTrack(int progress, String trackId, int percent, int rollingProgress) {
        }

        @Override
        public void onErrorTrack(int type, String trackId, String message, Exception e) {

            // Blocked or prepared errors are treated as status changes and go through
            // updateDownloadStatus. A deleted-state error reports a failed delete together with
            // the current edit list. Any other error type is ignored.
            if (CacheState.isBlockedState(type) || CacheState.isPreparedState(type)) {
                getGroupHandler().updateDownloadStatus(MyMusicDownloadedMusicTabModelViewController.this, mDataHolder, type, trackId);
                return;

            } else if (CacheState.isDeletedState(type)) {
                getGroupHandler().onDeleteFailed(MyMusicDownloadedMusicTabModelViewController.this, mDataHolder, selectionDataHolder.getList(), trackId, e);
                return;
            }
        }
    };
    private final MenuDialogFragment.OnEventListener menuEventListener = new MenuDialogFragment.OnEventListener() {
        @Override
        public void onEvent(EventType type) {
            switch (type) {
                case OFFLINE_EVENT:
                    // An offline change from a track menu reloads with the same rule as the
                    // playback listeners.
                    requestApi(isEmptyAdapter() ? false : true);
                    break;
            }
        }
    };
    /**
     * Backs the downloaded rows in both modes. The display list is read from mDataHolder, and on a
     * mode change the edit list is written back into mDataHolder by the handler, ordered with the
     * current orderType.
     */
    private final AbstractAdapterItem.AdapterDataHolder<BaseModel> selectionDataHolder = new SimpleAdapterDataHolder<BaseModel>() {

        @Nullable
        @Override
        public List<BaseModel> getDisplayList() {
            return ModelHelper.getDisplayList(mDataHolder);
        }

        @Override
        public void onMergeList(ViewMode fromViewMode, ViewMode toViewMode) {
            super.onMergeList(fromViewMode, toViewMode);
            MyMusicDownloadedMusicTabModelViewController.this.getGroupHandler().applyItems(mDataHolder , getEditList(), orderType);
        }

        @Override
        public boolean hasSeparatorForEdit() {
            return true;
        }
    };
    /**
     * Feeds the PlaybackAdapterItem, the first adapter item. It yields the single placeholder
     * track only for the TRACK grouping with no search keyword and at least one row. Every other
     * case yields null, including a keyword search, which falls through to default. For example,
     * the ARTIST grouping with 20 rows gives null.
     */
    private AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {

        // Created once and reused on every call, so the playback row always gets the same list
        // object.
        final List<Track> placeholder = Collections.singletonList(new Track(true));

        @Nullable
        @Override
        public List<Track> getDisplayList() {
            switch (groupType) {
                case TRACK:
                    if (TextUtils.isEmpty(getKeyword())) {
                        List<BaseModel> list = selectionDataHolder.getList();

                        if ((list == null) || list.isEmpty()) {
                            return null;
                        }

                        return placeholder;
                    }

                default:
                    return null;
            }
        }
    };
    /**
     * Search ignores the list and listener it is given and simply refreshes; getCacheCommand then
     * reads getKeyword, so the handler puts the keyword into the cache query.
     */
    private final SearchStrategy searchStrategy = new SearchStrategy() {
        @Override
        public void requestSearch(List<? extends SearchableItem> list, String keyword, DataProvider.OnResultListener onResultListener) {
            requestApi(true);
        }
    };

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        // This controller supplies no title text; null is returned for every title type.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle importInstanceState) {
        super.onCreate(importInstanceState);
        // Handlers must exist before the first getGroupHandler call, which every load, click and
        // cache event makes.
        initGroupHandlers();
    }

    /**
     * Clearing first means a repeat call still leaves exactly these four entries, one for each
     * grouping this class switches on.
     */
    private void initGroupHandlers() {
        groupHandlers.clear();
        groupHandlers.put(DownloadedMusicGroupType.TRACK, new DownloadedItemHandler.TrackHandler());
        groupHandlers.put(DownloadedMusicGroupType.ARTIST, new DownloadedItemHandler.ArtistHandler());
        groupHandlers.put(DownloadedMusicGroupType.ALBUM, new DownloadedItemHandler.AlbumHandler());
        groupHandlers.put(DownloadedMusicGroupType.PLAYLIST, new DownloadedItemHandler.PlaylistHandler());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the map is empty and getGroupHandler returns null, so handler-dependent calls
        // belong between onCreate and onDestroy.
        groupHandlers.clear();
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return new ListMetadataImpl("offlineTrack", null);
    }

    @Nullable
    @Override
    public RequestController<Object> onCreateRequestController(@NonNull DataHolder<Object> dataHolder) {

        // Builds the loader for every page of this tab. Each request asks the current handler for
        // the paging cursor and the cache command, so the query reflects the grouping, search
        // keyword, sort order and view mode at the moment the request is made.
        return new DownloadMusicRequestController<Object>(dataHolder) {

            @Override
            @NonNull
            public CacheCommand getCacheCommand(boolean isRefreshing) {

                DownloadedItemHandler handler = getGroupHandler();
                // The cursor comes from the handler and the same data holder, so each grouping
                // decides its own paging.
                String nextCursor = handler.getNextCursor(isRefreshing, dataHolder);

                return handler.buildCommand(isRefreshing, getKeyword(), orderType, getViewMode(), nextCursor);
            }

            @Nullable
            @Override
            public Fragment getFragment() {
                return mFragment;
            }

            @Override
            public DataProvider.OnCancelListener getOnCancelListener() {

                // A new listener is created on each call, with its own flag starting false, so a
                // cancel applies only to the request that received it.
                return new DataProvider.OnCancelListener() {

                    boolean canceled = false;

                    @Override
                    public void setCancel(boolean toCancel) {
                        canceled = toCancel;
                    }

                    @Override
                    public boolean isCanceled() {
                        return canceled;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<Object> instantiateRequestCallback(@NonNull DataHolder<Object> dataHolder) {

                // Request hooks for this tab. Each one runs the base class first, then does its
                // own work on progress, drag mode or fast scrolling, and forwards the event to the
                // current handler.
                return new IndexedSearchTabRequestCallback() {

                    @Override
                    public void onPrepared(boolean isRefreshing) {
                        super.onPrepared(isRefreshing);

                        // Loading progress is shown only in edit mode with the TRACK grouping;
                        // onFinished hides it under the same condition, so the two stay paired.
                        if(checkSupportDownloadInfobarGroupType()){
                            showLoadingProgress();
                        }
                        // Drag stays off while data loads and is turned back on after success only
                        // for the playlist grouping.
                        disableDragMode();
                        getGroupHandler().onLoadingChanged(isRefreshing);
                    }

                    @Override
                    public void onResponse(boolean isRefreshing, @Nullable Object response) {
                        super.onResponse(isRefreshing, response);
                        getGroupHandler().onResponse(isRefreshing, response, mDataHolder);
                    }

                    @Override
                    public void dispatchAtSuccess(boolean isRefreshing, @Nullable Object response) {
                        super.dispatchAtSuccess(isRefreshing, response);
                        // The handler fills mDataHolder from the response, given the keyword and
                        // orderType in effect when the response arrives.
                        getGroupHandler().prepareItems(isRefreshing, response, mDataHolder, getKeyword(), orderType);
                    }

                    @Override
                    public void dispatchOnSuccess(boolean isRefreshing, @Nullable Object response) {

                        // In edit mode the selection list is invalidated before the base success
                        // handling, so the edit list is rebuilt from the new data rather than the
                        // previous rows.
                        if (ViewMode.EDIT == getViewMode()) {
                            selectionDataHolder.performInvalidateList(getViewMode());

                        }

                        super.dispatchOnSuccess(isRefreshing, response);

                        // Turns the fast scroller back on; dispatchMoreLoading switches it off
                        // when a page request starts.
                        setFastScrollerStatus(true);

                        DownloadedItemHandler handler = getGroupHandler();

                        if (handler.isPlaylist()) {
                            enableDragMode();
                        }

                        // The handler is told about the finished load last, after drag mode is set
                        // for its grouping.
                        handler.onDataLoaded(isRefreshing, response);
                    }

                    @Override
                    public void dispatchOnFail(boolean isRefreshing, @NonNull Exception exception) {

                        // Only a failed next-page request goes to the more-loading row; a failed
                        // refresh goes only to the base class and the handler.
                        if (!isRefreshing) {
                            moreLoadingListener.handleResponse(exception);
                        }

                        super.dispatchOnFail(isRefreshing, exception);
                        getGroupHandler().onError(isRefreshing, exception);
                    }

                    @Override
                    public void onFinished(boolean isRefreshing) {
                        super.onFinished(isRefreshing);
                        if(checkSupportDownloadInfobarGroupType()) {
                            hideLoadingProgress();
                        }
                        getGroupHandler().onRefreshed(isRefreshing);
                        // The tutorial check runs after every finished request, but
                        // showGroupingTutorial acts at most once.
                        showGroupingTutorial();
                    }

                    private boolean checkSupportDownloadInfobarGroupType(){
                        return ViewMode.EDIT == getViewMode() && DownloadedMusicGroupType.TRACK == groupType;
                    }

                    // Shows the grouping tutorial anchored to the info bar's left button. The
                    // static flag is set before any other check, so even if the feature is already
                    // marked seen or the tutorial view cannot be found, no later request tries
                    // again. Each showing increments the setting's counter.
                    private void showGroupingTutorial() {

                        if (groupingTutorialShown) {
                            return;
                        }

                        groupingTutorialShown = true;

                        if (SettingsManager.isNewFeatureGroupingMyHome()) {
                            return;
                        }

                        View myView = getContentView();
                        View rootView = myView != null ? getContentView().getRootView() : null;
                        TutorialLayout tutorialView = rootView == null ? null : (TutorialLayout) rootView.findViewById(R.id.tutorial_view);

                        if ((rootView == null) || (tutorialView == null) || tutorialView.isShowing()) {
                            return;
                        }

                        SettingsManager.incrementNewFeatureGroupingMyHome();
                        tutorialView.show(TutorialLayout.Type.GROUPING_MYHOME, rootView, R.id.infobar_left_info);
                    }
                };
            }
        };
    }

    @Override
    public void onRestoreParam(@NonNull Bundle params) {
        super.onRestoreParam(params);
        // The caller's "screenName" parameter becomes the analytics category; a missing key gives
        // null from getSerializable.
        AnalysisManager.ScreenName currentScreenName = (AnalysisManager.ScreenName) params.getSerializable("screenName");
        analysisHelper.setCategory(currentScreenName);
    }

    @Override
    public boolean showBubble() {
        // The handler decides whether the current sort order shows the index bubble.
        return getGroupHandler().isIndexedOrder(orderType);
    }

    /**
     * Returns the sort label for the info bar. Only TRACK shows the chosen order; ARTIST and ALBUM
     * always show the alphabetical label and PLAYLIST the ascending one, whatever orderType holds.
     * Any other group gets null.
     */
    @Override
    public String getInfoBarOrderText() {

        int orderIdx;
        switch (groupType) {
            case TRACK:
                orderIdx = orderType.stringResId;
                break;
            case ARTIST:
            case ALBUM:
                orderIdx = DownloadedMusicOrderType.ALPHABET.stringResId;
                break;
            case PLAYLIST:
                orderIdx = DownloadedMusicOrderType.ASC.stringResId;
                break;
            default:
                return null;
        }

        return ResourceHelper.getString(orderIdx);
    }

    @Override
    public boolean isEnableInfoBarOrderText() {
        // Matches getInfoBarOrderText: only the track grouping lets the user change the order.
        return DownloadedMusicGroupType.TRACK == groupType;
    }

    /**
     * Edit is offered only if the base class allows it and the downloader is idle. EMPTY and STOP
     * count as idle; any other status, such as a running download, leaves isActive true and
     * disables edit.
     */
    @Override
    public boolean isEnableInfoBarEdit() {
        boolean enableInfoBarEdit = super.isEnableInfoBarEdit();
        CacheServiceUIManager.DownloaderStatus status = CacheServiceUIManager.getInstance().getDownloaderStatus();

        boolean isActive = true;
        switch (status) {
            case EMPTY:
            case STOP:
                isActive = false;
        }

        return enableInfoBarEdit && !isActive;
    }

    @Override
    public SearchStrategy getSearchStrategy() {
        return searchStrategy;
    }

    @Override
    public String getSearchHintText() {
        // The hint follows the grouping, so it changes when groupOrderListener picks a new type.
        return ResourceHelper.getString(groupType.searchHintResId);
    }

    @Override
    public void onFastScrollStopped() {
        super.onFastScrollStopped();
        // Logs each time the user lets go of the index fast scroller.
        analysisHelper.sendEvent("v3_Indexing");
    }

    @Override
    public String getCategory() {
        return analysisHelper.getCategory();
    }

    /**
     * Builds the list from three adapter items in order: the playback row fed by trackDataHolder,
     * the downloaded rows, and the more-loading row. It also assigns downloadedAdapterItem and
     * moreLoadingListener, which other members read later.
     */
    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {

        downloadedAdapterItem = new DownloadedMusicAdapterItem(mFragment, selectionDataHolder, clickEventController);
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                // The handler has the final say on paging, given the base answer, the view mode
                // and the loaded data.
                return getGroupHandler().hasMoreItems(super.isMoreable(), getViewMode(), mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                // Paging disables the fast scroller until dispatchOnSuccess re-enables it, and
                // requests the next page with requestApi(false).
                super.dispatchMoreLoading();
                setFastScrollerStatus(false);
                requestApi(false);
            }
        };

        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                new PlaybackAdapterItem(mFragment, trackDataHolder, clickEventController),
                downloadedAdapterItem,
                new MoreLoadingAdapterItem(moreLoadingListener)
        }, this);
    }

    @Override
    public void onBindLayerViewLayout(@NonNull Context context, @NonNull LayerViewLayout layerViewLayout) {
        super.onBindLayerViewLayout(context, layerViewLayout);
        layerViewLayout.setFitEmptyView(true);
    }

    /**
     * Wires the given controller's view ids for shuffle, play all, select-all and single
     * selection, the track menu, separators and thumbnails. updateScreenName prepares the
     * select-all and track-menu events again after each screen-name change.
     */
    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        super.onBindBasicClickEventController(clickEventController);

        clickEventController.prepareShuffleEvent(R.id.shuffle_btn, true, null);
        clickEventController.preparePlayAllEvent(R.id.playback_btn, true, null);
        clickEventController.prepareSelectableItemContainerAccessible(this);
        clickEventController.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
        clickEventController.prepareSelectItemEvent(R.id.check_btn);
        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                analysisHelper.createEvent("v3_SongMenu"));
        clickEventController.prepareSeparateItemEvent(R.id.separate_layout, null);
        updateAlbumDetailEvent(true);
    }

    private void updateAlbumDetailEvent(boolean enable) {
        // In display mode thumbnail taps open album detail; in edit mode -1, Android's View.NO_ID
        // value, is passed instead of the thumbnail id.
        int viewId = enable ? R.id.thumbnail : -1;
        clickEventController.prepareAlbumDetailEvent(viewId);
    }

    /**
     * Returns null if groupType has no entry, which is the case before onCreate and after
     * onDestroy.
     */
    private DownloadedItemHandler getGroupHandler() {
        return groupHandlers.get(groupType);
    }

    @Override
    public InfoBarLayout.InfoBarType getInfoBarType() {
        // The info bar's left info opens the grouping dialog, its right button enters edit mode
        // and its right extra info opens the sort dialog, all handled in onOtherwiseClick.
        return InfoBarLayout.InfoBarType.GROUP_SORT_EDIT_SEARCH;
    }

    @Override
    public String getInfoBarText() {
        // Shows the current grouping's label, taken from the same labels the grouping dialog
        // lists.
        return ResourceHelper.getString(groupType.labelResId);
    }

    @Override
    public AbstractModelViewController.InflateType[] generateInflateType() {
        return new AbstractModelViewController.InflateType[]{
                AbstractModelViewController.InflateType.TOOLBAR,
                AbstractModelViewController.InflateType.INFOBAR
        };
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        analysisHelper.sendEvent("v3_My_Downloaded", "v3_SongsTab");

        // Registered here and unregistered in onPageDeselected, so cache and playback events reach
        // this tab only while it is the selected page.
        CacheServiceUIManager.getInstance().register(cacheObserver);

        FragmentActivity fragmentActivity = getActivity();

        // The player listeners are attached only when the host is a MainFragmentActivity; in any
        // other activity the tab gets no player events.
        if (fragmentActivity instanceof MainFragmentActivity) {
            MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) fragmentActivity;
            mainFragmentActivity.setOnPlayerStatusChangeListener(playerStatusListener);
            mainFragmentActivity.register(playbackUpdateListener);
        }
    }

    @Override
    public void onPageDeselected() {
        super.onPageDeselected();

        CacheServiceUIManager.getInstance().unregister(cacheObserver);

        FragmentActivity fragmentActivity = getActivity();

        // Mirrors onPageSelected, so each registration made there is undone here.
        if (fragmentActivity instanceof MainFragmentActivity) {
            MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) fragmentActivity;
            mainFragmentActivity.setOnPlayerStatusChangeListener(null);
            mainFragmentActivity.unregister(playbackUpdateListener);
        }
    }

    /**
     * With a search keyword the search empty view is used. Otherwise the empty view matches the
     * grouping, in its free-trial variant when the same premium test as the empty button passes.
     * An unknown grouping is treated as TRACK because default shares its case.
     */
    @Override
    public void showEmptyView() {

        LinearLayoutEx emptyView;

        if (!TextUtils.isEmpty(getKeyword())) {
            emptyView = getSearchEmptyView();

        } else {

            UserManager userManager = UserManager.getInstance();
            boolean isPremiumCustomerAvailable = userManager.isFreeTrialPurchasable() && !userManager.isAvailableActiveTicket();
            ResultViewHelper.ViewType type;

            switch (groupType) {
                default:
                case TRACK:
                    type = isPremiumCustomerAvailable ? ResultViewHelper.ViewType.EMPTY_OFFLINE_TRACK_RFT : ResultViewHelper.ViewType.EMPTY_OFFLINE_TRACK;
                    break;

                case ALBUM:
                    type = isPremiumCustomerAvailable ? ResultViewHelper.ViewType.EMPTY_OFFLINE_ALBUM_RFT : ResultViewHelper.ViewType.EMPTY_OFFLINE_ALBUM;
                    break;

                case ARTIST:
                    type = isPremiumCustomerAvailable ? ResultViewHelper.ViewType.EMPTY_OFFLINE_ARTIST_RFT : ResultViewHelper.ViewType.EMPTY_OFFLINE_ARTIST;
                    break;

                case PLAYLIST:
                    type = isPremiumCustomerAvailable ? ResultViewHelper.ViewType.EMPTY_OFFLINE_PLAYLIST_RFT : ResultViewHelper.ViewType.EMPTY_OFFLINE_PLAYLIST;
                    break;
            }

            // The empty view is given this tab's click controller, whose onOtherwiseClick handles
            // R.id.empty_button.
            emptyView = ResultViewHelper.getEmptyView(mFragment, type, clickEventController);
        }

        setEmptyView(emptyView);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public boolean shouldRequestApiOnPageSelected() {
        // The tab always reloads when it becomes the selected page.
        return true;
    }

    @Override
    public boolean isSupportGnbTabRestoreOnPageSelected() {
        return ViewMode.DISPLAY == getViewMode();
    }

    /**
     * Commits the edit: the handler gets the data, the selection, the rows in removedItems and the
     * editCommitPending flag, and deletes what was removed.
     */
    @Override
    public void onInterceptSwitchViewMode(ViewMode fromViewMode, ViewMode toViewMode) {
        super.onInterceptSwitchViewMode(fromViewMode, toViewMode);

        getGroupHandler().deleteSelected(mFragment, this, mDataHolder, selectionDataHolder, removedItems, editCommitPending);
    }

    /**
     * Decides whether a mode switch must be intercepted. While a commit is pending it always
     * intercepts. Otherwise only EDIT to DISPLAY is considered: it logs "done" and intercepts only
     * if the selection holder reports changes, setting the pending flag. For example, deleting two
     * rows and tapping done sets the flag and returns true, while tapping done with no changes
     * returns false.
     */
    @Override
    public boolean canInterceptSwitchViewMode(ViewMode fromViewMode, ViewMode toViewMode) {

        if (editCommitPending.get()) {
            return true;
        }

        editCommitPending.set(false);

        if ((ViewMode.EDIT == fromViewMode) && (ViewMode.DISPLAY == toViewMode)) {
            analysisHelper.sendEditEvent("v3_Done");
        } else {
            return false;
        }

        if (!selectionDataHolder.isModified()) {
            return false;
        }

        editCommitPending.set(true);

        return true;
    }

    /**
     * DISPLAY restores the screen name, thumbnail clicks, empty view, editability and info bar.
     * EDIT cancels any click in progress, disables thumbnail clicks and refreshes, so edit mode
     * works on freshly loaded data.
     */
    @Override
    public void onViewModeChange(ViewMode viewMode) {
        super.onViewModeChange(viewMode);

        switch (viewMode) {
            case DISPLAY:
                updateScreenName(false);
                updateAlbumDetailEvent(true);
                dispatchEmptyView();
                dispatchEditable(true);
                notifyInfoBarDataSetChanged();
                break;
            case EDIT:
                updateScreenName(true);
                clickEventController.requestCancel();
                updateAlbumDetailEvent(false);
                analysisHelper.sendEvent("v3_Edit");
                requestApi(true);
                break;
        }
    }

    /**
     * Left empty: search goes through searchStrategy, which only calls requestApi(true), and the
     * response is handled by the request callback.
     */
    @Override
    public void atSearchResult(List<? extends SearchableItem> list) {
    }

    @Override
    public void onSearchResult(List<? extends SearchableItem> list) {
    }

    /**
     * No local list is offered for searching; a search is served by reloading with the keyword.
     */
    @Override
    public List<? extends SearchableItem> getSearchList() {
        return null;
    }

    @Override
    public boolean showLoadingViewOnSearch() {
        return true;
    }

    /**
     * Empties mDataHolder and redraws, so no rows from the previous grouping or order remain while
     * the new request loads.
     */
    private void clearData() {

        ModelHelper.clearDataHolder(mDataHolder);
        notifyAdapterDataSetChanged();
    }

    /**
     * Sends the analytics screen name for the current grouping, with an _Edit variant when isEdit;
     * TRACK also splits by orderType. For example, TRACK with DESC in edit mode sends
     * "v3_My_Downloaded_Songs_SortByRecently_Edit". Every path then prepares the select-all and
     * track-menu events again from analysisHelper after the name changes.
     */
    private void updateScreenName(boolean isEdit) {
        switch (groupType) {
            case TRACK:
                switch (orderType) {
                    case ASC:

                        analysisHelper.dispatchChangedScreenName(mFragment, isEdit ? new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByOldest_Edit") : new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByOldest"));
                        clickEventController.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
                        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                                analysisHelper.createEvent("v3_SongMenu"));
                        return;
                    case DESC:
                        analysisHelper.dispatchChangedScreenName(mFragment, isEdit ? new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByRecently_Edit") : new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByRecently"));
                        clickEventController.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
                        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                                analysisHelper.createEvent("v3_SongMenu"));
                        return;
                    case ALPHABET:
                        analysisHelper.dispatchChangedScreenName(mFragment, isEdit ? new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByName_Edit") : new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByName"));
                        clickEventController.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
                        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                                analysisHelper.createEvent("v3_SongMenu"));
                        return;
                    // An unknown order sends no screen name but still prepares both events.
                    default:
                        clickEventController.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
                        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                                analysisHelper.createEvent("v3_SongMenu"));
                        return;
                }
            case ALBUM:
                analysisHelper.dispatchChangedScreenName(mFragment, isEdit ? new AnalysisManager.ScreenName("v3_My_Downloaded_Albums_Edit") : new AnalysisManager.ScreenName("v3_My_Downloaded_Albums"));
                break;
            case ARTIST:
                analysisHelper.dispatchChangedScreenName(mFragment, isEdit ? new AnalysisManager.ScreenName("v3_My_Downloaded_Artists_Edit") : new AnalysisManager.ScreenName("v3_My_Downloaded_Artists"));
                break;
            case PLAYLIST:
                analysisHelper.dispatchChangedScreenName(mFragment, isEdit ? new AnalysisManager.ScreenName("v3_My_Downloaded_Playlists_Edit") : new AnalysisManager.ScreenName("v3_My_Downloaded_Playlists"));
                break;
        }
        clickEventController.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                analysisHelper.createEvent("v3_SongMenu"));
    }

    @Override
    public boolean isEmptyResponse(Object response) {
        // Every response counts as non-empty here; emptiness is not judged from the raw response.
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.v3_layerview_fast_sroll_list_layout;
    }

    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }

    @Override
    public boolean isRemoveInfoBarOnAdapterEmpty() {
        // The info bar is kept when the adapter is empty, so its grouping and sort buttons stay
        // reachable.
        return false;
    }

    @Override
    public boolean isClearLayerViewOnAdapterEmpty() {
        // The layer view is likewise left in place when the adapter is empty.
        return false;
    }
}
