/*
 * Drives a track search screen for picking a ringtone or ringback tone. With no keyword it shows a
 * ranking list handed in through the restore bundle, under a separator row; once a keyword is
 * typed it empties that local list. A single-selection click controller lets the user pick one
 * track. On confirm it checks availability through RingToneHelper, then opens the melody edit
 * fragment, either directly when a cache type is found or after downloading a temporary copy. Back
 * key and right button either pop the stack for paid users or finish the activity with a cancelled
 * result.
 */
package com.linecorp.linemusic.android.contents.ringtone;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.PremiumDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.TempTrackDownloadDialogFragment;
import com.linecorp.linemusic.android.contents.line.AbstractTrackSearchModelViewController;
import com.linecorp.linemusic.android.contents.linemelody.LineMelodyEditFragment;
import com.linecorp.linemusic.android.contents.search.SearchClickLog;
import com.linecorp.linemusic.android.contents.search.SearchClickLogHelper;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.RingToneHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.search.SearchTrack;
import com.linecorp.linemusic.android.model.search.SearchTrackResponse;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * 통화연결음 트랙 검색 화면 컨트롤러
 */
public class RingToneTrackSearchModelViewController extends AbstractTrackSearchModelViewController {
    /**
     * Kept apart from the response so notifyAdapterDataSetChanged can put the ranking tracks back
     * after the keyword is cleared.
     */
    private ArrayList<Track> rankingTrackList;
    /**
     * Created lazily on the first getEmptyAdapterItem call and reused after that.
     */
    private RecyclerViewAdapter.AdapterItem emptyAdapterItem;

    /**
     * Holds a response built locally from the ranking list, separate from the mDataHolder used for
     * search results; getDisplayList and updateDownloadStatus both read it.
     */
    private final DataHolder<SearchTrackResponse> searchResponseHolder = new DataHolder<>();

    /**
     * Chooses the back-key path: pop the stack when true, finish the activity when false.
     */
    private boolean paidUser = false;
    /**
     * Selects ringback tone over ringtone in the availability check, the premium dialog type, the
     * save message and the edit fragment.
     */
    private boolean ringBackTone = false;

