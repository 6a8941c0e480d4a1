/*
 * Shows one artist's tracks as a vertical, paged list with a back-button toolbar and a sortable
 * info bar. onRestoreParam takes the artist id and dominant color from the param bundle. Each
 * request sends that id as the path argument and the current sortOrder's query value. Later pages
 * are merged into mDataHolder. The adapter shows the tracks from that holder, followed by a
 * more-loading row whose listener calls requestApi(false). Picking a different order in the dialog
 * updates sortOrder, the screen name, the prepared click events and the info bar label, then
 * requests a refresh.
 */
package com.linecorp.linemusic.android.contents.artist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.OrderDialogFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackMoreListResponse;

import java.util.HashMap;
import java.util.List;

public class ArtistTrackListModelViewController extends AbstractModelViewController<TrackMoreListResponse> {
    // Sort order of the track list; code is the position in the order dialog
    enum TrackOrder {
        POPULAR(0, R.string.ordering_popularity, "p"),
        LATEST(1, R.string.ordering_lastest, "l");

        /**
         * Filled by the static block. fromCode returns null for any code that has no constant.
         */
        private static final SparseArray<TrackOrder> codeToOrder = new SparseArray<>();
        final int code;
        final int titleResId;
        final String queryValue;
        public static TrackOrder fromCode(int code) {
            return codeToOrder.get(code);
        }
        static {
            // Static initialization runs in textual order: the constants are built first, while
            // codeToOrder is still null, so registration happens here rather than in the
            // constructor.
            TrackOrder[] enums = TrackOrder.values();
            for (TrackOrder e : enums) {
                codeToOrder.append(e.code, e);
            }
        }

        TrackOrder(int code, int titleResId, String queryValue) {
            this.code = code;
            this.titleResId = titleResId;
            this.queryValue = queryValue;
        }
    }

    private GeneralToolbarLayout toolbarLayout;
    private InfoBarLayout infoBarLayout;
    private TrackAdapterItem<Track> trackAdapterItem;
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener loadingListener;

    private String artistId;
    private String dominantColor;
    /**
     * The default order: LATEST is sent as the query value, shown on the info bar and preselected
     * in the dialog until the user changes it.
     */
    private TrackOrder sortOrder = TrackOrder.LATEST;

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onRestoreParam(@NonNull Bundle paramMap) {
        super.onRestoreParam(paramMap);
        // Each field is set only when its key is present; otherwise it keeps its current value,
        // which starts as null.
        if (paramMap.containsKey("id")) {
            artistId = paramMap.getString("id");
        }
        if (paramMap.containsKey("dominantColor")) {
            dominantColor = paramMap.getString("dominantColor");
        }
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return new ListMetadataImpl("artist", artistId);
    }

    @Nullable
    @Override
    public RequestController<TrackMoreListResponse> onCreateRequestController(@NonNull final DataHolder<TrackMoreListResponse> dataHolder) {
        return new ApiRequestController<TrackMoreListResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                // The same endpoint, path and query are used for both refresh and more-loading
                // calls, so only the refresh flag tells them apart.
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean refresh) {
                        return ApiRaw.GET_ARTIST_TRACK;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean refresh) {
                        return new Object[] { artistId };
                    }

                    @Override
                    public Object[] getApiQueryArgs(boolean refresh) {
                        // sortOrder is read when the request is built, so setting it before
                        // requestApi(true) changes the query of that request.
                        return new Object[]{ sortOrder.queryValue };
                    }

