/*
 * Drives the listened-track end screen. It reads the chart type, API and title from the fragment's
 * arguments and requests a ListenedTrackResponse from that API. The result is shown as a vertical
 * list of thumbnail rows under a toolbar and a shuffle info bar. The list data holder reads rows
 * straight from mDataHolder on each call, so the list shows whatever response was loaded last.
 * readParams runs through onRestoreParam, and it must run before the list metadata, the request
 * and the adapter are created, because they read displayType or apiRaw, which stay null until
 * then. Row taps go through one click controller that maps a ListenedTrack to its track, album,
 * image and artists.
 */
package com.linecorp.linemusic.android.contents.listenedtrack;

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
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.WrapMoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.top.ListenedTrack;
import com.linecorp.linemusic.android.model.top.ListenedTrackResponse;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

public class ListenedDisplayTrackEndViewController extends AbstractModelViewController<ListenedTrackResponse> {

    /**
     * Both layouts are created lazily in inflateObject and reused on later inflations.
     */
    private GeneralToolbarLayout toolbarLayout;
    private InfoBarLayout infoBarLayout;

    private ListenedDisplayType displayType;
    private ApiRaw apiRaw;
    private String toolbarTitle;

    /**
     * Assigned in instantiateRecyclerViewAdapter; until then the click controller's getAdapterItem
     * returns null.
     */
    private ListenedDisplayTrackAdapterItem adapterItem;

    private final AbstractAdapterItem.AdapterDataHolder<ListenedTrack> listDataHolder = new SimpleAdapterDataHolder<ListenedTrack>(){
        @Override
        public List<ListenedTrack> getDisplayList() {
            final WrapMoreList<ListenedTrack> wrapMoreList = ModelHelper.getResult(mDataHolder);

            // A missing result and a result of zero tracks both give null, not an empty list.
            if ((wrapMoreList == null ? 0 : wrapMoreList.size()) == 0) {
                return null;
            }

            // Every row gets the single thumbnail view type, so
            // ListenedDisplayTrackAdapterItem.onCreateViewHolder accepts each of them.
            return ModelHelper.setViewType(wrapMoreList.getItemList(), ListenedDisplayTrackAdapterItem.VIEW_TYPE_THUMBNAIL_TRACK);
        }
    };

    /**
     * Each getter casts contentData to ListenedTrack and walks the chain: the track, then its
     * album, then the album's image. It returns null at the first missing link, so a row with no
     * track yields null for the album, the image and the artists.
     */
    private final BasicClickEventController<ListenedTrack> clickEventController = new BasicClickEventController.SimpleBasicClickEventController(){
        @Override
        public Album getAlbum(int dataId, BaseModel contentData) {
            return extractAlbum(dataId, (ListenedTrack)contentData);
        }

        @Override
        public List getArtistList(int dataId, BaseModel contentData) {
            return extractArtistList(dataId, (ListenedTrack)contentData);
        }

        @Override
        public Image getImage(int dataId, BaseModel contentData) {
            return extractImage(dataId, (ListenedTrack)contentData);
        }

        @Override
        public Track getTrack(int dataId, BaseModel contentData) {
            return extractTrack(dataId, (ListenedTrack)contentData);
        }

        @Override
        public void onOtherwiseClick(View v, int viewId, int position, BaseModel contentData, boolean isAbuse) {
            handleOtherwiseClick(v, viewId, position, (ListenedTrack) contentData, isAbuse);
        }

        @Override
        public AbstractAdapterItem<ListenedTrack> getAdapterItem() {
            return adapterItem;
        }

        protected Track extractTrack(int dataId, ListenedTrack contentData) {
            return contentData != null ? contentData.track : null;
        }

        protected Album extractAlbum(int dataId, ListenedTrack contentData) {
            Track track = extractTrack(dataId, contentData);
            return track != null ? track.album : null;
        }

        protected Image extractImage(int dataId, ListenedTrack contentData) {
            Album album = extractAlbum(dataId, contentData);
            return album != null ? album.image : null;
        }

        // Artists come from the track itself, not from its album.
        protected List<Artist> extractArtistList(int dataId, ListenedTrack contentData) {
            Track track = extractTrack(dataId, contentData);
            return track != null ? track.artistList : null;
        }

        protected void handleOtherwiseClick(View v, int viewId, int position, ListenedTrack contentData, boolean isAbuse) {
            // The base handler runs first; the tap is counted and played only when isAbuse is
            // false.
            super.onOtherwiseClick(v, viewId, position, contentData, isAbuse);

            if (isAbuse) {
                return;
            }

            // The selection is logged against this screen's name and the tapped ListenedTrack
            // before playback is requested.
            AnalysisManager.event(getScreenNameToString(), "v3_SelectSong", contentData);
            requestPlay(false, false, contentData, null, null);
        }
    };

