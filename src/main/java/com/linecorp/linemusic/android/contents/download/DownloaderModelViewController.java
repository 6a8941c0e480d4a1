/*
 * Shows the tracks queued for offline saving, lets the user pause or resume the downloader, and in
 * an edit mode lets them select and delete queued tracks. Each loaded list passes through the
 * request callback, which drops ids already reported finished, carries over progress and rebuilds
 * trackMap. The CacheServiceUIManager observer then finds tracks by id in that map to update their
 * status, progress and visible rows, or to remove them. Leaving edit mode with changes sends
 * removedTracks through CacheHelper before the edited list replaces the data holder. The observer
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.linecorp.linemusic.android.contents.download;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.DownloadMusicRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.PremiumDialogFragment;
import com.linecorp.linemusic.android.contents.view.bottombar.BottomButton;
import com.linecorp.linemusic.android.contents.view.download.ItemOfflineDownloadLayout;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the data holder, trackMap and the adapter list in step, because observer callbacks arrive
 * by track id while the adapter works on list positions.
 */
public class DownloaderModelViewController extends AbstractModelViewController<List<Track>> {
    private final AnalysisManager.Helper               analysisHelper    = new AnalysisManager.Helper();
    /**
     * Tracks deleted during the current edit session; cleared on entering EDIT, on cancel and on a
     * failed save, and handed to CacheHelper.updateDownloaderView when leaving EDIT.
     */
    private final List<Track>                          removedTracks     = new ArrayList<>();
    /**
     * Index from track id to the Track object in the currently loaded list, rebuilt on every
     * successful load and used by every per-track observer callback.
     */
    private final Map<String, Track>                   trackMap          = new HashMap<>();
    /**
     * Ids reported as finished or removed while they could not be found in the list; the next
     * successful load drops them from the fetched list and then empties this set.
     */
    private final Set<String>                          pendingRemoveIds  = new HashSet<>();

    private GeneralToolbarLayout     toolbarLayout;
    private InfoBarLayout            infoBarLayout;
    private BottomButton             bottomButton;
    private DownloaderAdapterItem    adapterItem;
    /**
     * Mirrors whether the edit-mode selection is non-empty, so that later button refreshes keep
     * the delete button state.
     */
    private boolean                  hasSelection = false;
    /**
     * True until the first successful load, which is the only point where the resume-saving prompt
     * can be offered.
     */
    private boolean                  firstLoad    = true;
    /**
     * In DISPLAY mode the event is left to default handling (false); in EDIT mode it cancels the
     * selection and returns to DISPLAY, consuming the key.
     */
    private final BackKeyListener    backKeyListener    = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            if (getViewMode() == ViewMode.DISPLAY) {
                return false;
            }

