/*
 * Shows the locally cached tracks of one artist, album or playlist and lets the user pick exactly
 * one of them as a ringtone or ring back tone. The entity and the tone kind come from the saved
 * bundle. On each start, loadTracks asks CacheHelper for that entity's tracks. TrackResultListener
 * wraps the result in an OfflineEndResponse stored in mDataHolder, and trackDataHolder reads it
 * back for the RingToneTrackAdapterItem. The selection lives in the shared selectable-item
 * container: selectionObserver enables OK while it holds a track, and onConfirm checks the track
 * with RingToneHelper before opening LineMelodyEditFragment. The cache and selection observers are
 * registered in onStart and removed in onStop.
 */
package com.linecorp.linemusic.android.contents.ringtone;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.PremiumDialogFragment;
import com.linecorp.linemusic.android.contents.linemelody.LineMelodyEditFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.RingToneHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.offline.OfflineEnd;
import com.linecorp.linemusic.android.model.offline.OfflineEndResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data never comes from an API request here, since shouldRequestApiOnStart is false and no request
 * controller is created; it comes from CacheHelper through loadTracks.
 */
public class RingToneSelectEndModelViewController extends AbstractModelViewController<OfflineEndResponse> {

    /** The toolbar layout. */
    private GeneralToolbarLayout toolbarLayout;

    /** The adapter item. */
    private RingToneTrackAdapterItem trackAdapterItem;

    /** Whether the track is selected for a ring back tone rather than a ringtone. */
    private boolean ringBackTone = false;

    /** The model parameter. */
    private Serializable modelParameter = null;

    /**
     * Holds the empty-state dialog shown by showEmptyView, so that onStop can dismiss it.
     */
    private AlertMessageDialogFragment alertDialog = null;

    /**
     * Observer of the selecting state.
     */
    private ObservableList.Observer selectionObserver = new ObservableList.Observer() {
        @Override
        public void onDataChanged(ObservableList.Observer.Event event, int count, int total) {
            // The bottom bar is only touched outside DISPLAY mode; this screen switches itself to
            // CONFIRM in onBindLayout. There OK is enabled only while count > 0, so with single
            // selection it is enabled exactly when one track is chosen.
            if (getViewMode() == ViewMode.DISPLAY) {
                return;
            }
            // The confirm bottom bar may not exist yet when the observer fires, so the update is
            // skipped rather than failing.
            if (mConfirmModeBottombarLayout != null) {
                mConfirmModeBottombarLayout.confirm.setText(ResourceHelper.getString(R.string.ok));
                mConfirmModeBottombarLayout.confirm.setEnabled(count > 0);
            }
        }
    };

    /**
     * Adapter data source that reads the current response from mDataHolder on each call. It yields
     * null until TrackResultListener has stored a response with a result, so the list shows
     * nothing before the first load.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder =
            new SimpleAdapterDataHolder<Track>() {
                @Nullable
                @Override
                public List<Track> getDisplayList() {
                    OfflineEndResponse response = mDataHolder.get();
                    if (response == null) {
                        return null;
                    }

                    OfflineEnd result = response.result;
                    if (result == null) {
                        return null;
                    }

                    return ModelHelper.setViewType(result.trackList, 1);
                }
            };

    /**
     * One listener per entity kind, created lazily in loadTracks and reused on every reload; only
     * the one matching modelParameter's type is ever created.
     */
    private TrackResultListener artistTrackListener = null;
    private TrackResultListener albumTrackListener = null;
    private TrackResultListener playlistTrackListener = null;

    /**
     * Only onDownloadTrack acts. When a download reaches a normal cache state the whole list is
     * reloaded, so newly cached tracks appear; the other callbacks are ignored.
     */
    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {
        @Override
        public void onDownloader(int state) {

        }

        @Override
        public void onDownloadTrack(int state, String trackId) {
            if (CacheState.isNormalState(state)) {
                reloadTracks();
            }
        }

        @Override
        public void onErrorTrack(int state, String trackId, String errorCode, Exception e) {

        }

        @Override
        public void onProgressTrack(int state, String trackId, int progress, int fileSize) {

        }
    };

