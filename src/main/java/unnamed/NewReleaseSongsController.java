/*
 * Shows new-release tracks in one tab of a pager and plays the track a user taps. The request
 * controller fetches the new-release track list into `mDataHolder`. `trackDataHolder` reads that
 * result, tags each item with view type 3, and hands it to the single `TrackAdapterItem` in a
 * linear `RecyclerView`. Clicks go through `clickEventController`, which maps a row's `Track` to
 * its album, cover image and artists, and plays the track on a plain tap. An info bar with a
 * shuffle button is built lazily once a response exists and is returned as this tab's layer;
 * `onBindBasicClickEventController` binds its buttons and the row controls to click events.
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
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackMoreListResponse;

import java.util.List;

public class NewReleaseSongsController extends AbstractTabModelViewController {

    /**
     * Stays null until `instantiateRecyclerViewAdapter` runs, so `getAdapterItem` returns null if
     * the click controller asks for it earlier.
     */
    private TrackAdapterItem<Track> trackAdapterItem;
    /**
     * Created on the first `INFOBAR` inflation that has non-null data and reused afterwards;
     * `getLayers` hands out this field even while it is still null.
     */
    private InfoBarLayout infoBarLayout;

    /**
     * Every override casts the incoming `BaseModel` to `Track` and delegates to a typed helper, so
     * the rows this controller sees must hold `Track` models.
     */
    private final BasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController()
    {
        @Override
        public Album getAlbum(final int position, final BaseModel model)
        {
            return albumOf(position, (Track) model);
        }

        @Override
        public List getArtistList(final int position, final BaseModel model)
        {
            return artistListOf(position, (Track) model);
        }

        @Override
        public Image getImage(final int position, final BaseModel model)
        {
            return imageOf(position, (Track) model);
        }

        @Override
        public Track getTrack(final int position, final BaseModel model)
        {
            return trackOf(position, (Track) model);
        }

        @Override
        public void onOtherwiseClick(final View v, final int position, final int item, final BaseModel model, final boolean consumed)
        {
            handleOtherwiseClick(v, position, item, (Track) model, consumed);
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem()
        {
            return trackAdapterItem;
        }

        protected Track trackOf(final int position, final Track model)
        {
            return model;
        }

        protected Album albumOf(final int position, final Track model)
        {
            return model.album;
        }

        protected Image imageOf(final int position, final Track model)
        {
            // A track without an album yields no image rather than failing on `model.album.image`.
            return model.album == null ? null : model.album.image;
        }

        protected List<Artist> artistListOf(final int position, final Track model)
        {
            return model.artistList;
        }

        // Runs the shared handling first; when it reports the click as consumed (for example by a
        // bound button), nothing is played.
        protected void handleOtherwiseClick(final View v, final int position, final int item, final Track model, final boolean consumed)
        {
            super.onOtherwiseClick(v, position, item, model, consumed);
            if(consumed)
            {
                return;
            }

            Track track = null;
            // There is only a `default` branch, so every position selects the clicked model, logs
            // a song-selection event and starts playback of that single track.
            switch(position)
            {
                default:
                    track = model;
                    AnalysisManager.event("v3_Home_NewReleasesEnd_Songs",
                            "v3_SelectSong", track);
                    break;
            }

            if(track != null)
            {
                requestPlay(false, false, track, null, null);
            }
        }
    };

    /**
     * Logs the tab-selection event each time this page becomes the selected page, after the base
     * class has handled the selection.
     */
    @Override
    public void onPageSelected()
    {
        super.onPageSelected();
        AnalysisManager.event("v3_Home_NewReleasesEnd", "v3_SongsTab");
    }

    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>()
    {
        @Nullable
        @Override
        public List<Track> getDisplayList()
        {
            // The result is read from `mDataHolder` at display time, so the list always reflects
            // the latest response; with no response yet it returns null and no rows are shown.
            final MoreList<Track> list = (MoreList<Track>) ModelHelper.getResult(mDataHolder);

            // Marks each item with view type 3 so the track adapter item renders it as a track
            // row.
            return list == null ? null : ModelHelper.setViewType(list.getItemList(), 3);
        }
    };

    @Override
    public BasicClickEventController<?> getBasicClickEventController()
    {
        return clickEventController;
    }

    @NonNull
    @Override
    public View onCreateContentView(
            final LayoutInflater inflater, @Nullable final View actionBarRoot, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull final Context context)
    {
        // The adapter item is kept in a field because the click controller returns it from
        // `getAdapterItem`; both share `trackDataHolder` as their data source.
        trackAdapterItem = new TrackAdapterItem<Track>(mFragment, trackDataHolder, clickEventController);

        // The adapter holds this single adapter item, so every row in the list is a track row.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] { trackAdapterItem }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull final Context context)
    {
        return new LinearLayoutManager(context);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata()
    {
        // Declares list metadata keyed by the given identifier, with no second argument.
        return new ListMetadataImpl("newRelease", null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public CharSequence getTitle(@NonNull final TitleType type)
    {
        return buildTitle(type);
    }

    /**
     * Only the `INFOBAR` title is produced: the size of the loaded list, formatted as a track
     * count (for 20 loaded items, the formatted text for 20). Before any response, and for every
     * other title type, it returns null.
     */
    protected String buildTitle(@NonNull final TitleType type)
    {
        switch(type)
        {
            case INFOBAR:
            {
                final MoreList list = (MoreList) ModelHelper.getResult(mDataHolder);
                if(list != null)
                {
                    return ResourceHelper.getFormattedTrackCount(list.size());
                }

                break;
            }

            default:
            {
                break;
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object inflateObject(@NonNull final InflateType type, @NonNull final View parent, final Object data)
    {
        return inflateInfoBar(type, parent, (TrackMoreListResponse) data);
    }

    /**
     * Returns null until a response exists, so the info bar is never created before data has
     * loaded. It is built once with the `SHUFFLE` type, and its click listener is the same
     * controller the rows use, so the info bar buttons bound below reach `clickEventController`.
     */
    protected Object inflateInfoBar(@NonNull final InflateType type, @NonNull final View parent, final TrackMoreListResponse data)
    {
        if(data == null)
        {
            return null;
        }

        switch(type)
        {
            case INFOBAR:
            {
                if(infoBarLayout == null)
                {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                    infoBarLayout.applyOnClickListener(clickEventController);
                }
                return infoBarLayout;
            }

            default:
            {
                break;
            }
        }

        return null;
    }

    @Nullable
    @Override
    public RequestController onCreateRequestController(@NonNull final DataHolder holder)
    {
        // Each request asks for the new-release track list, whether or not it is the first page,
        // and uses the controller's default callback to store the response.
        return new ApiRequestController<TrackMoreListResponse>(holder) {

            @NonNull
            @Override
            public RequestParam getRequestParam()
            {
                return new SimpleRequestParam(NewReleaseSongsController.this.mFragment)
                {
                    @Override
                    public ApiRaw getApiParam(final boolean first)
                    {
                        return ApiRaw.GET_NEW_RELEASE_TRACK;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<TrackMoreListResponse> instantiateRequestCallback(@NonNull final DataHolder<TrackMoreListResponse> holder)
            {
                return NewReleaseSongsController.this.new DefaultRequestCallback();
            }

        };
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull final Context context)
    {
        // The single layer is the info bar, which is null until `inflateInfoBar` has created it.
        return new View[] { infoBarLayout };
    }

    @Override
    public void onBindBasicClickEventController(@NonNull final BasicClickEventController clickEventController)
    {
        // Binds view ids to shared actions. A thumbnail tap opens album detail. The info bar's
        // right button shuffles and its extra button starts a cache download. A row's menu button
        // opens the track menu with the favorite option. The shuffle and menu bindings each carry
        // an analytics event.
        super.onBindBasicClickEventController(clickEventController);

        clickEventController.prepareAlbumDetailEvent(R.id.thumbnail);
        clickEventController.prepareShuffleEvent(R.id.infobar_right_btn, false,
                new AnalysisManager.Event("v3_Home_NewReleasesEnd_Songs", "v3_Shuffle"));
        clickEventController.prepareCacheDownloadEvent(R.id.infobar_right_extra_btn, "v3_SongMenu");
        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                new AnalysisManager.Event("v3_Home_NewReleasesEnd_Songs", "v3_SongMenu"));
    }

    @Override
    public void showEmptyView()
    {
        // The empty view shares `clickEventController`, so its clicks go through the same handling
        // as the rows.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, clickEventController));
    }
}
