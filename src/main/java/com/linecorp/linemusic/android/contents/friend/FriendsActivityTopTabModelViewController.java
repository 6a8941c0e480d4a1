/*
 * Shows a ranked track list as a tab. The request controller fetches GET_TRACK_RANK with
 * RELATED_LINE_API_ARGUMENT as its only path argument, and the adapter reads the loaded result
 * from mDataHolder through displayDataHolder, which hands over the result's lineRankList. One
 * clickEventController serves the track rows, the info bar and the empty view. A first tap on a
 * row plays only that track, while album, shuffle and menu taps are bound in
 * onBindBasicClickEventController. The info bar is built lazily, so getLayers holds null until
 * inflateObject has built it, and the controller's getAdapterItem returns null until
 * instantiateRecyclerViewAdapter has run.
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

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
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
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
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
 * Friends Activity Top Tab - BGM, Melody TOP 100
 */
@Deprecated
public class FriendsActivityTopTabModelViewController extends AbstractTabModelViewController<TrackRankResponse> {


    /**
     * Passed unchanged as the single path argument of every rank request, whether or not it is the
     * first page.
     */
    public static final String RELATED_LINE_API_ARGUMENT = "RL";

    /**
     * Member Fields
     */
    private InfoBarLayout infoBarLayout;
    /**
     * Set in instantiateRecyclerViewAdapter and returned by the click controller's getAdapterItem,
     * which therefore yields null before the adapter exists.
     */
    private TrackAdapterItem<Track> trackAdapterItem;