    /**
     * Listener object which responds to the action of clicking view.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> clickController
            = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
        // Row taps that are not on a prepared button go through the same single-selection logic as
        // the check button.
        @Override
        public void onOtherwiseClick(View view, int viewId, int adapterPosition, Track model, boolean isAbuse) {
            selectTrackItem(view, viewId, adapterPosition, model, isAbuse);
        }

        // Implements single selection: tapping the selected track deselects it, tapping another
        // track replaces the selection. Repeated taps are ignored.
        protected void selectTrackItem(View view, int viewId, int adapterPosition, Track model, boolean isAbuse) {
            if (isAbuse) {
                return;
            }

            // Mark the current view as selected.
            ObservableList<SelectableItem> container = getSelectableItemContainer();
            // Worked case with tracks A and B where A is selected: tapping B finds contained
            // false, clears A and selects B; tapping B again finds contained true, clears and
            // refreshes, leaving nothing selected. If the container is null, the tap goes straight
            // to requestSelectItem without clearing.
            if (container != null) {
                // Verify if this view has already been selected.
                final boolean contained = container.contains(model);

                // Empty the selected container.
                ModelHelper.clearSelectableItemContainer(container);

                // 1. If the view has been selected already, we only need to mark it as not selected.
                if (contained) {
                    // Ask to refresh the adapter in order to correct the UI.
                    notifyAdapterDataSetChanged();
                    // Return and finish.
                    return;
                }
            }

            // 2. This view has not been selected yet, we need to select it.
            requestSelectItem(adapterPosition, model);
        }

        // Set in instantiateRecyclerViewAdapter; it is null before the adapter is created.
        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        @Override
        public void onConfirm() {
            // The base confirm handling runs first; nothing further happens when no track is
            // selected.
            super.onConfirm();

            ObservableList<SelectableItem> container = getSelectableItemContainer();
            if (container == null) {
                return;
            }

            List<Track> itemList = container.<Track>getListOf();
            if (itemList == null || itemList.isEmpty()) {
                return;
            }

            // The analytics event name depends on both the entity kind and ringBackTone; an entity
            // of any other type sends no event.
            if (modelParameter instanceof Artist) {
                AnalysisManager.event((ringBackTone ? "v3_Ringbacktone_ArtistsEnd" : "v3_Ringtone_ArtistsEnd"), "v3_Ok");
            } else if (modelParameter instanceof Album) {
                AnalysisManager.event((ringBackTone ? "v3_Ringbacktone_AlbumsEnd" : "v3_Ringtone_AlbumsEnd"), "v3_Ok");
            } else if (modelParameter instanceof Playlist) {
                AnalysisManager.event((ringBackTone ? "v3_Ringbacktone_PlaylistsEnd" : "v3_Ringtone_PlaylistsEnd"), "v3_Ok");
            }

            // Single selection guarantees at most one item, so the first is the chosen track.
            final Track track = itemList.get(0);

            // The editor opens only if the helper reports the track as available for the chosen
            // tone kind; a false result ends silently.
            RingToneHelper.checkRingToneAvailableTrack(mFragment, track, ringBackTone, new RingToneHelper.OnResultListener() {
                @Override
                public void onSuccess(Object res) {
                    checkAvailable((Boolean) res);
                }

                public void checkAvailable(Boolean availableTrack) {
                    if (!availableTrack) {
                        return;
                    }
                    // The edit screen receives PURCHASE when CacheHelper.hasCache(5, id) reports
                    // the track cached in that cache, and USER otherwise.
                    LineMelodyEditFragment.CacheType type = LineMelodyEditFragment.CacheType.USER;
                    if (CacheHelper.hasCache(5, track.id)) {
                        type = LineMelodyEditFragment.CacheType.PURCHASE;
                    }
                    LineMelodyEditFragment.startFragment(getActivity(), track, ringBackTone, type);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    // Either not-authorized error opens the premium dialog for the current tone
                    // kind, so a ring back tone flow shows RING_BACK_TONE even if the error named
                    // the ringtone. Any other error goes to a generic confirm dialog built from
                    // the throwable.
                    final ErrorType errorType = ExceptionHelper.getErrorType(throwable);
                    if (errorType == ErrorType.RING_TONE_NOT_AUTHORIZED || errorType == ErrorType.RING_BACK_TONE_NOT_AUTHORIZED) {
                        PremiumDialogFragment.Type type = ringBackTone ? PremiumDialogFragment.Type.RING_BACK_TONE : PremiumDialogFragment.Type.RING_TONE;
                        PurchaseHelper.showPremiumDialog(getActivity(), type, true);
                    } else {
                        AlertDialogHelper.showConfirmDialog(getActivity(), null, throwable, false);
                    }
                }
            });
        }
    };

    @Override
    public void onRestoreParam(@NonNull Bundle savedInstanceState) {
        super.onRestoreParam(savedInstanceState);

        super.onRestoreParam(savedInstanceState);

        // Missing keys keep the defaults: false means ringtone, and a null modelParameter makes
        // loadTracks show the empty dialog instead of loading.
        if (savedInstanceState.containsKey("isRingBackTone")) {
            this.ringBackTone = savedInstanceState.getBoolean("isRingBackTone", false);
        }

        if (savedInstanceState.containsKey("modelParameter")) {
            this.modelParameter = savedInstanceState.getSerializable("modelParameter");
        }
    }

    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View layoutView) {
        super.onBindLayout(context, layoutView);

        // CONFIRM mode provides the bottom bar whose OK button selectionObserver enables and
        // onConfirm handles.
        performSwitchViewMode(ViewMode.CONFIRM);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loading happens on every start, because the base class is told not to request data on
        // start.
        reloadTracks();

        // Both registrations are undone in onStop, so observers are only active between start and
        // stop.
        CacheServiceUIManager.getInstance().register(this.cacheObserver);
        getSelectableItemContainer().registerObserver(this.selectionObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        CacheServiceUIManager.getInstance().unregister(this.cacheObserver);
        getSelectableItemContainer().unregisterObserver(this.selectionObserver);

        // Dismisses a still-open empty-state dialog when the screen stops.
        if(this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(Context context, View layoutView, Bundle savedInstanceState) {
        super.onViewCreated(context, layoutView, savedInstanceState);

        // Refreshes the toolbar so the title from getTitle, taken from the entity's name, is
        // applied.
        notifyToolbarDataSetChanged();
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        // No back-key handling of its own: no listener, and isSupportBackKey reports false.
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    public boolean isSupportGnbTabRestore() {
        return false;
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View backgroundView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View layoutView, OfflineEndResponse model) {
        // The toolbar is built once and reused on later inflations; its left back button reports
        // clicks to clickController. Other inflate types produce nothing.
        switch (type) {
            case TOOLBAR:
                if (toolbarLayout == null) {
                    GeneralToolbarLayout newToolbarLayout = new GeneralToolbarLayout(mContext);
                    newToolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_NONE);
                    ToolbarHelper.setLeftBackButtonToolbar(newToolbarLayout, clickController);
                    toolbarLayout = newToolbarLayout;
                }
                return toolbarLayout;
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The adapter item is kept in a field because clickController.getAdapterItem returns it.
        trackAdapterItem = new RingToneTrackAdapterItem(mFragment, trackDataHolder, clickController);
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{trackAdapterItem}, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> controller) {
        super.onBindBasicClickEventController(controller);

        // Wires the controller to this class's selectable container, makes the check button a
        // select event, and routes the confirm button to onConfirm.
        controller.prepareSelectableItemContainerAccessible(this);

        controller.prepareSelectItemEvent(R.id.check_btn);

        controller.prepareConfirmEvent(R.id.confirm_btn, null);
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        switch (type) {
            case TOOLBAR:
                // The title is the artist name, album title or playlist title; any other or absent
                // entity gives a null title.
                String title = null;
                if (modelParameter instanceof Artist) {
                    title = ((Artist) modelParameter).name;
                } else if (modelParameter instanceof Album) {
                    title = ((Album) modelParameter).title;
                } else if (modelParameter instanceof Playlist) {
                    title = ((Playlist) modelParameter).getTitle();
                }

                return title;
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    public RequestController<OfflineEndResponse> onCreateRequestController(@NonNull DataHolder<OfflineEndResponse> holder) {
        // No request controller is created, which leaves mDataHolder to be filled only by
        // TrackResultListener.
        return null;
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        return false;
    }

    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return this.clickController;
    }

    /**
     * A null entityId turns off the id filter in loadTracks, so the current entity is always
     * reloaded.
     */
    private void reloadTracks() {
        loadTracks(null);
    }

