/*
 * Drives the genre popular song list. It takes the genre id and title from the Bundle, requests
 * GET_GENRE_POPULAR_SONGLIST with the genre id as the only path argument, and shows the response's
 * lineRankList in a vertical RecyclerView through a single TrackAdapterItem. trackDataHolder reads
 * the list from mDataHolder each time it is asked. clickController gives each row its track,
 * album, cover image and artists, and starts playback when a row is tapped. The toolbar shows the
 * passed-in title, and the shuffle info bar shows the title carried in the response.
 * onRestoreParam must run before the request or list metadata is built, because both read genreId.
 */
package com.linecorp.linemusic.android.contents.ranking;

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
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackRank;
import com.linecorp.linemusic.android.model.track.TrackRankResponse;

import java.util.HashMap;
import java.util.List;

public class GenreSongEndModelViewController extends AbstractModelViewController<TrackRankResponse> {
    /**
     * Both stay null when the Bundle lacks their key, since Bundle.getString returns null for a
     * missing key. title also becomes the playback event's genre parameter.
     */
    private String genreId;
    private String title;

    /**
     * Both layouts are built lazily in inflateObject and reused afterwards. getLayers reads
     * infoBarLayout directly.
     */
    private InfoBarLayout infoBarLayout;
    private GeneralToolbarLayout toolbarLayout;

    /**
     * Assigned in instantiateRecyclerViewAdapter. Until then, clickController.getAdapterItem
     * returns null.
     */
    private TrackAdapterItem<Track> trackAdapterItem;

    @Override
    public void onRestoreParam(@NonNull final Bundle bundle) {
        super.onRestoreParam(bundle);
        genreId = bundle.getString(GenreSongEndFragment.PARAM_GENRE_ID);
        title = bundle.getString(GenreSongEndFragment.PARAM_TITLE);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // The metadata is identified by the fixed label "genreRanking" plus the genre id, so each
        // genre gets its own metadata.
        return new ListMetadataImpl("genreRanking", genreId);
    }