            clickEventController.requestCancel();
            performSwitchViewMode(ViewMode.DISPLAY);
            return true;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without it no download status, progress or
        // error reaches this screen.
        CacheServiceUIManager.getInstance().register(downloaderObserver);
    }

    @Override
    public void onRestoreParam(@NonNull Bundle savedInstanceState) {
        super.onRestoreParam(savedInstanceState);
        // The analytics category comes from the "screenName" entry of the saved bundle and may be
        // null if that entry is absent.
        AnalysisManager.ScreenName screenName = (AnalysisManager.ScreenName)savedInstanceState.getSerializable("screenName");
        analysisHelper.setCategory(screenName);
    }

    @Override
    public boolean isSupportGnbTabRestore() {
        return false;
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

    @Override
    public void onBindRecyclerView(@NonNull View containerView, @NonNull RecyclerView recyclerView, @NonNull RecyclerViewAdapter adapter, @NonNull RecyclerView.LayoutManager layoutManager) {
        super.onBindRecyclerView(containerView, recyclerView, adapter, layoutManager);

        // With no item animator, the frequent notifyDataSetChanged calls made during downloads
        // redraw rows in place instead of animating changes.
        recyclerView.setItemAnimator(null);

        adapter.setDragEnabled(true);
    }

    @Nullable
    @Override
    public RequestController<List<Track>> onCreateRequestController(@NonNull DataHolder<List<Track>> holder) {
        // The controller loads the download queue through the cache command below and routes
        // results into handleSuccess instead of the default success path.
        return new DownloadMusicRequestController<List<Track>>(holder) {
            @NonNull
            @Override
            public CacheCommand getCacheCommand(boolean firstPage) {
                return new CacheCommand.Builder(23).build();
            }

            @Nullable
            @Override
            public Fragment getFragment() {
                return mFragment;
            }

            @Nullable
            @Override
            public RequestCallback<List<Track>> instantiateRequestCallback(@NonNull DataHolder<List<Track>> holder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable List<Track> requestParam) {
                        handleSuccess(entireLoad, requestParam);
                    }

                    // Order matters: pending removals are filtered and progress restored before
                    // super.dispatchOnSuccess publishes the list, so the adapter never shows
                    // finished tracks or progress reset to zero.
                    public void handleSuccess(boolean entireLoad, @Nullable List<Track> requestParam) {
                        // Drop tracks whose removal is still pending
                        if (!pendingRemoveIds.isEmpty() && null != requestParam && !requestParam.isEmpty()) {
                            // The set is emptied after filtering, so each pending id only affects
                            // the one load that follows the event.
                            final Set<String> pendingRemoves = pendingRemoveIds;
                            Iterator<Track> it = requestParam.iterator();
                            while (it.hasNext()) {
                                final Track value = it.next();
                                if (pendingRemoves.contains(value.id)) {
                                    it.remove();
                                }
                            }
                            pendingRemoves.clear();
                        }

                        // Restore old state
                        final Map<String, Track> trackMap = DownloaderModelViewController.this.trackMap;
                        // New tracks are collected first and only then swapped into trackMap, so
                        // tracks absent from the new list disappear from the map. For example, if
                        // the map holds A at 40/100 and the new list is A and B, A gets 40/100, B
                        // keeps its own values and the map ends as {A, B}. If two new tracks share
                        // an id, the later one wins in the map.
                        final Map<String, Track> tmpTracks = new HashMap<>();
                        // A null result counts as an empty list, which leaves trackMap empty.
                        final int size = null != requestParam ? requestParam.size() : 0;
                        for (int i=0; i<size; ++i) {
                            final Track newTrack = requestParam.get(i);
                            // Only the progress values are copied; download status on the new
                            // track is left as loaded.
                            if (trackMap.containsKey(newTrack.id)) {
                                final Track oldTrack = trackMap.get(newTrack.id);
                                newTrack.setProgressCurrent(oldTrack.getProgressCurrent());
                                newTrack.setProgressMax(oldTrack.getProgressMax());
                            }
                            tmpTracks.put(newTrack.id, newTrack);
                        }
                        trackMap.clear();
                        trackMap.putAll(tmpTracks);

                        super.dispatchOnSuccess(entireLoad, requestParam);

                        // The bottom button may be enabled only while the downloader is stopped,
                        // matching what updateDownloadButton does in DISPLAY mode.
                        final boolean downloaderStatus = CacheServiceUIManager.DownloaderStatus.STOP
                                == CacheServiceUIManager.getInstance().getDownloaderStatus();
                        updateBottomButton(getViewMode(), downloaderStatus, hasSelection);

                        // Runs once per controller instance; later reloads never show the resume
                        // prompt again.
                        if (firstLoad) {
                            firstLoad = false;

                            final int downloaderState = CacheServiceUIManager.getInstance().getLatestDownloaderStatus();
                            // The prompt appears only if the last downloader state was an
                            // exception, a network is available and at least one track can be
                            // saved under the user's purchases or ticket.
                            if (CacheState.isDownloaderException(downloaderState)
                                    && NetworkUtils.isNetworkAvailable()
                                    && hasDownloadableTrack()) {
                                AlertDialogHelper.showChoiceDialog(getActivity(), new AlertDialogHelper.OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClickPositive(@NonNull DialogInterface dialog) {
                                        // With save-over-Wi-Fi-only set and only mobile data
                                        // connected, the user must first agree to drop that
                                        // setting; otherwise saving starts at once.
                                        if (SettingsManager.isSupportSaveOnlyViaWifi() && !NetworkUtils.isWifiConnected()
                                                && NetworkUtils.isMobileConnected()) {
                                            showMobileNetworkDialog(saveListener);
                                        } else {
                                            startDownload(saveListener);
                                        }
                                        // Returning false after each button leaves closing the
                                        // dialog to AlertDialogHelper and the explicit dismiss.
                                        return false;
                                    }
                                    @Override
                                    public boolean onClickNegative(@NonNull DialogInterface dialog) {
                                        dialog.dismiss();
                                        return false;
                                    }
                                }, R.string.save, R.string.later, null, ResourceHelper.getString(R.string.alert_message_cache_incomplete_save_now));
                            }
                        }
                    }
                };
            }

            @Override
            public DataProvider.OnCancelListener getOnCancelListener() {
                return null;
            }
        };
    }

    /**
     * A track counts as downloadable if it is purchased, or if the user has an active ticket and
     * the track is not purchase-only. Null entries are skipped; a null or empty list gives false.
     */
    private boolean hasDownloadableTrack() {
        final List<Track> trackList = mDataHolder.get();
        if (trackList == null || trackList.isEmpty()) {
            return false;
        }

        // The ticket check is read once before the loop rather than for each track.
        boolean availableActiveTicket = UserManager.getInstance().isAvailableActiveTicket();
        for (Track t : trackList) {
            if (t == null) {
                continue;
            }
            if (t.isPurchased() || (availableActiveTicket && !t.isPurchaseOnly())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when the list is non-empty and no non-null track is purchased or
     * purchase-only; a list whose entries are all null therefore also gives true. Used by
     * showRequireTicketIfNeeded to decide whether to show the ticket popup.
     */
    private boolean isAllUnpurchasable() {
        final List<Track> trackList = mDataHolder.get();
        if (trackList == null || trackList.isEmpty()) {
            return false;
        }

        // The loop does not stop at the first match; the flag simply stays false once any
        // qualifying track is seen.
        boolean allUnpurchasable = true;
        for (Track t : trackList) {
            if (t == null) {
                continue;
            }
            if (t.isPurchased() || t.isPurchaseOnly()) {
                allUnpurchasable = false;
            }
        }

        return allUnpurchasable;
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View parentView, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The adapter item is stored so clickEventController.getAdapterItem can reach it for
        // removing selected rows.
        adapterItem = new DownloaderAdapterItem(mFragment, adapterDataHolder, clickEventController);

        final RecyclerViewAdapter.AdapterItem[] items = new RecyclerViewAdapter.AdapterItem[] { adapterItem };
        final RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(context, items, this);
        // Stable ids let findTrackViewHolder look up a visible row by item id during progress
        // updates.
        recyclerViewAdapter.setHasStableIds(true);

        return recyclerViewAdapter;
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View parent, @Nullable List<Track> dataObject) {
        switch (type) {
            case INFOBAR:
                // Both layouts are created once and reused; the toolbar is refreshed for the
                // current view mode on every call, the info bar is not.
                if (infoBarLayout == null) {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.NONE);
                    infoBarLayout.applyOnClickListener(clickEventController);
                }
                return infoBarLayout;
            case TOOLBAR:
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                }
                onToolbarUpdate(toolbarLayout, getViewMode());
                return toolbarLayout;
            default:
                return null;
        }
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull Context context) {
        // The info bar is the only layer; it is whatever inflateObject created, so it is present
        // only after the INFOBAR inflation has run.
        return new View[] { infoBarLayout };
    }

    @Override
    public void onToolbarUpdate(Toolbar toolbar, ViewMode viewMode) {
        super.onToolbarUpdate(toolbar, viewMode);
        // The title is null in EDIT mode (see getTitle), where the left text shows the selection
        // count instead.
        toolbar.setTitle(getTitle(TitleType.TOOLBAR));

        switch (viewMode) {
            // DISPLAY shows a close icon on the left and the pause or resume label on the right,
            // set by updateDownloadButton.
            case DISPLAY:
                toolbar.setType(Toolbar.Type.IMAGE_TITLE_TEXT);
                ToolbarHelper.setImageResource(toolbar, Toolbar.Target.LEFT_BUTTON, R.drawable.tool_ic_close, clickEventController);
                updateDownloadButton();
                break;

            // EDIT turns the left text into a select-all control, initially unselected, with Done
            // on the right; rebinding the selection container redraws the check marks.
            case EDIT:
                toolbar.setType(Toolbar.Type.TEXT_TITLE_TEXT);
                toolbar.applyOnClickListener(clickEventController);
                ToolbarHelper.setCompoundDrawables(toolbar, Toolbar.Target.LEFT_TEXT, new int[] { R.drawable.v3_selector_edit, 0, 0, 0 });
                ToolbarHelper.setSelected(toolbar, Toolbar.Target.LEFT_TEXT, false);
                ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.button_done));
                getSelectableItemContainer().notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onBindLayerViewLayout(@NonNull Context context, @NonNull LayerViewLayout layerViewLayout) {
        super.onBindLayerViewLayout(context, layerViewLayout);
        // The same BottomButton instance serves both modes; only its type and enabled state
        // change.
        layerViewLayout.setBottomView(getBottomView(getViewMode()));
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        super.onBindBasicClickEventController(clickEventController);
        // Row check buttons toggle selection and the toolbar left text selects all; the select-all
        // tap also records an analytics edit event.
        clickEventController.prepareSelectableItemContainerAccessible(this);
        clickEventController.prepareSelectItemEvent(R.id.check_btn);
        clickEventController.prepareSelectAllEvent(R.id.toolbar_left_text_btn, analysisHelper.createEditEvent("v3_SelectAll"));
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        return true;
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public void onActivityCreated(FragmentActivity activity) {
        super.onActivityCreated(activity);
        // Hides the app's tab bar while this screen is shown.
        AppHelper.hideGnbTab(activity);
    }

    @Override
    public void onViewCreated(Context context, View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(context, fragmentView, savedInstanceState);

        // Attaches the bottom button, if already created, to the layer layout found in the
        // fragment view; a missing layout is tolerated.
        final LayerViewLayout layerViewLayout = (LayerViewLayout) fragmentView.findViewById(R.id.layerview_layout);
        if (layerViewLayout != null) {
            layerViewLayout.setBottomView(bottomButton);
        }

        // Both the delayed refresh and the immediate label update are needed, since the first may
        // run 300 ms later.
        scheduleRefresh();
        updateDownloadButton();
    }

    /**
     * Debounces refreshes: cancelling any queued run before posting means bursts of calls within
     * 300 ms produce a single run of refreshRunnable.
     */
    private void scheduleRefresh() {
        MainThreadExecutor.removeRunnableOnHandler(refreshRunnable);
        MainThreadExecutor.dispatchRunnableOnHandler(refreshRunnable, new FragmentResponsable(mFragment), 300L);
    }

    /**
     * Only acts in DISPLAY mode on a visible fragment. A running downloader shows the stop label
     * and disables the edit button; otherwise it shows the resume label and enables editing when
     * the list is non-empty.
     */
    private void updateDownloadButton() {
        final ViewMode vm = getViewMode();
        if (vm != ViewMode.DISPLAY) {
            return;
        }
        if (!isFragmentVisible()) {
            return;
        }

        final boolean downloadedStatus = CacheServiceUIManager.DownloaderStatus.START
                == CacheServiceUIManager.getInstance().getDownloaderStatus();
        final int resId;
        if (downloadedStatus) {
            resId = R.string.button_save_stop;
            updateBottomButton(getViewMode(), false, hasSelection);
        } else {
            resId = R.string.button_save_continue;
            updateBottomButton(getViewMode(), true, hasSelection);
        }
        ToolbarHelper.setText(toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(resId));
    }

    /**
     * Visibility gates every view update driven by downloader callbacks, which may arrive while
     * the screen is hidden.
     */
    private boolean isFragmentVisible() {
        return null != mFragment && mFragment.isVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops downloader callbacks from reaching this controller once it is destroyed.
        CacheServiceUIManager.getInstance().unregister(downloaderObserver);
    }

    /**
     * Refreshes the button label, then redraws the whole list unless a download is still ongoing,
     * when per-row progress updates keep rows current instead.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateDownloadButton();

            final int state = CacheServiceUIManager.getInstance().getLatestDownloaderStatus();
            if (CacheState.isDownloaderOnGoing(state)) {
                return;
            }
            notifyAdapterDataSetChanged();
        }
    };

    /**
     * Receives downloader-wide and per-track events from CacheServiceUIManager and translates
     * track ids through trackMap.
     */
    private final CacheServiceUIManager.Observer downloaderObserver = new CacheServiceUIManager.Observer() {
        @Override
        public void onDownloader(int state) {
            updateDownloadButton();

            // On cancel every known track goes back to WAITING and the views are redrawn.
            if (CacheState.isDownloaderCancel(state)) {
                clearDownloadStatus();
                refreshViews();
            }
            // An empty downloader clears the list, the id map and the pending removals, so no
            // stale entries survive to the next load.
            if (CacheState.isDownloaderEmpty(state)) {
                clearAll();
            }
        }

        // Works on the map's values, which are the same Track objects held by the loaded list, so
        // the list rows see the new status.
        private void clearDownloadStatus() {
            final Collection<Track> tracks = trackMap.values();
            if (tracks.isEmpty()) {
                return;
            }
            for (Track t : tracks) {
                t.setDownloadStatus(CacheServiceUIManager.DownloadStatus.WAITING);
            }
        }

        private void clearAll() {
            final List<Track> trackList = mDataHolder.get();
            if (trackList != null && !trackList.isEmpty()) {
                trackList.clear();
            }
            trackMap.clear();
            pendingRemoveIds.clear();
        }

        // A null track (unknown id) is tolerated by every helper below; only the pending-removal
        // path uses the raw id.
        @Override
        public void onDownloadTrack(int state, String trackId) {
            final Track track = trackMap.get(trackId);

            // Captured before any removal: an empty map means the list has not loaded yet, so the
            // finished id is kept for the next load and no views are refreshed.
            final boolean mapEmpty = trackMap.isEmpty();

            updateTrackStatus(state, track);

            // A track that starts downloading has its progress reset to 0 of 0 and its visible row
            // redrawn immediately.
            if (CacheState.isDownloadingState(state)) {
                updateTrackProgress(track, 0, 0);
                final RecyclerView.ViewHolder viewHolder = findTrackViewHolder(track);
                if (null != viewHolder) {
                    updateHolder(viewHolder, track);
                }
            }
            else if (CacheState.isNormalState(state)) {
                // When the map is empty the track lookup gave null, so removeTrack below does
                // nothing and the id is only remembered here.
                if (mapEmpty) {
                    pendingRemoveIds.add(trackId);
                }
                removeTrack(track);
            }

            if (!mapEmpty) {
                refreshViews();
            }
        }

        private void updateTrackStatus(int state, Track track) {
            if (null == track) {
                return;
            }
            final CacheServiceUIManager.DownloadStatus downloadStatus =
                    CacheServiceUIManager.DownloadStatus.convertToDownloadStatus(state);
            track.setDownloadStatus(downloadStatus);
        }

        private void updateTrackProgress(Track track, int progress, int progressMax) {
            if (null == track) {
                return;
            }
            track.setProgressCurrent(progress);
            track.setProgressMax(progressMax);
        }

        private RecyclerView.ViewHolder findTrackViewHolder(Track track) {
            if (!isFragmentVisible()) {
                return null;
            }
            if (null == mRecyclerView || track == null) {
                return null;
            }
            // Looks the row up with the track's hashCode as the item id, so a row is found only if
            // the adapter's stable ids use the same value.
            return mRecyclerView.findViewHolderForItemId(track.hashCode());
        }

        // Only rows of type ItemOfflineDownloadLayout are updated; other holders are ignored.
        private void updateHolder(RecyclerView.ViewHolder holder, Track track) {
            if (!(holder instanceof ItemOfflineDownloadLayout)) {
                return;
            }
            final ItemOfflineDownloadLayout layout = (ItemOfflineDownloadLayout) holder;
            layout.updateDownloadStatusText(track);
            layout.updateProgressBar(track);
        }

        // Removes the track from the map and the list; if the list does not hold it, its id is
        // remembered so the next load filters it out.
        private void removeTrack(Track track) {
            if (null == track) {
                return;
            }
            trackMap.remove(track.id);
            final List<Track> trackList = mDataHolder.get();
            if (trackList != null && trackList.contains(track)) {
                trackList.remove(track);
            } else {
                pendingRemoveIds.add(track.id);
            }
        }

        // Skips all work while hidden. An empty adapter afterwards triggers showEmptyView, which
        // leaves the screen.
        private void refreshViews() {
            if (!isFragmentVisible()) {
                return;
            }

            notifyInfoBarDataSetChanged();
            notifyAdapterDataSetChanged();
            if (isEmptyAdapter()) {
                showEmptyView();
            }
        }

        // Progress events update status and counters in place and redraw only the matching visible
        // row, not the whole list.
        @Override
        public void onProgressTrack(int state, String trackId, int progress, int progressMax) {
            final Track track = trackMap.get(trackId);

            updateTrackStatus(state, track);
            updateTrackProgress(track, progress, progressMax);

            final RecyclerView.ViewHolder viewHolder = findTrackViewHolder(track);
            if (null != viewHolder) {
                updateHolder(viewHolder, track);
            }
        }

        @Override
        public void onErrorTrack(int state, String trackId, String trackName, Exception e) {
            final Track track = trackMap.get(trackId);
            // Only blocked or prepared states are handled; a blocked track is also removed from
            // the list, while a prepared one stays with its new status.
            if (CacheState.isBlockedState(state) || CacheState.isPreparedState(state)) {
                updateTrackStatus(state, track);

                if (!CacheState.isPreparedState(state)) {
                    removeTrack(track);
                }

                final ErrorType errorType = ExceptionHelper.getErrorType(e);
                // The per-track failure toast is skipped for network, no-space and any IOException
                // errors, and while the screen is hidden.
                if ((ErrorType.NETWORK_ERROR != errorType) && (ErrorType.DISK_NO_SPACE_ERROR != errorType)
                        && (!ExceptionHelper.isIOExceptionFromNetwork(e)) && (!(e instanceof IOException))
                        && isFragmentVisible()) {
                    ToastHelper.show(R.string.toast_cache_fail_trackname, trackName);
                }
                refreshViews();
            }
            // Runs for every error, including unhandled states, so the pause or resume label
            // always matches the downloader.
            updateDownloadButton();
        }

    };

    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        switch (titleType) {
            case TOOLBAR:
                // In EDIT mode the toolbar title is null, leaving room for the selection counter.
                return ViewMode.EDIT != getViewMode() ? ResourceHelper.getString(R.string.navi_download) : null;

            case INFOBAR:
                return ResourceHelper.getFormattedTrackCount(adapterDataHolder.getCount());
        }

        return null;
    }

    /**
     * Leaves the screen by popping the activity's stack; it assumes the hosting activity
     * implements StackableAccessible.
     */
    private final Runnable emptyViewRunnable = new Runnable() {
        @Override
        public void run() {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            AppHelper.popStack((Stackable.StackableAccessible) activity, false);
        }
    };

    /**
     * Here an empty list closes the screen rather than showing an empty-state view; the pop is
     * posted, with any earlier queued pop cancelled first.
     */
    @Override
    public void showEmptyView() {
        MainThreadExecutor.removeRunnableOnHandler(emptyViewRunnable);
        MainThreadExecutor.dispatchRunnableOnHandler(emptyViewRunnable, new FragmentResponsable(mFragment));
    }

    private final AbstractAdapterItem.AdapterDataHolder<Track> adapterDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            // Every item gets view type 0, matching the single adapter item registered in
            // instantiateRecyclerViewAdapter.
            return ModelHelper.setViewType(mDataHolder.get(), 0);
        }

        // After the base merge, a copy of the edit list becomes the data holder's list, so later
        // edits to either list do not affect the other; nothing happens if no list was ever
        // loaded.
        @Override
        public void onMergeList(ViewMode from, ViewMode to) {
            super.onMergeList(from, to);

            if (null == mDataHolder.get()) {
                return;
            }
            final List<Track> list = getEditList();
            final List<Track> targetList = (list == null) ? null : new ArrayList<>(list);
            mDataHolder.set(targetList);
        }
    };

    /**
     * Keeps the toolbar counter and delete button in step with selection changes while in EDIT
     * mode.
     */
    private final ObservableList.Observer selectionObserver = new ObservableList.Observer() {
        @Override
        public void onDataChanged(ObservableList.Observer.Event type, int selectionCount, int size) {
            updateSelectionCount(selectionCount, size);
        }
    };

    /**
     * The edited list and removedTracks go to CacheHelper first; only on success is the edit list
     * merged into the displayed data and the mode switched to DISPLAY.
     */
    @Override
    public void onInterceptSwitchViewMode(ViewMode from, ViewMode to) {
        CacheHelper.updateDownloaderView(adapterDataHolder.getList(), removedTracks, mFragment, new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, @Nullable Object object) {
                handleResult(param, (List<Void>)object);
            }

            public void handleResult(DataParam param, @Nullable List<Void> object) {
                super.onResult(param, object);

                adapterDataHolder.performMergeList(ViewMode.EDIT, ViewMode.DISPLAY);

                notifyAdapterDataSetChanged();
                performSwitchViewMode(ViewMode.DISPLAY);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception ex) {
                super.onFail(param, ex);

                ToastHelper.show(ex);
                // On failure the edit list is reset, the rows are redrawn and the recorded
                // removals are dropped, while the mode stays EDIT.
                adapterDataHolder.performInvalidateList(ViewMode.EDIT);

                notifyAdapterDataSetChanged();

                removedTracks.clear();
            }
        });
    }

    /**
     * Returns true only when leaving EDIT for DISPLAY with a modified list; the Done analytics
     * event is sent for every EDIT to DISPLAY switch, modified or not.
     */
    @Override
    public boolean canInterceptSwitchViewMode(ViewMode from, ViewMode to) {
        if (ViewMode.EDIT == from && ViewMode.DISPLAY == to) {
            analysisHelper.sendEditEvent("v3_Done");
            return adapterDataHolder.isModified();
        }
        return false;
    }

    @Override
    public void onViewModeChange(ViewMode newViewMode) {
        super.onViewModeChange(newViewMode);

        // Tells the downloader manager whether editing is in progress, with true only for EDIT.
        CacheServiceUIManager.getInstance().interceptDownloaderStatus(ViewMode.EDIT == newViewMode);

        final ObservableList<SelectableItem> container;
        switch (newViewMode) {
            case DISPLAY:
                analysisHelper.dispatchChangedScreenName(mFragment, new AnalysisManager.ScreenName("v3_My_Downloaded_Download"));
                container = getSelectableItemContainer();
                if (null != container) {
                    container.setOriginList(null);
                    container.unregisterObserver(selectionObserver);
                }

                updateDownloadButton();

                // Empty page
                if (isEmptyAdapter()) {
                    // Reaching DISPLAY with an empty list closes the screen; otherwise any empty
                    // view is cleared.
                    showEmptyView();
                } else {
                    setEmptyView(null);
                }
                break;

            case EDIT:
                analysisHelper.dispatchChangedScreenName(mFragment, new AnalysisManager.ScreenName("v3_My_Downloaded_Download_Edit"));

                // Each edit session starts with no recorded removals and a selection container
                // bound to the current list.
                removedTracks.clear();
                container = getSelectableItemContainer();
                if (null != container) {
                    container.setOriginList(adapterDataHolder.getList());
                    container.registerObserver(selectionObserver);
                }

                // The delete button starts disabled and the counter starts at 0 of the list size.
                updateBottomButton(getViewMode(), false, hasSelection);
                updateSelectionCount(0, adapterDataHolder.getCount());
                break;

            default:
                JavaUtils.throwException("Unsupported type:", newViewMode);
        }
    }

    /**
     * Writes "selection/size" into the toolbar's left text, for example "3/5". Select-all is
     * marked only when the two are equal, which also holds for 0 of 0.
     */
    private void updateSelectionCount(int selection, int size) {
        final View v = toolbarLayout.getView(Toolbar.Target.LEFT_TEXT);
        if (!(v instanceof TextView)) {
            return;
        }

        ((TextView) v).setText(selection + "/" + size);
        ToolbarHelper.setSelected(toolbarLayout, Toolbar.Target.LEFT_TEXT, selection == size);

        // Any selection enables the delete button; none disables it.
        if (selection > 0) {
            hasSelection = true;
            updateBottomButton(getViewMode(), true, true);
        } else {
            hasSelection = false;
            updateBottomButton(getViewMode(), false, false);
        }
    }

    /**
     * In DISPLAY the button is EDIT and enabled only if enable is true and the list is non-empty.
     * In EDIT it is DELETE and needs both enable and a selection. The hasSelection parameter hides
     * the field of the same name.
     */
    private void updateBottomButton(ViewMode viewMode, boolean enable, boolean hasSelection) {
        if (bottomButton == null) {
            return;
        }

        if (viewMode == ViewMode.DISPLAY) {
            bottomButton.setType(BottomButton.ButtonType.EDIT);
            bottomButton.setEnabled(enable && !isEmptyAdapter());
        } else {
            enable = enable && hasSelection;
            bottomButton.setType(BottomButton.ButtonType.DELETE);
            bottomButton.setEnabled(enable);
        }
    }

    @Override
    public boolean shouldBottomViewDisappear(ViewMode viewMode) {
        return false;
    }

    @Override
    public View getBottomView(ViewMode viewMode) {
        switch (viewMode) {
            case EDIT:
            case DISPLAY:
                if (bottomButton == null) {
                    // Created lazily on first request with the activity's application context, so
                    // the fragment must be attached; it starts as a disabled EDIT button.
                    bottomButton = new BottomButton(mFragment.getActivity().getApplicationContext(), clickEventController);
                    bottomButton.setType(BottomButton.ButtonType.EDIT);
                    bottomButton.setEnabled(false);
                }
                return bottomButton;
            default:
                return null;
        }
    }

    /**
     * All clicks from rows, toolbar, info bar and bottom button arrive here; isAbuse suppresses
     * the button actions.
     */
    private BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController =
            new BasicClickEventController.SimpleBasicClickEventController() {
                @Override
                public void onOtherwiseClick(View v, int viewId, int position, BaseModel itemData, boolean isAbuse) {
                    handleOtherwiseClick(v, viewId, position, (Track) itemData, isAbuse);
                }

                protected void handleOtherwiseClick(View v, int viewId, int position, Track itemData, boolean isAbuse) {
                    super.onOtherwiseClick(v, viewId, position, itemData, isAbuse);

                    switch (viewId) {
                        // The bottom button deletes the selection in EDIT mode and enters EDIT
                        // mode otherwise.
                        case R.id.bottom_view_btn:
                            if (!isAbuse) {
                                if (ViewMode.EDIT == getViewMode()) {
                                    analysisHelper.sendEditEvent("v3_Delete");
                                    requestDelete();
                                } else {
                                    analysisHelper.sendEvent("v3_Edit");
                                    performSwitchViewMode(ViewMode.EDIT);
                                }
                            }
                            break;

                        case R.id.toolbar_left_image_btn:
                            if (!isAbuse) {
                                requestPopFragment();
                            }
                            break;

                        // The right text is Done in EDIT mode and pause or resume in DISPLAY mode,
                        // chosen from the live downloader status.
                        case R.id.toolbar_right_text_btn:
                            if (!isAbuse) {
                                switch (getViewMode()) {
                                    case EDIT:
                                        performSwitchViewMode(ViewMode.DISPLAY);
                                        break;

                                    case DISPLAY:
                                        final boolean downloadedStatus = CacheServiceUIManager.DownloaderStatus.START
                                                == CacheServiceUIManager.getInstance().getDownloaderStatus();
                                        if (downloadedStatus) {
                                            analysisHelper.sendEvent("v3_PauseSaving");
                                            CacheHelper.stopDownload(mFragment, saveListener);
                                        } else {
                                            analysisHelper.sendEvent("v3_ResumeSaving");
                                            // Without a network the download is still requested
                                            // and a failure toast shown; with save-over-Wi-Fi-only
                                            // set and no Wi-Fi, the user is asked first.
                                            if (!NetworkUtils.isNetworkAvailable()) {
                                                startDownload(saveListener);
                                                ToastHelper.show(R.string.toast_cache_fail);
                                            } else if (isWifiOnlyBlocked()) {
                                                showMobileNetworkDialog(saveListener);
                                            } else {
                                                startDownload(saveListener);
                                            }
                                        }
                                        break;
                                }
                            }
                            break;

                        // Any other tap in EDIT mode toggles the row's selection.
                        default:
                            if (ViewMode.EDIT == getViewMode()) {
                                requestSelectItem(position, itemData);
                            }
                            break;
                    }
                }

                @Override
                public AbstractAdapterItem<Track> getAdapterItem() {
                    return adapterItem;
                }

                // Cancelling an edit also forgets tracks deleted so far.
                @Override
                public void onCancel() {
                    super.onCancel();
                    removedTracks.clear();
                }

                // Does nothing with an empty selection. Removing only part of the list happens at
                // once; removing at least as many as the adapter holds asks for confirmation and
                // then returns to DISPLAY.
                @Override
                public void onDelete() {
                    final ObservableList<SelectableItem> container = getSelectableItemContainer();
                    final List<SelectableItem> list = container.getList();
                    if (list == null || list.size() == 0) {
                        return;
                    }

                    final List<Track> trackList = adapterItem.getItemList();
                    // A null adapter list also takes the direct path without confirmation.
                    if (trackList == null || list.size() < trackList.size()) {
                        removeTracks(container);
                        notifyAdapterDataSetChanged();
                        return;
                    }

                    new AlertMessageDialogFragment.Builder(getActivity())
                            .setType(AlertMessageDialogFragment.TYPE_TITLE_2_BUTTON)
                            .setTitle(R.string.alert_title_remove_all_playlist)
                            .setMessage(R.string.alert_message_remove_all_track)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.delete_all, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    removeTracks(container);
                                    performSwitchViewMode(ViewMode.DISPLAY);
                                }
                            }).create().show(getActivity());
                }

                // Rows are removed from the adapter, then the selected tracks are recorded for the
                // save step, and only then is the container cleared, since collectTracks reads it.
                private void removeTracks(ObservableList<SelectableItem> container) {
                    getAdapterItem().removeSelectableItems(container.getList());
                    final List<Track> removeList = collectTracks(container);
                    removedTracks.addAll(removeList);
                    ModelHelper.clearSelectableItemContainer(container);
                }

                // Only selected items that are Track instances are recorded; other selectable
                // types are skipped.
                private List<Track> collectTracks(ObservableList<SelectableItem> container) {
                    final int size = container.size();
                    final List<Track> trackList = new ArrayList<>(size);
                    for (int i=0; i<size; ++i) {
                        final SelectableItem selectableItem = container.getList().get(i);
                        if (selectableItem instanceof Track) {
                            trackList.add((Track)selectableItem);
                        }
                    }
                    return trackList;
                }
            };

    /**
     * Whether saving starts or stops, successfully or not, a debounced refresh updates the label
     * and the list afterwards.
     */
    final DataProvider.OnResultListener<List<Void>> saveListener = new SimpleOnResultListener<List<Void>>() {
        @Override
        public void onFinally(DataParam param) {
            super.onFinally(param);
            scheduleRefresh();
        }
    };

    /**
     * Confirming turns off the save-over-Wi-Fi-only setting before starting, so the download can
     * proceed over mobile data.
     */
    private void showMobileNetworkDialog(final DataProvider.OnResultListener<List<Void>> listener) {
        new AlertMessageDialogFragment.Builder(getActivity())
                .setType(AlertMessageDialogFragment.TYPE_2_BUTTON)
                .setMessage(R.string.alert_network_setting)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SettingsManager.setSupportSaveOnlyViaWifi(false);
                        startDownload(listener);
                    }
                }).create().show(getActivity());
    }

    /**
     * The download request is made only when no ticket popup was needed.
     */
    private void startDownload(final DataProvider.OnResultListener<List<Void>> listener) {
        if (!showRequireTicketIfNeeded()) {
            CacheHelper.startDownload(mFragment, listener);
        }
    }

    /**
     * True whenever Wi-Fi-only saving is set and Wi-Fi is not connected, whatever other network is
     * present.
     */
    private boolean isWifiOnlyBlocked() {
        return SettingsManager.isSupportSaveOnlyViaWifi() && !NetworkUtils.isWifiConnected();
    }

    /**
     * Returns false, with no popup, when the user has an active ticket or isAllUnpurchasable is
     * false; otherwise shows the download ticket popup and returns true.
     */
    private boolean showRequireTicketIfNeeded() {
        final UserManager userManager = UserManager.getInstance();
        final boolean enablePlay = userManager.isAvailableActiveTicket();
        if (enablePlay || !isAllUnpurchasable()) {
            return false;
        }

        PurchaseHelper.showRequireTicketPopup(getActivity(), false, PremiumDialogFragment.Type.DOWNLOAD_MUSIC, null);
        return true;
    }
}