    @Override
    public void onRestoreParam(@NonNull final Bundle params) {
        super.onRestoreParam(params);
        // Each key is optional; a missing key leaves the field at its default (false or null).
        if (params.containsKey("isPaidUser")) {
            paidUser = params.getBoolean("isPaidUser");
        }
        if (params.containsKey("rankingTrackList")) {
            // The bundle must hold an ArrayList of Track under this key, or the cast fails.
            rankingTrackList = (ArrayList<Track>) (params.getSerializable("rankingTrackList"));
            // Wraps the ranking list in a SearchTrack response so the display list reads it the
            // same way as a search result; searchResult is created before setItemList is called.
            SearchTrackResponse response = new SearchTrackResponse();
            response.result = new SearchTrack();
            response.result.searchResult = new MoreList<>();
            response.result.setItemList(rankingTrackList);

            searchResponseHolder.set(response);
        }
        if (params.containsKey("isRingBackTone")) {
            ringBackTone = params.getBoolean("isRingBackTone", false);
        }
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public void notifyAdapterDataSetChanged() {
        // A non-empty keyword empties the ranking items; an empty keyword puts them back. Nothing
        // changes while no response is held. The super call then redraws.
        SearchTrack response = ModelHelper.getResult(searchResponseHolder);
        if (response != null && !TextUtils.isEmpty(getKeyword())) {
            response.setItemList(null);
        } else if (response != null) {
            response.setItemList(rankingTrackList);
        }
        super.notifyAdapterDataSetChanged();
    }

    @Override
    public RecyclerViewAdapter.AdapterItem getEmptyAdapterItem() {
        // Fields declared further down are already set by instance initialisation before any
        // method can run, so both holders are non-null here.
        if (emptyAdapterItem == null) {
            emptyAdapterItem = new RingToneTrackAdapterItem(mFragment, trackDataHolder, clickEventController);
        }
        return emptyAdapterItem;
    }

    @Override
    public String getConfirmText(final int position) {
        // Every position gets the same confirm label.
        return ResourceHelper.getString(R.string.ok);
    }

    @Override
    public boolean isSupportConfirmMode() {
        return true;
    }

    /**
     * Feeds the rows for the ranking adapter item, built fresh from searchResponseHolder on each
     * call.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {

        @Override
        @Nullable
        public List<Track> getDisplayList() {
            SearchTrackResponse response = searchResponseHolder.get();
            // Any missing level, and an empty result, gives null, so a lone separator row is never
            // shown.
            if (response == null) {
                return null;
            }

            SearchTrack searchTrack = response.result;
            if (searchTrack == null) {
                return null;
            }

            MoreList<Track> result = searchTrack.searchResult;
            if (result == null || result.size() == 0) {
                return null;
            }

            List<Track> itemList = result.itemList;
            // Example: three ranking tracks give four rows, the separator first and then the three
            // tracks.
            List<Track> displayList = new ArrayList<>();

            Track tag = new Track(true);
            // The separator row gets view type 0 and each track 2; the tracks are changed in
            // place, so the Track objects in rankingTrackList carry that type too.
            tag.viewType = 0;
            tag.tag = new SeparateTagModel(ResourceHelper.getString(R.string.ringtone_ranking_description));
            displayList.add(tag);

            for (Track track : itemList) {
                track.viewType = 2;
                displayList.add(track);
            }

            return displayList;
        }
    };

    @Override
    public int getTrackAdapterItemViewType() {
        return 3;
    }

    @Override
    public boolean isSupportBackKey() {
        return true;
    }

    @Override
    public boolean isSupportGnbTabRestore() {
        return false;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return backKeyListener;
    }

    private final BackKeyListener backKeyListener = new BackKeyListener() {

        @Override
        public boolean OnBackKeyEvent() {
            // Pending requests are cancelled, the keyboard hidden and the selection cleared before
            // leaving, so no selection is left when the screen is shown again.
            cancelLastRequest();
            hideKeyboard();
            ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());

            FragmentActivity activity = getActivity();
            // The cast requires the host activity to implement Stackable.StackableAccessible.
            // Users who are not paid leave the whole activity with RESULT_CANCELED and no data.
            if (paidUser) {
                AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
            } else {
                activity.setResult(Activity.RESULT_CANCELED, null);
                activity.finish();
            }
            // Returning true marks the back event as handled.
            return true;
        }
    };

    private final BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController
            = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        public boolean checkSelectable(BaseModel model) {
            // Selection eligibility comes entirely from toggleSelection.
            return toggleSelection((Track) model);
        }

        @Override
        public void onOtherwiseClick(View itemView, int viewId, int position, BaseModel data, boolean isAbuse) {
            handleItemClick(itemView, viewId, position, (Track) data, isAbuse);
        }

        // Keeps the selection to one track. Clicking the selected track clears it, refreshes and
        // returns false, so it stays deselected. Clicking another track clears the old one and
        // returns true, so the new one can be selected.
        protected boolean toggleSelection(Track track) {
            hideKeyboard();

            ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
            if (selectableItemContainer.contains(track)) {
                ModelHelper.clearSelectableItemContainer(selectableItemContainer);
                notifyAdapterDataSetChanged();
                return false;
            } else {
                ModelHelper.clearSelectableItemContainer(selectableItemContainer);
                return true;
            }
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return mTrackAdapterItem;
        }

        @Override
        public void onConfirm() {
            // The base behaviour runs first; the rest only acts when a selection exists.
            super.onConfirm();

            ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
            if (selectableItemContainer == null) {
                return;
            }

            final List<SelectableItem> list = selectableItemContainer.getListOf();
            if (list == null || list.isEmpty()) {
                return;
            }

            // The analytics event is sent only once a track is actually selected.
            AnalysisManager.event("v3_Ringtone_Search", "v3_Ok");

            // Only the first selected item is used, and it must be a Track.
            final Track track = (Track) list.get(0);
            RingToneHelper.checkRingToneAvailableTrack(mFragment, track, ringBackTone, new RingToneHelper.OnResultListener() {
                @Override
                public void onSuccess(Object object) {
                    Boolean available = (Boolean) object;
                    // The result object from the check is expected to be a Boolean.
                    onAvailabilityChecked(available);
                }

                void onAvailabilityChecked(final Boolean available) {
                    // An unavailable track ends the flow here without a dialog.
                    if (!available) {
                        return;
                    }
                    showSaveDialog(track);
                }

                @Override
                public void onFailed(final Throwable error) {
                    ErrorType errorType = ExceptionHelper.getErrorType(error);
                    // Either not-authorised error shows the premium purchase dialog for the
                    // current mode; any other error shows a generic confirm dialog built from the
                    // error.
                    if (errorType == ErrorType.RING_TONE_NOT_AUTHORIZED
                            || errorType == ErrorType.RING_BACK_TONE_NOT_AUTHORIZED) {
                        PremiumDialogFragment.Type dialogType = RingToneTrackSearchModelViewController.this.ringBackTone
                                ? PremiumDialogFragment.Type.RING_BACK_TONE : PremiumDialogFragment.Type.RING_TONE;
                        PurchaseHelper.showPremiumDialog(getActivity(), dialogType, true);
                    } else {
                        AlertDialogHelper.showConfirmDialog(getActivity(), null, error, false);
                    }
                }
            });
        }

        protected void handleItemClick(View itemView, int viewId, int position, Track data, boolean isAbuse) {
            // A click anywhere except the right button logs a song search click with the keyword,
            // position and track id, then requests selection. The right button cancels like the
            // back key unless the click is flagged as abuse.
            if (viewId != R.id.search_right_btn) {
                SearchClickLogHelper.getInstance().sendLog(getKeyword(), SearchClickLog.CategoryType.SONG, position, data.id);
                requestSelectItem(position, data);
            } else if (!isAbuse) {
                //cancel ringtone edit
                backKeyListener.OnBackKeyEvent();
            }
        }

        private void showSaveDialog(final Track track) {
            final FragmentActivity activity = getActivity();
            // A non-null cache type means usable cached audio already exists, so the editor opens
            // without the save prompt.
            LineMelodyEditFragment.CacheType cacheType = LineMelodyEditFragment.CacheType.checkCacheType(track.id);
            if (cacheType != null) {
                LineMelodyEditFragment.startFragment(activity, track, ringBackTone, cacheType);
            } else {
                // No cache: the user is asked to save first. Confirming dismisses the prompt and
                // starts a temporary download of the track.
                AlertMessageDialogFragment fragment = new AlertMessageDialogFragment.Builder(activity)
                        .setType(6)
                        .setMessage(ringBackTone
                                        ? R.string.ringbacktone_alert_search_save
                                        : R.string.ringtone_alert_search_save
                        )
                        .setPositiveButton(R.string.edit_bgm_alert_btn_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                TempTrackDownloadDialogFragment fragment = new TempTrackDownloadDialogFragment.Builder(track)
                                        .setDownloadListener(new TempTrackDownloadDialogFragment.DownloadListener() {
                                            @Override
                                            public void onSucceed(String fileId) {

                                                // USER_TEMP is the default; it becomes PURCHASE_TEMP
                                                // only when cache category 6 holds the downloaded
                                                // file id.
                                                LineMelodyEditFragment.CacheType cacheType = LineMelodyEditFragment.CacheType.USER_TEMP;
                                                if (CacheHelper.hasCache(6, fileId)) {
                                                    cacheType = LineMelodyEditFragment.CacheType.PURCHASE_TEMP;
                                                }
                                                LineMelodyEditFragment.startFragment(activity, track, ringBackTone, cacheType);
                                            }

                                            @Override
                                            public void onFailed(int downloadStatus, String id) {
                                                // The failed track may be in either the search
                                                // results or the ranking response, so both are
                                                // updated with the same status.
                                                SearchTrack searchTrack = ModelHelper.getResult(mDataHolder);
                                                updateDownloadStatus(downloadStatus, id, searchTrack);

                                                searchTrack = ModelHelper.getResult(RingToneTrackSearchModelViewController.this.searchResponseHolder);
                                                updateDownloadStatus(downloadStatus, id, searchTrack);
                                            }
                                        })
                                        .create();
                                fragment.show(activity);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                // The dialog is shown only if the builder returned one.
                if (fragment != null) {
                    fragment.show(activity);
                }
            }
        }
    };

    private void updateDownloadStatus(int downloadStatus, String trackId, SearchTrack searchTrack) {
        // Needs both a result and a track id; otherwise nothing is changed or redrawn.
        if (searchTrack == null || TextUtils.isEmpty(trackId)) {
            return;
        }
        List<Track> trackList = null;
        MoreList<Track> searchResult = searchTrack.searchResult;
        // Only a non-empty result is scanned.
        if (searchResult != null && searchResult.size() > 0) {
            trackList = searchResult.getItemList();
        }
        if (trackList == null) {
            return;
        }
        // Only the first track whose id matches is updated, then the loop stops, so a redraw
        // happens at most once per call.
        for (Track track : trackList) {
            if (trackId.equals(track.id)) {
                track.setDownloadStatus(CacheServiceUIManager.DownloadStatus.convertToDownloadStatus(downloadStatus));
                // A track that is no longer visible must not stay selected, so the selection is
                // cleared before the redraw.
                if (!track.isVisible()) {
                    ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
                }
                notifyAdapterDataSetChanged();
                break;
            }
        }
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        // The same controller instance backs the empty adapter item built in getEmptyAdapterItem.
        return clickEventController;
    }
}
