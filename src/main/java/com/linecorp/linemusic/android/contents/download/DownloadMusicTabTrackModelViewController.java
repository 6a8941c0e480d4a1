/*
 * Shows the tracks stored by the cache service as a list that can be searched, sorted and edited,
 * loading them through DownloadMusicRequestController in pages of 500, in one of three OrderType
 * orders that is saved in SettingsManager. In alphabetical order, each response is rebuilt with
 * separator Track rows (view type 13) placed among normal rows (view type 7), so the list shows
 * index headers and a bubble. In edit mode, deleting only takes rows out of the adapter and adds
 * them to removedTracks. The cache deletion runs when edit mode ends, via
 * canInterceptSwitchViewMode and then onInterceptSwitchViewMode, with switchPending guarding the
 * switch. While the page is selected, a cache observer, a player status listener and a playback
 * listener are registered; they update track statuses or request the list again.
 */
package com.linecorp.linemusic.android.contents.download;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.DownloadMusicRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.common.search.AbstractIndexedSearchTabModelViewController;
import com.linecorp.linemusic.android.contents.common.search.SearchStrategy;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.OrderDialogFragment;
import com.linecorp.linemusic.android.contents.player.PlayerFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaybackHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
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
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;
import com.linecorp.linemusic.android.util.EventUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 다운로드한 노래 탭
 */
@Deprecated
public class DownloadMusicTabTrackModelViewController extends AbstractIndexedSearchTabModelViewController<MoreList<Track>> {
    /**
     * Tracks removed in edit mode, along with any separators left without tracks, held until the
     * mode switch deletes them from the cache. The list is cleared on edit cancel (when no switch
     * is pending) and when the delete fails.
     */
    private final List<Track> removedTracks = new ArrayList<>();
    private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();
    private TrackAdapterItem<Track> trackAdapterItem;
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;
    /**
     * Read from the saved setting, so the last chosen order is used when the tab is created again.
     */
    private OrderType order = OrderType.fromCode(SettingsManager.getDownloadedMusicOrderType());
    private DownloadMusicSearchStrategy searchStrategy = new DownloadMusicSearchStrategy(this);
    /**
     * True from the moment canInterceptSwitchViewMode starts a deferred delete until
     * onInterceptSwitchViewMode's callback finishes. While it is set, edit cancel does not restore
     * the list, and further switch requests are intercepted.
     */
    @Deprecated
    private boolean switchPending = false;

    /**
     * Choosing the order that is already active returns at once, with no reload. Any other choice
     * empties the current list, records an analytics event, saves the new order code, refreshes
     * the screen name and info bar, and reloads from the first page.
     */
    private final OrderDialogFragment.OnOrderItemClickListener orderItemClickListener = new OrderDialogFragment.OnOrderItemClickListener() {
        @Override
        public void onItemClick(int position) {
            final OrderType underClickType = OrderType.fromPosition(position);
            if (underClickType == order) {
                return;
            }

            final MoreList dataHolder = mDataHolder.get();
            final List itemList = mDataHolder.get() != null ? mDataHolder.get().getItemList() : null;
            // The old order's items are cleared and hasMore is reset before the reload, so rows
            // from the previous sort are not shown while the new request runs.
            dataHolder.hasMore = false;
            itemList.clear();
            notifyAdapterDataSetChanged();

            // Must be assigned before updateScreenName and requestApi, because both of them, and
            // getCacheCommand, read order.
            order = underClickType;
            switch (order) {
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
            SettingsManager.setDownloadedMusicOrderType(order.orderCode);
            updateScreenName(false);
            notifyInfoBarDataSetChanged();
            // A refresh request: getCacheCommand gets isRefresh true, so no cursor is sent and
            // loading starts from the first page.
            requestApi(true);
        }
    };

    /**
     * Handles clicks on rows and on the info bar, plus the edit-mode cancel and delete actions,
     * for the track adapter item.
     */
    private final BasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        @Override
        public MenuDialogFragment.OnEventListener getOnEventListener() {
            return menuEventListener;
        }

        // Unless a deferred delete is running, the cancel asks adapterDataHolder to invalidate its
        // EDIT list and redraws, dropping the removals made in this edit session. While
        // switchPending is true, the list is left for the delete callback to settle.
        @Override
        public void onCancel() {
            super.onCancel();
            if (!switchPending) {
                adapterDataHolder.performInvalidateList(ViewMode.EDIT);
                notifyAdapterDataSetChanged();
                removedTracks.clear();
            }
        }

        @Override
        public void onDelete() {
            // The delete only changes the adapter. The cache files are removed later by
            // onInterceptSwitchViewMode.
            analysisHelper.sendEditEvent("v3_Delete");
            deleteSelectedItems();
        }

        // Returns without doing anything if nothing is selected or the adapter item has not been
        // created yet. Otherwise the collected rows go into removedTracks before the selection is
        // cleared, because the selection container is the only source of what was chosen.
        private void deleteSelectedItems() {
            final ObservableList<SelectableItem> itemContainer = DownloadMusicTabTrackModelViewController.this.getSelectableItemContainer();
            final AbstractAdapterItem<Track> adapterItem = getAdapterItem();

            final List<SelectableItem> selectedList = itemContainer.getList();
            if (selectedList == null || selectedList.size() == 0 || adapterItem == null) {
                return;
            }
            final List<Track> collected = collectSelectedTracks(itemContainer);

            adapterItem.removeItems(collected);
            // 캐시 삭제는 수정 모드 종료 시 처리
            removedTracks.addAll(collected);
            // 선택한 아이템을 다 해제함
            ModelHelper.clearSelectableItemContainer(itemContainer);
            notifyAdapterDataSetChanged();
        }

        // Selected items that are not Track are skipped. For each Track, a separator is also
        // collected when removeSeparatorIfNeeded returns one. For example, in alphabetical order,
        // if a "B" header has one track under it and that track is selected, both the track and
        // the "B" separator are collected.
        private List<Track> collectSelectedTracks(final ObservableList<SelectableItem> itemContainer) {
            final int size = itemContainer.size();
            final List<Track> collected = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                final SelectableItem selected = itemContainer.getList().get(i);
                if (selected instanceof Track) {
                    final Track that = (Track) selected;
                    collected.add(that);

                    // 남게 되는 구분자도 함께 제거
                    final Track sep = adapterDataHolder.removeSeparatorIfNeeded(that);
                    if (sep != null) {
                        collected.add(sep);
                    }
                }
            }
            return collected;
        }

