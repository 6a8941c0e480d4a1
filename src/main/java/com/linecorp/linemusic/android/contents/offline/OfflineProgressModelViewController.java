/*
 * Shows the offline download queue as a list, in one of three list types picked from the fragment
 * mode: every queued entry, or the tracks of one album or of one playlist. On each start it
 * registers a download observer with CacheServiceUIManager and loads the queue through
 * CacheHelper. The result listeners then wrap the items in an OfflineDownloadResponse held in
 * mDataHolder and index them in maps keyed by user cache primary key, album id or playlist entity
 * id. Observer callbacks use those maps to store status and progress, remove finished rows and
 * show the empty view, which pops the screen after a delay. The click controller switches between
 * display and edit modes, and edit-mode deletions go to the queue through the same listeners,
 * while the bottom button and toolbar text follow the latest download state.
 */
package com.linecorp.linemusic.android.contents.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.contents.common.AbstractListModelViewController;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.GAHandlerForV3;
import com.linecorp.linemusic.android.contents.common.GeneralFragment;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.SnackBarHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.offline.OfflineDownload;
import com.linecorp.linemusic.android.model.offline.OfflineDownloadItem;
import com.linecorp.linemusic.android.model.offline.OfflineDownloadResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.OfflineDownloadViewHolder;

/**
 * The automatic first request of the base class is turned off further down, so every list this
 * controller shows comes from loadDownloadQueue or from a queue update answered by
 * DetailListListener or QueueListListener.
 */
public class OfflineProgressModelViewController extends AbstractListModelViewController<OfflineDownloadResponse> {
    /**
     * List type values stored in listType by onRestoreParam from the fragment mode.
     * loadDownloadQueue and updateDownloadQueue switch on them, and any mode not mapped there
     * leaves listType at its default of zero, which is LIST_TYPE_ALL.
     */
    public static final int LIST_TYPE_ALL = 0;
    public static final int LIST_TYPE_ALBUM = 1;
    public static final int LIST_TYPE_PLAYLIST = 2;

    /**
     * Progress cache keyed by the track id passed to the observer, static so every instance sees
     * it and it outlives a single screen. updateQueueProgress fills it on each progress event that
     * found an item, removeQueueItem drops a key once its track reaches a normal state, and
     * copyQueueProgress reads it when a freshly loaded item matches by id.
     */
    private static final Map<String, OfflineDownloadItem> downloadItemCache = new LinkedHashMap<>();

