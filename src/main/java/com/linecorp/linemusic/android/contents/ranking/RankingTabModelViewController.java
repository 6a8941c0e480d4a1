/*
 * Loads and shows one ranking list (realtime, daily or weekly) inside a tab. The content type
 * given at construction fixes rankingParam, which becomes the path argument of the GET_RANKING
 * request; it also picks the list metadata subtype and the analytics labels. After a response, the
 * adapter's single TrackAdapterItem reads the tracks from mDataHolder through dataHolder, and an
 * info bar with a shuffle button sits above the list. Clicks on tracks, on the info bar and on the
 * empty view all go through clickEventController, which is wired to the fragment and adapter in
 * onViewCreated.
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
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.image.Image;
import com.linecorp.linemusic.android.model.track.Ranking;
import com.linecorp.linemusic.android.model.track.RankingResponse;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

public class RankingTabModelViewController extends AbstractTabModelViewController<RankingResponse> {
    /**
     * Single-letter path values sent for each content type; the same letters serve as the list
     * metadata subtype.
     */
    public static final String RANKING_PARAM_REALTIME = "r";
    public static final String RANKING_PARAM_DAILY = "d";
    public static final String RANKING_PARAM_WEEKLY = "w";

    private int contentType = RankingTabFragment.CONTENT_TYPE_UNDEFINED;
    private TrackAdapterItem<Track> trackAdapterItem;
    /**
     * Maps a clicked BaseModel to the track, its album, the album image or its artists by casting
     * it to Track, so every non-null item passed in must be a Track.
     */
    private final BasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override protected Track getTrack(int position, BaseModel o) {
            return resolveTrack(position, (Track)o);
        }
        @Override protected Album getAlbum(int position, BaseModel o) {
            return resolveAlbum(position, (Track)o);
        }
        @Override protected Image getImage(int position, BaseModel o) {
            return resolveImage(position, (Track)o);
        }
        @Override protected List<Artist> getArtistList(int position, BaseModel o) {
            return resolveArtistList(position, (Track)o);
        }
        @Override protected void onOtherwiseClick(View view, int viewId, int position, BaseModel item, boolean isAbuse) {
            handleTrackClick(view, viewId, position, (Track) item, isAbuse);
        }
        @Override public AbstractAdapterItem<Track> getAdapterItem() {
            // Stays null until instantiateRecyclerViewAdapter assigns trackAdapterItem.
            return trackAdapterItem;
        }

        protected Track resolveTrack(int position, Track o) {
            return o;
        }
        protected Album resolveAlbum(int position, Track o) {
            return o.album;
        }
        protected Image resolveImage(int position, Track o) {
            // A track without an album yields a null image instead of a NullPointerException.
            return o.album != null ? o.album.image : null;
        }
        protected List<Artist> resolveArtistList(int position, Track o) {
            return o.artistList;
        }
        protected void handleTrackClick(View view, int viewId, int position, Track item, boolean isAbuse) {
            // Repeated taps send no event and start no playback here.
            if(!isAbuse) {
                // The select event is sent even when item is null; only playback needs the track.
                GAManager.GA.send(createGAEvent("v3_SelectSong"));
                if(item != null) {
                    requestPlay(false, true, false, item, null);
                }
            }
        }
    };

    private final AbstractAdapterItem.AdapterDataHolder<Track> dataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override public List<Track> getDataList() {
            // Takes the Ranking out of mDataHolder on each call, and sets the view type of every
            // track in lineRankList to 1. With no result yet, the list is null rather than empty.
            final Ranking result = ModelHelper.getResult(mDataHolder);
            return result == null ? null : ModelHelper.setViewType(result.lineRankList, 1);
        }
    };

    /**
     * Stays null for an unknown content type, and in that case the request carries no path
     * arguments.
     */
    String rankingParam;

    public RankingTabModelViewController(int contentType) {
        this.contentType = contentType;
        // Unlike onCreateListMetadataAccessible, this switch has no default case, so an unknown
        // type leaves rankingParam null.
        switch(contentType) {
            case RankingTabFragment.CONTENT_TYPE_REALTIME:
                this.rankingParam = RANKING_PARAM_REALTIME;
                break;
            case RankingTabFragment.CONTENT_TYPE_DAILY:
                this.rankingParam = RANKING_PARAM_DAILY;
                break;
            case RankingTabFragment.CONTENT_TYPE_WEEKLY:
                this.rankingParam = RANKING_PARAM_WEEKLY;
                break;
        }
    }

    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        String subType = null;
        // Repeats the constructor's mapping but falls back to an empty subtype. For example,
        // CONTENT_TYPE_DAILY gives a ListMetadata of ranking and d.
        switch(contentType) {
            case RankingTabFragment.CONTENT_TYPE_REALTIME: subType = RANKING_PARAM_REALTIME; break;
            case RankingTabFragment.CONTENT_TYPE_DAILY: subType = RANKING_PARAM_DAILY; break;
            case RankingTabFragment.CONTENT_TYPE_WEEKLY: subType = RANKING_PARAM_WEEKLY; break;
            default: subType = ""; break;
        }
        return new ListMetadata("ranking", subType);
    }

    @Override
    public void onPageSelected(boolean fromUser) {
        // The base handling runs first; then one analytics event names the tab that was shown.
        // Unknown types send nothing, and fromUser does not change which event is sent.
        super.onPageSelected(fromUser);
        switch(contentType) {
            case RankingTabFragment.CONTENT_TYPE_REALTIME: GAManager.GA.send("v3_Home_Top100End", "v3_RealtimeTab"); break;
            case RankingTabFragment.CONTENT_TYPE_DAILY: GAManager.GA.send("v3_Home_Top100End", "v3_DailyTab"); break;
            case RankingTabFragment.CONTENT_TYPE_WEEKLY: GAManager.GA.send("v3_Home_Top100End", "v3_WeeklyTab"); break;
            default: break;
        }
    }

    @NonNull
    @Override
    protected View onCreateContentView(final LayoutInflater inflater, @Nullable View parentView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The item takes its rows from dataHolder and sends its clicks to clickEventController; it
        // is the adapter's only item type.
        trackAdapterItem = new TrackAdapterItem<>(mFragment, dataHolder, clickEventController);
        return new RecyclerViewAdapter(context,
                new RecyclerViewAdapter.AdapterItem[] { trackAdapterItem }
        );
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType, @NonNull View contentView, RankingResponse result) {
        Object object = null;
        switch(inflateType) {
            // Only the INFOBAR slot gets an object: a shuffle-type info bar whose clicks go to
            // clickEventController. Other types get null.
            case INFOBAR:
                final InfoBarLayout infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                infoBarLayout.applyOnClickListener(clickEventController);
                object = infoBarLayout;
                break;
        }
        return object;
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType viewType) {
        switch(viewType) {
            case INFOBAR:
                // The info bar title is the loaded ranking's title, and it is null until a result
                // exists.
                final Ranking result = ModelHelper.getResult(mDataHolder);
                return result == null ? null : result.title;
        }
        return null;
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);
        // The base view setup runs first. Then the controller receives, in order: the fragment and
        // adapter, play-all on the info bar's right button, the list metadata, and the track
        // favorite menu on each item's menu button. The play-all and menu actions each carry their
        // own analytics event.
        clickEventController.prepareFragment(mFragment, mRecyclerViewAdapter);
        clickEventController.preparePlayAllEvent(R.id.infobar_right_btn, false, createGAEvent("v3_Shuffle"));
        clickEventController.prepareListMetadataAccessible(getListMetadataAccessible());
        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, createGAEvent("v3_SongMenu"));
    }

    private GAManager.GAEvent createGAEvent(String action) {
        GAManager.GAEvent gaEvent = null;
        // The category follows the content type and the action comes from the caller; for an
        // unknown type the result is null.
        switch(contentType) {
            case RankingTabFragment.CONTENT_TYPE_REALTIME: {
                gaEvent = new GAManager.GAEvent("v3_Home_Top100End_Realtime", action);
                break;
            }
            case RankingTabFragment.CONTENT_TYPE_DAILY: {
                gaEvent = new GAManager.GAEvent("v3_Home_Top100End_Daily", action);
                break;
            }
            case RankingTabFragment.CONTENT_TYPE_WEEKLY: {
                gaEvent = new GAManager.GAEvent("v3_Home_Top100End_Weekly", action);
                break;
            }
        }
        return gaEvent;
    }

    @NonNull
    @Override
    protected View[] getLayers(@NonNull Context context) {
        // The info bar held in mInfoBar is the only layer placed over the list.
        return new View[] { (View) mInfoBar };
    }

    @Override
    public void showEmptyView() {
        // The empty view's clicks go to the same clickEventController as the list.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, clickEventController));
    }

    @Nullable
    @Override
    protected DefaultRequestParam onCreateRequestParam() {
        return new DefaultRequestParam() {
            @Override
            public ApiRaw getApiParam(boolean isRefreshing) {
                return ApiRaw.GET_RANKING;
            }

            @Override
            public Object[] getApiPathArgs(boolean isRefreshing) {
                // Example: a weekly tab sends w as the single path argument of GET_RANKING.
                // isRefreshing does not change the request.
                return rankingParam == null ? null : new String[] {rankingParam};
            }
        };
    }

    @Nullable
    @Override
    protected DefaultRequestCallback onCreateRequestCallback() {
        return new DefaultRequestCallback() {
            @Override
            public void onSuccessApi(boolean isRefresh, BaseModel result) {
                handleSuccess(isRefresh, (RankingResponse) result);
            }

            public void handleSuccess(boolean isRefresh, RankingResponse result) {
                // The base success handling runs before the contents are prepared. The empty view
                // is then shown when the adapter has no items and removed otherwise, so a refresh
                // that returns tracks clears an earlier empty state.
                super.onSuccessApi(isRefresh, result);
                prepareContents(true);
                if(isEmptyAdapter()) {
                    showEmptyView();
                } else {
                    setEmptyView(null);
                }
            }

            @Override
            public void onFailApi(boolean isRefresh, @NonNull Exception e) {
                super.onFailApi(isRefresh, e);
                // After the base failure handling, the fragment, this controller and the exception
                // are passed to ResultViewHelper.checkResultView.
                ResultViewHelper.checkResultView(mFragment, RankingTabModelViewController.this, e);
            }
        };
    }
}
