/*
 * Shows one tab of a track ranking pager. The rankType given to the constructor (0 realtime, 1
 * daily, 2 weekly) picks a one-letter code. That code is the path argument of the GET_TRACK_RANK
 * request and the second value of the list metadata, and the same rankType picks the screen name
 * that analytics events are filed under. The loaded TrackRank result, read through mDataHolder,
 * feeds both the adapter's track rows and the info bar title. inflateObject creates the shuffle
 * info bar on first use and getLayers hands it back. Before the first inflation getLayers returns
 * an array holding null. One click controller serves the rows, the info bar and the empty view.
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

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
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

public class TrackRankTabModelViewController extends AbstractTabModelViewController<TrackRankResponse> {

    /**
     * Ranking codes: rankType 0, 1 and 2 map to these in both the constructor and
     * onCreateListMetadata.
     */
    public static final String RANKING_PARAM_REALTIME = "R";
    public static final String RANKING_PARAM_DAILY = "D";
    public static final String RANKING_PARAM_WEEKLY = "W";

    // 0: realtime, 1: daily, 2: weekly
    private int rankType;
    /**
     * Supplies screenName for tab-selection events, and the realtime, daily and weekly screen
     * names that createEvent chooses between.
     */
    private TrackRankPagerFragment.GaNameFactory gaNameFactory;

    /**
     * Built lazily by inflateObject and then reused, so a second INFOBAR inflation returns the
     * same view and does not add its listener again.
     */
    private InfoBarLayout infoBarLayout;
    /**
     * Set only in the constructor. It stays null when rankType is outside 0 to 2, and then
     * getApiPathArgs returns null.
     */
    private String rankParam;

    /**
     * Assigned in instantiateRecyclerViewAdapter. clickController.getAdapterItem returns this
     * field, so it gives null until the adapter has been built.
     */
    private TrackAdapterItem<Track> trackAdapterItem;

    /**
     * Example: rankType 1 stores "D" as rankParam, and createEvent will then use
     * gaNameFactory.dailyScreenName.
     */
    public TrackRankTabModelViewController(final int rankType, final TrackRankPagerFragment.GaNameFactory gaNameFactory) {
        this.rankType = rankType;
        this.gaNameFactory = gaNameFactory;
        switch (rankType) {
            case 0:
                rankParam = RANKING_PARAM_REALTIME;
                break;
            case 1:
                rankParam = RANKING_PARAM_DAILY;
                break;
            case 2:
                rankParam = RANKING_PARAM_WEEKLY;
                break;
        }
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // An empty code is kept for a rankType outside 0 to 2. For example, rankType 2 yields
        // metadata ("ranking", "W").
        String rankCode = "";

        switch (rankType) {
            case 0:
                rankCode = RANKING_PARAM_REALTIME;
                break;
            case 1:
                rankCode = RANKING_PARAM_DAILY;
                break;
            case 2:
                rankCode = RANKING_PARAM_WEEKLY;
                break;
        }
        return new ListMetadataImpl("ranking", rankCode);
    }

    @Nullable
    @Override
    public RequestController<TrackRankResponse> onCreateRequestController(@NonNull DataHolder<TrackRankResponse> holder) {
        // Every page uses the same API and path, because both overrides ignore firstPage, and
        // results go to the default callback.
        return new ApiRequestController<TrackRankResponse>(holder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {

                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        return ApiRaw.GET_TRACK_RANK;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean firstPage) {
                        // An unknown rankType leaves rankParam null, so no path argument is
                        // supplied.
                        if (rankParam == null) {
                            return null;
                        }

                        // Example: the realtime tab requests GET_TRACK_RANK with the single path
                        // argument "R".
                        return new String[]{rankParam};
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<TrackRankResponse> instantiateRequestCallback(@NonNull DataHolder<TrackRankResponse> holder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @Override
    public void onPageSelected() {
        // The base handling runs first, then one tab-specific event is logged under the shared
        // screen name. Nothing is logged for an unknown rankType.
        super.onPageSelected();

        switch (rankType) {
            case 0:
                AnalysisManager.event(gaNameFactory.screenName, "v3_RealtimeTab");
                break;
            case 1:
                AnalysisManager.event(gaNameFactory.screenName, "v3_DailyTab");
                break;
            case 2:
                AnalysisManager.event(gaNameFactory.screenName, "v3_WeeklyTab");
                break;
        }
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View convertView, @Nullable ViewGroup parent,
                                       @Nullable Bundle savedInstanceState) {

        // attachToRoot is false, so parent only supplies layout parameters and the caller attaches
        // the returned view.
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // trackDataHolder and clickController are field initializers, so both are already set when
        // the adapter is built here.
        trackAdapterItem = new TrackAdapterItem<Track>(mFragment, trackDataHolder, clickController);

        final RecyclerViewAdapter.AdapterItem[] adapterItems = new RecyclerViewAdapter.AdapterItem[]{
                trackAdapterItem,
        };

        // The adapter has a single item, so every row is rendered by TrackAdapterItem.
        return new RecyclerViewAdapter(context, adapterItems, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType, @NonNull View layerView, TrackRankResponse result) {
        // Without a loaded result nothing is inflated, for any inflate type.
        if (result == null) {
            return null;
        }

        switch (inflateType) {
            case INFOBAR:
                if (infoBarLayout == null) {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                    infoBarLayout.applyOnClickListener(clickController);
                }
                return infoBarLayout;
        }
        return null;
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull Context context) {
        // This is whatever inflateObject stored, which is null until an INFOBAR inflation has run
        // with a non-null result.
        final View infobarLayoutView = infoBarLayout;
        return new View[]{infobarLayoutView};
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> controller) {
        super.onBindBasicClickEventController(controller);
        // Wires view ids to actions. The thumbnail opens album detail, the info bar's right button
        // shuffles, and the item menu button opens the favorite track menu. Events are filed under
        // this tab's screen name through createEvent.
        final BasicClickEventController actualController = controller;
        actualController.prepareAlbumDetailEvent(R.id.thumbnail_image);
        actualController.prepareShuffleEvent(R.id.infobar_right_btn, false, createEvent("v3_Shuffle", null));
        actualController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, createEvent("v3_songMenu", null));
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        String title = null;
        switch (titleType) {
            case INFOBAR:
                // Only the INFOBAR title comes from the loaded TrackRank. Every other title type,
                // or a missing result, gives null.
                TrackRank result = ModelHelper.getResult(mDataHolder);
                if (result != null) {
                    title = result.title;
                }

                break;
        }
        return title;
    }

    /**
     * Builds an event whose screen name matches this tab's rankType. It returns null for a
     * rankType outside 0 to 2.
     */
    private AnalysisManager.Event createEvent(String name, AnalysisManager.ParameterModel param) {
        switch (rankType) {
            case 0:
                return new AnalysisManager.Event(gaNameFactory.realTimeScreenName, name, param);
            case 1:
                return new AnalysisManager.Event(gaNameFactory.dailyScreenName, name, param);
            case 2:
                return new AnalysisManager.Event(gaNameFactory.weeklyScreenName, name, param);
        }
        return null;
    }

    /**
     * ClickController
     */
    private final BasicClickEventController<Track> clickController = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        public Track getTrack(int position, BaseModel model) {
            return resolveTrack(position, (Track) model);
        }

        protected Track resolveTrack(int itemPosition, Track track) {
            return track;
        }

        @Override
        public Album getAlbum(int position, BaseModel model) {
            return resolveAlbum(position, (Track) model);
        }

        protected Album resolveAlbum(int itemPosition, Track track) {
            return track.album;
        }

        @Override
        public Image getImage(int position, BaseModel model) {
            return resolveImage(position, (Track) model);
        }

        protected Image resolveImage(int itemPosition, Track track) {
            // A track without an album yields no image.
            return track.album != null ? track.album.image : null;
        }

        @Override
        public List getArtistList(int position, BaseModel model) {
            return resolveArtistList(position, (Track) model);
        }

        protected List<Artist> resolveArtistList(int itemPosition, Track track) {
            return track.artistList;
        }

        @Override
        public void onOtherwiseClick(View view, int viewId, int itemPosition, BaseModel model, boolean isAbuse) {
            handleTrackClick(view, viewId, itemPosition, (Track) model, isAbuse);
        }

        protected void handleTrackClick(View view, int viewId, int itemPosition, Track track, boolean isAbuse) {
            // Repeated taps are ignored here; only a first tap plays the track.
            if (isAbuse) {
                return;
            }
            // The selection event is logged with the track as its parameter before the null check,
            // so it is recorded even for a null track. Playback is requested only for a non-null
            // one.
            AnalysisManager.event(createEvent("v3_SelectSong", track));
            if (track != null) {
                requestPlay(false, false, track, null, null);
            }
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }
    };

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        // The adapter item, info bar and empty view all get this same instance, so clicks from
        // each route through one handler.
        return clickController;
    }

    /**
     * AdapterDataHolder
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Override
        @Nullable
        public List<Track> getDisplayList() {

            TrackRank result = ModelHelper.getResult(mDataHolder);

            if (result == null) {
                return null;
            }

            List<Track> displayList = result.lineRankList;
            // The ranked track list is passed through setViewType with view type 1, and whatever
            // that returns is displayed.
            return ModelHelper.setViewType(displayList, 1);
        }
    };

    @Override
    public void showEmptyView() {
        // The empty view is built with clickController, so its clicks go through the same handler
        // as the rows.
        final LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, clickController);
        setEmptyView(emptyView);
    }
}