    /**
     * A non-null entityId that differs from the current entity's id returns without loading. For
     * example, with an artist whose id is "a1", loadTracks("a2") does nothing, while
     * loadTracks("a1") or loadTracks(null) reloads. Results arrive at the listener's onResult or
     * onFail.
     */
    private void loadTracks(String entityId) {
        if (this.modelParameter == null) {
            showEmptyView();
            return;
        }

        if (this.modelParameter instanceof Artist) {
            Artist artist = (Artist) this.modelParameter;
            if (entityId != null && !entityId.equals(artist.id)) {
                return;
            }
            if (this.artistTrackListener == null) {
                this.artistTrackListener = new TrackResultListener(artist);
            }
            CacheHelper.getTrack(1, artist, this.mFragment, this.artistTrackListener);
        } else if (this.modelParameter instanceof Album) {
            Album album = (Album) this.modelParameter;
            if (entityId != null && !entityId.equals(album.id)) {
                return;
            }
            if (this.albumTrackListener == null) {
                this.albumTrackListener = new TrackResultListener(album);
            }
            CacheHelper.getTrack(1, album, this.mFragment, this.albumTrackListener);
        } else if (this.modelParameter instanceof Playlist) {
            Playlist playlist = (Playlist) this.modelParameter;
            // Playlists are matched on their entityId field, while artists and albums use id.
            if (entityId != null && !entityId.equals(playlist.entityId)) {
                return;
            }
            if (this.playlistTrackListener == null) {
                this.playlistTrackListener = new TrackResultListener(playlist);
            }
            CacheHelper.getTrack(1, playlist, this.mFragment, this.playlistTrackListener);
        }
    }

