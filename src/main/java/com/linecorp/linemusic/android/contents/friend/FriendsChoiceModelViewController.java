/*
 * Loads and shows the list of tracks friends have chosen. A DefaultRequestCallback fetches
 * GET_FRIENDSCHOICE, and on success the response goes into mDataHolder before prepareContents
 * refreshes the list. The adapter data holder reads that response on every call and tags each
 * track with the thumbnail view type for FriendsChoiceAdapterItem. A single click controller is
 * shared by the rows, the info-bar shuffle button and the empty view. It pulls track, album, image
 * and artists out of each ListenedTrack, and a plain row tap logs an analytics event and plays
 * that track.
 */
package com.linecorp.linemusic.android.contents.friend;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.WrapMoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.top.ListenedTrack;
import com.linecorp.linemusic.android.model.top.ListenedTrackResponse;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

/**
 * 친구들이 선정한 음악 목록 처리.
 */
public class FriendsChoiceModelViewController extends AbstractModelViewController<ListenedTrackResponse> {

    /**
     * Stays null until instantiateRecyclerViewAdapter runs, and until then the click controller's
     * getAdapterItem returns null.
     */
    private FriendsChoiceAdapterItem adapterItem;
    private final AbstractAdapterItem.SimpleAdapterDataHolder<ListenedTrack> adapterDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<ListenedTrack>() {
        @Override
        public List<ListenedTrack> getDataList() {
            // The list is built again from mDataHolder on every call, so once a new response is
            // stored it shows up without copying data here.
            WrapMoreList<ListenedTrack> result = ModelHelper.getResult(mDataHolder);
            int size = result == null ? 0 : result.size();
            // An empty or missing result gives null rather than an empty list. Otherwise every
            // item is tagged VIEW_TYPE_THUMBNAIL_TRACK, which is the only type
            // FriendsChoiceAdapterItem accepts.
            return size == 0 ? null : ModelHelper.setViewType(result.getItemList(), FriendsChoiceAdapterItem.VIEW_TYPE_THUMBNAIL_TRACK);
        }
    };

    /**
     * Each override below casts the untyped item to ListenedTrack and hands it to a typed helper,
     * so every click on this list expects ListenedTrack items.
     */
    private final BasicClickEventController<ListenedTrack> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        protected Album getAlbum(int position, BaseModel item) {
            ListenedTrack data = (ListenedTrack) item;
            return extractAlbum(position, data);
        }

        @Override
        protected List getArtistList(int position, BaseModel item) {
            ListenedTrack data = (ListenedTrack) item;
            return extractArtistList(position, data);
        }

        @Override
        protected Image getImage(int position, BaseModel item) {
            ListenedTrack data = (ListenedTrack) item;
            return extractImage(position, data);
        }

        @Override
        protected Track getTrack(int position, BaseModel item) {
            ListenedTrack data = (ListenedTrack) item;
            return extractTrack(position, data);
        }

        @Override
        protected void onOtherwiseClick(View view, int viewId, int position, BaseModel item, boolean isAbuse) {
            ListenedTrack data = (ListenedTrack) item;

            handleOtherwiseClick(view, viewId, position, data, isAbuse);
        }

        @Override
        public AbstractAdapterItem<ListenedTrack> getAdapterItem() {
            return adapterItem;
        }

        // The helpers chain on each other through null checks: image comes from album, which comes
        // from track. For example, an item whose track is null gives null for the track, album,
        // image and artist list, with no exception thrown.
        protected Track extractTrack(int position, ListenedTrack data) {
            return data != null? data.track: null;
        }

        protected Album extractAlbum(int position, ListenedTrack data) {
            Track track = extractTrack(position, data);
            return track != null? track.album: null;
        }

        protected Image extractImage(int position, ListenedTrack data) {
            Album album = extractAlbum(position, data);
            return album != null? album.image: null;
        }

        protected List<Artist> extractArtistList(int position, ListenedTrack data) {
            Track track = extractTrack(position, data);
            return track != null? track.artistList: null;
        }

        // The base handling always runs first. Only a tap that is not flagged as repeated goes on
        // to log the event and start playback.
        protected void handleOtherwiseClick(View view, int viewId, int position, ListenedTrack data, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, data, isAbuse);
            // A repeated tap stops after the base handling.
            if (isAbuse) {
                return;
            }

            GAManager.GA.s("v3_Home_FriendsChoiceEnd", "v3_SelectSong");

