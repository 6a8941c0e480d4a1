/*
 * Shows the offline (cached) tracks in a pager tab, listed as tracks or grouped by artist or
 * album. loadSortedData asks CacheHelper for the list that matches sortType, and each result
 * arrives in a CacheResultListener. The listener empties all three data holders, fills the one
 * that matches the result's element type and rebuilds the list. The three AdapterDataHolders read
 * those holders to feed one RecyclerViewAdapter made of track, album and artist items. Between
 * onStart and onStop a cache observer updates download status on the loaded tracks in place. In
 * edit mode, deleted tracks build up in removedTracks and are written to the cache only when the
 * mode is switched.
 */
package com.linecorp.linemusic.android.contents.offline;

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
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.GAHandlerForV3;
import com.linecorp.linemusic.android.contents.common.GeneralFragment;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.ArtistAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.OrderDialogFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.SnackBarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumListResponse;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.artist.ArtistListResponse;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.playlist.OfflinePlaylistEnd;
import com.linecorp.linemusic.android.model.playlist.OfflinePlaylistEndResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The response type only carries the track list; artist and album results are kept in their own
 * holders below, so each sort type reads from a different holder.
 */
public class OfflineTabTrackModelViewController extends AbstractTabModelViewController<OfflinePlaylistEndResponse> {

    /**
     * Layer View
     */
    private InfoBarLayout infoBarLayout;

    /**
     * Adapter items
     */
    private TrackAdapterItem trackAdapterItem;
    /**
     * Both items are built in instantiateRecyclerViewAdapter next to trackAdapterItem. Every cache
     * result empties all three holders before filling one, so after any load at most one of the
     * three items has rows.
     */
    private AlbumAdapterItem albumAdapterItem;
    private ArtistAdapterItem artistAdapterItem;

    /**
     * Current {@link SortType SortType}
     */
    private SortType sortType = SortType.TRACK;

    /**
     * Simple Data placeholder for Artist, Album
     *
     * Note : Track is held by mDataHolder, which is passed to {@link
     * AbstractModelViewController#makeBasicComponents(Response)}
     */
    private final DataHolder<ArtistListResponse> artistListHolder = new DataHolder<>();
    /**
     * Replaced by a fresh empty response on every cache result in resetData, so switching sort
     * never leaves a stale album or artist list visible.
     */
    private final DataHolder<AlbumListResponse> albumListHolder = new DataHolder<>();