    @Override
    public void showEmptyView() {
        // Without an attached activity no dialog can be shown, so the call is ignored.
        final FragmentActivity fa = getActivity();
        if (fa == null) {
            return;
        }

        String text = ResourceHelper.getString(R.string.zero_download_track_title);
        // Pressing OK dismisses the dialog and pops this screen off the activity's stack. The cast
        // requires the activity to implement Stackable.StackableAccessible.
        AlertMessageDialogFragment dialogFragment = new AlertMessageDialogFragment.Builder(fa, false)
                .setType(9)
                .setMessage(text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppHelper.popStack((Stackable.StackableAccessible) fa, false);
                    }
                })
                .create();

        // Only a dialog that was created and shown is stored for dismissal in onStop.
        if (dialogFragment != null) {
            dialogFragment.show(fa);
            this.alertDialog = dialogFragment;
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // SubClass
    // //////////////////////////////////////////////////////////////////////////////////

    /**
     * Receives the cached tracks of the artist, album or playlist.
     */
    class TrackResultListener extends SimpleOnResultListener {
        /** The artist. */
        private Artist artist;

        /** The album. */
        private Album album;

        /**
         * Each constructor sets exactly one of artist, album or playlist; onResult checks them in
         * that order to decide how to build the response.
         */
        private Playlist playlist;

        /**
         * Instantiates a new track result listener.
         *
         * @param album the album
         */
        TrackResultListener(Album album) {
            this.album = album;
        }

        TrackResultListener(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Instantiates a new track result listener.
         *
         * @param artist the artist
         */
        TrackResultListener(Artist artist) {
            this.artist = artist;
        }

        @Override
        public void onResult(DataParam param, Object object) {
            super.onResult(param, object);

            // Stays null if no entity field is set, which then takes the empty path below.
            ArrayList<Track> list = null;

            if (this.artist != null) {
                OfflineEndResponse response = new OfflineEndResponse();
                // The cache result is cast unchecked to ArrayList<Track>, so it must hold tracks.
                list = (ArrayList<Track>) object;
                response.result = new OfflineEnd(list, this.artist);
                mDataHolder.set(response);

            } else if (this.album != null) {
                OfflineEndResponse response = new OfflineEndResponse();
                list = (ArrayList<Track>) object;
                response.result = new OfflineEnd(list, this.album);
                mDataHolder.set(response);

            } else if (this.playlist != null) {
                OfflineEndResponse response = new OfflineEndResponse();
                list = (ArrayList<Track>) object;
                response.result = new OfflineEnd(list, this.playlist);
                mDataHolder.set(response);
            }

            // A null or empty list clears any selection and shows the empty dialog, returning
            // before the adapter is refreshed.
            if (list == null || list.isEmpty()) {
                ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
                showEmptyView();
                return;
            }

            // The reloaded list can hold different Track objects, so the old selection is matched
            // by id rather than by object. For example, if id "t7" was selected before a download
            // finished, the new "t7" track is marked and put in the container.
            ObservableList<SelectableItem> container = getSelectableItemContainer();
            if (container != null) {
                // 재구성전의 선택된 트랙을 찾아내어 선택상태로 재구성합니다.
                List<Track> itemList = container.<Track>getListOf();
                if (itemList != null && !itemList.isEmpty()) {
                    Track selectedItem = itemList.get(0);
                    // The container is cleared first, so if the previously selected track is gone
                    // from the new list, the selection ends up empty.
                    ModelHelper.clearSelectableItemContainer(container);
                    if (selectedItem != null) {
                        for (Track track : list) {
                            if (track == null) {
                                continue;
                            }
                            // 재구성된 목록 중 이전에 선택된 곡을 찾아내어 선택상태로 전환합니다.
                            if (track.id.equals(selectedItem.id)) {
                                track.setSelect(true);
                                container.add(track);
                            }
                        }
                    }
                }
            }

            // Removes any empty view and redraws the rows from the new response.
            setEmptyView(null);
            notifyAdapterDataSetChanged();
        }

        @Override
        public void onFail(DataParam param, @NonNull Exception exception) {
            super.onFail(param, exception);

            // A failed load shows the same empty dialog, whose OK button leaves the screen.
            showEmptyView();
        }
    }
}
