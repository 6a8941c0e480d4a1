/*
 * Supplies the content of the tab that lists what friends are listening to now. It requests the
 * friends-activity endpoint, shows the result in a vertical RecyclerView whose one adapter item
 * reads its rows from the shared data holder on demand, and places a shuffle info bar above the
 * list once a response exists. One click controller serves the rows, the info bar, the empty view
 * and the shuffle and track-menu events. That controller resolves a row's track, album, artists
 * and image by chaining through the item, and a row tap logs an analytics event before it asks for
 * playback. The adapter item it returns is the field set in instantiateRecyclerViewAdapter, so it
 * is null until the adapter has been created.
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
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.ranking.FriendsActivityNowAdapterItem;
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
import com.linecorp.linemusic.android.model.friend.FriendsActivity;
import com.linecorp.linemusic.android.model.friend.FriendsActivityResponse;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

/**
 * Model view controller for the tab listing what friends are listening to now.
 */
@Deprecated
public class FriendsActivityNowTabModelViewController extends AbstractTabModelViewController<FriendsActivityResponse>{
    /**
     * instance variables
     */
    private final BasicClickEventController<FriendsActivity> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<FriendsActivity>() {

        // Base lookup for the other getters below: album, artist list and image are all reached
        // through the track, so a null item gives null all the way down.
        @Override
        public Track getTrack(int position, FriendsActivity item) {
            return item != null ? item.track : null;
        }

        @Override
        public Album getAlbum(int position, FriendsActivity item) {
            Track track = getTrack(position, item);
            return track != null ? track.album : null;
        }

        @Override
        public List<Artist> getArtistList(int position, FriendsActivity item) {
            Track track = getTrack(position, item);
            return track != null ? track.artistList : null;
        }

        // Chains item to track to album to image; if any link in that chain is null, the result is
        // null instead of an exception.
        @Override
        public Image getImage(int position, FriendsActivity item) {
            Album album = getAlbum(position, item);
            return album != null ? album.image : null;
        }

        // Returns the field assigned in instantiateRecyclerViewAdapter, so this is null if it is
        // called before the adapter has been built.
        @Override
        public AbstractAdapterItem<FriendsActivity> getAdapterItem() {
            return adapterItem;
        }

        @Override
        public void onOtherwiseClick(View view, int id, int position, FriendsActivity item, boolean isAbuse) {
            super.onOtherwiseClick(view, id, position, item, isAbuse);

            // A repeated tap is handled by the superclass alone and must not also start playback.
            if (isAbuse) {
                return;
            }

            // The selection is logged before playback is requested, so the event is recorded even
            // if the play request does not go through.
            AnalysisManager.event("v3_Home_BGMMelodyEnd_FriendsNow","v3_SelectSong" , item);
            requestPlay(false,false,item,null,null);
        }
    };
    /**
     * Built on the first INFOBAR inflate that has a response and reused after that; null until
     * then.
     */
    private InfoBarLayout infoBarLayout;
    /**
     * Replaced each time instantiateRecyclerViewAdapter runs; the click controller hands out
     * whichever instance is current.
     */
    private FriendsActivityNowAdapterItem adapterItem;

    /**
     * default constructor
     */
    public FriendsActivityNowTabModelViewController() {

    }