        @Override
        public Track getTrack(int position, Track t) {
            return t;
        }

        @Override
        public Album getAlbum(int position, Track t) {
            return t != null ? t.album : null;
        }

        // Unlike getAlbum and getArtistList, this reads t.album without first checking t.
        @Override
        public Image getImage(int position, Track t) {
            return t.album != null ? t.album.image : null;
        }

        @Override
        public List<Artist> getArtistList(int position, Track t) {
            return t != null && t.artistList != null ? t.artistList : null;
        }

        // The info bar's extra-info view opens the order dialog unless isAbuse is set. A null
        // track is ignored. In DISPLAY mode, a tap on a row is handled by its download status. In
        // any other mode, the tap toggles selection through requestSelectItem.
        @Override
        public void onOtherwiseClick(View v, int viewId, int position, Track track, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, track, isAbuse);

            if (viewId == R.id.infobar_right_extra_info) {
                if (isAbuse) {
                    return;
                }

                showOrderDialog();
                return;
            }

            if (track == null) {
                return;
            }

            if (DownloadMusicTabTrackModelViewController.this.getViewMode() == ViewMode.DISPLAY) {
                if (isAbuse) {
                    return;
                }

                if (track.isDeleted()) {
                    // CacheHelper decides what happens to a track that is already marked deleted;
                    // this controller is passed in as the view controller.
                    CacheHelper.handleDeletedTrack(mFragment, DownloadMusicTabTrackModelViewController.this, track, position, this);

                } else if (track.isDownloaded()) {
                    // When neither CacheHelper.hasCache lookup (kinds 1 and 5) finds the file, the
                    // track is marked deleted in the cache and in the row, and the list is redrawn
                    // instead of playing.
                    if (!CacheHelper.hasCache(1, track.id) && !CacheHelper.hasCache(5, track.id)) {
                        CacheHelper.setTrackToDeleted(track, null, null);
                        track.setDownloadStatus(CacheServiceUIManager.DownloadStatus.DELETED);
                        notifyAdapterDataSetChanged();

                    } else {
                        analysisHelper.sendEvent("v3_SelectSong", track);
                        final FragmentActivity activity = DownloadMusicTabTrackModelViewController.this.getActivity();
                        // Playback goes through PlaybackHelper's offline path, with this click
                        // controller passed along.
                        PlaybackHelper.playOfflineTrack(activity, this, track);
                    }
                }

            } else {
                requestSelectItem(position, track);
            }
        }

        // Labels are collected in enum declaration order, which matches each constant's position
        // field (0, 1, 2). Row i of the dialog therefore maps back to OrderType.fromPosition(i):
        // picking row 1 gives DESC. The current order's position is preselected, and the dialog is
        // shown only while an activity is attached.
        private void showOrderDialog() {
            final OrderType[] types = OrderType.values();
            final int length = types.length;
            final int[] labelResIds = new int[length];
            for (int i = 0; i < length; i++) {
                labelResIds[i] = types[i].labelResId;
            }

            final OrderDialogFragment fragment = new OrderDialogFragment.Builder()
                    .setOrderItemClickListener(orderItemClickListener)
                    .setTitle(R.string.ordering).setItem(labelResIds)
                    .setDefaultPosition(order.position).create();
            final FragmentActivity activity = DownloadMusicTabTrackModelViewController.this.getActivity();
            if (activity != null) {
                fragment.show(activity);
            }
        }
    };

    /**
     * After a playback error, the list is requested again: with true when the adapter has rows and
     * false when it is empty.
     */
    private final OnPlaybackUpdateListener playbackUpdateListener = new SimpleOnPlaybackUpdateListener() {
        @Override
        public void onError(int error, String trackId, String command) {
            super.onError(error, trackId, command);
            requestApi(!isEmptyAdapter());
        }
    };

    /**
     * Any change of player status triggers the same request again as a playback error.
     */
    private final PlayerFragment.OnPlayerStatusChangeListener playerStatusChangeListener = new PlayerFragment.OnPlayerStatusChangeListener() {
        @Override
        public void onChangePlayerStatus(Type type) {
            requestApi(!isEmptyAdapter());
        }
    };

    /**
     * Registered only between onPageSelected and onPageDeselected. Downloader and progress
     * callbacks are ignored; only per-track completion and error events change the list.
     */
    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {
        @Override
        public void onDownloader(int state) {
            // pass
        }

        @Override
        public void onProgressTrack(int state, String trackId, int totalCount, int partialProgress) {
            // pass
        }

        @Override
        public void onDownloadTrack(int state, String trackId) {
            // Redraws only when at least one row had the finished track's id.
            if (updateTrackStatus(state, trackId)) {
                DownloadMusicTabTrackModelViewController.this.notifyAdapterDataSetChanged();
            }
        }

        @Override
        public void onErrorTrack(int state, String trackId, String error, Exception exp) {
            // For blocked or prepared states, the row's status is updated. For a deleted state,
            // matching rows are removed, unless a fallback cache still has the track, in which
            // case the row is kept and given state 1. Other error states change nothing and do not
            // redraw.
            if (CacheState.isBlockedState(state)
                    || CacheState.isPreparedState(state)) {
                updateTrackStatus(state, trackId);
                notifyAdapterDataSetChanged();

            } else if (CacheState.isDeletedState(state)) {
                final List<Track> list = adapterDataHolder.getList();
                if (list != null && !list.isEmpty()) {
                    // An explicit Iterator is used so matching rows can be removed during the pass
                    // without a ConcurrentModificationException.
                    final Iterator<Track> iter = list.iterator();
                    while (iter.hasNext()) {
                        final Track track = iter.next();
                        if (trackId.equals(track.id)) {
                            // 대체 캐시가 남아 있으면 목록에서 지우지 않고 상태만 갱신
                            final boolean cached = CacheHelper.hasFallbackCache(trackId, exp);
                            if (cached) {
                                updateTrackStatus(1, trackId);

                            } else {
                                iter.remove();
                            }
                        }
                    }
                }

                notifyAdapterDataSetChanged();
            }
        }

        /**
         * {@code trackId} 에 해당하는 곡이 존재 하면 {@code state} 로 변경
         * @param state 바꿀 상태
         * @param trackId 곡 아이디
         * @return {@code trackId} 에 해당하는 곡이 존재하면 {@code true}, 그렇지 않으면 {@code false}
         */
        private boolean updateTrackStatus(int state, String trackId) {
            final List<Track> list = mDataHolder.get() != null ? mDataHolder.get().getItemList() : null;
            boolean updated = false;
            if (list != null) {
                // The loop does not stop at the first match, so every row with the same id gets
                // the new status.
                for (Track track : list) {
                    if (!trackId.equals(track.id)) {
                        continue;
                    }

                    final CacheServiceUIManager.DownloadStatus downloadStatus
                            = CacheServiceUIManager.DownloadStatus.convertToDownloadStatus(state);
                    track.setDownloadStatus(downloadStatus);
                    if (!updated) {
                        updated = true;
                    }
                }
            }

            return updated;
        }
    };

    /**
     * Only OFFLINE_EVENT from the track menu causes a reload; other menu events are ignored here.
     */
    private final MenuDialogFragment.OnEventListener menuEventListener = new MenuDialogFragment.OnEventListener() {
        @Override
        public void onEvent(EventType eventType) {
            switch (eventType) {
                case OFFLINE_EVENT:
                    requestApi(!isEmptyAdapter());
                    break;
            }
        }
    };

    /**
     * Connects the track adapter item to the controller's data. The display list is the data
     * holder's item list itself. Leaving edit mode merges the edited list back into the data
     * holder.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> adapterDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Override
        @Nullable
        public List<Track> getDisplayList() {
            return mDataHolder.get() != null ? mDataHolder.get().getItemList() : null;
        }

        // Separators are taken out of the edit list first. In alphabetical order, headers are then
        // generated again from the remaining tracks, so a letter with no tracks left loses its
        // header. In other orders, a copy of the edited list replaces the item list.
        @Override
        public void onMergeList(ViewMode fromViewMode, ViewMode toViewMode) {
            super.onMergeList(fromViewMode, toViewMode);

            List<Track> originalList = mDataHolder.get() != null ? mDataHolder.get().getItemList() : null;
            if (originalList == null) {
                return;
            }

            final List<Track> editedList = ModelHelper.extractSeparator(getEditList());

            if (order == OrderType.ALPHABET) {
                final List<Track> separatorList
                        = ModelHelper.generateIndexItemList(editedList, new ModelHelper.ItemGenerator() {
                    public Track createSeparatorTrack(String title) {
                        final Track separator = new Track(true);
                        // Separator rows use view type 13 and normal rows view type 7, the same
                        // values used in handleAtSuccess.
                        separator.viewType = 13;
                        separator.tag = new SeparateTagModel(title, false);
                        return separator;
                    }

                    public void applyIndexProperties(Track trackItem) {
                        trackItem.generateNormalizedStr();
                        trackItem.setIndexType(IndexableItem.IndexType.NONE);
                    }

                    @Override
                    public List setViewType(List tracks) {
                        return ModelHelper.setViewType(tracks, 7);
                    }

                    @Override
                    public IndexableItem generateSeparator(String title) {
                        return createSeparatorTrack(title);
                    }

                    @Override
                    public void setProperties(IndexableItem indexableItem) {
                        applyIndexProperties((Track) indexableItem);
                    }
                });
                // Reached only when originalList is non-null, so the data holder here is not null.
                mDataHolder.get().setItemList(separatorList);

            } else {
                final List<Track> dataList = editedList != null
                        ? new ArrayList<>(editedList) : null;
                mDataHolder.get().setItemList(dataList);
            }
        }

        // Tells the adapter that the edit list contains separator rows, which is why onMergeList
        // and onInterceptSwitchViewMode pass lists through ModelHelper.extractSeparator.
        @Override
        public boolean hasSeparatorForEdit() {
            return true;
        }
    };

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // Metadata key for this list; no second value is supplied.
        return new ListMetadataImpl("offlineTrack", null);
    }

    @Nullable
    @Override
    public RequestController<MoreList<Track>> onCreateRequestController(@NonNull DataHolder<MoreList<Track>> dataHolder) {
        // Reads from the local cache service, not the network; every request carries the current
        // keyword and order code.
        return new DownloadMusicRequestController<MoreList<Track>>(dataHolder) {
            // 다운로드된 곡
            @NonNull
            @Override
            public CacheCommand getCacheCommand(boolean isRefresh) {
                // In edit mode, the command is built without a page, so the whole result is
                // fetched in one request. In display mode, pages of "500" are requested: a refresh
                // sends a null cursor, and a next-page load sends the cursor saved in the current
                // MoreList.
                final CacheCommand.Builder builder = new CacheCommand.Builder(10)
                        .setStateFlags(0)
                        .setSearchKeyword(getKeyword())
                        .setOrderType(order.orderCode);
                if (ViewMode.EDIT == getViewMode()) {
                    return builder.build();
                }

                final MoreList state = mDataHolder.get();
                // refresh 는 처음부터 가져오기, more 는 이후부터 가져오기 위함
                final String nextCursor = !isRefresh && state != null ? state.getNextCursor() : null;
                return builder.setPage(nextCursor, "500")
                        .build();
            }

            @Nullable
            @Override
            public Fragment getFragment() {
                return mFragment;
            }

            @Nullable
            @Override
            public RequestCallback<MoreList<Track>> instantiateRequestCallback(@NonNull DataHolder<MoreList<Track>> dataHolder) {
                // Each success goes through onResponse, then dispatchAtSuccess, then
                // dispatchOnSuccess, all routed through the handle methods below. The progress
                // dialog is kept across requests.
                return new DefaultRequestCallback() {
                    ProgressDialogEx progressDialog;

                    // Runs the base handling first and then rewrites the response's item list in
                    // place, either with index separators (alphabetical order) or with the normal
                    // row view type.
                    public void handleAtSuccess(boolean entireLoad, @Nullable final MoreList<Track> moreList) {
                        super.dispatchAtSuccess(entireLoad, moreList);
                        final List<Track> moreListItems = moreList != null ? moreList.getItemList() : null;

                        if (order == OrderType.ALPHABET) {
                            final List<Track> originalList
                                    = mDataHolder.get() != null ? mDataHolder.get().getItemList() : null;
                            String firstChar = null;
                            // The first letter of the last title already shown is passed to index
                            // generation only for a next-page load with a non-empty list. Otherwise
                            // null is passed.
                            if (!entireLoad && originalList != null && !originalList.isEmpty()) {
                                final Track lastTrack = originalList.get(originalList.size() - 1);
                                final String title = lastTrack.title;
                                // For example, a last shown title "blue" gives firstChar "B"; an
                                // empty or null title gives null.
                                firstChar = !TextUtils.isEmpty(title) ? title.substring(0, 1).toUpperCase() : null;
                            }

                            // 구분자도 Track 아이템으로 생성함
                            final List<Track> separatorList
                                    = ModelHelper.generateIndexItemList(moreListItems, firstChar, new ModelHelper.ItemGenerator() {
                                public Track createSeparatorTrack(String title) {
                                    final Track separator = new Track(true);
                                    separator.viewType = 13;
                                    separator.tag = new SeparateTagModel(title, false);
                                    return separator;
                                }

                                public void applyIndexProperties(Track trackItem) {
                                    trackItem.generateNormalizedStr();
                                    trackItem.setIndexType(IndexableItem.IndexType.NONE);
                                }

                                @Override
                                public List setViewType(List tracks) {
                                    return ModelHelper.setViewType(tracks, 7);
                                }

                                @Override
                                public IndexableItem generateSeparator(String title) {
                                    return createSeparatorTrack(title);
                                }

                                @Override
                                public void setProperties(IndexableItem indexableItem) {
                                    applyIndexProperties((Track) indexableItem);
                                }
                            });

                            // The response's own list object is cleared and refilled, so later
                            // steps that hold moreList see the rows with separators.
                            if (separatorList != null && moreList != null) {
                                moreListItems.clear();
                                moreListItems.addAll(separatorList);
                            }

                        } else {
                            // Non-alphabetical orders have no separators; every row just gets the
                            // normal view type.
                            ModelHelper.setViewType(moreListItems, 7);
                        }
                    }

                    // In edit mode, the adapter's EDIT list is invalidated before the base success
                    // handling. Afterwards, the fast scroller is turned back on, which
                    // dispatchMoreLoading had turned off.
                    public void handleOnSuccess(boolean entireLoad, @Nullable MoreList<Track> moreList) {
                        final ViewMode viewMode = getViewMode();
                        final boolean editMode = ViewMode.EDIT == viewMode;
                        if (editMode) {
                            adapterDataHolder.performInvalidateList(viewMode);
                        }

                        super.dispatchOnSuccess(entireLoad, moreList);
                        setFastScrollerStatus(true);
                    }

                    // A next-page response that is empty leaves the current list untouched. A
                    // non-empty one gets the existing items put in front of the new ones, so the
                    // existing order is kept. Nothing is merged for an entire load.
                    public void handleResponse(boolean entireLoad, @Nullable MoreList<Track> moreList) {
                        // The base handling runs before the merge, and the merged list is what the
                        // later success steps receive. For example, 500 shown rows plus a 120-row
                        // page give a 620-row list with the old rows first.
                        super.onResponse(entireLoad, moreList);
                        if (!entireLoad) {
                            if (moreList == null || moreList.size() == 0) {
                                return;
                            }

                            final MoreList cachedMoreList = mDataHolder.get();
                            // 기존 목록을 응답 목록 앞에 붙임
                            if (cachedMoreList != null && cachedMoreList.size() > 0) {
                                moreList.getItemList().addAll(0, cachedMoreList.getItemList());
                            }
                        }
                    }

                    @Override
                    public void onPrepared(boolean entireLoad) {
                        super.onPrepared(entireLoad);
                        if (ViewMode.EDIT == getViewMode()) {
                            if (progressDialog != null) {
                                progressDialog.show();

                            } else {
                                progressDialog = new ProgressDialogEx(mContext, R.style.MusicDialogTheme);
                                progressDialog.setCancelable(false);
                                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (EventUtils.isDelyedRequest(Constants.UI_SAFE_ANIMATION_DELAY_TIME)) {
                                            dialog.dismiss();
                                            dispatchPerformSwitchViewMode(ViewMode.DISPLAY);
                                        }
                                    }
                                });
                                progressDialog.show();
                            }
                        }
                    }

                    @Override
                    public void onFinished(boolean entireLoad) {
                        super.onFinished(entireLoad);
                        if (ViewMode.EDIT == getViewMode()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    // The three dispatch overrides send the base hooks into the handle methods,
                    // each of which still calls the matching super method itself.
                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable MoreList<Track> moreList) {
                        handleOnSuccess(entireLoad, moreList);
                    }

                    @Override
                    public void dispatchAtSuccess(boolean entireLoad, @Nullable MoreList<Track> moreList) {
                        handleAtSuccess(entireLoad, moreList);
                    }

                    @Override
                    public void onResponse(boolean entireLoad, @Nullable MoreList<Track> moreList) {
                        handleResponse(entireLoad, moreList);
                    }

                    @Override
                    public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
                        // A failure on a next page is reported to the more-loading listener
                        // before the base failure handling runs. A failed entire load goes only to
                        // the base handler.
                        if (!entireLoad) {
                            // moreLoadingListener is set in instantiateRecyclerViewAdapter, which
                            // has to have run before a next-page failure reaches here.
                            moreLoadingListener.handleResponse(e);
                        }

                        super.dispatchOnFail(entireLoad, e);
                    }
                };
            }

            @Override
            public DataProvider.OnCancelListener getOnCancelListener() {
                // No cancel listener is supplied to the data provider.
                return null;
            }
        };
    }

    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);
        final AnalysisManager.ScreenName screenName = (AnalysisManager.ScreenName)
                bundle.getSerializable("screenName");
        analysisHelper.setCategory(screenName);
    }

    /**
     * With no keyword, null or zero-size data counts as empty. With a keyword, zero results are
     * passed on as a normal response.
     */
    @Override
    protected boolean isEmptyResponse(MoreList<Track> data) {
        // 검색 중에는 빈 응답으로 취급하지 않음
        return (data == null || data.size() == 0) && TextUtils.isEmpty(getKeyword());
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        return null;
    }

    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }

    /**
     * The index bubble appears only in alphabetical order, the only order that builds separator
     * rows.
     */
    @Override
    public boolean showBubble() {
        return order == OrderType.ALPHABET;
    }

    @Override
    public InfoBarLayout.InfoBarType getInfoBarType() {
        return InfoBarLayout.InfoBarType.ORDER_SHUFFLE_WITH_SEARCH;
    }

    /**
     * Uses the effective total count, which onInterceptSwitchViewMode lowers after deletions. For
     * example, 120 minus 3 deleted shows 117. With no data, the count is 0.
     */
    @Override
    public String getInfoBarText() {
        final MoreList dataHolder = mDataHolder.get();
        final int total = dataHolder == null ? 0 : dataHolder.mEffectiveTotalCount;
        return ResourceHelper.getFormattedTrackCount(total);
    }

    @Override
    public String getInfoBarOrderText() {
        return ResourceHelper.getString(order.labelResId);
    }

    @Override
    public boolean showLoadingViewOnSearch() {
        return true;
    }

    @Override
    public SearchStrategy getSearchStrategy() {
        return searchStrategy;
    }

    @Override
    public String getSearchHintText() {
        return ResourceHelper.getString(R.string.search_song_name);
    }

    /**
     * Search results are not handled here. Searching works through the keyword that
     * getCacheCommand puts into each cache request, and no separate search list is kept.
     */
    @Override
    public void atSearchResult(List<? extends SearchableItem> searchList) {
    }

    @Override
    public void onSearchResult(List<? extends SearchableItem> searchList) {
    }

    @Override
    public List<? extends SearchableItem> getSearchList() {
        return null;
    }

    /**
     * Records an analytics event when fast scrolling on the index stops.
     */
    @Override
    public void onFastScrollStopped() {
        super.onFastScrollStopped();
        analysisHelper.sendEvent("v3_Indexing");
    }

    @Override
    public String getCategory() {
        return analysisHelper.getCategory();
    }

    /**
     * Creates trackAdapterItem and moreLoadingListener, which other methods use, so this must run
     * before the list is shown or clicked.
     */
    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        trackAdapterItem = new TrackAdapterItem<>(mFragment, adapterDataHolder, clickEventController);
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                // Further pages load only in DISPLAY mode and only while the data holder reports
                // more. Edit mode loads everything in one request.
                final boolean orig = super.isMoreable();
                final boolean display = ViewMode.DISPLAY == getViewMode();
                final boolean hasMore = mDataHolder.get() != null && mDataHolder.get().hasMore();
                return orig && display && hasMore;
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();
                // The fast scroller stays off until handleOnSuccess turns it back on.
                setFastScrollerStatus(false);
                requestApi(false);
            }
        };

        // Tracks come first, followed by the more-loading row.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] { trackAdapterItem,
                new MoreLoadingAdapterItem(moreLoadingListener) }, this);
    }

    @Override
    public void onBindLayerViewLayout(@NonNull Context context, @NonNull LayerViewLayout layerViewLayout) {
        super.onBindLayerViewLayout(context, layerViewLayout);
        // Sets fit-empty-view on the layer layout.
        layerViewLayout.setFitEmptyView(true);
    }

    /**
     * Binds view ids to shuffle, select-all, selection, track menu and separator events, each with
     * its own analytics event, and turns on album detail for thumbnails.
     */
    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> basicClickEventController) {
        super.onBindBasicClickEventController(basicClickEventController);

        basicClickEventController.prepareSelectableItemContainerAccessible(this);
        basicClickEventController.prepareShuffleEvent(R.id.infobar_right_btn, true, analysisHelper.createEvent("v3_Shuffle"));
        basicClickEventController.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
        basicClickEventController.prepareSelectItemEvent(R.id.check_btn);
        basicClickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                analysisHelper.createEvent("v3_SongMenu"));
        basicClickEventController.prepareSeparateItemEvent(R.id.separate_layout, null);
        setAlbumDetailEvent(true);
    }

    /**
     * Passing -1 in place of the thumbnail id switches album detail off; onViewModeChange does
     * this in edit mode.
     */
    private void setAlbumDetailEvent(boolean enabled) {
        clickEventController.prepareAlbumDetailEvent(enabled ? R.id.thumbnail : -1);
    }

    /**
     * Registers the cache observer and player listeners while this tab is visible;
     * onPageDeselected removes the same listeners.
     */
    @Override
    public void onPageSelected() {
        super.onPageSelected();
        analysisHelper.sendEvent("v3_My_Downloaded", "v3_SongsTab");
        // 백그라운드 다운로드 UI 갱신
        CacheServiceUIManager.getInstance().register(cacheObserver);

        final FragmentActivity activity = getActivity();
        // The player listeners are attached only when the host is a MainFragmentActivity.
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).setOnPlayerStatusChangeListener(playerStatusChangeListener);
            ((MainFragmentActivity) activity).register(playbackUpdateListener);
        }
    }

    @Override
    public void onPageDeselected() {
        // Undoes exactly what onPageSelected registered, so background download and player events
        // stop updating this tab.
        super.onPageDeselected();
        // 백그라운드 다운로드 UI 갱신 중지
        CacheServiceUIManager.getInstance().unregister(cacheObserver);

        final FragmentActivity activity = getActivity();
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).setOnPlayerStatusChangeListener(null);
            ((MainFragmentActivity) activity).unregister(playbackUpdateListener);
        }
    }

    /**
     * The info bar is removed on empty results only when no search keyword is active.
     */
    @Override
    public boolean isRemoveInfoBarOnAdapterEmpty() {
        return TextUtils.isEmpty(getKeyword());
    }

    /**
     * The layer view is cleared on an empty adapter only when no search keyword is active.
     */
    @Override
    public boolean isClearLayerViewOnAdapterEmpty() {
        return TextUtils.isEmpty(getKeyword());
    }

    @Override
    public void showEmptyView() {
        // With no keyword, the info bar is removed and the offline-track empty view is shown. With
        // a keyword, the search empty view is used and the info bar stays.
        if (TextUtils.isEmpty(getKeyword())) {
            removeBoundLayerViewChild(InflateType.INFOBAR);
        }

        setEmptyView(!TextUtils.isEmpty(getKeyword())
                ? getSearchEmptyView()
                : ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_OFFLINE_TRACK, null));
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    /**
     * Tab restore on page select is allowed only outside edit mode.
     */
    @Override
    public boolean isSupportGnbTabRestoreOnPageSelected() {
        return ViewMode.DISPLAY == getViewMode();
    }

    /**
     * Runs after canInterceptSwitchViewMode has set switchPending. On success, the edit list is
     * merged into the data holder, both counts drop by the number deleted (50 tracks minus 3 gives
     * 47), and DISPLAY is dispatched. On failure, the removals are dropped, the error is shown in
     * a toast, the edit list is invalidated, and the view stays in edit mode.
     */
    @Override
    public void onInterceptSwitchViewMode(ViewMode from, ViewMode to) {
        // Separators are taken out first, so the removed count and the cache delete cover only
        // what remains after ModelHelper.extractSeparator.
        final List<Track> removed = ModelHelper.extractSeparator(removedTracks);
        CacheHelper.deleteTrack(removed, mFragment, new SimpleOnResultListener<List<Void>>() {
            @Override
            public void onResult(DataParam param, @Nullable List<Void> data) {
                super.onResult(param, data);
                switchPending = false;
                adapterDataHolder.performMergeList(ViewMode.EDIT, ViewMode.DISPLAY);
                final MoreList dataHolder = mDataHolder.get();
                if (dataHolder != null) {
                    final int removeCount = removed.size();
                    dataHolder.totalCount -= removeCount;
                    dataHolder.mEffectiveTotalCount -= removeCount;
                }

                notifyAdapterDataSetChanged();
                notifyInfoBarDataSetChanged();
                dispatchOnViewModeChange(ViewMode.DISPLAY);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);
                switchPending = false;
                removedTracks.clear();
                ToastHelper.show(e);
                adapterDataHolder.performInvalidateList(ViewMode.EDIT);
                notifyAdapterDataSetChanged();
            }
        });
    }

    /**
     * While a delete is pending, every switch is intercepted. Going from EDIT to DISPLAY with
     * changes sets switchPending and intercepts, so onInterceptSwitchViewMode can delete first.
     * Without changes, or for any other transition, the switch goes ahead normally.
     */
    @Override
    public boolean canInterceptSwitchViewMode(ViewMode from, ViewMode to) {
        if (switchPending) {
            return true;
        }

        switchPending = false;
        if (ViewMode.EDIT == from
                && ViewMode.DISPLAY == to) {
            analysisHelper.sendEditEvent("v3_Done");

            if (adapterDataHolder.isModified()) {
                switchPending = true;

            } else {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Entering edit mode updates the screen name, cancels pending click work, disables album
     * detail, and reloads the full list without paging. Returning to display restores those
     * settings and chooses between the empty view and the list.
     */
    @Override
    public void onViewModeChange(ViewMode viewMode) {
        super.onViewModeChange(viewMode);
        switch (viewMode) {
            case EDIT:
                updateScreenName(true);
                clickEventController.requestCancel();
                setAlbumDetailEvent(false);
                analysisHelper.sendEvent("v3_Edit");
                requestApi(true);
                break;

            case DISPLAY:
                updateScreenName(false);
                setAlbumDetailEvent(true);
                if (isEmptyAdapter()) {
                    showEmptyView();

                } else {
                    setEmptyView(null);
                }
                break;
        }
    }

    /**
     * Picks the analytics screen name from the current order and the edit flag. The shuffle,
     * select-all and menu events are then prepared again from analysisHelper after the new name is
     * dispatched.
     */
    private void updateScreenName(boolean isEditMode) {
        switch (order) {
            case ASC:
                analysisHelper.dispatchChangedScreenName(mFragment, !isEditMode
                        ? new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByOldest")
                        : new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByOldest_Edit"));
                break;
            case DESC:
                analysisHelper.dispatchChangedScreenName(mFragment, !isEditMode
                        ? new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByRecently")
                        : new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByRecently_Edit"));
                break;
            case ALPHABET:
                analysisHelper.dispatchChangedScreenName(mFragment, !isEditMode
                        ? new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByName")
                        : new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByName_Edit"));
                break;
        }
        clickEventController.prepareShuffleEvent(R.id.infobar_right_btn, true,
                analysisHelper.createEvent("v3_Shuffle"));
        clickEventController.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                analysisHelper.createEvent("v3_SongMenu"));
    }

    // 다운로드한 노래 정렬 방식
    enum OrderType {
        /**
         * position is the row index in the order dialog, labelResId is its label, and orderCode is
         * the CacheCommand order value that is saved in settings and sent with each request.
         */
        ASC(0x00, R.string.ordering_recent_added_reverse, CacheCommand.OrderType.ASC.orderType),
        DESC(0x01, R.string.ordering_recent_added, CacheCommand.OrderType.DESC.orderType),
        ALPHABET(0x02, R.string.ordering_track_name, CacheCommand.OrderType.ALPHABET.orderType);

        final int position;
        final int labelResId;
        final char orderCode;

        /**
         * Lookup tables filled once in the static block. The char orderCode widens to an int key,
         * and SparseArray.get returns null for a key that is not in the table.
         */
        private final static SparseArray<OrderType> byPosition;
        private final static SparseArray<OrderType> byCode;

        static {
            byPosition = new SparseArray<>();
            byCode = new SparseArray<>();
            for (OrderType sort : values()) {
                byPosition.append(sort.position, sort);
                byCode.append(sort.orderCode, sort);
            }
        }

        /**
         * Maps a dialog row index back to its order, as used by orderItemClickListener.
         */
        public static OrderType fromPosition(int position) {
            return byPosition.get(position);
        }

        /**
         * Maps a saved order code back to its constant, as used when the order field is
         * initialized.
         */
        public static OrderType fromCode(char code) {
            return byCode.get(code);
        }

        OrderType(int position, int labelResId, char orderCode) {
            this.position = position;
            this.labelResId = labelResId;
            this.orderCode = orderCode;
        }
    }
}