    /**
     * Display data
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> displayDataHolder = new SimpleAdapterDataHolder<Track>() {

        @Override
        @Nullable
        public List<Track> getDisplayList() {
            // Reads the shared mDataHolder on every call, so the adapter sees whichever result the
            // holder has at that moment.
            final TrackRank result = ModelHelper.getResult(FriendsActivityTopTabModelViewController.this.mDataHolder);

            // Before the first response arrives the holder has no result, and the adapter gets
            // null instead of a list.
            if (result == null)
                return null;

            // The rows are the result's lineRankList, passed through ModelHelper.setViewType with
            // view type 1 before being handed to the adapter.
            return ModelHelper.setViewType(result.lineRankList, 1);
        }
    };

    /**
     * Click Event Controller
     */
    private final BasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {

        // Each getter below casts the row model to Track and hands it to a helper that tolerates a
        // null track.
        @Override
        public Album getAlbum(int position, BaseModel itemModel) {
            return trackAlbum(position, (Track) itemModel);
        }

        @Override
        public List getArtistList(int position, BaseModel itemModel) {
            return trackArtists(position, (Track) itemModel);
        }

        @Override
        public Image getImage(int position, BaseModel itemModel) {
            return trackImage(position, (Track) itemModel);
        }

        @Override
        public Track getTrack(int position, BaseModel itemModel) {
            return resolveTrack(position, (Track) itemModel);
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        protected Track resolveTrack(int position, @Nullable Track track) {
            // Returns the given track unchanged, including null when no model was passed.
            return track == null ? null : track;
        }

        protected Album trackAlbum(int position, @Nullable Track track) {
            // A null track yields a null album, which trackImage below relies on.
            return track != null ? track.album : null;

        }

        protected Image trackImage(int position, @Nullable Track track) {
            // The image lookup goes through trackAlbum, so a track without an album, or no track
            // at all, gives a null image.
            Album album = trackAlbum(position, track);
            return album != null ? album.image : null;
        }

        protected List<Artist> trackArtists(int position, @Nullable Track track) {
            // A null track gives a null artist list; otherwise the track's artistList is returned
            // as stored.
            return track == null ? null : track.artistList;
        }

        // The base handling runs first, so shared behaviour applies to repeated taps too; a
        // repeated tap stops right after it.
        protected void handleTrackClick(View v, int viewId, int position, @Nullable Track track, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, track, isAbuse);

            if (isAbuse)
                return;

            // Analysis Log
            AnalysisManager.event("v3_Home_BGMMelodyEnd_Top100", "v3_SelectSong", track);

            // A first tap logs the selection and then plays only the tapped track.
            requestPlay(false, false, track, null, null);
        }

        @Override
        public void onOtherwiseClick(View v, int viewId, int position, BaseModel itemModel, boolean isAbuse) {
            // Routes the generic click to handleTrackClick with the model cast to Track.
            handleTrackClick(v, viewId, position, (Track) itemModel, isAbuse);
        }
    };

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return new ListMetadataImpl("friendsBGMRanking", null);
    }

    @Nullable
    @Override
    public RequestController<TrackRankResponse> onCreateRequestController(@NonNull DataHolder<TrackRankResponse> dataHolder) {
        return new ApiRequestController<TrackRankResponse>(dataHolder) {

            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new ApiRequestController.SimpleRequestParam(mFragment) {

                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        // The same endpoint is used whether or not firstPage is set.
                        return ApiRaw.GET_TRACK_RANK;
                    }

                    // The path arguments also ignore firstPage, so every request carries the one
                    // constant.
                    @Override
                    public Object[] getApiPathArgs(boolean firstPage) {
                        // 관련라인 탭
                        return new String[]{ RELATED_LINE_API_ARGUMENT };
                    }

                };
            }

            @Nullable
            @Override
            public RequestCallback<TrackRankResponse> instantiateRequestCallback(@NonNull DataHolder<TrackRankResponse> dataHolder) {
                // No response handling is added here; whatever DefaultRequestCallback does with
                // the result is all that happens.
                return new DefaultRequestCallback();
            }
        };
    }

    @Override
    public void onPageSelected() {
        // The base tab handling runs before the analytics event for showing this tab is sent.
        super.onPageSelected();

        // Top100 탭 표시
        AnalysisManager.event("v3_Home_BGM&MelodyEnd", "v3_Top100Tab");
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater layoutInflater, @Nullable View convertView, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View convertView, TrackRankResponse result) {
        // With no response yet, nothing is inflated for any type.
        if (result == null) {
            return null;
        }

        switch (inflateType) {
            case INFOBAR: {
                // The info bar is created once with the SHUFFLE type and reused on later
                // inflations, so its click listener is attached only once.
                if (infoBarLayout == null) {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                    // Info bar clicks go to the shared click controller, where
                    // onBindBasicClickEventController binds the shuffle event to
                    // R.id.infobar_right_btn.
                    infoBarLayout.applyOnClickListener(clickEventController);
                }
                return infoBarLayout;
            }
        }
        // Any inflate type other than INFOBAR gets null.
        return null;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // RecyclerView Adapter AdapterItem
        this.trackAdapterItem = new TrackAdapterItem<>(mFragment,
                displayDataHolder, clickEventController);

        // trackAdapterItem is the adapter's only item, so every row is rendered by it.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{trackAdapterItem}, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull Context context) {
        // infoBarLayout stays null until inflateObject has run for INFOBAR with a non-null result,
        // so this array may hold a single null entry.
        return new View[] { infoBarLayout };
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        // The base bindings are set up before this tab's own album, shuffle and menu events.
        super.onBindBasicClickEventController(clickEventController);

        // Tapping a row's thumbnail opens album details.
        clickEventController.prepareAlbumDetailEvent(R.id.thumbnail_image);

        // Bind Infobar Layout shuffle button
        clickEventController.prepareShuffleEvent(
                R.id.infobar_right_btn,
                new AnalysisManager.Event("v3_Home_BGMMelodyEnd_Top100", "v3_Shuffle"));

        // Bind Track menu
        clickEventController.prepareTrackMenuEvent(
                R.id.item_menu_btn,
                MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                new AnalysisManager.Event("v3_Home_BGMMelodyEnd_Top100", "v3_SongMenu"));

    }

    @Override
    public void showEmptyView() {
        // The empty view shares the same click controller as the list and the info bar.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, clickEventController));
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        // Only the info bar has a title: the loaded result's title, or null before a result
        // exists. Every other title type gets null.
        switch (titleType) {
            case INFOBAR: {
                TrackRank result = ModelHelper.getResult(mDataHolder);
                return result != null ? result.title : null;
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        // The adapter item, the info bar and the empty view all use this same instance.
        return clickEventController;
    }
}
