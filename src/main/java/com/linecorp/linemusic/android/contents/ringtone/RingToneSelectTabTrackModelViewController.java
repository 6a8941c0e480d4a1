/*
 * Lists the tracks stored in the local cache as a single-choice list, then, when the choice is
 * confirmed, checks whether that track may be used as a ringtone or ring-back tone before opening
 * the melody editor. loadTracks fetches the cached tracks through CacheHelper and wraps them in an
 * OfflinePlaylistEndResponse kept in mDataHolder. trackDataHolder rebuilds the rows from that
 * response, with a description row placed first. The selection lives in the shared selectable-item
 * container, which the click controller clears before each new pick, and selectableItemObserver
 * turns the confirm button on or off from its count. The cache observer is registered only while
 * this tab page is selected, and it reloads the list when a track download is reported.
 */
package com.linecorp.linemusic.android.contents.ringtone;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.PremiumDialogFragment;
import com.linecorp.linemusic.android.contents.linemelody.LineMelodyEditFragment;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.RingToneHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.OfflinePlaylistEnd;
import com.linecorp.linemusic.android.model.playlist.OfflinePlaylistEndResponse;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public class RingToneSelectTabTrackModelViewController extends AbstractTabModelViewController<OfflinePlaylistEndResponse> {
    //===< Object >================================================================================
    private boolean ringBackTone = false;

    /**
     * Created in instantiateRecyclerViewAdapter and handed out by
     * trackClickController.getAdapterItem, so it is null until the adapter has been built.
     */
    private RingToneTrackAdapterItem adapterItem;

    /**
     * Outside DISPLAY mode, every change in the selection relabels the confirm button and enables
     * it only for a positive count. For example, a count of 0 after the container is cleared
     * disables the button, and a count of 1 enables it.
     */
    private ObservableList.Observer selectableItemObserver = new ObservableList.Observer() {
        @Override
        public void onDataChanged(Event event, int count, int pos) {
            if (getViewMode() == ViewMode.DISPLAY) {
                return;
            }

            if (mConfirmModeBottombarLayout != null) {
                mConfirmModeBottombarLayout.confirm.setText(ResourceHelper.getString(R.string.ok));
                mConfirmModeBottombarLayout.confirm.setEnabled(count > 0);
            }
        }
    };

    /**
     * Only download completion is acted on; the downloader, progress and error callbacks do
     * nothing.
     */
    private final CacheServiceUIManager.Observer cacheServiceObserver = new CacheServiceUIManager.Observer() {
        @Override
        public void onDownloader(int userLocalId) {

        }

        @Override
        public void onDownloadTrack(int userLocalId, String trackId) {
            // Downloads reported while this user's cache is not in a normal state do not reload
            // the list.
            if (!CacheState.isNormalState(userLocalId)) {
                return;
            }

            // 트랙 정보를 갱신한다.
            loadTracks();
        }

        @Override
        public void onProgressTrack(int userLocalId, String trackId, int progress, int total) {

        }

        @Override
        public void onErrorTrack(int userLocalId, String trackId, String message, Exception exception) {

        }
    };

    /**
     * Builds a new list on every call, so the first row is always the synthetic description track,
     * even with no data. For example, 3 cached tracks give 4 rows: the description at position 0
     * and thumbnail rows at positions 1 to 3.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            List<Track> list = new ArrayList<>();

            // This placeholder carries only the description view type and a tag holding the
            // description text; it is never part of the cached data.
            Track track = new Track(true);
            track.viewType = RingToneTrackAdapterItem.TRACK_TYPE_DESCRIPTION;
            track.tag = new SeparateTagModel(ResourceHelper.getString(R.string.ringtone_select_description));
            list.add(track);

            OfflinePlaylistEndResponse response = mDataHolder.get();
            if (response == null) {
                return list;
            }
            OfflinePlaylistEnd data = response.result;

            if (data == null) {
                return list;
            }

            List<Track> trackList = data.trackList;
            if (trackList == null || trackList.isEmpty()) {
                return list;
            }
            // The cached Track objects themselves are given the thumbnail view type, so
            // RingToneTrackAdapterItem creates a thumbnail row for each of them.
            for (Track t: trackList) {
                t.viewType = RingToneTrackAdapterItem.TRACK_TYPE_THUMBNAIL;
                list.add(t);
            }
            return list;
        }
    };
    /**
     * Makes every tap act as a toggle on one track, and turns the confirmation into the
     * availability check and the launch of the editor.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> trackClickController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
        protected void handleItemClick(View v, int viewId, int position, Track track, boolean isAbuse) {
            // Clicks flagged as abuse are dropped with no change to the selection.
            if (isAbuse) {
                return;
            }

            ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
            if (selectableItemContainer != null) {
                // Membership is read before the container is cleared, so tapping the track that is
                // already selected deselects it. The container ends up empty and the rows are
                // refreshed, with no new select request.
                boolean isSelected = selectableItemContainer.contains(track);
                ModelHelper.clearSelectableItemContainer(selectableItemContainer);

                if (isSelected) {
                    notifyAdapterDataSetChanged();
                    return;
                }
            }

            // A tap on a different track, or with no container, asks for that track at this
            // adapter position to be selected, after any earlier choice was cleared above.
            requestSelectItem(position, track);
        }

        // Clicks that are not routed to a specific control go through the same toggle logic as a
        // row tap.
        @Override
        public void onOtherwiseClick(View parent, int viewId, int position, Track item, boolean isAbuse) {
            handleItemClick(parent, viewId, position, item, isAbuse);
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return adapterItem;
        }

        // Only the first entry of the selection is used. An absent or empty selection returns
        // after the base confirm handling, with no analytics event and no check.
        @Override
        public void onConfirm() {
            super.onConfirm();
            ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
            if (selectableItemContainer == null) {
                return;
            }

            final List<Track> listOf = selectableItemContainer.getListOf();
            if (listOf == null || listOf.isEmpty()) {
                return;
            }

            AnalysisManager.event(ringBackTone ? "v3_Ringbacktone_SongsLists" : "v3_Ringtone_SongsLists", "v3_Ok");

            final Track track = listOf.get(0);

            // The check runs asynchronously with the fragment. A successful result is cast to
            // Boolean, and a failure arrives as a Throwable in onFailed.
            RingToneHelper.checkRingToneAvailableTrack(mFragment, track, ringBackTone, new RingToneHelper.OnResultListener() {
                @Override
                public void onSuccess(Object result) {
                    onAvailabilityChecked((Boolean) result);
                }

                public void onAvailabilityChecked(Boolean availability) {
                    // When the check succeeds but reports the track as unavailable, nothing
                    // further happens.
                    if (!availability) {
                        return;
                    }

                    final LineMelodyEditFragment.CacheType cacheType;

                    // When CacheHelper.hasCache finds a cache entry for this track id, the editor
                    // opens with PURCHASE; otherwise it opens with USER.
                    if (CacheHelper.hasCache(5, track.id)) {
                        cacheType = LineMelodyEditFragment.CacheType.PURCHASE;
                    } else {
                        cacheType = LineMelodyEditFragment.CacheType.USER;
                    }

                    LineMelodyEditFragment.startFragment(
                            getActivity(), track,
                            ringBackTone, cacheType
                    );
                }

                @Override
                public void onFailed(Throwable t) {
                    // Either not-authorized error opens the premium dialog for the current mode.
                    // Every other error shows the generic confirm dialog built from the throwable.
                    ErrorType errorType = ExceptionHelper.getErrorType(t);
                    if (errorType == ErrorType.RING_TONE_NOT_AUTHORIZED ||
                            errorType == ErrorType.RING_BACK_TONE_NOT_AUTHORIZED) {
                        final PremiumDialogFragment.Type type;
                        if (ringBackTone) {
                            type = PremiumDialogFragment.Type.RING_BACK_TONE;
                        } else {
                            type = PremiumDialogFragment.Type.RING_TONE;
                        }

                        PurchaseHelper.showPremiumDialog(getActivity(), type, true);
                    } else {
                        AlertDialogHelper.showConfirmDialog(getActivity(), null, t, false);
                    }
                }
            });
        }
    };

    //=============================================================================================
    // Override for Activity
    //=============================================================================================

    @Override
    public void onRestoreParam(@NonNull final Bundle arguments) {
        super.onRestoreParam(arguments);

        // The flag is overwritten only when the key is present, so it stays false when the caller
        // did not pass it.
        if (arguments.containsKey("isRingBackTone")) {
            this.ringBackTone = arguments.getBoolean("isRingBackTone", false);
        }
    }

    //=============================================================================================
    // Override for Fragment
    //=============================================================================================

    @Override
    public void onStart() {
        super.onStart();

        // Pairs with the unregister call in onStop, so the confirm button follows the selection
        // only while the fragment is started.
        getSelectableItemContainer().registerObserver(selectableItemObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        getSelectableItemContainer().unregisterObserver(selectableItemObserver);
    }

    //=============================================================================================
    // Override for AbstractModelViewController
    //=============================================================================================

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View container,
                                    @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Must run before any click reaches trackClickController, because getAdapterItem returns
        // this field.
        this.adapterItem = new RingToneTrackAdapterItem(mFragment, trackDataHolder, trackClickController);
        // One adapter item serves all rows; it tells the description rows from the track rows by
        // their viewType.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{adapterItem}, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> basicClickEventController) {
        super.onBindBasicClickEventController(basicClickEventController);

        // Wires the selection container, the check_btn select event and the confirm_btn confirm
        // event that onConfirm above relies on.
        basicClickEventController.prepareSelectableItemContainerAccessible(this);
        basicClickEventController.prepareSelectItemEvent(R.id.check_btn);

        basicClickEventController.prepareConfirmEvent(R.id.confirm_btn, null);
    }

    @Override
    public boolean shouldBottomViewAppear(ViewMode viewMode) {
        // The bottom view is shown in every view mode, so the confirm bar is always reachable.
        return true;
    }

    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View rootView) {
        super.onBindLayout(context, rootView);

        // Enters CONFIRM mode as soon as the layout is bound; selectableItemObserver ignores
        // changes in DISPLAY mode, so the confirm button would not be updated without this.
        performSwitchViewMode(ViewMode.CONFIRM);
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType, @NonNull View view, OfflinePlaylistEndResponse data) {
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

    @Nullable
    @Override
    public RequestController<OfflinePlaylistEndResponse> onCreateRequestController(@NonNull DataHolder<OfflinePlaylistEndResponse> dataHolder) {
        // No request controller is supplied; the data arrives through loadTracks, which fills
        // mDataHolder directly.
        return null;
    }

    //=============================================================================================
    // Override for Empty View
    //=============================================================================================

    @Override
    public void showEmptyView() {
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_OFFLINE_TRACK_WITHOUT_BUTTON, null));
    }

    //=============================================================================================
    // Override for TabHost
    //=============================================================================================

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return trackClickController;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        // Every time the page is selected, the list is reloaded and the cache observer is
        // registered. onPageDeselected unregisters it, so downloads finished while the tab is
        // hidden are picked up by the reload on the next selection.
        loadTracks();

        CacheServiceUIManager cacheServiceUIManager = CacheServiceUIManager.getInstance();
        cacheServiceUIManager.register(cacheServiceObserver);

        AnalysisManager.event(ringBackTone ? "v3_Ringbacktone" : "v3_Ringtone", "v3_OfflineTracksTab");
    }

    @Override
    public void onPageDeselected() {
        super.onPageDeselected();

        CacheServiceUIManager cacheServiceUIManager = CacheServiceUIManager.getInstance();
        cacheServiceUIManager.unregister(cacheServiceObserver);
    }

    @Override
    public boolean isSupportGnbTabRestoreOnPageSelected() {
        return false;
    }

    //===< Additional method >=====================================================================

    private void loadTracks() {
        // Asks the cache for tracks in ascending order. The results are handled on the listener
        // below, which replaces the held response each time.
        CacheHelper.getTrack(1, mFragment, CacheCommand.OrderType.ASC, new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, Object data) {
                handleTrackList(param, (MoreList<Track>) data);
            }

            public void handleTrackList(DataParam param, MoreList<Track> moreList) {
                OfflinePlaylistEndResponse response = new OfflinePlaylistEndResponse();
                List<Track> trackList = null;
                if (moreList != null) {
                    trackList = moreList.getItemList();
                }
                // The response is rebuilt and stored even when there is no list, so
                // trackDataHolder then yields only the description row.
                OfflinePlaylistEnd offlinePlaylistEnd = new OfflinePlaylistEnd((ArrayList<Track>) trackList);
                response.result = offlinePlaylistEnd;
                mDataHolder.set(response);

                // When there are no tracks, the selection is cleared so the confirm button is
                // disabled, the empty view is shown, and the rows are refreshed down to the
                // description.
                if (trackList == null || trackList.size() == 0) {
                    // 결과가 없으면 선택 항목을 비우고 빈 화면을 보여준다.
                    ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
                    showEmptyView();
                    notifyAdapterDataSetChanged();
                    return;
                }

                // The container still holds the Track from the previous load, so the selection is
                // rebuilt by matching ids against the new list rather than by object. For example,
                // an old selection "A" with a new list [B, A, C] marks A and adds it back; if A is
                // gone, the selection stays empty.
                ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
                if (selectableItemContainer != null) {
                    List<Track> selectedListOld = selectableItemContainer.getListOf();

                    if (selectedListOld != null && !selectedListOld.isEmpty()) {
                        Track selectedTrackOld = selectedListOld.get(0);

                        // 선택된 항목 한꺼번에 초기화
                        ModelHelper.clearSelectableItemContainer(selectableItemContainer);

                        // 선택된 항목 동일하게 선택
                        if (selectedTrackOld != null) {
                            for (Track track : trackList) {
                                if (track == null) {
                                    continue;
                                }

                                if (track.id.equals(selectedTrackOld.id)) {
                                    track.setSelect(true);
                                    selectableItemContainer.add(track);
                                }
                            }
                        }
                    }
                }

                // Removes any empty view left by an earlier empty or failed load before the rows
                // are refreshed.
                setEmptyView(null);

                notifyAdapterDataSetChanged();
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);

                // A failed load shows the empty view but leaves the held response and the current
                // selection unchanged.
                showEmptyView();
            }
        });
    }
}