    @Nullable
    @Override
    public RequestController<TrackRankResponse> onCreateRequestController(@NonNull final DataHolder<TrackRankResponse> dataHolder) {
        return new ApiRequestController<TrackRankResponse>(dataHolder) {
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(final boolean forceApiCall) {
                        // The same endpoint is used whether or not a forced API call is asked for.
                        return ApiRaw.GET_GENRE_POPULAR_SONGLIST;
                    }

                    @Override
                    public Object[] getApiPathArgs(final boolean forceApiCall) {
                        // genreId is read when the request is built, not when this controller is
                        // created. Its value is whatever onRestoreParam stored, for example {
                        // "pop" } for a genre id of "pop".
                        return new String[] { genreId };
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<TrackRankResponse> instantiateRequestCallback(@NonNull final DataHolder<TrackRankResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull final Context context) {
        // clickController and trackDataHolder are field initializers, so they already exist when
        // this runs. The item is kept in a field so clickController.getAdapterItem can return it.
        trackAdapterItem = new TrackAdapterItem<Track>(mFragment, trackDataHolder, clickController);
        // The adapter has only this one item type, so every row is a track row.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                trackAdapterItem
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull final Context context) {
        return new LinearLayoutManager(context);
    }

    @NonNull
    @Override
    public View onCreateContentView(final LayoutInflater inflater, @Nullable final View header, @Nullable final ViewGroup parent, @Nullable final Bundle savedInstanceState) {
        // The header argument is ignored. The layout is inflated against parent for its layout
        // params but not attached to it.
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Override
    public void showEmptyView() {
        // With no songs, the standard empty-content view is shown, with no extra argument.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    @Nullable
    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickController;
    }

    @Override
    public void onBindBasicClickEventController(@NonNull final BasicClickEventController<?> controller) {
        // The base binding runs first; the three event mappings below are then added to the
        // controller passed in.
        super.onBindBasicClickEventController(controller);
        
        // Computed once and shared by the shuffle and menu events, so both log under the same
        // screen.
        final String screenName = getScreenNameToString();
        
        controller.prepareAlbumDetailEvent(R.id.thumbnail_image);
        // The shuffle event is bound to the info bar's right button, which is why inflateObject
        // gives infoBarLayout clickController as its click listener.
        controller.prepareShuffleEvent(
                R.id.infobar_right_btn,
                false,
                new AnalysisManager.Event(screenName, "v3_SelectSong"));
        controller.prepareTrackMenuEvent(
                R.id.item_menu_btn,
                MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                new AnalysisManager.Event(screenName, "v3_songMenu"));
    }

    /**
     * The item getters chain: getImageItem calls getAlbumItem, which calls getTrackItem, which
     * returns the row's track unchanged. A null at any step gives null. For example, a track whose
     * album is null yields null for both getAlbum and getImage, while getArtistList still returns
     * the track's artistList.
     */
    private final BasicClickEventController<Track> clickController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
        @Override
        public Album getAlbum(final int adapterItemId, final Track item) {
            return getAlbumItem(adapterItemId, item);
        }

        @Override
        public Image getImage(final int adapterItemId, final Track item) {
            return getImageItem(adapterItemId, item);
        }

        @Override
        public List<Artist> getArtistList(final int adapterItemId, final Track item) {
            return getArtistItems(adapterItemId, item);
        }

        @Override
        public Track getTrack(final int adapterItemId, final Track item) {
            return getTrackItem(adapterItemId, item);
        }

        // Taps that are not mapped to a prepared event land here and are passed to
        // handleOtherwiseClick.
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, Track item, boolean isAbuse) {
            handleOtherwiseClick(view, viewId, position, item, isAbuse);
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        protected Album getAlbumItem(final int adapterItemId, final Track track) {
            final Track trackItem = getTrackItem(adapterItemId, track);

            if (trackItem == null) {
                return null;
            }

            return trackItem.album;
        }

        protected Image getImageItem(final int adapterItemId, final Track track) {
            final Album albumItem = getAlbumItem(adapterItemId, track);

            if (albumItem == null) {
                return null;
            }

            return albumItem.image;
        }

        protected List<Artist> getArtistItems(final int adapterItemId, final Track track) {
            final Track trackItem = getTrackItem(adapterItemId, track);

            if (trackItem == null) {
                return null;
            }

            return trackItem.artistList;
        }

        protected Track getTrackItem(final int adapterItemId, final Track track) {
            return track;
        }

        protected void handleOtherwiseClick(View view, int viewId, int position, final Track track, final boolean isAbuse) {
            // The base handler runs first; for a repeated tap no playback starts.
            super.onOtherwiseClick(view, viewId, position, track, isAbuse);

            if (isAbuse) {
                return;
            }

            // A tap with no track only runs the base handler. Otherwise just this one track is
            // requested for play.
            if (track != null) {
                // The event records the screen name, the action "v3_SelectSong" and the genre
                // title as its label. Its parameters are supplied by the ParameterModel below.
                requestPlay(false, false, track, null, new AnalysisManager.Event(getScreenNameToString(), "v3_SelectSong", title, new AnalysisManager.ParameterModel() {
                    @Nullable
                    @Override
                    public HashMap<String, String> getParameterMap() {
                        // A new map is built on every call. It holds "genre" → title and "trackId"
                        // → the tapped track's id, and title may be null if it was never restored.
                        final HashMap<String, String> paramMap = new HashMap<>();
                        paramMap.put("genre", title);
                        paramMap.put("trackId", track.id);
                        return paramMap;
                    }
                }));
            }
        }
    };

    /**
     * Holds no copy of the list. getDisplayList reads the current result from mDataHolder on every
     * call, so rows reflect the latest response, and the list is null before any response arrives.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            final TrackRank result = ModelHelper.getResult(mDataHolder);

            if (result == null) {
                return null;
            }

            // The rank list is passed through ModelHelper.setViewType with view type 1, and
            // whatever list that returns is shown.
            return ModelHelper.setViewType(result.lineRankList, 1);
        }
    };

    /**
     * The toolbar shows the title from the Bundle, while the info bar shows the title in the
     * response, or null before data arrives. Every other title type gets null.
     */
    @Override
    public CharSequence getTitle(@NonNull final TitleType titleType) {
        switch (titleType) {
            case TOOLBAR:
                return title;
            case INFOBAR:
                final TrackRank result = ModelHelper.getResult(mDataHolder);

                return result != null ? result.title : null;
        }

        return null;
    }

    /**
     * Each layout is built once on first request and the same instance is returned afterwards. The
     * response argument is not read. Inflate types other than TOOLBAR and INFOBAR get null.
     */
    @Override
    protected Object inflateObject(@NonNull final InflateType inflateType, @NonNull final View view, @Nullable final TrackRankResponse response) {
        switch (inflateType) {
            case TOOLBAR:
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_NONE);
                    // The toolbar's back button is routed through clickController.
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickController);
                }

                return toolbarLayout;

            case INFOBAR:
                if (infoBarLayout == null) {
                    // Uses the SHUFFLE info bar type. Its clicks go to clickController, so the
                    // infobar_right_btn tap reaches the shuffle event prepared in
                    // onBindBasicClickEventController.
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                    infoBarLayout.applyOnClickListener(clickController);
                }

                return infoBarLayout;
        }

        return null;
    }

    @Override
    public View[] getLayers(@NonNull final Context context) {
        // The only layer is the info bar. The entry is null if inflateObject has not yet built the
        // INFOBAR.
        return new View[] {
                infoBarLayout,
        };
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        // This screen declares no back-key support and returns no BackKeyListener.
        return false;
    }
}
