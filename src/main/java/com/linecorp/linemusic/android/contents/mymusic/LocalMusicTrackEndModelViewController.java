/*
 * Drives the local-music track list for one album or artist. It reads the mode, source id and
 * optional track id from the arguments, loads the tracks through LocalMusicManager on every start,
 * and binds them to a single track adapter item. The load listener first rewrites the raw list and
 * records the track count, then stores it in the data holder and builds the toolbar and info bar;
 * an empty or failed load shows the empty view instead. When a track id was passed, the list
 * scrolls to that track once and presses its row. Clicks go through one click controller that
 * plays tracks and logs analytics under a mode-specific screen name.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.local.LocalMusicManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PermissionHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

public class LocalMusicTrackEndModelViewController extends AbstractModelViewController<Response<MoreList<Track>>> {

    /**
     * Created in instantiateRecyclerViewAdapter; until then the click controller's getAdapterItem
     * returns null.
     */
    private TrackAdapterItem<Track> trackAdapterItem;

    private LocalMusicTrackEndFragment.Mode mode;

    private String sourceId;

    /**
     * Track to scroll to after a successful load; it is cleared as soon as that scroll is
     * scheduled.
     */
    private String pendingTrackId;

    private InfoBarLayout infoBarLayout;

    private GeneralToolbarLayout toolbarLayout;

    /**
     * Track count as loaded, taken before the list is rewritten, so rows added by the rewrite are
     * not counted; the info bar shows it.
     */
    private volatile int trackCount = 0;

    private final AbstractAdapterItem.AdapterDataHolder<Track> adapterDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Override
        @Nullable
        public List<Track> getDisplayList() {
            // Reads the current response on each call, so the adapter sees whatever the load
            // listener last stored; an absent or empty list yields null rather than an empty list.
            final Response<MoreList<Track>> response = mDataHolder.get();
            if (response == null) {
                return null;
            }

            final MoreList<Track> list = response.result;
            if (list == null || list.size() <= 0) {
                return null;
            }

            return list.itemList;
        }
    };

    private final BasicClickEventController.SimpleBasicClickEventController<Track> clickController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {

        @Override
        public Album getAlbum(int vpos, Track item) {
            return getTrackAlbum(vpos, item);
        }

        @Override
        public Image getImage(int vpos, Track item) {
            return getTrackImage(vpos, item);
        }

        @Override
        public Track getTrack(int vpos, Track item) {
            return resolveTrack(vpos, item);
        }

        // getTrack, getAlbum and getImage all go through this, and it passes the item through
        // unchanged.
        protected Track resolveTrack(int vpos, Track item) {
            return item;
        }

        protected Album getTrackAlbum(int vpos, Track item) {
            Track track = resolveTrack(vpos, item);
            if (track == null) {
                return null;
            }
            return track.album;
        }

        // Follows track to album to image and returns null at the first missing link.
        protected Image getTrackImage(int vpos, Track item) {
            Album album = getTrackAlbum(vpos, item);
            if (album == null) {
                return null;
            }

            return album.image;
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        @Override
        public void onOtherwiseClick(View v, int viewId, int position, Track item, boolean isAbuse) {
            handleTrackClick(v, viewId, position, item, isAbuse);
        }

        // Repeated taps only get the base handling; otherwise the tap is logged and
        // starts playback of that track.
        protected void handleTrackClick(View v, int viewId, int position, Track item, boolean isAbuse) {
            // The base handling runs for every tap, repeated ones included, before the early
            // return.
            super.onOtherwiseClick(v, viewId, position, item, isAbuse);

            if (isAbuse) {
                return;
            }

            AnalysisManager.event(showEditModeToolTip(), "v3_SelectSong", item);

            requestPlay(false, true, item, null, null);
        }
    };

    @Override
    public void onRestoreParam(@NonNull Bundle args) {
        super.onRestoreParam(args);

        if(args.containsKey(LocalMusicTrackEndFragment.PARAM_MODE)) {
            mode = (LocalMusicTrackEndFragment.Mode) args.getSerializable(LocalMusicTrackEndFragment.PARAM_MODE);
        }

        if(args.containsKey(LocalMusicTrackEndFragment.PARAM_ID)) {
            sourceId = args.getString(LocalMusicTrackEndFragment.PARAM_ID);
        }

        if(args.containsKey(LocalMusicTrackEndFragment.PARAM_TRACK_ID)) {
            pendingTrackId = args.getString(LocalMusicTrackEndFragment.PARAM_TRACK_ID);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getReferencedActivity();
    }

    @NonNull
    @Override
    public View onCreateContentView(final LayoutInflater inflater, @Nullable View contentView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        trackAdapterItem = new TrackAdapterItem<Track>(mFragment, adapterDataHolder, clickController);

        final RecyclerViewAdapter.AdapterItem[] adapterItemList = new RecyclerViewAdapter.AdapterItem[1];
        adapterItemList[0] = trackAdapterItem;

        return new RecyclerViewAdapter(context, adapterItemList, this);
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> baseController) {
        super.onBindBasicClickEventController(baseController);
        // The menu button, the info bar's right button and the separator row are wired here; the
        // analytics events carry the mode's screen name, which is null if no mode was restored.
        baseController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_LOCAL, new AnalysisManager.Event(showEditModeToolTip(), "v3_SongMenu"));
        baseController.prepareShuffleEvent(R.id.infobar_right_btn, false, new AnalysisManager.Event(showEditModeToolTip(), "v3_Shuffle"));
        baseController.prepareSeparateItemEvent(R.id.separate_layout, null);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View v, Response<MoreList<Track>> data) {
        // With no tracks, neither a toolbar nor an info bar is produced.
        if (data == null || data.result == null || data.result.size() <= 0) {
            return null;
        }

        switch (type) {
            case TOOLBAR: {
                // Built once and reused on later inflations, so the listeners are attached only
                // once.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_NONE);
                    toolbarLayout.applyOnClickListener(clickController);
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickController);
                }
                return toolbarLayout;
            }

            case INFOBAR: {
                if (infoBarLayout == null) {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                    infoBarLayout.applyOnClickListener(clickController);
                    // Clears the click listener on the count text, so tapping it does nothing
                    // while the rest of the info bar keeps the shared listener.
                    infoBarLayout.infoTextView.setOnClickListener(null);
                }
                return infoBarLayout;
            }

            default:
                return null;
        }
    }

    @Override
    public void showEmptyView() {
        final LinearLayoutEx v = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_LOCAL_MUSIC, null);
        setEmptyView(v);
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        String title = null;

        switch (titleType) {
            case TOOLBAR: {
                MoreList<Track> list = ModelHelper.getResult(mDataHolder);
                if (list == null || list.size() <= 0) {
                    return title;
                }

                Track track = null;
                // The title comes from the first row that is not a separator; for example, rows
                // [separator, track of album X, ...] in album mode give X's title.
                for (Track item : list.itemList) {
                    if (item.isSeparator) {
                        continue;
                    }

                    track = item;
                    break;
                }

                if (mode == LocalMusicTrackEndFragment.Mode.LOCAL_MUSIC_TRACK_ALBUM) {
                    Album album = track == null ? null : track.album;
                    if (album == null) {
                        return title;
                    }
                    title = album.title;
                } else if (mode == LocalMusicTrackEndFragment.Mode.LOCAL_MUSIC_TRACK_ARTIST) {
                    List<Artist> artistList = track == null ? null : track.artistList;
                    // Artist mode uses the first listed artist, and an empty artist list leaves
                    // the title null.
                    Artist artist = artistList == null || artistList.isEmpty() ? null : artistList.get(0);
                    if (artist == null) {
                        return title;
                    }

                    title = artist.name;
                }

                break;
            }
        }

        return title;
    }

    @Override
    public void notifyInfoBarDataSetChanged() {
        super.notifyInfoBarDataSetChanged();

        if (infoBarLayout == null) {
            return;
        }

        // Uses trackCount from the load, not the adapter size, so rows added by the rewrite do not
        // change the shown count.
        String text = ResourceHelper.getFormattedTrackCount(trackCount);
        infoBarLayout.infoTextView.setText(text);
    }

    @Override
    @Nullable
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    @Nullable
    public RequestController<Response<MoreList<Track>>> onCreateRequestController(@NonNull DataHolder<Response<MoreList<Track>>> dataHolder) {
        // No request controller: data arrives only through the LocalMusicManager load in
        // getReferencedActivity.
        return null;
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    @NonNull
    public View[] getLayers(@NonNull Context context) {
        // Holds whatever infoBarLayout is at call time, which is null until inflateObject builds
        // the info bar.
        return new View[] {infoBarLayout};
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickController;
    }

    // Loads the local track list of the album or artist and binds it to the view.
    private void getReferencedActivity() {
        // The loading view is shown before the load starts; the mode decides which loader runs,
        // and when there is no mode neither one does.
        showLoadingView(true);
        final LocalMusicManager.OnLoadListener<Track> listener = new LocalMusicManager.OnLoadListener<Track>() {

            @Override
            public void atCompleted(MoreList<Track> list) {
                // An empty result only resets the count, and the empty view is left to
                // onCompleted.
                if (list == null || list.size() <= 0) {
                    trackCount = 0;
                    return;
                }

                trackCount = list.size();

                if(mode == LocalMusicTrackEndFragment.Mode.LOCAL_MUSIC_TRACK_ARTIST) {
                    // Artist lists are rebuilt by ModelHelper with the values 9 and 13; if that
                    // returns null, the items are kept as loaded.
                    List<Track> itemForHeaderList = ModelHelper.generateAlbumIndexOfTrackItemList(list.itemList, 9, 13);
                    if(itemForHeaderList != null) {
                        // The old item list is emptied before the rebuilt one replaces it.
                        list.itemList.clear();
                        list.setItemList(itemForHeaderList);
                    }
                } else {
                    // Album lists keep their rows and are only tagged with 9 through ModelHelper.
                    list.setItemList(ModelHelper.setViewType(list.itemList, 9));
                }
            }

            @Override
            public void onCompleted(MoreList<Track> list) {
                // Clears the old data first, so a reload that comes back empty shows no stale
                // tracks.
                mDataHolder.set(null);

                if (list == null || list.size() <= 0) {
                    notifyAdapterDataSetChanged();
                    removeBoundLayerViewChild(InflateType.INFOBAR);
                    showEmptyView();
                    return;
                }

                // Removes any empty view left by an earlier empty or failed load.
                setEmptyView(null);

                Response<MoreList<Track>> response = new Response<MoreList<Track>>();
                response.result = list;
                mDataHolder.set(response);
                // getTitle and the adapter data holder read mDataHolder, so it is set before the
                // components and contents are built.
                makeBasicComponents(response);
                prepareContents(true);

                // Only the first successful load that has a track id scrolls, since
                // refreshSelectableItems clears pendingTrackId.
                if (!TextUtils.isEmpty(pendingTrackId)) {
                    refreshSelectableItems();
                }
            }

            @Override
            public void onFailed(Exception e) {
                mDataHolder.set(null);
                notifyAdapterDataSetChanged();
                removeBoundLayerViewChild(InflateType.INFOBAR);
                showEmptyView();

                // If the load failed without permission to read storage, the body stack is reset
                // to the My Music tab.
                if (!PermissionHelper.isPermissionGranted(mFragment, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AppHelper.initBodyStackWithGnb(getActivity(), MainTabFragment.GnbTab.MY_MUSIC);
                }
            }
        };

        if (mode == LocalMusicTrackEndFragment.Mode.LOCAL_MUSIC_TRACK_ALBUM) {
            LocalMusicManager.getInstance().loadAlbumTrackList(mContext, sourceId, listener);
        } else if (mode == LocalMusicTrackEndFragment.Mode.LOCAL_MUSIC_TRACK_ARTIST) {
            LocalMusicManager.getInstance().loadArtistTrackList(mContext, sourceId, listener);
        }
    }

    // Scrolls to the requested track once and highlights it when scrolling stops.
    private void refreshSelectableItems() {
        // Copying and then clearing the id makes the scroll happen once, even though every onStart
        // reloads the list.
        final String trackId = pendingTrackId;
        pendingTrackId = null;
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {

            @Override
            public void run() {
                // The view may be gone by the time the runnable runs, and then nothing is
                // scrolled.
                if(mLayerViewLayout == null) {
                    return;
                }

                final int position = findTrackPosition(trackId);
                // The listener is added before scrolling so that this scroll's stop is caught; it
                // removes itself on the first stop, whether the user started the scroll or not.
                mLayerViewLayout.addOnScrollStateListener(new LayerViewLayout.OnScrollStateListener() {

                    @Override
                    public void onStartScroll(LayerViewLayout owner, boolean requestByUser) {

                    }

                    @Override
                    public void onStopScroll(LayerViewLayout owner, boolean requestByUser) {
                        owner.removeOnScrollStateListener(this);
                        highlightItem(position);
                    }
                });

                mLayerViewLayout.scrollToRecyclerViewPosition(position);
            }
        }, new FragmentResponsable(mFragment));
    }

    // Returns -2 when the track is not in the list.
    private int findTrackPosition(String trackId) {
        // Positions are adapter indexes over all rows, non-track rows included; for example, rows
        // [header, track a, track b] with b's id give 2.
        final List<?> itemList = mRecyclerViewAdapter == null ? null : mRecyclerViewAdapter.getItemList();
        final int size = itemList == null ? 0 : itemList.size();
        for (int index=0; index < size; index++) {
            Object model = itemList.get(index);
            if (!(model instanceof Track)) {
                continue;
            }

            if (trackId.equals(((Track) model).id)) {
                return index;
            }
        }
        return -2;
    }

    private void highlightItem(int position) {
        // A row that is not currently laid out has no view holder, and then nothing is
        // highlighted.
        final RecyclerViewEx.ViewHolderEx<?> holder = mRecyclerView == null ? null : (RecyclerViewEx.ViewHolderEx<?>) mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }
        final View itemView = holder.getItemView();
        itemView.setPressed(true);
        // The next touch anywhere on the layer view clears the press and removes this listener;
        // returning false lets the touch go on as usual.
        mLayerViewLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mLayerViewLayout.setOnTouchListener(null);
                itemView.setPressed(false);
                return false;
            }
        });
    }

    // Screen name used for analytics events of the current mode.
    private String showEditModeToolTip() {
        String str = null;
        // The strings match those in LocalMusicTrackEndFragment.getScreenName, and with no mode
        // the result is null.
        if (mode == LocalMusicTrackEndFragment.Mode.LOCAL_MUSIC_TRACK_ALBUM) {
            str = "v3_My_Local_AlbumsEnd";
        } else if (mode == LocalMusicTrackEndFragment.Mode.LOCAL_MUSIC_TRACK_ARTIST) {
            str = "v3_My_Local_ArtistsEnd";
        }
        return str;
    }
}
