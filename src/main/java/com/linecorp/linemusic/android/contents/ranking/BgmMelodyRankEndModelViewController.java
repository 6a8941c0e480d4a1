/*
 * Shows a ranked list of tracks in a vertical RecyclerView, fetched with the GET_TRACK_RANK call,
 * under a lazily built toolbar and a shuffle info bar layered over the list. The request
 * controller loads the TrackRankResponse. displayHolder and getTitle read the TrackRank result
 * from mDataHolder, so both return null until a response has been stored there. The click
 * controller hands out the adapterItem field, which is only set once
 * instantiateRecyclerViewAdapter has run. Taps routed to onOtherwiseClick open account settings
 * when they come from the toolbar's right text; any other tap logs an analytics event and requests
 * playback of the tapped track.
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
import com.linecorp.linemusic.android.contents.settings.AccountFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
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

public class BgmMelodyRankEndModelViewController extends AbstractModelViewController<TrackRankResponse> {

    /**
     * The only path argument of every track-rank request built below, whatever page is asked for.
     */
    public static final String RELATED_LINE_API_ARGUMENT = "RL";

    // =================================================================================================
    // view relation
    // =================================================================================================
    private TrackAdapterItem<Track> adapterItem;

    /**
     * Built once in inflateObject on the first TOOLBAR request that has data, then reused.
     */
    private GeneralToolbarLayout toolbarLayout;
    /**
     * Lazily created shuffle info bar, and the single view handed out by getLayers.
     */
    private InfoBarLayout infoBarLayout;

    // =================================================================================================
    // Controller
    // =================================================================================================
    private final AbstractAdapterItem.AdapterDataHolder<Track> displayHolder = new SimpleAdapterDataHolder<Track>() {
        // Row source for the adapter. It returns null while mDataHolder holds no TrackRank result.
        // Otherwise it returns the rank's lineRankList after passing it through
        // ModelHelper.setViewType with view type 1.
        @Override
        @Nullable
        public List<Track> getDisplayList() {
            TrackRank trackRank = ModelHelper.getResult(BgmMelodyRankEndModelViewController.this.mDataHolder);
            if (trackRank == null) {
                return null;
            }

            return ModelHelper.setViewType(trackRank.lineRankList, 1);
        }
    };

    /**
     * Each model-taking override casts the BaseModel to Track, so only Track rows should reach
     * this controller. The helpers take everything from the track itself: the track is returned as
     * is, the album and artists come from its fields, and the image comes through the album. A
     * null at any step gives null; for example, a track whose album is null yields a null image.
     */
    private final BasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        public Album getAlbum(int index, BaseModel model) {
            return albumOf(index, (Track) model);
        }

        @Override
        public List getArtistList(int index, BaseModel model) {
            return artistListOf(index, (Track) model);
        }

        @Override
        public Image getImage(int index, BaseModel model) {
            return imageOf(index, (Track) model);
        }

        @Override
        public Track getTrack(int index, BaseModel model) {
            return trackOf(index, (Track) model);
        }

        @Override
        public void onOtherwiseClick(View v, int viewId, int position, BaseModel model, boolean isAbuse) {
            handleOtherwiseClick(v, viewId, position, (Track) model, isAbuse);
        }

        protected Track trackOf(int index, Track model) {
            return model;
        }

        protected Image imageOf(int index, Track model) {
            Album album = albumOf(index, model);
            return album != null ? album.image : null;
        }

        protected Album albumOf(int index, Track model) {
            return model != null ? model.album : null;
        }

        protected List<Artist> artistListOf(int index, Track model) {
            return model != null ? model.artistList : null;
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            // Returns the field set in instantiateRecyclerViewAdapter, or null if asked before the
            // adapter exists.
            return adapterItem;
        }

        // Runs the base handling first for every tap, repeated ones included, then decides by view
        // id. toolbar_right_text_btn opens the account settings screen, and every other id counts
        // as a song selection.
        protected void handleOtherwiseClick(final View v, final int viewId, final int position, final Track item, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, item, isAbuse);
            // A repeated tap does nothing more.
            if (isAbuse) {
                return;
            }

            boolean isClickRight = (viewId == R.id.toolbar_right_text_btn);
            if (isClickRight) {
                AccountFragment.startFragment(BgmMelodyRankEndModelViewController.this.getActivity());

            } else {
                // Logs the selection with the tapped track attached, then requests playback of
                // that same track.
                AnalysisManager.event("v3_Chart_BGMMelodyTop100End", "v3_SelectSong", item);
                requestPlay(false, false, item, null, null);
            }
        }
    };

    // =================================================================================================
    // RequestController
    // =================================================================================================
    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        // List metadata for this screen uses a fixed key and passes null as the second value.
        return new ListMetadataImpl("friendsBGMRanking", null);
    }

    @Override
    @Nullable
    public RequestController<TrackRankResponse> onCreateRequestController(@NonNull DataHolder<TrackRankResponse> dataHolder) {
        // Loader over the given dataHolder; the call type and path arguments come from the request
        // param built below.
        return new ApiRequestController<TrackRankResponse>(dataHolder) {
            @Override
            @NonNull
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(BgmMelodyRankEndModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        // The same call is used for the first page and for later pages.
                        return ApiRaw.GET_TRACK_RANK;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean firstPage) {
                        // Built anew on each call; the firstPage flag is ignored, so every page uses
                        // the same path.
                        return new String[]{RELATED_LINE_API_ARGUMENT};
                    }
                };
            }

            @Override
            @Nullable
            public RequestCallback<TrackRankResponse> instantiateRequestCallback(@NonNull DataHolder<TrackRankResponse> dataHolder) {
                // The dataHolder argument is not used here; responses go to the base controller's
                // DefaultRequestCallback.
                return new DefaultRequestCallback();
            }
        };
    }

    // =================================================================================================
    // Override - AbstractModelViewController
    // =================================================================================================
    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup root, @Nullable Bundle rawParam) {
        // attachToRoot is false, so root only supplies layout parameters and the view is returned
        // unattached.
        return inflater.inflate(R.layout.v3_layerview_list_layout, root, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View targetView, TrackRankResponse bindData) {

        // Before data has been bound, no toolbar or info bar is built, and every type yields null.
        if (bindData == null) {
            return null;
        }

        switch (type) {

            case TOOLBAR:
                // The null check makes this setup run once per controller instance; later calls
                // with data return the same toolbar.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_TEXT);
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
                    // The right text shows the settings string. handleOtherwiseClick sends taps on
                    // toolbar_right_text_btn to AccountFragment.
                    ToolbarHelper.setText(toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.settings));
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
                }
                return toolbarLayout;

            case INFOBAR:
                if (infoBarLayout == null) {
                    // Its clicks go to clickEventController. onBindBasicClickEventController maps
                    // its right button to the shuffle event.
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                    infoBarLayout.applyOnClickListener(clickEventController);
                }
                return infoBarLayout;

            default:
                return null;

        }
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {

        // Stores the item in the field that clickEventController.getAdapterItem returns; the item
        // reads its rows through displayHolder.
        adapterItem = new TrackAdapterItem<>(mFragment, displayHolder, clickEventController);

        // adapter 생성
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{adapterItem}, this);
    }

    @Override
    @Nullable
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Vertical and not reversed, so rows run top to bottom in the order the list holds them.
        return new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull Context context) {
        // The info bar is the only layer. The array holds null here until inflateObject has built
        // the bar for INFOBAR.
        return new View[]{
                infoBarLayout
        };
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> controller) {
        // Base wiring comes first, then this screen's ids. The row thumbnail opens album detail.
        // The info bar's right button shuffles and logs its analytics event. The row menu button
        // opens the favorite-type track menu with its own event.
        super.onBindBasicClickEventController(controller);
        controller.prepareAlbumDetailEvent(R.id.thumbnail_image);
        controller.prepareShuffleEvent(R.id.infobar_right_btn, new AnalysisManager.Event("v3_Chart_BGMMelodyTop100End", "v3_Shuffle"));
        controller.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, new AnalysisManager.Event("v3_Chart_BGMMelodyTop100End", "v3_songMenu"));
    }

    @Override
    public void showEmptyView() {
        // On an empty result, shows the generic empty-content view, wired to this screen's click
        // controller.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, clickEventController));
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        // The toolbar title is a fixed string. The info bar title is the loaded TrackRank's title,
        // or null while nothing has loaded.
        switch (type) {
            case TOOLBAR:
                return ResourceHelper.getString(R.string.navi_bgm_melody_top100);

            case INFOBAR:
                TrackRank trackRank = ModelHelper.getResult(mDataHolder);
                return trackRank != null ? trackRank.title : null;

            default:
                return null;
        }
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        // This screen has no back-key listener, and isSupportBackKey below also reports no
        // back-key support.
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }
}