    /**
     * Creates the metadata of the friends activity list.
     * @return list metadata
     */
    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return new ListMetadataImpl( "friendsActivity", null );
    }

    /**
     * Creates the controller that requests the friends activity from the server.
     * @param dataHolder data container holding response data from the server
     * @return RequestController
     */
    @Nullable
    @Override
    public RequestController<FriendsActivityResponse> onCreateRequestController(@NonNull DataHolder<FriendsActivityResponse> dataHolder){
        // The request parameters choose the endpoint, and the callback decides how the response is
        // handled.
        return new ApiRequestController<FriendsActivityResponse>(dataHolder) {
            @NonNull
            @Override
            public ApiRequestController.RequestParam getRequestParam() {
                return new ApiRequestController.SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        // The firstPage flag is ignored; the same endpoint is requested either
                        // way.
                        return ApiRaw.GET_FRIENDACTIVITY;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<FriendsActivityResponse> instantiateRequestCallback(@NonNull DataHolder<FriendsActivityResponse> dataHolder) {
                // Uses the stock DefaultRequestCallback rather than custom response handling; a
                // new one is made on each call.
                return new DefaultRequestCallback();
            }
        };
    }

    /**
     * Logs an analytics event when this tab is selected.
     */
    @Override
    public void onPageSelected(){
        // The superclass runs first so its page-selection handling comes before this tab's
        // analytics event.
        super.onPageSelected();

        AnalysisManager.event("v3_Home_BGM&MelodyEnd","v3_FriendsNowTab");
    }

    /**
     * @see AbstractModelViewController
     */
    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater layoutInflater, @Nullable View layoutResID,
                                       @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // attachToRoot is false, so the list layout comes back unattached and the base class
        // decides where it goes.
        return layoutInflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    /**
     * @see AbstractModelViewController
     */
    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType, @NonNull View contentView,
                                   FriendsActivityResponse response) {
        // Without a response no layer is built, so the info bar only appears once data has
        // arrived.
        if (response == null) {
            return null;
        }

        switch (inflateType) {
            case INFOBAR:
                // Creating the bar once keeps one view across repeated inflate calls, and the
                // click listener is attached only at creation.
                if (infoBarLayout == null) {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                    infoBarLayout.applyOnClickListener(clickEventController);
                }
                return infoBarLayout;
        }

        return null;
    }

    /**
     * generates RecyclerViewAdapter and returns it
     * @param context
     * @return RecyclerViewAdapter
     */
    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // getDisplayList reads mDataHolder each time it is called, so the adapter shows whatever
        // response is currently stored without being rebuilt.
        adapterItem = new FriendsActivityNowAdapterItem(mFragment, new SimpleAdapterDataHolder<FriendsActivity>() {
            @Nullable
            @Override
            public List<FriendsActivity> getDisplayList() {
                MoreList moreList = ModelHelper.getMoreList(mDataHolder);
                // An empty list is reported as null, just like a missing one, so the adapter sees
                // both cases the same way.
                if (moreList == null || moreList.size() == 0) {
                    return null;
                }

                return moreList.getItemList();
            }
        },
        clickEventController);
        // The adapter has a single item type; this controller is passed in as its third argument.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{adapterItem}, this);
    }

    /**
     * generates RecyclerViewLayout and returns it
     * @param context
     * @return RecyclerViewLayoutManager
     */
    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * @see AbstractModelViewController
     */
    @NonNull
    @Override
    public View[] getLayers(@NonNull Context context) {
        // Returns the field as it stands, so before inflateObject has built the info bar the
        // array's only element is null.
        return new View[]{this.infoBarLayout};
    }

    /**
     * @see AbstractModelViewController
     */
    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        super.onBindBasicClickEventController(clickEventController);

        // After the base binding, the info bar's right button is set up to shuffle and each row's
        // menu button to open a favorite-track menu, each with its own analytics event.
        clickEventController.prepareShuffleEvent(
                R.id.infobar_right_btn,
                new AnalysisManager.Event("v3_Home_BGMMelodyEnd_FriendsNow","v3_Shuffle"));

        clickEventController.prepareTrackMenuEvent(
                R.id.item_menu_btn,
                MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE ,
                new AnalysisManager.Event("v3_Home_BGMMelodyEnd_FriendsNow","v3_SongMenu"));
    }

    /**
     * Shows the empty view for the friends activity list.
     */
    @Override
    public void showEmptyView() {
        // Passes the same click controller, so taps inside the empty view reach the same handler.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_FRIENDS_ACTIVITY, clickEventController));
    }

    /**
     * @see AbstractModelViewController
     */
    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        // Only INFOBAR has a title: the count of loaded items formatted as a track count, for
        // example 12 items give the formatted text for 12. Other types, or a missing result or
        // list, give null.
        switch (titleType) {
            case INFOBAR:
                MoreList moreList = ModelHelper.getResult(mDataHolder);
                if (moreList != null && moreList.getItemList() != null) {
                    return ResourceHelper.getFormattedTrackCount(moreList.getItemList().size());
                }
        }

        return null;
    }

    /**
     * @see AbstractModelViewController
     */
    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        // The same instance is given to the info bar, the adapter item and the empty view.
        return clickEventController;
    }
}
