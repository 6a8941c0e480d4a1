/*
 * Shows a genre's popular songs as one unpaged track list, with a shuffle info bar that shows the
 * track count. The request fetches GET_GENRE_POPULAR_SONGLIST with the genre id, and the default
 * callback stores the whole response. trackDataHolder, the info bar title and the click controller
 * all read from that stored result. trackAdapterItem is set when the adapter is built, and
 * infoBarLayout when the info bar is first inflated with data. Until then getAdapterItem and
 * getLayers hand out null. onBindBasicClickEventController wires the thumbnail, shuffle and menu
 * buttons by view id.
 */
package unnamed;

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
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.category.GenreMetaPagerModelViewController;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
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

import java.util.List;

/**
 * Songs tab of a genre's page: the genre's popular songs as one track list under a shuffle info
 * bar. The genre id, title and GA screen name come from the tab's arguments.
 */
public class GenreSongTabModelViewController extends AbstractTabModelViewController<TrackRankResponse> {

    /**
     * The genre id is the API path argument and the list metadata id; null until onRestoreParam.
     */
    private String genreId;
    private String title;
    private String gaScreenName;

    /**
     * Set in instantiateRecyclerViewAdapter; the click controller's getAdapterItem returns this
     * field, so it is null before the adapter exists.
     */
    private TrackAdapterItem<Track> trackAdapterItem;
    /**
     * Created lazily by inflateObject and reused after that; null until an INFOBAR inflate arrives
     * with data.
     */
    private InfoBarLayout infoBarLayout;

    /**
     * The getters pull the album, image and artists off the row's own track, and each returns null
     * instead of throwing when a part is missing.
     */
    private final BasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
        @Override
        public Album getAlbum(final int position, final Track track) {
            return track == null ? null : track.album;
        }

        @Override
        public Image getImage(final int position, final Track track) {
            // Null when the track or its album is missing, otherwise the album's image.
            return track == null || track.album == null ? null : track.album.image;
        }

        @Override
        public List<Artist> getArtistList(final int position, final Track track) {
            return track == null ? null : track.artistList;
        }

        @Override
        public Track getTrack(final int position, final Track track) {
            // A row's item is itself the track, so it is returned as is.
            return track;
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        @Override
        public void onOtherwiseClick(final View view, final int position, final int item, final Track track, final boolean consumed) {
            super.onOtherwiseClick(view, position, item, track, consumed);
            // A click the base controller already consumed, or one on a row without a track, does
            // not start playback.
            if (consumed || track == null) {
                return;
            }
            // Plays the tapped track and logs the selection under this tab's screen name, with the
            // genre title as the label.
            requestPlay(false, false, track, null, new AnalysisManager.Event(gaScreenName, "v3_SelectSong", title));
        }
    };

    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            final TrackRank result = ModelHelper.getResult(mDataHolder);
            // Returns null until a result is held; otherwise the whole lineRankList, passed
            // through setViewType with 1.
            return result == null ? null : ModelHelper.setViewType(result.lineRankList, 1);
        }
    };

    @Override
    public void onRestoreParam(@NonNull final Bundle bundle) {
        super.onRestoreParam(bundle);
        genreId = bundle.getString(GenreMetaPagerModelViewController.PARAM_GENRE_ID);
        title = bundle.getString(GenreMetaPagerModelViewController.PARAM_TITLE);
        gaScreenName = bundle.getString("gaScreenName");
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Logged on every selection of the tab.
        AnalysisManager.event(gaScreenName, "v3_SongsTab");
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // The list is identified by the "genreRanking" type plus the genre id.
        return new ListMetadataImpl("genreRanking", genreId);
    }

    @Nullable
    @Override
    public RequestController<TrackRankResponse> onCreateRequestController(@NonNull final DataHolder<TrackRankResponse> dataHolder) {
        // Nothing here overrides isMoreable, and the callback is the default one, so one response
        // carries the full list and no pages are merged.
        return new ApiRequestController<TrackRankResponse>(dataHolder) {
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(final boolean forceApiCall) {
                        // The flag is ignored; every request goes to the same endpoint.
                        return ApiRaw.GET_GENRE_POPULAR_SONGLIST;
                    }

                    @Override
                    public Object[] getApiPathArgs(final boolean forceApiCall) {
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

    @NonNull
    @Override
    public View onCreateContentView(final LayoutInflater inflater, @Nullable final View actionBarRoot, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull final Context context) {
        // Kept in a field because the click controller's getAdapterItem returns this same item.
        trackAdapterItem = new TrackAdapterItem<Track>(mFragment, trackDataHolder, clickEventController);
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] { trackAdapterItem }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull final Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public CharSequence getTitle(@NonNull final TitleType type) {
        // Only the INFOBAR title is computed. Example: a held result with 50 tracks in
        // lineRankList gives ResourceHelper.getFormattedTrackCount(50). Before a result exists,
        // and for any other type, the title is null.
        if (type == TitleType.INFOBAR) {
            final TrackRank result = ModelHelper.getResult(mDataHolder);
            if (result != null && result.lineRankList != null) {
                return ResourceHelper.getFormattedTrackCount(result.lineRankList.size());
            }
        }
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull final InflateType type, @NonNull final View parent, @Nullable final TrackRankResponse data) {
        // Only the info bar is inflated, and only once there is data.
        if (data == null || type != InflateType.INFOBAR) {
            return null;
        }
        // The layout and its click listener are set up once, then the same instance is returned on
        // later inflates.
        if (infoBarLayout == null) {
            infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
            infoBarLayout.applyOnClickListener(clickEventController);
        }
        return infoBarLayout;
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull final Context context) {
        // The array holds whatever inflateObject has built, which is null before the first INFOBAR
        // inflate with data.
        return new View[] { infoBarLayout };
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void onBindBasicClickEventController(@NonNull final BasicClickEventController<?> controller) {
        super.onBindBasicClickEventController(controller);
        // Tapping a row's thumbnail opens its album.
        controller.prepareAlbumDetailEvent(R.id.thumbnail_image);
        // The info bar's right button shuffles and logs v3_Shuffle.
        controller.prepareShuffleEvent(R.id.infobar_right_btn, false, new AnalysisManager.Event(gaScreenName, "v3_Shuffle"));
        // A row's menu button opens the track menu of type TYPE_TRACK_FAVORITE and logs
        // v3_SongMenu.
        controller.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                new AnalysisManager.Event(gaScreenName, "v3_SongMenu"));
    }

    @Override
    public void showEmptyView() {
        // Same empty view as the playlist tab, wired to this tab's click controller.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, clickEventController));
    }
}