            // Only the tapped ListenedTrack is passed in, with no list, so playback starts from
            // this one track.
            requestPlay(false, true, false, data, null);
        }
    };

    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return new ListMetadata("friendsChoice", null);
    }

    @NonNull
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable View toolbar, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        // The base setup runs first, and the controller is then bound to the fragment and to
        // mRecyclerViewAdapter.
        super.onViewCreated(context, view, savedInstanceState);
        clickEventController.prepare(mFragment, mRecyclerViewAdapter);
        // The shuffle-all action is bound to the info bar's right button and logs a shuffle event
        // when used.
        clickEventController.preparePlayAllEvent(R.id.infobar_right_btn, new GAManager.GAEvent("v3_Home_FriendsChoiceEnd", "v3_Shuffle"));
        // The menu button on each row opens the track-favorite menu and logs a song-menu event.
        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, new GAManager.GAEvent("v3_Home_FriendsChoiceEnd", "v3_SongMenu"));
        clickEventController.prepareListMetadataAccessible(getListMetadataAccessible());
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The same clickEventController goes to the adapter item and, through inflateObject, to
        // the info bar. This way row taps and the shuffle button reach one handler.
        adapterItem = new FriendsChoiceAdapterItem(mFragment, adapterDataHolder, clickEventController);
        return new RecyclerViewAdapter(context, adapterItem);
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View parent, ListenedTrackResponse data) {
        // Only the toolbar and the info bar are built here. Any other inflate type gets null.
        switch (type) {
            case TOOLBAR:
                return new GeneralToolbarLayout(mContext);

            case INFOBAR:
                InfoBarLayout infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                // Info-bar clicks go to the click controller, where onViewCreated has registered
                // infobar_right_btn as play-all.
                infoBarLayout.applyOnClickListener(clickEventController);
                return infoBarLayout;

            default:
                break;
        }
        return null;
    }

    @NonNull
    @Override
    protected View[] getLayers(@NonNull Context context) {
        // The info bar is the only layer. mInfoBar is cast to View, which assumes the INFOBAR
        // branch above has already produced it.
        return new View[]{(View) mInfoBar};
    }

    /**
     * Back-key handling is turned off: the key is not supported and no listener is given, so the
     * fragment's dispatcher adds no behavior of its own.
     */
    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        String title = null;
        // The toolbar always shows the fixed friends' choice string. The info bar shows the
        // subTitle of the current result, or null before any data has loaded.
        switch (type) {
            case TOOLBAR:
                title = ResourceHelper.getString(R.string.navi_friendschoice);
                break;

            case INFOBAR:
                WrapMoreList model = ModelHelper.getResult(mDataHolder);
                title = model == null ? null : model.subTitle;
                break;
        }

        return title;
    }

    @Override
    public void showEmptyView() {
        // The empty view also receives the click controller, so its click events go to the same
        // handler as the list.
        LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, clickEventController);
        setEmptyView(emptyView);
    }

    @Nullable
    @Override
    protected DefaultRequestParam onCreateRequestParam() {
        return new DefaultRequestParam() {
            @Override
            public ApiRaw getApiParam(boolean refresh) {
                // The same endpoint is requested whether or not refresh is set.
                return ApiRaw.GET_FRIENDSCHOICE;
            }
        };
    }

    @Nullable
    @Override
    protected DefaultRequestCallback onCreateRequestCallback() {
        return new DefaultRequestCallback() {
            @Override
            public void onSuccessApi(boolean removeAll, BaseModel data) {
                // The cast assumes the API answers GET_FRIENDSCHOICE with a ListenedTrackResponse.
                handleSuccess(removeAll, (ListenedTrackResponse) data);
            }

            public void handleSuccess(boolean removeAll, ListenedTrackResponse data) {
                // The base handler runs first so that the new response is in mDataHolder before
                // prepareContents rebuilds the list from it.
                super.onSuccessApi(removeAll, data);

                prepareContents(true);

                // Emptiness is checked after the refresh, so the empty view follows the new data
                // and is cleared once tracks arrive.
                if (isEmptyAdapter()) {
                    showEmptyView();
                } else {
                    setEmptyView(null);
                }
            }

            @Override
            public void onFailApi(boolean removeAll, @NonNull Exception e) {
                super.onFailApi(removeAll, e);
                // After the base failure handling, the result view is picked from the exception.
                ResultViewHelper.checkResultView(mFragment, FriendsChoiceModelViewController.this, e);
            }
        };
    }
}
