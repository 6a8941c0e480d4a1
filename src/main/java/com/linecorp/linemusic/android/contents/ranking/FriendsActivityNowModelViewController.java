/*
 * Lists FriendsActivity items loaded by the GET_FRIENDACTIVITY call in a vertical RecyclerView,
 * under a lazily built toolbar and a shuffle info bar layered over the list. The click controller
 * derives each row's track, album, image and artists from the activity's track field. The inline
 * row source and getTitle read the loaded MoreList from mDataHolder, so both yield null until data
 * arrives. Every attach logs a tab analytics event. Taps on the toolbar's right text open account
 * settings; other routed taps log a selection and request playback.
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
import com.linecorp.linemusic.android.app.AbstractFragment;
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
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.friend.FriendsActivity;
import com.linecorp.linemusic.android.model.friend.FriendsActivityResponse;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

public class FriendsActivityNowModelViewController extends AbstractModelViewController<FriendsActivityResponse> {

    // =================================================================================================
    // view relation
    // =================================================================================================
    private FriendsActivityNowAdapterItem adapterItem;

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

    private final BasicClickEventController<FriendsActivity> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {

        // Each model-taking override casts the BaseModel to FriendsActivity, so only
        // FriendsActivity rows should reach this controller.
        @Override
        public Album getAlbum(int index, BaseModel model) {
            return albumOf(index, (FriendsActivity) model);
        }

        @Override
        public List getArtistList(int index, BaseModel model) {
            return artistListOf(index, (FriendsActivity) model);
        }

        @Override
        public Image getImage(int index, BaseModel model) {
            return imageOf(index, (FriendsActivity) model);
        }

        @Override
        public Track getTrack(int index, BaseModel model) {
            return trackOf(index, (FriendsActivity) model);
        }

        @Override
        public void onOtherwiseClick(View v, int viewId, int position, BaseModel model, boolean isAbuse) {
            handleOtherwiseClick(v, viewId, position, (FriendsActivity) model, isAbuse);
        }

        // Every derived value starts from the activity's track. The album is track.album, the
        // image is album.image and the artists are track.artistList. A null activity, track or
        // album gives null; for example, an activity without a track yields no album, image or
        // artists.
        protected Track trackOf(int index, FriendsActivity model) {
            return model != null ? model.track : null;
        }

        protected Album albumOf(int index, FriendsActivity model) {
            Track track = trackOf(index, model);
            return track != null ? track.album : null;
        }

        protected Image imageOf(int index, FriendsActivity model) {
            Album album = albumOf(index, model);
            return album != null ? album.image : null;
        }

        protected List<Artist> artistListOf(int index, FriendsActivity model) {
            Track track = trackOf(index, model);
            return track != null ? track.artistList : null;
        }

        @Override
        public AbstractAdapterItem<FriendsActivity> getAdapterItem() {
            // Returns the field set in instantiateRecyclerViewAdapter, or null if asked before the
            // adapter exists.
            return adapterItem;
        }

        // Runs the base handling first for every tap; when isAbuse is set, nothing more happens.
        // toolbar_right_text_btn opens account settings. Any other id logs the selection with the
        // activity attached and passes the FriendsActivity itself, not its extracted track, to
        // requestPlay.
        protected void handleOtherwiseClick(final View v, final int viewId, final int position, final FriendsActivity item, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, item, isAbuse);
            if (isAbuse) {
                return;
            }

            boolean isClickRight = (viewId == R.id.toolbar_right_text_btn);
            if (isClickRight) {
                AccountFragment.startFragment(FriendsActivityNowModelViewController.this.getActivity());

            } else {
                AnalysisManager.event("v3_Home_BGMMelodyEnd_FriendsNow", "v3_SelectSong", item);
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
        return new ListMetadataImpl("friendsActivity", null);
    }

    @Override
    @Nullable
    public RequestController<FriendsActivityResponse> onCreateRequestController(@NonNull DataHolder<FriendsActivityResponse> dataHolder) {
        // Loader over the given dataHolder; the call type comes from the request param built
        // below.
        return new ApiRequestController<FriendsActivityResponse>(dataHolder) {
            @Override
            @NonNull
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(FriendsActivityNowModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        // Only the API type is overridden; path arguments and page handling are
                        // left to SimpleRequestParam.
                        return ApiRaw.GET_FRIENDACTIVITY;
                    }
                };
            }

            @Override
            @Nullable
            public RequestCallback<FriendsActivityResponse> instantiateRequestCallback(@NonNull DataHolder<FriendsActivityResponse> dataHolder) {
                // The dataHolder argument is not used here; responses go to the base controller's
                // DefaultRequestCallback.
                return new DefaultRequestCallback();
            }
        };
    }

    @Override
    public void onAttach(Context context, AbstractFragment fragment) {
        // The event is logged after the base attach on every attach, so attaching again logs
        // again.
        super.onAttach(context, fragment);
        AnalysisManager.event("v3_Home_BGM&MelodyEnd", "v3_FriendsNowTab");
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
    protected Object inflateObject(@NonNull InflateType type, @NonNull View targetView, FriendsActivityResponse bindData) {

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

        // The row source is an inline holder over mDataHolder. The result is stored in the field
        // that clickEventController.getAdapterItem returns.
        adapterItem = new FriendsActivityNowAdapterItem(mFragment, new SimpleAdapterDataHolder<FriendsActivity>() {
            @Override
            @Nullable
            public List<FriendsActivity> getDisplayList() {
                MoreList moreList = ModelHelper.getMoreList(FriendsActivityNowModelViewController.this.mDataHolder);
                // A missing or empty MoreList becomes null rather than an empty list: size 0 gives
                // null, while size 5 returns its item list.
                return (moreList == null || moreList.size() == 0) ? null : moreList.getItemList();
            }
        }, clickEventController);

        // adapter 생성
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{adapterItem}, this);
    }

    @Override
    @Nullable
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Vertical and not reversed, so rows run top to bottom in the order the list holds them.
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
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
        // Base wiring comes first. Then the info bar's right button shuffles, and each row's menu
        // button opens the favorite-type track menu, each with its own analytics event. Unlike the
        // ranking screen, no thumbnail album-detail event is prepared here.
        super.onBindBasicClickEventController(controller);
        controller.prepareShuffleEvent(R.id.infobar_right_btn, new AnalysisManager.Event("v3_Home_BGMMelodyEnd_FriendsNow", "v3_Shuffle"));
        controller.prepareTrackMenuEvent(
                R.id.item_menu_btn,
                MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                new AnalysisManager.Event(
                        "v3_Home_BGMMelodyEnd_FriendsNow",
                        "v3_SongMenu"
                )
        );
    }

    @Override
    public void showEmptyView() {
        // On an empty result, shows the friends-activity empty view, wired to this screen's click
        // controller.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_FRIENDS_ACTIVITY, clickEventController));
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        // The toolbar title is a fixed string. The info bar title is a formatted count of the
        // loaded items.
        switch (type) {
            case TOOLBAR:
                return ResourceHelper.getString(R.string.home_title_friendsnow);

            case INFOBAR:
                MoreList moreList = ModelHelper.getResult(mDataHolder);
                // A result holding 12 items gives ResourceHelper.getFormattedTrackCount(12). No
                // result, or a null item list, gives null.
                return (moreList != null && moreList.getItemList() != null) ? ResourceHelper.getFormattedTrackCount(moreList.getItemList().size()) : null;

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