    /**
     * Registered in onStart and unregistered in onStop, so cache callbacks only reach this
     * controller while it is started.
     */
    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {
        @Override
        public void onDownloadTrack(int type, int trackId, String uri, String path, String fileName) {
            // In ARTIST or ALBUM sort the track holder was reset to an empty result, so there is
            // no Track whose status could change.
            if (sortType != SortType.TRACK) {
                return;
            }

            // Redraws only when a loaded track matched the id, so downloads of tracks outside this
            // list cost no rebind.
            if (updateTrackDownloadStatus(type, trackId)) {
                notifyAdapterDataSetChanged();
            }
        }

        @Override
        public void onProgressTrack(int type, int trackId, String uri, String path, String fileName,
                                    int totalBytes, int currentBytes) {
            // XXX nothing to do
        }

        @Override
        public void onErrorTrack(int type, int trackId, String uri, String path, String fileName,
                                 String cacheUserStatus, Exception e) {
            if (sortType != SortType.TRACK) {
                return;
            }

            // Only blocked states and queue exceptions change the shown status. Unlike
            // onDownloadTrack, the adapter is notified even when no loaded track matched.
            if (CacheState.isBlockedState(type) || CacheState.isQueueException(type)) {
                updateTrackDownloadStatus(type, trackId);
                notifyAdapterDataSetChanged();
            }
        }

        // Scans the loaded track list for the first track whose user-cache primary key equals
        // trackId. It converts the cache type code to a DownloadStatus on that Track object in
        // place and returns true. It returns false when nothing is loaded, the list is null or no
        // key matches.
        private boolean updateTrackDownloadStatus(int type, int trackId) {
            OfflinePlaylistEnd data = ModelHelper.getResult(OfflineTabTrackModelViewController.this.mDataHolder);
            if (data != null && data.trackList != null) {
                for (Track track : data.trackList) {
                    if (trackId == track.getUserCachePrimaryKey()) {
                        track.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(type));

                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public void onDownloadState(int state) {
            // XXX nothing to do
        }
    };

    /**
     * Receives the row picked in the order dialog opened by showOrderDialog. It switches sort,
     * updates analytics, edit state and the info bar label, then reloads the contents.
     */
    private final OrderDialogFragment.OnOrderItemClickListener orderItemClickListener = new OrderDialogFragment.OnOrderItemClickListener() {

        @Override
        public void onItemClick(int position) {
            // An unknown position falls back to TRACK inside fromPosition.
            sortType = SortType.fromPosition(position);

            // GA screen name
            refreshScreenName();

            // Only the TRACK sort enables the info bar's right button (bound to play-all in
            // onViewCreated) and lets the pager enter edit mode. ALBUM and ARTIST disable both,
            // because grouped rows are not selectable tracks.
            boolean editable = false;
            switch (sortType) {
                case TRACK:
                    infoBarLayout.mRightBtn.setEnabled(true);
                    editable = true;
                    break;
                case ALBUM:
                case ARTIST:
                    infoBarLayout.mRightBtn.setEnabled(false);
                    break;
            }
            // Marked as a USER event so the pager can tell a sort change from other causes of an
            // editable-state change.
            setPagerEditable(editable, AbstractPagerFragment.PagerFragmentHandler.EditableEvent.USER);

            // InfoBar
            infoBarLayout.setInfo(sortType.label);

            // Contents
            loadSortedData(sortType);
        }
    };

    /**
     * position is the row index in the order dialog and label is its text. Labels are read through
     * ResourceHelper once, when the enum class is initialised.
     */
    enum SortType {
        TRACK(0, ResourceHelper.getString(R.string.sorting_tracks)),
        ARTIST(1, ResourceHelper.getString(R.string.sorting_artists)),
        ALBUM(2, ResourceHelper.getString(R.string.sorting_albums));

        final int position;
        final String label;

        SortType(int position, String label) {
            this.position = position;
            this.label = label;
        }

        /**
         * Linear lookup over values(); for example, 2 gives ALBUM, 1 gives ARTIST, and any other
         * number such as 5 gives TRACK.
         */
        static SortType fromPosition(int position) {
            for (SortType t : values()) {
                if (t.position == position) {
                    return t;
                }
            }

            return TRACK;
        }

        /**
         * The array order TRACK, ARTIST, ALBUM matches positions 0, 1, 2, so the dialog row index
         * passed back to fromPosition maps to the right constant.
         */
        private static String[] labels = {
                TRACK.label,
                ARTIST.label,
                ALBUM.label
        };
    }

    /** XXX {@link MenuDialogFragment MenuDialogFragment} event interface */
    private MenuDialogFragment.OnEventListener menuEventListener = new MenuDialogFragment.OnEventListener() {
        @Override
        public void onEvent(MenuDialogFragment.OnEventListener.EventType type) {
            // An OFFLINE_EVENT from the track menu reloads the current sort from the cache; all
            // other event types are ignored.
            switch (type) {
                case OFFLINE_EVENT:
                    loadSortedData(sortType);
                    break;
            }
        }
    };

    /**
     * Handling list of deleted(removed) tracks(songs)
     *
     * Use when current mode is EDIT and done it !!!!!
     */
    private List<Track> removedTracks = new ArrayList<>();

    private List<Runnable> pendingRunnables = new LinkedList<>();

    //-----------------------------------------------------
    // Methods : Overrides
    //-----------------------------------------------------

    public OfflineTabTrackModelViewController() {
        super();
    }

    @Override
    protected AbstractModelViewController<OfflinePlaylistEndResponse>.DefaultRequestParam onCreateRequestParam() {
        // No base request parameter is built; list data is loaded through CacheHelper in
        // loadSortedData instead.
        return null;
    }

    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        // This metadata is also handed to trackClickController in onViewCreated.
        return new ListMetadata("offlineTrack", null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop so the observer is held only while the page is
        // started.
        CacheServiceUIManager.getInstance().register(cacheObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Without this, download callbacks would keep updating a stopped page and keep a reference
        // to this controller.
        CacheServiceUIManager.getInstance().unregister(cacheObserver);
    }

    /**
     * Load data by current offline type
     *
     * @param type one of {@link SortType#TRACK}, {@link
     *             SortType#ARTIST}, {@link SortType#ALBUM}
     */
    private void loadSortedData(SortType type) {
        // ARTIST and ALBUM ask for grouped lists. Any other value, TRACK included, fetches the
        // plain track list. Every branch reports to trackListener, which is not in display mode,
        // so current selections are re-applied when tracks come back.
        if (type == SortType.ARTIST) {
            CacheHelper.getTrackTypeArtist(mFragment, trackListener);
        } else if (type == SortType.ALBUM) {
            CacheHelper.getTrackTypeAlbum(mFragment, trackListener);
        } else {
            CacheHelper.getTrackList(0, mFragment, trackListener);
        }
    }

    @Override
    protected AbstractModelViewController<OfflinePlaylistEndResponse>.DefaultRequestCallback onCreateRequestCallback() {
        // No base request callback is needed, because results arrive through the
        // CacheResultListener instances.
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, View topView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        // Wiring must run after the base view setup. The info bar right button plays all with a
        // shuffle GA event, check_btn toggles selection, and item_menu_btn opens the track
        // favourite menu, whose events return through getOnEventListener to menuEventListener.
        super.onViewCreated(context, view, savedInstanceState);

        // Track
        trackClickController.prepareSelectableItemContainerAccessible(this);
        trackClickController.preparePlayAllEvent(R.id.infobar_right_btn, true, gaHandler.createGaEvent("v3_Shuffle"));
        trackClickController.prepareSelectAllGaEvent(gaHandler.createGaEditEvent("v3_SelectAll"));
        trackClickController.prepareListMetadataAccessible(getListMetadataAccessible());
        trackClickController.prepareSelectItemEvent(R.id.check_btn);

        // Track : Menu event
        trackClickController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, gaHandler.createGaEvent("v3_SongMenu"));
    }

    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The adapter item order is track, album, artist. Each item reads its own
        // AdapterDataHolder and routes clicks to its own controller.
        trackAdapterItem = new TrackAdapterItem(mFragment, trackDataHolder, trackClickController);
        albumAdapterItem = new AlbumAdapterItem(mFragment, albumDataHolder, albumClickController);
        artistAdapterItem = new ArtistAdapterItem(mFragment, artistDataHolder, artistClickController);

        RecyclerViewAdapter adapter = new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{trackAdapterItem, albumAdapterItem, artistAdapterItem});

        // Controllers are prepared only after the adapter exists, because they need it to resolve
        // clicked rows.
        trackClickController.prepare(mFragment, adapter);
        albumClickController.prepare(mFragment, adapter);
        artistClickController.prepare(mFragment, adapter);

        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View inflateView, OfflinePlaylistEndResponse result) {
        View view = null;

        // Only INFOBAR is handled; every other inflate type returns null.
        switch (inflateType) {
            case INFOBAR:
                // The info bar is built once and reused on later inflations, so its listeners and
                // label are set only the first time. Info text taps go to trackClickController
                // even in ALBUM or ARTIST sort, where handleOtherwiseClick opens the order dialog.
                if (infoBarLayout == null) {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.ORDER_SHUFFLE);

                    infoBarLayout.applyOnClickListener(trackClickController);
                    infoBarLayout.mInfoTextView.setOnClickListener(trackClickController);
                    infoBarLayout.setInfo(sortType.label);
                }

                view = infoBarLayout;
                break;
        }

        return view;
    }