    private TextViewEx bottomButton;
    private GeneralToolbarLayout toolbarLayout;
    private RecyclerViewAdapter recyclerAdapter;
    private OfflineDownloadAdapterItem adapterItem;
    /**
     * Last status read from CacheServiceUIManager. It is refreshed by refreshBottomButton (display
     * mode only) and refreshStateTask, chooses between pause and resume on the toolbar button, and
     * a value of zero keeps the display-mode bottom button disabled.
     */
    private int latestDownloadState;
    /**
     * Items keyed by user cache primary key and cleared on every load. QueueListListener puts only
     * TRACK entries here, DetailListListener puts every item, and track events look rows up here.
     */
    private final Map<Integer, OfflineDownloadItem> itemsByPrimaryKey = new LinkedHashMap<>();
    /**
     * Album entries of the all-downloads list keyed by album id; only QueueListListener fills this
     * map, so it stays empty in the detail list types.
     */
    private final Map<String, OfflineDownloadItem> albumItems = new LinkedHashMap<>();
    /**
     * Playlist entries of the all-downloads list keyed by entity id, the same key that
     * setItemViewTag and getItemKey use for playlists.
     */
    private final Map<String, OfflineDownloadItem> playlistItems = new LinkedHashMap<>();
    /**
     * Finished-track events that arrived while no list was loaded, counted per key from
     * resolveParentId. Only QueueListListener reads it: it subtracts the count from an album or
     * playlist trackCount, or drops a track entry outright, then clears the whole map.
     */
    private final Map<String, Integer> removedTrackCounts = new LinkedHashMap<>();
    private int listType;
    /**
     * Parameter model stored by onRestoreParam; for the album and playlist list types
     * updateDownloadQueue casts it to OfflineDownloadItem to build the album or playlist to
     * update.
     */
    private BaseModel paramModel;
    /**
     * Whether at least one row is selected in edit mode, set by onEditListChanged and passed on to
     * updateBottomButton.
     */
    private boolean hasSelection = false;
    /**
     * Posted with a delay by showEmptyView to leave the screen once the list runs empty. The null
     * check matters because the fragment may no longer have an activity by the time the delay
     * ends.
     */
    private final Runnable popStackTask = new Runnable() {
        @Override
        public void run() {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                AppHelper.popStack((Stackable.StackableAccessible) activity, false);
            }
        }
    };
    /**
     * In any mode other than DISPLAY the back key cancels the edit, returns to display mode and is
     * consumed by returning true. In display mode it returns false, so the usual back handling
     * goes on.
     */
    private final BackKeyListener backKeyListener = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            ViewMode viewMode = getViewMode();
            boolean isSupported = (viewMode != ViewMode.DISPLAY);
            if (isSupported) {
                clickEventController.requestCancel();
                clickEventController.requestDisplayMode();
            }

            return isSupported;
        }
    };

    private QueueListListener queueListListener = null;
    private QueueListListener queueUpdateListener = null;
    private DetailListListener albumDetailListener = null;
    private DetailListListener playlistDetailListener = null;

    private DetailListListener albumUpdateListener = null;
    private DetailListListener playlistUpdateListener = null;

    /**
     * Registered in onStart and unregistered in onStop, so events that happen while stopped are
     * not seen here; the list is reloaded through loadDownloadQueue on the next start instead.
     */
    private final CacheServiceUIManager.Observer downloadObserver = new CacheServiceUIManager.Observer() {

        @Override
        public void onDownloadState(int status) {
            JavaUtils.log("LookAt", "onDownloadState: status-" + Long.toHexString(status));
            refreshBottomButton();
        }

        @Override
        public void onDownloadTrack(int status, int userCachePrimaryKey, String id, String parentId, String type) {
            JavaUtils.log("LookAt", "onDownloadTrack: status-" + Long.toHexString(status) +
                    " id:" + id + " parent id:" + parentId + " type:" + type);

            // Called for the status it stores on the matching item; refreshBottomButton next reads
            // the new global state.
            OfflineDownloadItem item = findDownloadItem(status, userCachePrimaryKey, parentId, type);

            refreshBottomButton();
            if (CacheState.isDownloadingState(status)) {
                // Row key used by setItemViewTag: in the all-downloads mode a track row uses its
                // user cache primary key and an album or playlist row its parent id. In the detail
                // modes every row is a track, so the primary key is used; for example primary key
                // 42 in a detail mode gives "42".
                parentId = (getMode() == GeneralFragment.Mode.OFFLINE_DOWNLOAD_PROGRESS_ALL) ?
                        (DatabaseObjectHelper.isTrack(type) ? String.valueOf(userCachePrimaryKey) : parentId) :
                        String.valueOf(userCachePrimaryKey);
                OfflineDownloadViewHolder viewHolder = findTrackViewHolder(parentId);
                // Passing zero for total and current marks this row as the one now downloading
                // with no progress yet.
                adapterItem.setDownloadingMusicId(viewHolder, parentId, 0, 0);
            } else if (CacheState.isNormalState(status)) {
                if (!CacheState.isQueueOnGoing(status)) {
                    adapterItem.resetDownloadingMusicId();
                }
                // Removes the finished row or lowers its album or playlist count, then drops the
                // cached progress stored under the track id.
                removeDownloadedItem(userCachePrimaryKey, parentId, type);
                removeQueueItem(id);
            }

            // A completed and empty queue clears the whole list at once, which shows the empty
            // view and later pops the screen.
            if (CacheState.isQueueCompleted(status) ) {
                if (CacheState.isQueueEmpty(status)) {
                    clearItemList();
                }
            }
            // Runs for every event so rows always show the new status, even when no branch above
            // matched.
            notifyAdapterDataSetChanged();
        }

        // In the all-downloads mode, album and playlist events are looked up by parent id in their
        // own maps and any other non-track type finds nothing. Track events, and every event in
        // the detail modes, are looked up by user cache primary key. A found item gets the status
        // converted by OfflineDownloadManager.DownloadStatus, and null is returned when no row
        // matches.
        private OfflineDownloadItem findDownloadItem(int status, int userCachePrimaryKey, String parentId, String type) {
            OfflineDownloadItem item;
            GeneralFragment.Mode mode = getMode();
            if (!DatabaseObjectHelper.isTrack(type) && (mode == GeneralFragment.Mode.OFFLINE_DOWNLOAD_PROGRESS_ALL)) {
                if (DatabaseObjectHelper.isAlbum(type)) {
                    item = albumItems.get(parentId);
                } else if (DatabaseObjectHelper.isPlaylist(type)) {
                    item = playlistItems.get(parentId);
                } else {
                    item = null;
                }
            } else {
                item = itemsByPrimaryKey.get(userCachePrimaryKey);
            }

            if (item != null) {
                item.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(status));
            }

            return item;
        }

        // Acts only when there is a non-empty list, so the empty view and its delayed pop are
        // triggered once, not on every later completion event.
        private void clearItemList() {
            OfflineDownload result = ModelHelper.getResult(mDataHolder);
            if (result != null) {
                List<OfflineDownloadItem> list = result.itemList;
                if (list != null) {
                    if (!list.isEmpty()) {
                        list.clear();
                        showEmptyView();
                    }
                }
            }
        }

        // With no result, or an empty list, the event is counted in removedTrackCounts so the next
        // queue load can subtract it. A track event, or any event in a detail mode, removes its
        // row by primary key. An album or playlist event in the all-downloads mode lowers that
        // row's trackCount and removes the row when the count reaches zero or below: trackCount 2
        // becomes 1 and stays, and the next event takes it to 0 and removes it.
        private void removeDownloadedItem(int userCachePrimaryKey, String parentId, String type) {
            JavaUtils.log("OfflineProgressModelViewController", "removeDownloadedItem() - userCachePrimaryKey: {0}, parentId: {1}, type: {2}", userCachePrimaryKey, parentId, type);

            OfflineDownload result = ModelHelper.getResult(mDataHolder);
            if (result == null) {
                String keyId = resolveParentId(type, userCachePrimaryKey, parentId);
                if (!TextUtils.isEmpty(keyId)) {
                    // remember how many tracks of this key were already removed
                    int count = removedTrackCounts.containsKey(keyId) ? (removedTrackCounts.get(keyId) + 1) : 1;
                    removedTrackCounts.put(keyId, count);
                }
            } else {
                List<OfflineDownloadItem> list = result.itemList;
                if (list != null && !list.isEmpty()) {
                    // True in either detail mode, album or playlist, where every row is a track
                    // keyed by primary key.
                    boolean isAlbumListMode = (getMode() != GeneralFragment.Mode.OFFLINE_DOWNLOAD_PROGRESS_ALL);
                    if (DatabaseObjectHelper.isTrack(type) || isAlbumListMode) {
                        OfflineDownloadItem item = itemsByPrimaryKey.get(userCachePrimaryKey);
                        if (item != null) {
                            boolean removed = list.remove(item);
                            JavaUtils.log("OfflineProgressModelViewController", "removeDownloadedItem() - removed: {0}, item: {1}", removed, item);
                        }
                    } else {
                        if (DatabaseObjectHelper.isAlbum(type)) {
                            OfflineDownloadItem item = albumItems.get(parentId);
                            if (item != null) {
                                item.trackCount--;
                                if (item.trackCount <= 0) {
                                    boolean removed = list.remove(item);
                                    JavaUtils.log("OfflineProgressModelViewController", "removeDownloadedItem() - removed: {0}, item: {1}", removed, item);
                                } else {
                                    JavaUtils.log("OfflineProgressModelViewController", "removeDownloadedItem() - decrement, item: {0}", item);
                                }
                            }
                        } else if (DatabaseObjectHelper.isPlaylist(type)) {
                            OfflineDownloadItem item = playlistItems.get(parentId);
                            if (item != null) {
                                item.trackCount--;
                                if (item.trackCount <= 0) {
                                    boolean removed = list.remove(item);
                                    JavaUtils.log("OfflineProgressModelViewController", "removeDownloadedItem() - removed: {0}, item: {1}", removed, item);
                                } else {
                                    JavaUtils.log("OfflineProgressModelViewController", "removeDownloadedItem() - decrement, item: {0}", item);
                                }
                            }
                        }
                    }

                    // Emptying the list this way also leads to the delayed pop from showEmptyView.
                    if (list.isEmpty()) {
                        showEmptyView();
                    }
                } else {
                    String keyId = resolveParentId(type, userCachePrimaryKey, parentId);
                    if (!TextUtils.isEmpty(keyId)) {
                        // remember how many tracks of this key were already removed
                        int count = removedTrackCounts.containsKey(keyId) ? (removedTrackCounts.get(keyId) + 1) : 1;
                        removedTrackCounts.put(keyId, count);
                    }
                }
            }
        }

        @Override
        public void onProgressTrack(int status, int userCachePrimaryKey, String id, String parentId, String type, int current, int total) {
            JavaUtils.log("LookAt", "onProgressTrack: status-" + Long.toHexString(status) +
                    " id:" + id + " parent id:" + parentId + " type:" + type + "c:" + current + "t:" + total);
            // Called for the status it stores; the same item also receives the progress values in
            // updateQueueProgress.
            OfflineDownloadItem item = findDownloadItem(status, userCachePrimaryKey, parentId, type);

            // Same key rule as in onDownloadTrack, so the progress lands on the row tagged by
            // setItemViewTag.
            parentId = (getMode() == GeneralFragment.Mode.OFFLINE_DOWNLOAD_PROGRESS_ALL) ?
                    (DatabaseObjectHelper.isTrack(type) ? String.valueOf(userCachePrimaryKey) : parentId) :
                    String.valueOf(userCachePrimaryKey);
            updateDownloadingProgress(parentId, current, total);
            // Progress is cached under the track id, not the row key, so an album row in the
            // all-downloads mode keeps the last track's values.
            updateQueueProgress(id, current, total, item);
        }

        @Override
        public void onErrorTrack(int status, int userCachePrimaryKey, String id, String parentId, String type, String trackName, Exception e) {
            JavaUtils.log("LookAt", "onErrorTrack: status-" + Long.toHexString(status) +
                    " id:" + id + " parent id:" + parentId + " type:" + type);
            // Only blocked, deleted and queue-exception states are handled; other error statuses
            // only refresh the bottom button.
            if ( CacheState.isBlockedState(status) || CacheState.isDeletedState(status) || CacheState.isQueueException(status)) {
                OfflineDownloadItem item = findDownloadItem(status, userCachePrimaryKey, parentId, type);
                adapterItem.resetDownloadingMusicId();

                // A completed queue leaves the row in place; otherwise the failed track counts as
                // removed, just like a finished one.
                if (!CacheState.isQueueCompleted(status)) {
                    removeDownloadedItem(userCachePrimaryKey, parentId, type);
                }

                ErrorType errorType = ExceptionHelper.getErrorType(e);
                // Network errors and full-disk errors count as offline errors, and so does any
                // exception ExceptionHelper flags as a network IO error, or any IOException.
                // Offline errors show no snackbar.
                boolean isOfflineErrorType = (ErrorType.NETWORK_ERROR == errorType) || (ErrorType.DISK_NO_SPACE_ERROR) == errorType;

                if (!isOfflineErrorType) {
                    isOfflineErrorType = ExceptionHelper.isIOExceptionFromNetwork(e) || (e instanceof IOException);
                }

                if (!isOfflineErrorType) {
                    UserManager userManager = UserManager.getInstance();
                    if (!userManager.isAvailableActiveTicket()) {
                        // Returning here skips the adapter refresh and refreshBottomButton below,
                        // so without an active ticket the rows are redrawn only by a later event.
                        return;
                    }

                    // Track events always get the failure snackbar with the track name; album and
                    // playlist events get it unless the mode is OFFLINE_END.
                    if (DatabaseObjectHelper.isTrack(type) || getMode() != GeneralFragment.Mode.OFFLINE_END) {
                        String message = ResourceHelper.getString(R.string.toast_cache_fail_trackname);
                        SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(), MessageUtils.format(message, trackName));
                    }
                }
                notifyAdapterDataSetChanged();
            }
            refreshBottomButton();
        }

        // An empty or null key is skipped; the adapter item receives total before current, the
        // reverse of the parameter order here.
        private void updateDownloadingProgress(String key, int current, int total) {
            if (!TextUtils.isEmpty(key)) {
                OfflineDownloadViewHolder viewHolder = findTrackViewHolder(key);
                adapterItem.setDownloadingMusicId(viewHolder, key, total, current);
            }
        }

        // Scans only the rows the layout manager has attached, so a row scrolled off screen gives
        // null. The key is compared with the tag set by setItemViewTag, and when several rows
        // match, the last one wins.
        private OfflineDownloadViewHolder findTrackViewHolder(String key) {
            OfflineDownloadViewHolder matchedViewHolder = null;

            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            int childCount = layoutManager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = layoutManager.getChildAt(i);
                RecyclerView.ViewHolder childViewHolder = mRecyclerView.getChildViewHolder(child);

                if (childViewHolder instanceof OfflineDownloadViewHolder) {
                    Object tag = child.getTag(R.id.tag_track_id);
                    if ((tag instanceof String) && (((String) tag).equals(key))) {
                        matchedViewHolder = (OfflineDownloadViewHolder) childViewHolder;
                    }
                }
            }

            return matchedViewHolder;
        }
    };

    /**
     * Routes toolbar, bottom button and row clicks, and drives the edit, display, switch, cancel
     * and delete steps of the base controller.
     */
    private BasicClickEventController.SimpleBasicClickEventController<OfflineDownloadItem> clickEventController =
            new BasicClickEventController.SimpleBasicClickEventController() {
                // Rows removed locally in edit mode; cleared on entering edit mode and on cancel,
                // and sent as the removal list when Done is pressed.
                private List<OfflineDownloadItem> deletedItems = new ArrayList<>();

                @Override
                protected void onOtherwiseClick(View v, int id, int position, BaseModel model, boolean isAbuse) {
                    handleItemClick(v, id, position, (OfflineDownloadItem) model, isAbuse);
                }

                protected void handleItemClick(View v, int id, int position, OfflineDownloadItem item, boolean isAbuse) {
                    // The base handling runs first, then clicks flagged as abuse stop here.
                    super.onOtherwiseClick(v, id, position, item, isAbuse);

                    if (!isAbuse) {
                        switch (id) {
                            // In display mode the right toolbar text pauses or resumes saving; in
                            // edit mode it is Done.
                            case R.id.toolbar_right_text_btn:
                                switch (getViewMode()) {
                                    case DISPLAY:
                                        // Captured once at click time, from the state last read in
                                        // refreshBottomButton or refreshStateTask, so the listener
                                        // logs the same choice that was made.
                                        final boolean isOnGoing = CacheState.isQueueOnGoing(latestDownloadState);

                                        DataProvider.OnResultListener<List<Void>> resultListener = new SimpleOnResultListener<List<Void>>() {
                                            @Override
                                            public void onFail(DataParam param, @NonNull Exception e) {
                                                super.onFail(param, e);
                                                JavaUtils.log("BasicClickEventController", "Cache Request: ongoing:{0}", isOnGoing);
                                            }

                                            @Override
                                            public void onFinally(DataParam param) {
                                                super.onFinally(param);
                                                // Pause and resume both end here, on success or
                                                // failure; the state is read again after 300 ms so
                                                // the button text and download marker catch up with
                                                // the service.
                                                scheduleStateRefresh();
                                                onItemsLoaded();
                                            }
                                        };

                                        if (isOnGoing) {
                                            gaHandler.sendGaEvent("v3_PauseSaving");
                                            CacheHelper.stopDownload(mFragment, resultListener);
                                        } else {
                                            gaHandler.sendGaEvent("v3_ResumeSaving");
                                            // Resume needs a network; without one only a snackbar
                                            // is shown and no request is sent.
                                            if (!NetworkUtils.isNetworkAvailable()) {
                                                SnackBarHelper.show(getActivity(), R.string.toast_cache_fail);
                                            } else {
                                                // When saving is limited to Wi-Fi and downloading is
                                                // not allowed now, the user is asked first;
                                                // confirming turns the Wi-Fi limit off and then
                                                // requests the download.
                                                if (SettingsManager.isSupportSaveOnlyViaWifi() && !SettingsManager.canDownloadOffline()) {
                                                    promptWifiAndDownload(resultListener);
                                                } else {
                                                    CacheHelper.requestDownload(mFragment, resultListener);
                                                }
                                            }
                                        }
                                        break;
                                    case EDIT:
                                        // The switch step runs onSwitchMode, which may send the
                                        // queue update, before display mode is restored.
                                        requestSwitchMode();
                                        requestDisplayMode();
                                        break;
                                }

                                break;
                            case R.id.bottom_view_btn:
                                // The bottom button deletes the selection in edit mode and enters
                                // edit mode in display mode.
                                if (ViewMode.EDIT == getViewMode()) {
                                    gaHandler.sendGaEditEvent("v3_Delete");
                                    requestDelete();
                                } else {
                                    gaHandler.sendGaEvent("v3_Edit");
                                    requestEditMode();
                                }

                                break;
                            default:
                                // Any other id is a row click: in edit mode it toggles the row's
                                // selection, and in display mode album and playlist rows open
                                // their detail list with the row as the model parameter. Track
                                // rows do nothing.
                                if (ViewMode.EDIT == getViewMode()) {
                                    requestSelectItem(position, item);
                                } else {
                                    if (null != item) {
                                        OfflineDownloadItem.Type itemType = item.type;
                                        if (itemType == OfflineDownloadItem.Type.ALBUM) {
                                            gaHandler.sendGaEvent("v3_SelectAlbum");
                                            GeneralFragment.startFragment(getActivity(),
                                                    new GeneralFragment.Parameter(GeneralFragment.Mode.OFFLINE_DOWNLOAD_PROGRESS_ALBUM, null, null, item),
                                                    "v3_My_Offline_DownloadDetail");
                                        } else if (itemType == OfflineDownloadItem.Type.PLAYLIST) {
                                            gaHandler.sendGaEvent("v3_SelectPlaylist");
                                            GeneralFragment.startFragment(getActivity(),
                                                    new GeneralFragment.Parameter(GeneralFragment.Mode.OFFLINE_DOWNLOAD_PROGRESS_PLAYLIST, null, null, item),
                                                    "v3_My_Offline_DownloadDetail");
                                        }
                                    }
                                }

                                break;
                        }
                    }
                }

                @Override
                public AbstractAdapterItem<OfflineDownloadItem> getAdapterItem() {
                    return adapterItem;
                }

                @Override
                protected void onEditMode() {
                    setViewMode(ViewMode.EDIT);
                    OfflineDownloadManager.getInstance().setOfflineQueueEditStatus(true);
                    deletedItems.clear();

                    ObservableList<SelectableItem> selectables = getSelectableItemContainer();
                    if (selectables != null) {
                        selectables.setOriginList(adapterDataHolder.getDataList());
                        selectables.registerObserver(listObserver);
                    }

                    applyViewMode(getViewMode());
                    requestSelectableLayerMode();
                }

                @Override
                protected void onDisplayMode() {
                    setViewMode(ViewMode.DISPLAY);
                    OfflineDownloadManager.getInstance().setOfflineQueueEditStatus(false);

                    ObservableList<SelectableItem> selectables = getSelectableItemContainer();
                    if (selectables != null) {
                        selectables.setOriginList(null);
                        selectables.unregisterObserver(listObserver);
                    }

                    applyViewMode(getViewMode());
                    requestNonSelectableLayerMode();
                }

                @Override
                protected void onSwitchMode(ViewMode mode) {
                    gaHandler.sendGaEditEvent("v3_Done");
                    // Selections are cleared first. The update is sent only when the mode given is
                    // not DISPLAY and the adapter item reports a change, with the remaining rows
                    // as additions and deletedItems as removals.
                    ObservableList<SelectableItem> selectables = getSelectableItemContainer();
                    ModelHelper.clearSelectableItemContainer(selectables);

                    boolean isModified = adapterItem.isModified();
                    if (ViewMode.DISPLAY != mode && isModified) {
                        updateDownloadQueue(adapterItem.getItemList(), deletedItems);
                    }
                }

                // Dispatches on listType and reuses listeners created on first use, each made with
                // true so its result returns the screen to display mode. Album updates carry only
                // the album id; playlist updates carry both entity id and id.
                private void updateDownloadQueue(List<OfflineDownloadItem> addItems, List<OfflineDownloadItem> removeItems) {
                    switch (listType) {
                        case LIST_TYPE_ALL:
                            if (null == queueUpdateListener) {
                                queueUpdateListener = new QueueListListener(true);
                            }

                            CacheHelper.updateDownloadQueueList(collectIds(addItems), collectIndexedIds(removeItems), mFragment, queueUpdateListener);

                            break;
                        case LIST_TYPE_ALBUM:
                            OfflineDownloadItem downloadItem = (OfflineDownloadItem) paramModel;
                            Album album = new Album();
                            album.id = downloadItem.id;

                            if (null == albumUpdateListener) {
                                albumUpdateListener = new DetailListListener(album, true);
                            }

                            CacheHelper.updateDownloadQueueDetailList(album, toTracks(addItems), toIndexedTracks(removeItems), mFragment, albumUpdateListener);

                            break;
                        case LIST_TYPE_PLAYLIST:
                            OfflineDownloadItem cacheItem = (OfflineDownloadItem) paramModel;

                            Playlist playlist = new Playlist();
                            playlist.entityId = cacheItem.entityId;
                            playlist.id = cacheItem.id;

                            if (null == playlistUpdateListener) {
                                playlistUpdateListener = new DetailListListener(playlist, true);
                            }

                            CacheHelper.updateDownloadQueueDetailList(playlist, toTracks(addItems), toIndexedTracks(removeItems), mFragment, playlistUpdateListener);

                            break;
                    }
                }

                @Override
                protected void onCancelMode() {
                    super.onCancelMode();
                    deletedItems.clear();
                }

                @Override
                protected void onDelete() {
                    final ObservableList selectables = getSelectableItemContainer();
                    List selectedList = selectables.getList();
                    if (selectedList != null && selectedList.size() != 0) {
                        if (selectedList.size() >= adapterItem.getItemList().size()) {
                            getGeneralParamMode();
                            // The all-downloads list warns about removing all contents; the detail
                            // lists warn about removing all tracks.
                            int messageResId = (listType == LIST_TYPE_ALL) ?
                                    R.string.alert_message_remove_all_contents :
                                    R.string.alert_message_remove_all_track;
                            AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(getActivity())
                                    .setType(0)
                                    .setTitle(R.string.alert_title_remove_all_playlist)
                                    .setMessage(messageResId)
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.delete_all, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            List<OfflineDownloadItem> deleteItems = getSelectedItems(selectables);
                                            // The deleted items are passed as the removal list and
                                            // nothing is kept. The rows are not removed locally
                                            // first.
                                            updateDownloadQueue(null, deleteItems);

                                            ModelHelper.clearSelectableItemContainer(selectables);
                                        }
                                    })
                                    .create();
                            if (dialog != null) {
                                dialog.show(getActivity());
                            }
                        } else {
                            adapterItem.removeSelectableItems(selectedList);
                            List<OfflineDownloadItem> deleteItems = getSelectedItems(selectables);
                            deletedItems.addAll(deleteItems);

                            ModelHelper.clearSelectableItemContainer(selectables);
                            notifyAdapterDataSetChanged();
                        }
                    }
                }

                // Playlist entries are identified by entity id and all others by id. Null or empty
                // input gives null rather than an empty list; for example an album with id "a1"
                // and a playlist with entity id "p9" give ["a1", "p9"].
                private List<String> collectIds(List<OfflineDownloadItem> itemList) {
                    List<String> ids = null;

                    if (itemList != null && !itemList.isEmpty()) {
                        ids = new ArrayList<>();
                        for (OfflineDownloadItem item : itemList) {
                            if (item.type == OfflineDownloadItem.Type.PLAYLIST) {
                                ids.add(item.entityId);
                            } else {
                                ids.add(item.id);
                            }
                        }
                    }

                    return ids;
                }

                // Same mapping as collectIds, walked by index; null or empty input again gives
                // null.
                private List<String> collectIndexedIds(List<OfflineDownloadItem> itemList) {
                    List<String> ids = null;

                    if (itemList != null && !itemList.isEmpty()) {
                        ids = new ArrayList<>();

                        int count = itemList.size();
                        for (int i = 0; i < count; i++) {
                            OfflineDownloadItem item = itemList.get(i);
                            if (item.type == OfflineDownloadItem.Type.PLAYLIST) {
                                ids.add(item.entityId);
                            } else {
                                ids.add(item.id);
                            }
                        }
                    }

                    return ids;
                }


                // Builds Track objects carrying only the id and the primary, user cache primary
                // and foreign keys of each row, enough for the detail queue update. Null or empty
                // input gives null.
                private List<Track> toTracks(List<OfflineDownloadItem> itemList) {
                    List<Track> tracks = null;

                    if (itemList != null && !itemList.isEmpty()) {
                        tracks = new ArrayList<>();

                        for (OfflineDownloadItem item : itemList) {
                            Track track = new Track();
                            track.id = item.id;
                            track.setPrimaryKey(item.getPrimaryKey());
                            track.setUserCachePrimaryKey(item.getUserCachePrimaryKey());
                            track.setForeignKey(item.getForeignKey());
                            tracks.add(track);
                        }
                    }

                    return tracks;
                }

                // Same conversion as toTracks, walked by index; null or empty input gives null.
                private List<Track> toIndexedTracks(List<OfflineDownloadItem> itemList) {
                    List<Track> tracks = null;

                    if (itemList != null && !itemList.isEmpty()) {
                        tracks = new ArrayList<>();

                        int count = itemList.size();
                        for (int i = 0; i < count; i++) {
                            OfflineDownloadItem item = itemList.get(i);
                            Track track = new Track();
                            track.id = item.id;
                            track.setPrimaryKey(item.getPrimaryKey());
                            track.setUserCachePrimaryKey(item.getUserCachePrimaryKey());
                            track.setForeignKey(item.getForeignKey());
                            tracks.add(track);
                        }
                    }

                    return tracks;
                }

                // Keeps only OfflineDownloadItem entries from the container, in container order.
                // An empty container gives an empty list, never null.
                private List<OfflineDownloadItem> getSelectedItems(ObservableList<SelectableItem> selectableItemContainer) {
                    List<OfflineDownloadItem> items = new ArrayList<>();
                    int size = selectableItemContainer.size();
                    for (int i = 0; i < size; i++) {
                        SelectableItem selectableItem = (SelectableItem) selectableItemContainer.getList().get(i);

                        if (selectableItem instanceof OfflineDownloadItem) {
                            items.add((OfflineDownloadItem) selectableItem);
                        }
                    }

                    return items;
                }
            };
    /**
     * Posted by scheduleStateRefresh. It stores the service state and refreshes the bottom button,
     * and once the queue is no longer going on it clears the downloading marker and redraws the
     * rows.
     */
    private final Runnable refreshStateTask = new Runnable() {
        @Override
        public void run() {
            CacheServiceUIManager psm = CacheServiceUIManager.getInstance();
            int status = psm.getLatestDownloadState();
            latestDownloadState = status;

            refreshBottomButton();
            if (!CacheState.isQueueOnGoing(status)) {
                // adapterItem exists only after instantiateRecyclerViewAdapter has run, and this
                // task can be posted before that.
                if (null != adapterItem) {
                    adapterItem.resetDownloadingMusicId();
                }
                notifyAdapterDataSetChanged();
            }
        }
    };
    /**
     * Serves the rows straight from the result in mDataHolder, or null when there is no result or
     * no list. Every row is given view type 0, so one view holder type is used for all of them.
     */
    private final AbstractAdapterItem.SimpleAdapterDataHolder<OfflineDownloadItem> adapterDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<OfflineDownloadItem>() {

        @Nullable
        @Override
        public List<OfflineDownloadItem> getDataList() {
            OfflineDownload result = ModelHelper.getResult(mDataHolder);
            if (result == null || result.itemList == null) {
                return null;
            } else {
                return ModelHelper.setViewType(result.itemList, 0);
            }
        }

    };
    /**
     * Tags each bound row with its key before updating its text, so findTrackViewHolder can find
     * the row when an event arrives.
     */
    private final RecyclerViewAdapter.OnBindListener<OfflineDownloadItem> bindListener = new RecyclerViewAdapter.OnBindListener<OfflineDownloadItem>() {

        @Override
        public void onBindView(RecyclerViewEx.ViewHolderEx<OfflineDownloadItem> holder, OfflineDownloadItem model,
                               int viewHolderType, int viewType) {
            if (holder instanceof OfflineDownloadViewHolder) {
                if (holder.getItemView() != null && model != null) {
                    setItemViewTag(holder, model);
                    adapterItem.updateSongInfoText((OfflineDownloadViewHolder) holder, model);
                }
            }
        }

    };
    /**
     * Registered only while in edit mode; forwards each selection change to onEditListChanged.
     */
    ObservableList.Observer listObserver = new ObservableList.Observer() {
        @Override
        public void onDataChanged(Event event, int selectCount, int totalSize) {
            OfflineProgressModelViewController.this.onEditListChanged(selectCount, totalSize);
        }
    };
    private GAHandlerForV3 gaHandler = new GAHandlerForV3();

    /**
     * The list is loaded by loadDownloadQueue in onStart, so the base request machinery gets no
     * request parameter, no callback and has nothing to do on success.
     */
    @Override
    protected boolean isSupportEntireRequestApiOnStart() {
        return false;
    }

    @Nullable
    @Override
    protected DefaultRequestParam onCreateRequestParam() {
        return null;
    }

    @Nullable
    @Override
    protected DefaultRequestCallback onCreateRequestCallback() {
        return null;
    }

    @Override
    protected void onApiSuccessResponse() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the click controller access to the selectable container before any view or toolbar
        // is built.
        clickEventController.prepareSelectableItemContainerAccessible(this);
    }

    @NonNull
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable View headerView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and kept across content view recreations. onViewCreated places it in the
        // layer view, and getBottomView returns it for both modes.
        if (bottomButton == null) {
            bottomButton = (TextViewEx) inflater.inflate(R.layout.v3_bottom_button_layout, container, false);
            bottomButton.setBackgroundColor(ResourceHelper.getColor(R.color.v3_btn03));
            bottomButton.setTextColor(ResourceHelper.getColor(R.color.v3_com02));
            // Bottom button clicks reach handleItemClick under R.id.bottom_view_btn.
            bottomButton.setOnClickListener(clickEventController);
        }

        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    /**
     * DISPLAY and EDIT share the one bottom button; any other mode is passed to
     * JavaUtils.throwException.
     */
    @Override
    protected View getBottomView(ViewMode viewMode) {
        TextViewEx view = null;

        switch (viewMode) {
            case DISPLAY:
            case EDIT:
                view = bottomButton;
                break;
            default:
                JavaUtils.throwException("Unsupported type:", viewMode);
        }

        return view;
    }

    @Override
    protected boolean isSupportGnbTabRestore() {
        return false;
    }

    @Override
    public void onActivityCreated(FragmentActivity activity) {
        super.onActivityCreated(activity);

        // Hides the global navigation tab, and isSupportGnbTabRestore returns false for this
        // screen.
        AppHelper.hideGnbTab(activity);
    }

    @Override
    public void onViewCreated(Context context, View rootView, Bundle savedInstanceState) {
        super.onViewCreated(context, rootView, savedInstanceState);

        LayerViewLayout layerViewLayout = (LayerViewLayout) rootView.findViewById(R.id.layerview_layout);
        if (layerViewLayout != null) {
            layerViewLayout.setBottomView(bottomButton, null);
        }

        // The state is read at once for the button and read again after 300 ms through
        // scheduleStateRefresh.
        scheduleStateRefresh();
        refreshBottomButton();
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType, @NonNull View currentContentView,
                                   OfflineDownloadResponse response) {
        Object object = null;

        // Only the toolbar is inflated here; every other inflate type gives null.
        switch (inflateType) {
            case TOOLBAR:
                GeneralToolbarLayout toolbarLayout = new GeneralToolbarLayout(mContext);
                toolbarLayout.setType(Toolbar.Type.TEXT_TITLE_TEXT);
                toolbarLayout.applyOnClickListener(clickEventController);
                // The left text shows the edit icon and, through prepareSelectAllEvent, acts as
                // select all in edit mode.
                ToolbarHelper.setCompoundDrawables(toolbarLayout, Toolbar.Target.LEFT_TEXT, new int[]{R.drawable.v3_selector_edit, 0, 0, 0});
                clickEventController.prepareSelectAllEvent(R.id.toolbar_left_text_btn, gaHandler.createGaEditEvent("v3_SelectAll"));

                // Stored before onToolbarUpdate runs, because that method and refreshBottomButton
                // read the field.
                this.toolbarLayout = toolbarLayout;

                onToolbarUpdate(this.toolbarLayout, getViewMode());

                object = this.toolbarLayout;
                break;
        }

        return object;
    }

    /**
     * The left toolbar text shows selected over total, for example "2/5", and is marked selected
     * when all rows are chosen; at least one selected row enables Delete.
     */
    protected void onEditListChanged(int selectedCount, int totalCount) {
        View view = toolbarLayout.getView(Toolbar.Target.LEFT_TEXT);
        if (view instanceof TextView) {
            ((TextView) view).setText(selectedCount + "/" + totalCount);
            ToolbarHelper.setSelected(toolbarLayout, Toolbar.Target.LEFT_TEXT, selectedCount == totalCount);

            if (selectedCount > 0) {
                hasSelection = true;
                updateBottomButton(getViewMode(), true, true);

            } else {
                hasSelection = false;
                updateBottomButton(getViewMode(), false, false);
            }
        }
    }

    /**
     * In display mode the button reads Edit and is enabled only when the queue is not going on and
     * the state is not zero, so a state of 0 keeps it disabled. In edit mode it reads Delete and
     * is enabled only when both flags are true.
     */
    private void updateBottomButton(ViewMode viewMode, boolean hasItem, boolean hasSelection) {
        if (ViewMode.DISPLAY == viewMode) {
            boolean isEnabled = CacheState.isQueueOnGoing(latestDownloadState) || (latestDownloadState == 0);
            bottomButton.setBackgroundColor(ResourceHelper.getColor(R.color.v3_btn03));
            bottomButton.setText(R.string.edit);
            bottomButton.setEnabled(!isEnabled);
        } else {
            boolean enabled = hasItem && hasSelection;

            bottomButton.setBackgroundColor(ResourceHelper.getColor(R.color.v3_btn02));
            bottomButton.setText(R.string.delete);
            bottomButton.setEnabled(enabled);
        }

    }

    @Override
    protected void onToolbarUpdate(Toolbar toolbar, ViewMode viewMode) {
        super.onToolbarUpdate(toolbar, viewMode);

        // getTitle gives null in edit mode, so the title is set again on every mode change.
        toolbarLayout.setTitle(getTitle(AbstractModelViewController.TitleType.TOOLBAR));

        switch (viewMode) {
            case DISPLAY:
                ToolbarHelper.setVisiblity(toolbar, Toolbar.Target.LEFT_TEXT, View.GONE);
                // Refreshing here also sets the right text to stop or continue saving.
                refreshBottomButton();

                break;
            case EDIT:
                ToolbarHelper.setVisiblity(toolbar, Toolbar.Target.LEFT_TEXT, View.VISIBLE);
                ToolbarHelper.setSelected(toolbar, Toolbar.Target.LEFT_TEXT, false);
                ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.done));

                break;
            default:
                JavaUtils.throwException("Unsupported type:", viewMode);
                break;
        }
    }

    void applyViewMode(ViewMode viewMode) {
        switch (viewMode) {
            case DISPLAY:
                refreshBottomButton();
                break;

            case EDIT:
                // Delete starts disabled, and the counter is reset to zero selected out of the
                // current row count.
                updateBottomButton(getViewMode(), false, hasSelection);
                onEditListChanged(0, adapterDataHolder.getCount());
                break;
            default:
                JavaUtils.throwException("Unsupported type:", viewMode);
                break;
        }

    }

    /**
     * Only display mode re-reads the service state here; the right toolbar text says stop while
     * the queue is going on and continue otherwise.
     */
    private void refreshBottomButton() {
        if (getViewMode() == ViewMode.DISPLAY) {
            latestDownloadState = CacheServiceUIManager.getInstance().getLatestDownloadState();

            int stringResId;
            if (CacheState.isQueueOnGoing(latestDownloadState)) {
                stringResId = R.string.button_save_stop;
                updateBottomButton(getViewMode(), false, hasSelection);
            } else {
                stringResId = R.string.button_save_continue;
                updateBottomButton(getViewMode(), true, hasSelection);
            }
            ToolbarHelper.setText(toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(stringResId));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        UserManager userManager = UserManager.getInstance();
        // Without an active ticket the screen asks to be popped, then still registers the observer
        // and loads the queue.
        if (!userManager.isAvailableActiveTicket()) {
            AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
        }

        // Registered before loading, so events during the load reach the observer; before a result
        // exists they land in removedTrackCounts.
        CacheServiceUIManager.getInstance().register(downloadObserver);

        loadDownloadQueue();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onStart.
        CacheServiceUIManager.getInstance().unregister(downloadObserver);
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Many callbacks use adapterItem, which exists only once the adapter is created here.
        adapterItem = new OfflineDownloadAdapterItem(mFragment, adapterDataHolder, clickEventController);
        recyclerAdapter = new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{adapterItem});
        recyclerAdapter.registerOnBindListener(bindListener);
        return recyclerAdapter;
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected void onBindRecyclerView(@NonNull View inflatedView, @NonNull RecyclerView recyclerView,
                                      @NonNull RecyclerViewAdapter adapter, @NonNull RecyclerView.LayoutManager layoutManager) {
        super.onBindRecyclerView(inflatedView, recyclerView, adapter, layoutManager);
        // Clicks on R.id.check_btn select rows, as set up by prepareSelectItemEvent.
        clickEventController.prepare(mFragment, adapter);
        clickEventController.prepareSelectItemEvent(R.id.check_btn);
    }

    @Override
    public void showEmptyView() {
        // Each call removes any earlier pending pop before posting a new one after
        // Constants.UI_SAFE_ANIMATION_DELAY_TIME, so only one pop is pending at a time.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));

        FragmentActivity activity = getActivity();
        android.os.Handler handler = MusicApplication.getHandler();
        handler.removeCallbacks(popStackTask);
        handler.postDelayed(popStackTask, Constants.UI_SAFE_ANIMATION_DELAY_TIME);
    }

    @Nullable
    @Override
    protected String getDominantColor() {
        // We don't use dominant color
        return null;
    }

    /**
     * The toolbar title is null in edit mode. It is the row title for an album or playlist
     * parameter and the download label when the parameter is not an OfflineDownloadItem; a track
     * parameter and every other title type give null.
     */
    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        String title = null;

        switch (titleType) {
            case TOOLBAR:
                if (getViewMode() != ViewMode.EDIT) {
                    Serializable serializable = getGeneralParamModel();
                    if (serializable instanceof OfflineDownloadItem) {
                        OfflineDownloadItem item = (OfflineDownloadItem) serializable;
                        OfflineDownloadItem.Type type = item.type;

                        switch (type) {
                            case ALBUM:
                            case PLAYLIST:
                                title = item.title;
                                break;
                        }
                    } else {
                        title = ResourceHelper.getString(R.string.navi_download);
                    }
                }

                break;
        }

        return title;
    }

    @Override
    public boolean isSupportBackKey() {
        return true;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return backKeyListener;
    }

    /**
     * Dispatches on listType and reuses listeners created on first use with false, so a plain load
     * never changes the view mode. The detail list types build an album or playlist from the model
     * parameter; an unknown type is passed to JavaUtils.throwException.
     */
    private void loadDownloadQueue() {
        OfflineDownload result = ModelHelper.getResult(mDataHolder);
        if (result != null && result.itemList != null && result.itemList.isEmpty()) {
        }
        switch (listType) {
            case LIST_TYPE_ALL:
                if (null == queueListListener) {
                    queueListListener = new QueueListListener(false);
                }
                CacheHelper.getDownloadQueueList(mFragment, queueListListener);

                break;
            case LIST_TYPE_ALBUM:
                OfflineDownloadItem downloadItem = (OfflineDownloadItem) getModelParameter();
                Album album = new Album();
                album.id = downloadItem.id;

                if (null == albumDetailListener) {
                    albumDetailListener = new DetailListListener(album, false);
                }
                CacheHelper.getDownloadQueueDetailList(album, mFragment, albumDetailListener);

                break;
            case LIST_TYPE_PLAYLIST:
                OfflineDownloadItem playlistItem = (OfflineDownloadItem) getModelParameter();

                Playlist playlist = new Playlist();
                playlist.entityId = playlistItem.entityId;
                playlist.id = playlistItem.id;

                if (null == playlistDetailListener) {
                    playlistDetailListener = new DetailListListener(playlist, false);
                }
                CacheHelper.getDownloadQueueDetailList(playlist, mFragment, playlistDetailListener);
                break;
            default:
                JavaUtils.throwException("Unsupported type:", listType);
                break;
        }
    }


    /**
     * Handles detail results for one album or one playlist; only one of the two fields is set,
     * chosen by the constructor.
     */
    class DetailListListener extends SimpleOnResultListener {
        private Album album;
        private Playlist playlist;

        private boolean displayModeOnResult = false;

        DetailListListener(Album album, boolean isDisplayModeOnResult) {
            this.album = album;
            this.displayModeOnResult = isDisplayModeOnResult;
        }

        DetailListListener(Playlist playlist, boolean isDisplayModeOnResult) {
            this.playlist = playlist;
            this.displayModeOnResult = isDisplayModeOnResult;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResult(DataParam param, Object result) {
            super.onResult(param, result);

            List<OfflineDownloadItem> items = null;
            if (null != album) {
                OfflineDownloadResponse response = new OfflineDownloadResponse();
                // The result is cast to ArrayList of OfflineDownloadItem and stored as the new
                // response before any indexing, so the adapter data holder reads these rows right
                // away.
                response.result = new OfflineDownload((ArrayList<OfflineDownloadItem>) result);
                items = response.result.itemList;

                mDataHolder.set(response);
            } else if (null != playlist) {
                OfflineDownloadResponse response = new OfflineDownloadResponse();
                response.result = new OfflineDownload((ArrayList<OfflineDownloadItem>) result);
                items = response.result.itemList;

                mDataHolder.set(response);
            }

            if (displayModeOnResult) {
                // Set only for update requests, so the screen returns to display mode after an
                // edit.
                clickEventController.requestDisplayMode();
            }

            // Every row is indexed by user cache primary key after taking any cached progress; an
            // empty or missing list shows the empty view, which later pops the screen.
            if (items != null && !items.isEmpty()) {
                Map<Integer, OfflineDownloadItem> itemContainer = itemsByPrimaryKey;
                itemContainer.clear();

                int count = items.size();
                for (int i = 0; i < count; i++) {
                    OfflineDownloadItem item = items.get(i);
                    copyQueueProgress(item);
                    itemContainer.put(item.getUserCachePrimaryKey(), item);
                }

                setEmptyView(null);

                notifyAdapterDataSetChanged();
            } else {
                showEmptyView();
            }
        }

        @Override
        public void onFail(DataParam param, Exception e) {
            super.onFail(param, e);

            // A failed load also shows the empty view and its delayed pop.
            showEmptyView();
        }
    }

    /**
     * Handles the all-downloads queue, either on load or after an update when isUpdate is true.
     */
    class QueueListListener extends SimpleOnResultListener {
        private boolean isUpdate;

        QueueListListener(boolean isUpdate) {
            this.isUpdate = isUpdate;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResult(DataParam param, Object result) {
            List<OfflineDownloadItem> items = (List<OfflineDownloadItem>) result;
            populateItems(param, items);
        }

        /**
         * Stores an empty response first and fills its list in place, then clears the three maps
         * before indexing the new rows. A null or empty result shows the empty view.
         */
        public void populateItems(DataParam param, List<? extends Parcelable> results) {
            OfflineDownloadResponse response = new OfflineDownloadResponse();
            response.result = new OfflineDownload();
            ArrayList<OfflineDownloadItem> itemList = new ArrayList<>();
            response.result.itemList = itemList;

            mDataHolder.set(response);

            Map<Integer, OfflineDownloadItem> trackContainer = itemsByPrimaryKey;
            trackContainer.clear();
            Map<String, OfflineDownloadItem> albumContainer = albumItems;
            albumContainer.clear();
            Map<String, OfflineDownloadItem> playlistContainer = playlistItems;
            playlistContainer.clear();

            if (isUpdate) {
                clickEventController.requestDisplayMode();
            }

            if (results != null && !results.isEmpty()) {
                Map<String, Integer> trackCountMap = removedTrackCounts;

                for (Parcelable result : results) {
                    OfflineDownloadItem item = new OfflineDownloadItem(result);

                    // The key matches what resolveParentId records for the all-downloads mode:
                    // album id, playlist entity id, or primary key as text.
                    String key = getItemKey(item);
                    if (trackCountMap.containsKey(key)) {
                        switch (item.type) {
                            case ALBUM:
                            case PLAYLIST:
                                // An album or playlist keeps only the tracks not yet seen
                                // finishing: trackCount 5 with 2 removed is shown as 3, and 5 with
                                // 5 removed is skipped. A stored count of zero leaves the row
                                // unchanged.
                                int removedCount = trackCountMap.get(key);
                                if (removedCount != 0) {
                                    if (item.trackCount > removedCount) {
                                        item.trackCount -= removedCount;
                                    } else {
                                        JavaUtils.log("OfflineProgressModelViewController", "onResult() - already complete item: {0}", item);
                                        continue;
                                    }
                                }
                                break;

                            case TRACK:
                                // A track counted as removed has already finished, so its entry is
                                // skipped.
                                JavaUtils.log("OfflineProgressModelViewController", "onResult() - already complete item: {0}", item);
                                continue;
                        }
                    }

                    switch (item.type) {
                        case ALBUM:
                            albumContainer.put(item.id, item);
                            break;
                        case PLAYLIST:
                            playlistContainer.put(item.entityId, item);
                            break;
                        case TRACK:
                            // Only track rows take cached progress and enter itemsByPrimaryKey;
                            // albums and playlists are indexed by their own keys.
                            copyQueueProgress(item);
                            trackContainer.put(item.getUserCachePrimaryKey(), item);
                            break;
                    }

                    itemList.add(item);
                    // Keeps the selectable container's origin list pointed at the list being built
                    // for this response.
                    getSelectableItemContainer().setOriginList(itemList);
                }
                // Counts are used once; later finished events are handled against the loaded list.
                trackCountMap.clear();

                onItemsLoaded();
                setEmptyView(null);
                notifyAdapterDataSetChanged();
            } else {
                showEmptyView();
            }
        }

        @Override
        public void onFail(DataParam param, Exception e) {
            super.onFail(param, e);

            showEmptyView();
        }
    }

    private void onItemsLoaded() {
    }

    /**
     * Album id, playlist entity id, or user cache primary key as text; the same keys
     * setItemViewTag puts on rows.
     */
    private String getItemKey(OfflineDownloadItem offlineItem) {
        String key = null;
        switch (offlineItem.type) {
            case ALBUM:
                key = offlineItem.id;
                break;
            case PLAYLIST:
                key = offlineItem.entityId;
                break;
            case TRACK:
                key = String.valueOf(offlineItem.getUserCachePrimaryKey());
                break;
        }

        return key;
    }

    /**
     * Album and playlist events keep their parent id only in the all-downloads mode. Any other type in
     * that mode gives null, which callers skip. In every other mode the user cache primary key, as
     * text, is the key.
     */
    private String resolveParentId(String trackType, int userCachePrimaryKey, String parentId) {
        GeneralFragment.Mode mode = getMode();
        // Track events in the all-downloads mode also take the primary key branch, so primary key
        // 42 gives "42" there too.
        if (!DatabaseObjectHelper.isTrack(trackType) && (mode == GeneralFragment.Mode.OFFLINE_DOWNLOAD_PROGRESS_ALL)) {
            if (DatabaseObjectHelper.isAlbum(trackType)) {
                // maintain original id
            } else if (DatabaseObjectHelper.isPlaylist(trackType)) {
                // maintain original id
            } else {
                parentId = null;
            }
        } else {
            parentId = String.valueOf(userCachePrimaryKey);
        }

        return parentId;
    }


    /**
     * Looks up cached progress by track id; null when the track has no cached progress.
     */
    private OfflineDownloadItem getQueueItem(String id) {
        return downloadItemCache.get(id);
    }

    /**
     * Stores the values on the item and caches the item itself under the track id; with no
     * matching item nothing is cached.
     */
    private void updateQueueProgress(String trackId, int current, int total, OfflineDownloadItem downloadItem) {
        if (downloadItem != null) {
            downloadItem.setProgressCurrent(current);
            downloadItem.setProgressMax(total);
            downloadItemCache.put(trackId, downloadItem);
        }
    }

    /**
     * Matches by the item's id field and copies current and max progress only; the item is left
     * alone when nothing is cached.
     */
    private void copyQueueProgress(OfflineDownloadItem item) {
        OfflineDownloadItem cachedItem = getQueueItem(item.id);

        if (null != cachedItem) {
            item.setProgressCurrent(cachedItem.getProgressCurrent());
            item.setProgressMax(cachedItem.getProgressMax());
            JavaUtils.log("OfflineProgressModelViewController", "cloneQueueItemIfMatched() - Changed - {0} {1}/{2}", item.id, item.getProgressCurrent(), item.getProgressMax());

        }
    }

    private void removeQueueItem(String trackId) {
        JavaUtils.log("OfflineProgressModelViewController", "removeQueueItem() - {0}", trackId);

        // Called once a track finishes, so a later load does not show stale progress for it.
        downloadItemCache.remove(trackId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the edit status even when the screen is destroyed while still in edit mode.
        OfflineDownloadManager.getInstance().setOfflineQueueEditStatus(false);
    }

    /**
     * Confirming turns the Wi-Fi-only setting off for good, then starts the download with the
     * caller's listener so its refresh still runs. Cancel sends no request.
     */
    private void promptWifiAndDownload(final DataProvider.OnResultListener<List<Void>> downloadListener) {
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(getActivity())
                .setType(6)
                .setMessage(R.string.alert_network_setting)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        SettingsManager.setSupportSaveOnlyViaWifi(false);
                        CacheHelper.requestDownload(mFragment, downloadListener);
                    }
                })
                .create();
        if (dialog != null) {
            dialog.show(getActivity());
        }
    }

    private void scheduleStateRefresh() {
        android.os.Handler handler = MusicApplication.getHandler();
        // Removing the earlier posting first means quick repeated calls lead to one read, 300 ms
        // after the last call.
        handler.removeCallbacks(refreshStateTask);
        handler.postDelayed(refreshStateTask, 300);
    }

    private void setItemViewTag(RecyclerViewEx.ViewHolderEx<OfflineDownloadItem> holder, OfflineDownloadItem model) {
        View itemView = holder.getItemView();

        // Album rows keep the album id, while track rows use the user cache primary key and
        // playlist rows the entity id, matching getItemKey and the observer's row keys.
        String key = model.id;
        if (model.type == OfflineDownloadItem.Type.TRACK) {
            key = String.valueOf(model.getUserCachePrimaryKey());
        } else if (model.type == OfflineDownloadItem.Type.PLAYLIST) {
            key = model.entityId;
        }

        itemView.setTag(R.id.tag_track_id, key);
    }

    @Override
    protected boolean shouldBottomViewDisappear() {
        return false;
    }

    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);

        // Maps the three progress modes to list types; any other mode leaves listType unchanged.
        GeneralFragment.Mode mode = getGeneralParamMode();
        switch (mode) {
            case OFFLINE_DOWNLOAD_PROGRESS_ALL:
                listType = LIST_TYPE_ALL;
                break;
            case OFFLINE_DOWNLOAD_PROGRESS_ALBUM:
                listType = LIST_TYPE_ALBUM;
                break;
            case OFFLINE_DOWNLOAD_PROGRESS_PLAYLIST:
                listType = LIST_TYPE_PLAYLIST;
                break;
        }

        Serializable paramModel = getGeneralParamModel();
        this.paramModel = (BaseModel) paramModel;

        // The screen name from the bundle becomes the analytics category for every event sent from
        // this screen.
        String screenName = bundle.getString("gaScreenName");
        gaHandler.setFragment(mFragment);
        gaHandler.setCategory(screenName);
    }
}