    @Override
    public void onRestoreParam(@NonNull Bundle extraBundle) {
        super.onRestoreParam(extraBundle);
        // The base class restores first, then the three screen arguments are parsed.
        readParams(extraBundle);
    }

    private void readParams(Bundle bundle) {
        toolbarTitle = bundle.getString(ListenedDisplayTrackEndFragment.PARAM_TOOLBAR_TITLE);
        // valueOf throws if an argument is absent or is not an enum name, so this screen must be
        // started through ListenedDisplayTrackEndFragment's starters.
        displayType = ListenedDisplayType.valueOf(bundle.getString(ListenedDisplayTrackEndFragment.PARAM_LISTENED_DISPLAY_TYPE));
        apiRaw = ApiRaw.valueOf(bundle.getString(ListenedDisplayTrackEndFragment.PARAM_API_RAW));
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // Any type other than USER, including a displayType still null, maps to friendsChoice.
        return new ListMetadataImpl(displayType == ListenedDisplayType.USER ? "userRanking" : "friendsChoice", null);
    }

    @Nullable
    @Override
    public RequestController<ListenedTrackResponse> onCreateRequestController(@NonNull final DataHolder<ListenedTrackResponse> dataHolder) {
        return new ApiRequestController<ListenedTrackResponse>(dataHolder) {
            @Override
            @NonNull
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment){
                    @Override
                    public ApiRaw getApiParam(boolean isRefresh) {
                        // The same API serves the first load and refreshes; isRefresh is not
                        // consulted.
                        return apiRaw;
                    }
                };
            }

            @Override
            @Nullable
            public RequestCallback<ListenedTrackResponse> instantiateRequestCallback(@NonNull DataHolder<ListenedTrackResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, @Nullable View layerView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // displayType must already be read at this point, since the adapter item passes it to
        // every row layout it creates.
        adapterItem = new ListenedDisplayTrackAdapterItem(mFragment, listDataHolder, displayType, clickEventController);

        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{adapterItem}, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        LinearLayoutManager layoutManager =  new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        return layoutManager;
    }

    @Override
    @NonNull
    public View[] getLayers(@NonNull Context context) {
        // The info bar is the only layer, and this entry is null until the INFOBAR case of
        // inflateObject has run.
        return new View[] { infoBarLayout };
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View decoratorView, ListenedTrackResponse responseData) {
        // No toolbar or info bar is built while responseData is null.
        if (responseData == null) {
            return null;
        }

        switch (type) {
            case TOOLBAR : {
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, getBasicClickEventController());
                }

                return toolbarLayout;
            }
            case INFOBAR : {
                if (infoBarLayout == null) {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                    infoBarLayout.applyOnClickListener(getBasicClickEventController());
                }

                return infoBarLayout;
            }
            // DECORATOR builds nothing and falls out of the switch to the null return below.
            case DECORATOR : {
                /**
                 * Nothing.
                 */
            }
        }

        return null;
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        super.onBindBasicClickEventController(clickEventController);

        // The screen name is read once and shared by the shuffle and menu analytics events.
        String screenName = getScreenNameToString();

        // This binds view ids to actions. Thumbnail taps open the album detail, the info bar's
        // right button shuffles, and the row menu button opens a track-favorite menu. Shuffle and
        // menu each carry an analytics event.
        clickEventController.prepareAlbumDetailEvent(R.id.thumbnail_image);
        clickEventController.prepareShuffleEvent(R.id.infobar_right_btn, new AnalysisManager.Event(screenName, "v3_Shuffle"));
        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, new AnalysisManager.Event(screenName, "v3_SongMenu"));
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        switch (titleType) {
            case TOOLBAR:
                return toolbarTitle;
            case INFOBAR :
                // The info bar subtitle comes from the loaded result and is null before any data
                // arrives.
                WrapMoreList wrapMoreList = ModelHelper.getResult(mDataHolder);
                return wrapMoreList != null ? wrapMoreList.subTitle : null;
        }

        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void showEmptyView() {
        // Used when no rows are loaded, which includes the null that listDataHolder returns for an
        // empty result.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, getBasicClickEventController()));
    }

    @Override
    public boolean isSupportBackKey() {
        // The back key is not handled by this controller, and getBackKeyListener returns null to
        // match.
        return false;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

}