    @Override
    protected View[] getLayers(@NonNull Context context) {
        // The lazily built info bar is the only layer view this page adds.
        return new View[]{infoBarLayout};
    }

    @Override
    public void showEmptyView() {
        // Layer views are cleared first so the info bar does not stay above the empty
        // offline-track view.
        if (mLayerViewLayout != null) {
            mLayerViewLayout.clearLayerViews();
        }

        // Handle emptyView
        View view = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_OFFLINE_TRACK, null);
        setEmptyView(view);
    }

    @Override
    protected String getDominantColor() {
        return null;
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        // Only the info bar has a title, the current sort label. TOOLBAR and DECORATOR get null,
        // and other types are passed to JavaUtils.throwException.
        switch (titleType) {
            case TOOLBAR:
            case DECORATOR:
                break;
            case INFOBAR:
                return sortType.label;
            default:
                JavaUtils.throwException("Unsupported type:", titleType);
                break;
        }

        return null;
    }

    @Override
    public void onEditableStateChanged(boolean enabled, AbstractPagerFragment.PagerFragmentHandler.EditableEvent event) {
        super.onEditableStateChanged(enabled, event);

        // After an edit-state change empties the list, for example when every track was deleted,
        // the info bar binding is removed as well.
        if (isEmptyAdapter()) {
            removeBoundLayerViewChild(InflateType.INFOBAR);
        }
    }

    @Override
    protected boolean isSupportPrepareContent() {
        return false;
    }

    @Override
    public void onPageSelected(boolean firstTime) {
        super.onPageSelected(firstTime);

        // Every page selection reloads the current sort from the cache, so changes made elsewhere
        // show when the tab is revisited.
        loadSortedData(sortType);
    }

    /**
     * Update editable enabled state on which pager fragment that contains this page
     */
    private void setPagerEditable(boolean enabled, AbstractPagerFragment.PagerFragmentHandler.EditableEvent event) {
        // Forwarded only when a pager handler is found for the activity and this controller
        // implements TabEditable; otherwise the call does nothing.
        final AbstractPagerFragment.PagerFragmentHandler pageFragmentHandler = AppHelper.getPagerFragmentHandler(mFragmentActivity);
        if (pageFragmentHandler != null && this instanceof AbstractPagerFragment.PagerFragmentHandler.TabEditable) {
            pageFragmentHandler.setEditableStatus(enabled, event);
        }
    }

    @Override
    protected BasicClickEventController<?> getDefaultClickEventController() {
        BasicClickEventController cliclEventController;

        // Picks the click controller that matches the current sort, so the base class routes
        // events to the section being shown.
        switch (sortType) {
            case TRACK:
                cliclEventController = trackClickController;
                break;
            case ALBUM:
                cliclEventController = albumClickController;
                break;
            case ARTIST:
                cliclEventController = artistClickController;
                break;
            default:
                JavaUtils.throwException("Unsupported type:", sortType);
                cliclEventController = null;
                break;
        }

        return cliclEventController;
    }

    /**
     * Each hook casts the clicked model to Track and delegates to a resolve or handle method
     * below, keeping the Track-typed logic in one place.
     */
    private final BasicClickEventController<Track> trackClickController = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        protected Track getTrack(int position, BaseModel model) {
            return resolveTrack(position, (Track) model);
        }

        @Override
        protected Album getAlbum(int position, BaseModel model) {
            return resolveAlbum(position, (Track) model);
        }

        @Override
        protected Image getImage(int position, BaseModel model) {
            return resolveImage(position, (Track) model);
        }

        @Override
        protected List<Artist> getArtistList(int position, BaseModel model) {
            // XXX Artist can be null
            return resolveArtistList(position, (Track) model);
        }

        @Override
        protected void onDispatchClick(View view, int viewId, int position, BaseModel model) {
            handleDispatchClick(view, viewId, position, (Track) model);
        }

        @Override
        protected void onOtherwiseClick(View view, int viewId, int position, BaseModel model, boolean isAbuse) {
            handleOtherwiseClick(view, viewId, position, (Track) model, isAbuse);
        }

        /**
         * resolving type of target data which is registered as group
         */
        protected Track resolveTrack(int position, Track t) {
            return t;
        }

        protected Album resolveAlbum(int position, Track t) {
            // Returns null for a null track or one with no album.
            return t != null ? t.album : null;
        }

        protected Image resolveImage(int position, Track t) {
            return (t.album != null) ? t.album.image : null;
        }

        protected List<Artist> resolveArtistList(int position, Track t) {
            // Returns null when the track or its artist list is missing, so callers must handle a
            // null artist list.
            return (t != null && t.artistList != null) ? t.artistList : null;
        }

        @Override
        protected MenuDialogFragment.OnEventListener getOnEventListener() {
            // Menu events from track rows come back here, and an OFFLINE_EVENT reloads the list.
            return menuEventListener;
        }

        protected void handleDispatchClick(View view, int viewId, int position, Track track) {
            // The base dispatch runs first; the extra case only adds a delete prompt.
            super.onDispatchClick(view, viewId, position, track);

            switch (viewId) {
                case R.id.item_menu_btn:
                    // A menu tap on a track flagged dimmed also opens a delete confirmation for
                    // that track.
                    if (track.dimmed) {
                        showDeleteAlert(track);
                    }
                    break;
            }
        }

        private void showDeleteAlert(final Track track) {
            // On OK, a one-element delete list and the adapter's current items go to
            // CacheHelper.updateTrackList. The result reaches trackListener, which reloads the
            // page. Cancel has no listener and only closes the dialog.
            AlertMessageDialogFragment dialogFragment = new AlertMessageDialogFragment.Builder(OfflineTabTrackModelViewController.this.getActivity())

                    .setType(6)

                    .setMessage(R.string.alert_message_cache_fail_nofile_delete)

                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            List<Track> trackList = getAdapterItem().getItemList();
                            List<Track> deleteList = new ArrayList<>();
                            deleteList.add(track);
                            CacheHelper.updateTrackList(trackList, deleteList, OfflineTabTrackModelViewController.this.mFragment, trackListener);
                        }
                    }).create();

            // Nothing is shown if the builder returns no fragment.
            if (dialogFragment != null) {
                dialogFragment.show(OfflineTabTrackModelViewController.this.getActivity());
            }
        }

        @Override
        protected void onEditMode() {
            gaHandler.sendGaEvent("v3_Edit");

            // Each edit session starts with an empty delete list, so deletions from an abandoned
            // session are not committed later.
            removedTracks.clear();

            OfflineTabTrackModelViewController.this.requestSelectableLayerModeOnPager();
        }

        @Override
        protected void onDisplayMode() {
            OfflineTabTrackModelViewController.this.requestNonSelectableLayerModeOnPager();
        }

        @Override
        protected void onSwitchMode(ViewMode nextViewMode) {
            gaHandler.sendGaEditEvent("v3_Done");

            // Deletions are committed only when the next mode is not DISPLAY and the adapter item
            // reports a change. They go through displayTrackListener, whose onResult requests
            // display mode. In every other case the selection is only cleared.
            AbstractAdapterItem<Track> adatperItem = getAdapterItem();
            boolean modified = adatperItem.isModified();
            if (ViewMode.DISPLAY != nextViewMode && modified) {
                CacheHelper.updateTrackList(adatperItem.getItemList(), removedTracks, OfflineTabTrackModelViewController.this.mFragment, displayTrackListener);
            } else {
                ModelHelper.clearSelectableItemContainer(OfflineTabTrackModelViewController.this.getSelectableItemContainer());
            }
        }

        @Override
        protected void onCancelMode() {
            // Cancelling drops pending deletions; rows already removed from the adapter come back
            // on the next reload.
            removedTracks.clear();
        }

        @Override
        protected void onDelete() {
            gaHandler.sendGaEditEvent("v3_Delete");

            // Removes the selected rows from the adapter only; the cache is not touched until
            // onSwitchMode commits removedTracks.
            ObservableList<SelectableItem> list = OfflineTabTrackModelViewController.this.getSelectableItemContainer();
            AbstractAdapterItem<Track> adapter = getAdapterItem();
            List<SelectableItem> selectedItems = list.getList();

            // With nothing selected or no adapter item there is nothing to delete.
            if (selectedItems == null || selectedItems.size() == 0 || adapter == null) {
                return;
            }

            adapter.removeSelectableItems(selectedItems);

            // Tracks must be collected before the container is cleared below, or removedTracks
            // would gain nothing.
            List<Track> deletedTracks = collectTracks(list);
            removedTracks.addAll(deletedTracks);

            ModelHelper.clearSelectableItemContainer(list);

            OfflineTabTrackModelViewController.this.notifyAdapterDataSetChanged();
        }

        private List<Track> collectTracks(ObservableList<SelectableItem> list) {
            // Keeps only Track entries, in selection order; for example, a selection of [track A,
            // album B, track C] gives [A, C].
            List<Track> replacedTracks = new ArrayList<>();
            Track t;

            for (int i = 0, size = list.size(); i < size; i++) {
                SelectableItem item = (SelectableItem) list.getList().get(i);
                if (item instanceof Track) {
                    t = (Track) item;
                    replacedTracks.add(t);
                }
            }

            return replacedTracks;
        }

        /**
         * Show order dialog fragment
         */
        private void showOrderDialog() {
            // The dialog lists SortType.labels and pre-selects the current sort's position, and a
            // pick is reported to orderItemClickListener.
            final FragmentActivity activity = OfflineTabTrackModelViewController.this.getActivity();

            final OrderDialogFragment dialogFragment = new OrderDialogFragment.Builder(activity)
                    .setOrderItemClickListener(orderItemClickListener)
                    .setItem(SortType.labels)
                    .setDefaultPosition(sortType.position)
                    .create();

            if (dialogFragment != null) {
                dialogFragment.show(activity);
            }
        }

        protected void handleOtherwiseClick(View view, int viewId, int position, Track track, boolean isAbuse) {
            // Abuse-flagged clicks are dropped before any handling.
            if (isAbuse) {
                return;
            }

            switch (viewId) {
                case R.id.infobar_info:
                    // Asks the cache service for its state first. With more than one cached track
                    // the order dialog opens at once. With one or none, for example trackCount 1,
                    // legacy metadata is updated first and the dialog opens afterwards.
                    CacheServiceUIManager.getInstance().requestUserCacheState(new CacheServiceUIManager.OnUserCacheStateCallback() {
                        @Override
                        public void onUserCacheState(int capacity, int trackCount) {
                            if (trackCount > 1) {
                                showOrderDialog();
                            } else {
                                CacheHelper.updateLegacyMetadata(OfflineTabTrackModelViewController.this.mFragment, new SimpleOnResultListener<List<Void>>() {
                                    private ProgressDialogEx progressDialog;

                                    @Override
                                    public void onTry(DataParam param) {
                                        super.onTry(param);

                                        // The progress dialog is created on the first onTry, then
                                        // reused. It cannot be cancelled by back press or outside
                                        // touch, so the update cannot be dismissed halfway.
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialogEx(OfflineTabTrackModelViewController.this.getActivity(), R.style.MusicProgressTheme);
                                            progressDialog.setCancelable(false);
                                            progressDialog.setCanceledOnTouchOutside(false);
                                        }

                                        progressDialog.show();
                                    }

                                    @Override
                                    public void onFail(DataParam param, @NonNull Exception e) {
                                        super.onFail(param, e);

                                        // A failure is only reported in a snackbar on the
                                        // foreground activity; onFinally still opens the order
                                        // dialog.
                                        SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(),
                                                ExceptionHelper.getMessage(e));
                                    }

                                    @Override
                                    public void onFinally(DataParam param) {
                                        // Runs after both success and failure: it hides the
                                        // progress dialog and then shows the order dialog.
                                        super.onFinally(param);

                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                        showOrderDialog();
                                    }
                                });
                            }
                        }
                    });
                    break;
                default:   // play or select item
                    // In DISPLAY mode a row tap plays the track only if it is downloaded; in any
                    // other mode it toggles the row's selection at that position.
                    if (track != null) {
                        if (OfflineTabTrackModelViewController.this.getViewMode() == ViewMode.DISPLAY) {
                            if (track == null || track.isDownloaded()) {
                                gaHandler.sendGaEvent("v3_SelectSong");
                                requestPlay(false, true, false, track, false, null);
                            }
                        } else {
                            requestSelectItem(position, track);
                        }
                    }
                    break;
            }
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            // The track item is what onDelete, onSwitchMode and the delete alert read and modify.
            return trackAdapterItem;
        }

    };

    /**
     * Album-related click handling
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Album> albumClickController = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        protected void onOtherwiseClick(View view, int viewId, int position, BaseModel model, boolean isAbuse) {
            handleOtherwiseClick(view, viewId, position, (Album) model, isAbuse);
        }

        protected void handleOtherwiseClick(View view, int viewId, int position, Album album, boolean isAbuse) {
            // Base handling runs before the abuse check, so base behaviour still applies to
            // abuse-flagged clicks.
            super.onOtherwiseClick(view, viewId, position, album, isAbuse);

            if (isAbuse) {
                return;
            }

            gaHandler.sendGaEvent("v3_SelectAlbum");

            // Opens a fragment listing offline tracks for the tapped album, tagged with its
            // analytics screen name.
            GeneralFragment.startFragment(OfflineTabTrackModelViewController.this.getActivity(),
                    new GeneralFragment.Parameter(GeneralFragment.Mode.OFFLINE_TRACK_SORT_BY_ALBUM,
                            null, null, album),
                    "v3_My_Offline_Songs_SortByAlbums_AlbumsEnd");
        }

    };

    /**
     * Artist-related click handling
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Artist> artistClickController = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        protected void onOtherwiseClick(View view, int viewId, int position, BaseModel model, boolean isAbuse) {
            handleOtherwiseClick(view, viewId, position, (Artist) model, isAbuse);
        }

        protected void handleOtherwiseClick(View view, int viewId, int position, Artist artist, boolean isAbuse) {
            // Same flow as the album controller: base handling, abuse check, analytics, then a
            // fragment for the tapped artist.
            super.onOtherwiseClick(view, viewId, position, artist, isAbuse);

            if (isAbuse) {
                return;
            }

            gaHandler.sendGaEvent("v3_SelectArtist");

            GeneralFragment.startFragment(OfflineTabTrackModelViewController.this.getActivity(),
                    new GeneralFragment.Parameter(GeneralFragment.Mode.OFFLINE_TRACK_SORT_BY_ARTIST,
                            null, null, artist),
                    "v3_My_Offline_Songs_SortByArtists_ArtistEnd");
        }

    };

    /**
     * The two listeners differ only in displayMode. trackListener serves loads and single deletes
     * and re-applies selections. displayTrackListener commits edit-mode deletions, then asks for
     * display mode and skips selection matching.
     */
    private SimpleOnResultListener trackListener = new CacheResultListener(false);
    private SimpleOnResultListener displayTrackListener= new CacheResultListener(true);


    /**
     * Data resolver interface regarding with {@link Track}
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new AbstractAdapterItem.AdapterDataHolder<Track>() {

        @Override
        @Nullable
        public List<Track> getDataList() {
            // Returns null until a result is set; otherwise the track list is tagged with a view
            // type through ModelHelper.setViewType before the adapter sees it.
            OfflinePlaylistEnd data = ModelHelper.getResult(mDataHolder);
            return data == null ? null : ModelHelper.setViewType(data.trackList, 3);
        }

        @Override
        public int getCount() {
            OfflinePlaylistEnd data = ModelHelper.getResult(mDataHolder);
            // Zero when no result exists or the result has no track list, as after an ARTIST or
            // ALBUM load.
            return (data != null && data.trackList != null) ? data.trackList.size() : 0;
        }

        @Override
        public boolean isModified() {
            return false;
        }

    };

    /**
     * Data resolver interface regarding with {@link Album}
     */
    private final AbstractAdapterItem.AdapterDataHolder<Album> albumDataHolder = new AbstractAdapterItem.AdapterDataHolder<Album>() {

        @Override
        @Nullable
        public List<Album> getDataList() {
            // Same pattern as the track holder, reading the item list of the album MoreList.
            MoreList<Album> data = ModelHelper.getResult(albumListHolder);
            return data == null ? null : ModelHelper.setViewType(data.getItemList(), 4);
        }

        @Override
        public int getCount() {
            // Zero when no album result or item list exists, for example after a TRACK or ARTIST
            // load.
            MoreList<Album> data = ModelHelper.getResult(albumListHolder);
            return (data != null && data.getItemList() != null) ? data.getItemList().size() : 0;
        }

        @Override
        public boolean isModified() {
            return false;
        }

    };

    /**
     * Data resolver interface regarding with {@link Artist}
     */
    private final AbstractAdapterItem.AdapterDataHolder<Artist> artistDataHolder = new AbstractAdapterItem.AdapterDataHolder<Artist>() {

        @Override
        @Nullable
        public List<Artist> getDataList() {
            // Reads the artist MoreList that resetData fills when the result's first element is an
            // Artist.
            MoreList<Artist> data = ModelHelper.getResult(artistListHolder);
            return data == null ? null : ModelHelper.setViewType(data.getItemList(), 4);
        }

        @Override
        public int getCount() {
            // Zero when no artist result or item list exists, for example after a TRACK or ALBUM
            // load.
            MoreList<Artist> data = ModelHelper.getResult(artistListHolder);
            return (data != null && data.getItemList() != null) ? data.getItemList().size() : 0;
        }

        @Override
        public boolean isModified() {
            return false;
        }

    };

    /**
     * Configured in onRestoreParam with the fragment and a category taken from the arguments.
     */
    private GAHandlerForV3 gaHandler = new GAHandlerForV3();

    /**
     * Handles every cache list result for this page. It resets the holders, then either shows the
     * empty view or rebuilds the list from mDataHolder. displayMode picks between the edit-commit
     * behaviour and the plain load behaviour.
     */
    public class CacheResultListener extends SimpleOnResultListener<Object> {
        private boolean displayMode;

        public CacheResultListener(boolean displayMode) {
            this.displayMode = displayMode;
        }

        @Override
        public void onResult(DataParam param, @Nullable Object data) {
            // resetData runs before the emptiness check, so even an empty or null result clears
            // all three holders and leaves no stale rows.
            List trackList = (List) data;
            resetData(data);

            // Empty path: the empty view replaces the layers, the adapter redraws with no rows and
            // the content update is reported as not failed.
            if (trackList == null || trackList.isEmpty()) {
                showEmptyView();
                notifyAdapterDataSetChanged();
                onContentUpdated(isEmptyAdapter(), false);
            } else {
                // After an edit commit the track controller leaves edit mode before the list is
                // rebuilt.
                if (displayMode) {
                    trackClickController.requestDisplayMode();
                }
                setEmptyView(null);
                // Components are rebuilt from the freshly set mDataHolder response.
                makeBasicComponents((Response) mDataHolder.get());
                prepareContents(true);
                onContentUpdated(isEmptyAdapter(), false);
            }
        }

        @Override
        public void onFail(DataParam param, @NonNull Exception e) {
            // A failed load shows the empty view and reports the update with the failure flag set.
            super.onFail(param, e);
            showEmptyView();
            onContentUpdated(isEmptyAdapter(), true);
        }

        private void resetData(Object data) {
            // All three holders get new empty responses, so only the holder that matches this
            // result can hold items.
            OfflinePlaylistEndResponse response = new OfflinePlaylistEndResponse();
            response.result = new OfflinePlaylistEnd();
            mDataHolder.set(response);

            ArtistListResponse artistResponse = new ArtistListResponse();
            artistResponse.result = new MoreList<>();
            artistListHolder.set(artistResponse);

            AlbumListResponse albumResponse = new AlbumListResponse();
            albumResponse.result = new MoreList<>();
            albumListHolder.set(albumResponse);

            // The result type is decided by its first element alone. For example, a list starting
            // with an Artist fills artistListHolder and leaves the track result empty.
            if (data instanceof List) {
                List dataList = (List) data;
                if (dataList != null && !dataList.isEmpty()) {
                    Object modelData = dataList.get(0);
                    if (modelData instanceof Track) {
                        ArrayList<Track> list = (ArrayList<Track>) data;
                        OfflinePlaylistEnd end = ModelHelper.getResult(mDataHolder);
                        end.trackList = list;
                        // trackCount is kept equal to the list size, for example 12 tracks give
                        // trackCount 12.
                        end.trackCount = list.size();

                        // Only plain loads re-apply the selection; an edit commit goes back to
                        // display mode, where selection is not used.
                        if (!displayMode) {
                            selectMatchingTracks(list);
                        }
                    } else if (modelData instanceof Artist) {
                        ArrayList<Artist> list = (ArrayList<Artist>) data;
                        MoreList<Artist> artistList = ModelHelper.getResult(artistListHolder);
                        artistList.itemList = list;
                    } else if (modelData instanceof Album) {
                        ArrayList<Album> list = (ArrayList<Album>) data;
                        MoreList<Album> albumList = ModelHelper.getResult(albumListHolder);
                        albumList.itemList = list;
                    }
                }
            }
        }

        /**
         * The cache returns new Track objects, so selections would refer to old instances. Each
         * selected key is matched to the new track with the same user-cache primary key, which is
         * marked selected, and the container is rebuilt with the new instances. For example,
         * selected keys {7, 9} against new keys {3, 7} leave only track 7 selected, and 9 is
         * dropped.
         */
        private void selectMatchingTracks(List<Track> list) {
            if (list == null || list.isEmpty()) {
                return;
            }

            ObservableList<SelectableItem> selectedTracks = getSelectableItemContainer();
            if (selectedTracks == null || selectedTracks.isEmpty()) {
                return;
            }

            List<SelectableItem> selectedItems = selectedTracks.getList();
            // A selection whose first item is not a Track belongs to another kind of list, so it
            // is left untouched.
            if (!(selectedItems.get(0) instanceof Track)) {
                return;
            }

            List<Track> matchingTracks = new ArrayList<>();
            for (SelectableItem item : selectedItems) {
                final int primaryKey = ((Track) item).getUserCachePrimaryKey();
                for (Track track : list) {
                    if (primaryKey == track.getUserCachePrimaryKey()) {
                        track.setSelect(true);
                        matchingTracks.add(track);
                        break;
                    }
                }
            }
            // Replaced rather than merged, so selections with no matching track disappear.
            selectedTracks.clear();
            for (Track track : matchingTracks) {
                selectedTracks.add(track);
            }

            // Observers of the container are told once, after all items were added.
            selectedTracks.notifyDataSetChanged();
        }
    }

    private void refreshScreenName() {
        // Sends one analytics screen name per sort type; it is called when the user picks a new
        // sort.
        switch (sortType) {
            case TRACK:
                gaHandler.sendGaScreenName("v3_My_Offline_Songs_SortBySongs");
                break;
            case ALBUM:
                gaHandler.sendGaScreenName("v3_My_Offline_Songs_SortByAlbums");
                break;
            case ARTIST:
                gaHandler.sendGaScreenName("v3_My_Offline_Songs_SortByArtists");
                break;
        }
    }

    @Override
    public void onRestoreParam(@NonNull Bundle args) {
        super.onRestoreParam(args);

        // The analytics category comes from the gaScreenName argument, and the fragment is set
        // before any event is sent through gaHandler.
        String gaScreenName = args.getString("gaScreenName");
        gaHandler.setFragment(mFragment);
        gaHandler.setCategory(gaScreenName);
    }

}