                    @Override
                    public boolean isMoreable() {
                        return true;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<TrackMoreListResponse> instantiateRequestCallback(@NonNull DataHolder<TrackMoreListResponse> responseDataHolder) {
                return new DefaultRequestCallback(){
                    @Override
                    public void onResponse(boolean refresh, @Nullable TrackMoreListResponse response){
                        super.onResponse(refresh, response);
                        // A non-refresh response is a further page, so after the default handling
                        // it is merged into the existing data rather than left as is.
                        if (!refresh) {
                            ModelHelper.merge(mDataHolder, response);
                        }
                    }
                    @Override
                    public void dispatchOnSuccess(boolean refresh, @Nullable TrackMoreListResponse data) {
                        super.dispatchOnSuccess(refresh, data);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void dispatchOnFail(boolean refresh, @NonNull Exception exception) {
                        // A failed page load is reported to the loading row before the default
                        // failure dispatch. Refresh failures only take the default path.
                        // loadingListener is set in instantiateRecyclerViewAdapter.
                        if (!refresh) {
                            loadingListener.handleResponse(exception);
                        }
                        super.dispatchOnFail(refresh, exception);
                    }
                };
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View view, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The passed view is ignored; the shared list layout is inflated without being attached to
        // the container.
        View v = inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
        return v;
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);

        // The toolbar is set up as soon as the view exists, before any response arrives;
        // inflateObject builds it even when data is null.
        notifyToolbarDataSetChanged();
    }

    @Override
    @Nullable
    protected Object inflateObject(@NonNull InflateType type, @NonNull View contentView, @Nullable TrackMoreListResponse data) {
        // Without response data only the toolbar is built, not the info bar.
        if (data == null && type != InflateType.TOOLBAR) {
            return null;
        }

        switch (type) {
            case TOOLBAR:
                // Created once and reused, so repeated inflate calls return the same toolbar with
                // its back button already bound.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, clickEventController);
                }
                return toolbarLayout;
            case INFOBAR:
                if (infoBarLayout == null) {
                    // Built once. Its label comes from sortOrder at creation time; later order
                    // changes update it in orderItemClickListener. Taps on it go to
                    // clickEventController, which opens the order dialog or shuffles.
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SORTABLE);
                    infoBarLayout.setRightExtraInfo(ResourceHelper.getString(sortOrder.titleResId), 0);
                    infoBarLayout.applyOnClickListener(clickEventController);

                }
                return infoBarLayout;
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Assigned here and read in dispatchOnFail, so page failures can only be reported once the
        // adapter has been created.
        loadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                // More pages are offered only while the base listener allows it and the held data
                // reports more.
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();
                // The non-refresh path, which makes onResponse merge the new page into the current
                // list.
                requestApi(false);
            }
        };

        trackAdapterItem = new TrackAdapterItem<>(mFragment, trackDataHolder, clickEventController);

        // Track rows come first and the more-loading row goes last, so it appears at the end of
        // the list.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                trackAdapterItem,
                new MoreLoadingAdapterItem(loadingListener)
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> basicClicker) {
        super.onBindBasicClickEventController(basicClicker);
        // Binds the track menu button, the thumbnail (album detail) and the info bar's right
        // button (shuffle). These use a fixed screen name; a sort change prepares the menu and
        // shuffle events again with the sort-specific name.
        basicClicker.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, new AnalysisManager.Event("v3_ArtistEnd_SongsEnd", "v3_SongMenu"));
        basicClicker.prepareAlbumDetailEvent(R.id.thumbnail);
        basicClicker.prepareShuffleEvent(R.id.infobar_right_btn, false, new AnalysisManager.Event("v3_ArtistEnd_SongsEnd", "v3_Shuffle", new AnalysisManager.ParameterModel() {
            @Nullable
            @Override
            public HashMap<String, String> getParameterMap() {
                // The map is built when the event fires, so it carries whatever artistId holds at
                // that moment.
                HashMap<String, String> parameter = new HashMap<>();
                parameter.put("artistId", artistId);
                return parameter;
            }
        }));
    }

    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        AnalysisManager.ScreenName screenName = null;
        // Each order maps to its own screen name; null is returned only if sortOrder matches
        // neither case.
        switch (sortOrder){
            case POPULAR:
                screenName = new AnalysisManager.ScreenName("v3_ArtistEnd_SongsEnd_SortByPopular");
                break;
            case LATEST:
                screenName = new AnalysisManager.ScreenName("v3_ArtistEnd_SongsEnd_SortByLatest");
                break;
        }
        return screenName;
    }

    @Override
    public void showEmptyView(){
    }

    @Override
    @Nullable
    public String getDominantColor() {
        return dominantColor;
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        switch(type) {
            case TOOLBAR:
                return ResourceHelper.getString(R.string.artist_song_list_title);
            case INFOBAR: {
                // The track count label uses the result's totalCount. With no result yet, control
                // leaves the switch and null is returned.
                MoreList<Track> result = ModelHelper.getResult(mDataHolder);
                if(result != null) {
                    return ResourceHelper.getFormattedTrackCount(result.totalCount);
                }
            }
        }
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull Context context) {
        // The info bar is the only layer; it is null until inflateObject has built it.
        return new View[]{infoBarLayout};
    }

    private final OrderDialogFragment.OnOrderItemClickListener orderItemClickListener = new OrderDialogFragment.OnOrderItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The dialog position is turned back into an order through the codes; for example,
            // position 0 gives POPULAR.
            TrackOrder newOrder = TrackOrder.fromCode(position);
            // Choosing the current order again does nothing, so no refresh is sent.
            if(newOrder == sortOrder) return;
            sortOrder = newOrder;
            // Runs after sortOrder changes, so the new sort-specific screen name is the one
            // reported.
            performScreenName();
            switch (newOrder){
                case POPULAR:
                    com.linecorp.linemusic.android.framework.analysis.AnalysisManager.event("v3_ArtistEnd_SongsEnd_SortByMenu", "v3_SelectPopularity");
                    break;
                case LATEST:
                    com.linecorp.linemusic.android.framework.analysis.AnalysisManager.event("v3_ArtistEnd_SongsEnd_SortByMenu", "v3_SelectLatest");
                    break;
            }
            // Guards against a null screen name so the events below get a null name instead of
            // throwing.
            AnalysisManager.ScreenName screenName = getScreenName();

            String name = screenName == null ? null : screenName.name;
            // Prepares the menu and shuffle events again with the new screen name, so later taps
            // are logged under the chosen order.
            clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, new AnalysisManager.Event(name, "v3_SongMenu"));
            clickEventController.prepareShuffleEvent(R.id.infobar_right_btn, false, new AnalysisManager.Event(name, "v3_Shuffle", new AnalysisManager.ParameterModel() {
                @Nullable
                @Override
                public HashMap<String, String> getParameterMap() {
                    HashMap<String, String> parameter = new HashMap<>();
                    parameter.put("artistId", artistId);
                    return parameter;
                }
            }));

            infoBarLayout.setRightExtraInfo(ResourceHelper.getString(sortOrder.titleResId), 0);
            // A refresh, so the list is reloaded with the new query value rather than merged.
            requestApi(true);
        }
    };

    private void showOrderDialog() {
        // Titles are listed in values() order, and the preselected position is sortOrder.code. For
        // example, LATEST has code 1, so the second item starts selected.
        final TrackOrder[] ordering = TrackOrder.values();
        int size = ordering.length;
        int[] itemArray = new int[size];
        for (int i = 0; i < size; i++) {
            itemArray[i] = ordering[i].titleResId;
        }

        OrderDialogFragment orderDialogFragment = new OrderDialogFragment.Builder()
                .setOrderItemClickListener(orderItemClickListener)
                .setTitle(R.string.ordering)
                .setItem(itemArray)
                .setDefaultPosition(sortOrder.code)
                .create();

        // The dialog is built in any case but only shown while the controller has an activity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            orderDialogFragment.show(activity);
        }
    }

    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            // Returns null when there is no response, no result or an empty result. Otherwise the
            // items are passed through ModelHelper.setViewType with type 3.
            TrackMoreListResponse dataModel = mDataHolder.get();
            if (dataModel == null) return null;
            MoreList<Track> more = dataModel.result;
            if(more == null || more.size() <= 0) return null;
            List<Track> trackList = more.getItemList();
            return ModelHelper.setViewType(trackList, 3);
        }
    };

    /**
     * Resolves each clicked row through a chain: track, then album, then image, and track, then
     * artists. A null at any step gives null for everything after it.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {

        @Override
        public Track getTrack(int position, Track trackItem) {
            return trackItem;
        }

        @Override
        public Album getAlbum(int position, Track trackItem) {
            Track track = getTrack(position, trackItem);
            if (track == null) return null;
            return track.album;
        }

        @Override
        public Image getImage(int position, Track trackItem) {
            Album album = getAlbum(position, trackItem);
            if (album == null) return null;
            return album.image;
        }

        @Override
        public List<Artist> getArtistList(int position, Track trackItem) {
            Track track = getTrack(position, trackItem);
            if (track == null) return null;
            return track.artistList;
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        @Override
        public void onOtherwiseClick(View view, int viewId, int position, final Track trackItem, boolean isAbuse) {
            // The base handling always runs first; the early return below only skips this class's
            // own handling.
            super.onOtherwiseClick(view, viewId, position, trackItem, isAbuse);
            // For a repeated tap, nothing below runs.
            if(isAbuse) return;

            switch (viewId) {
                // The sort label on the info bar opens the order dialog.
                case R.id.infobar_right_extra_info:
                    showOrderDialog();
                    break;
                default:
                    // In DISPLAY mode a row tap is logged with the artist and track ids and plays
                    // that track. In any other view mode the tap selects the row at that position.
                    if(getViewMode() == ViewMode.DISPLAY) {
                        AnalysisManager.event(getScreenNameToString(), "v3_SelectSong", new AnalysisManager.ParameterModel() {
                            @Nullable
                            @Override
                            public HashMap<String, String> getParameterMap() {
                                HashMap<String, String> parameter = new HashMap<>();
                                parameter.put("artistId", artistId);
                                parameter.put("trackId", trackItem.id);
                                return parameter;
                            }
                        });
                        requestPlay(false, false, trackItem, null, null);
                    } else {
                        requestSelectItem(position, trackItem);
                    }
            }
        }

    };

    @Override
    public boolean isSupportDominantColor() {
        return true;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    @Nullable
    public BackKeyListener getBackKeyListener() {
        return null;
    }
}
