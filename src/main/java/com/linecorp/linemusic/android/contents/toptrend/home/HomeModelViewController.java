/*
 * Builds and drives the home screen's list of trend modules from the top-trend response, and
 * handles taps and a server-driven popup. After the response arrives, the server's layout code
 * list is turned, in order, into adapter items keyed by layout code. Each item is paired with a
 * click controller for its module type, and a banner row is then put first. The recently played
 * module has its own controller, which loads separately and asks for the items to be rebuilt when
 * it changes. On start, a popup request is sent whose answer either follows button links or shows
 * one dialog or screen, and a for-you playlist id restored from params is held until a successful
 * load finds the recommend module to select it in.
 */
package com.linecorp.linemusic.android.contents.toptrend.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.album.MissionStampAlbumFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistsPagerFragment;
import com.linecorp.linemusic.android.contents.dialog.EventPopupDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.MyTasteSettingDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.MyTasteSummaryDialogFragment;
import com.linecorp.linemusic.android.contents.mymusic.ListenedPlaylistFragment;
import com.linecorp.linemusic.android.contents.newrelease.NewPlaylistFragment;
import com.linecorp.linemusic.android.contents.newrelease.NewReleasePagerFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragmentActivity;
import com.linecorp.linemusic.android.contents.publicplaylist.PublicPlaylistPagerFragment;
import com.linecorp.linemusic.android.contents.ranking.FriendsActivityNowFragment;
import com.linecorp.linemusic.android.contents.ranking.TrackRankPagerFragment;
import com.linecorp.linemusic.android.contents.recommend.RecommendSummaryFragment;
import com.linecorp.linemusic.android.contents.theme.CustomAlbumFragment;
import com.linecorp.linemusic.android.contents.theme.CustomSongFragment;
import com.linecorp.linemusic.android.contents.topic.TopicDetailFragment;
import com.linecorp.linemusic.android.contents.topic.TopicListFragment;
import com.linecorp.linemusic.android.contents.toptrend.TopTrendClickEventController;
import com.linecorp.linemusic.android.contents.toptrend.TopTrendCommonModelViewController;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.BannerAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.BeADJAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.FeaturedArtistAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.FriendsActivityAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.MissionStampAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.NewAlbumAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.NewSongAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.PlaylistPickSingleAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.RankingAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.RecommendAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.SpotlightAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.TopicAdapterItem;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.framework.ApplicationLaunchStateManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.event.ButtonInfo;
import com.linecorp.linemusic.android.model.event.EventMessage;
import com.linecorp.linemusic.android.model.event.EventMessageResponse;
import com.linecorp.linemusic.android.model.friend.FriendsActivity;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.theme.CustomAlbum;
import com.linecorp.linemusic.android.model.theme.CustomSong;
import com.linecorp.linemusic.android.model.top.Spotlight;
import com.linecorp.linemusic.android.model.top.TopTopic;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendItem;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeModelViewController extends TopTrendCommonModelViewController {

    /**
     * Static, so one value is shared by every instance of this class. It is sent with each popup
     * request and set back to false when any instance is destroyed.
     */
    private static boolean introShown;

    /**
     * Bundle key read in onRestoreParam for the playlist id to select in the recommend module.
     */
    public static final String KEY_FOR_YOU_PLAYLIST_ID = "forYouPlaylistId";

    /**
     * Set from restored params and cleared only once it has been applied to a recommend adapter
     * item. While no such item exists it stays set and is tried again on the next successful load.
     */
    private String pendingForYouPlaylistId;

    /**
     * One controller owns the recently played module for the life of this object, so
     * createAdapterItem hands back its adapter item instead of building a new one. The fragment
     * supplier reads mFragment at call time rather than at construction, so it sees whatever
     * fragment is set by then.
     */
    RecentlyPlayedController recentlyPlayedController = new RecentlyPlayedController(new RecentlyPlayedController.FragmentSupplier() {
        @Override
        public AbstractFragment getFragment() {
            return mFragment;
        }
    }, new TrackClickEventController<Track>(TopTrend.Type.RECENTLY_PLAYLIST) {
        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return recentlyPlayedController.getAdapterItem();
        }
    }, new Runnable() {
        @Override
        public void run() {
            // Instantiate Adapter items again if a recently played view appears or disappears.
            instantiateAdapterItems(true);
        }
    });

    /**
     * Chooses which single banner row, if any, sits at the top of the list. The Null viewType
     * picks the banner kind, and BannerClickEventController reads the same codes: 2 for account
     * hold, 1 for subscribe, 0 for free trial.
     */
    private final SimpleAdapterDataHolder<Null> bannerDataHolder = new SimpleAdapterDataHolder<Null>() {
        // The three one-element lists are created once and returned again on every call, so
        // repeated queries do not allocate.
        final List<Null> accountHoldList = Collections.singletonList(new Null(2));
        final List<Null> freeTrialList = Collections.singletonList(new Null(0));
        final List<Null> subscribeList = Collections.singletonList(new Null(1));

        @Override
        @Nullable
        public List<Null> getDisplayList() {
            // RFT, Subscribe Banner, Account hold Banner
            final UserManager userManager = UserManager.getInstance();
            // Checks run in a fixed order: an active ticket returns no list at all, then account
            // hold wins over trial. For example, a user without a ticket who is both on hold and
            // trial-eligible gets accountHoldList, and one who is neither gets subscribeList.
            if(userManager.isAvailableActiveTicket()) {
                return null;
            } else {
                if(userManager.isAccountHold()) {
                    return accountHoldList;
                } else return userManager.isFreeTrialPurchasable() ? freeTrialList : subscribeList;
            }
        }
    };

    @NonNull
    @Override
    public ApiRaw getApiRaw() {
        // The endpoint for this screen; its replies are handled below as TopTrendResponse.
        return ApiRaw.GET_TOP_TREND;
    }

    @Override
    public void dispatchApiOnPreSuccess(boolean entireLoad, @Nullable TopTrendResponse response) {
        // The adapter items are rebuilt after the base class has handled the response, because
        // createLayoutAdapterItemGroup reads the layout list from mDataHolder.
        super.dispatchApiOnPreSuccess(entireLoad, response);
        instantiateAdapterItems(false);
    }

    @Override
    public void prepareBasicClickEventController() {
        // Wires each adapter item's click controller to the current fragment and adapter, and does
        // nothing until both exist.
        if(mFragment == null || mRecyclerViewAdapter == null) {
            return;
        }

        final AbstractFragment fragment = mFragment;
        final RecyclerViewAdapter adapter = mRecyclerViewAdapter;
        final RecyclerViewAdapter.AdapterItem[] adapterItems = adapter.getAdapterItems();

        for (RecyclerViewAdapter.AdapterItem adapterItem : adapterItems) {
            // The cast assumes every basic click controller in the adapter is a
            // TopTrendClickEventController, which holds for the controllers created in this class,
            // including the banner's.
            final TopTrendClickEventController<?> clickEventController = (TopTrendClickEventController<?>) adapterItem.getBasicClickEventController();
            if(clickEventController != null) {
                clickEventController.prepare(fragment, adapter);
                clickEventController.prepareViewMode(this);
                clickEventController.prepareSeparateItemEvent(R.id.separate_layout, null);
                // Hands the controller its own list metadata back, so track types get an entry
                // named by their type code and other types get null.
                clickEventController.prepareListMetadataAccessible(clickEventController.getListMetadataAccessible());
                // Only modules whose rows are tracks get the thumbnail wired to album detail.
                // Every other type, including the banner's NONE, passes -1 in place of a view id.
                switch (clickEventController.getType()) {
                    case NEW_SONG:
                    case LINE_RANKING:
                    case RECENTLY_PLAYLIST:
                    case SONG_CUSTOM_1:
                    case SONG_CUSTOM_2:
                    case SONG_CUSTOM_3:
                    case SONG_CUSTOM_4:
                    case SONG_CUSTOM_5:
                        clickEventController.prepareAlbumDetailEvent(R.id.thumbnail_image);
                        break;
                    default:
                        clickEventController.prepareAlbumDetailEvent(-1);
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared flag so the next home instance sends false in its first popup request.
        introShown = false;
    }

    /**
     * A missing key leaves the pending id null, which applyPendingForYouSelection treats as no
     * request.
     */
    @Override
    public void onRestoreParam(@NonNull Bundle param) {
        super.onRestoreParam(param);
        // Keep the request result temporary, then use it at dispatchApiOnSuccess()
        pendingForYouPlaylistId = param.getString(KEY_FOR_YOU_PLAYLIST_ID, null);
    }

    @Override
    public LinkedHashMap<String, RecyclerViewAdapter.AdapterItem<? extends BaseModel>> createLayoutAdapterItemGroup() {
        // The LinkedHashMap keeps the server's layout order, so modules appear top to bottom as
        // listed. Empty codes are skipped, and a type with no case in createAdapterItem yields
        // null and is left out. If a code repeats, the later item replaces the earlier value but
        // keeps the first position, since put on an existing key does not change LinkedHashMap
        // order.
        final List<String> layouts = ModelHelper.getResult(mDataHolder).layoutList;
        final LinkedHashMap<String, RecyclerViewAdapter.AdapterItem<? extends BaseModel>> adapterItemGroup = new LinkedHashMap<>();
        for (int i = 0, count = layouts.size(); i < count; i++) {
            final String layout = layouts.get(i);
            if (TextUtils.isEmpty(layout)) {
                continue;
            }

            final TopTrend.Type type = TopTrend.Type.codeOf(layout);

            // Most modules use the HOME separator; spotlight drops its top line and recommend has
            // its own style.
            ItemSeparatorLayout.Type separatorType = ItemSeparatorLayout.Type.HOME;

            if(type == TopTrend.Type.SPOTLIGHT) {
                separatorType = ItemSeparatorLayout.Type.HOME_WITHOUT_TOP_LINE;
            } else if(type == TopTrend.Type.RECOMMEND) {
                separatorType = ItemSeparatorLayout.Type.HOME_RECOMMEND;
            }

            final RecyclerViewAdapter.AdapterItem<? extends BaseModel> adapterItem = createAdapterItem(type, separatorType);
            if (adapterItem != null) {
                adapterItemGroup.put(layout, adapterItem);
            }
        }
        return adapterItemGroup;
    }

    /**
     * Track-list modules get a TrackClickEventController so the base controller can read track,
     * album, image and artists from each row; the rest get a HomeClickEventController. Each new
     * controller is built with its type, which later decides analytics and navigation. Types not
     * listed return null.
     */
    private RecyclerViewAdapter.AdapterItem<? extends BaseModel> createAdapterItem(TopTrend.Type type, ItemSeparatorLayout.Type separatorType) {
        switch (type) {
            case NEW_SONG:
            case SONG_CUSTOM_1:
            case SONG_CUSTOM_2:
            case SONG_CUSTOM_3:
            case SONG_CUSTOM_4:
            case SONG_CUSTOM_5:
                return NewSongAdapterItem.newInstance(mFragment, mDataHolder, type, new TrackClickEventController<>(type), separatorType); // 음원 1 (6)
            case LINE_RANKING:
                return RankingAdapterItem.newInstance(mFragment, mDataHolder, type, new TrackClickEventController<>(type), separatorType, "v3_Module_Top100");   // 음원 2
            case RECENTLY_PLAYLIST:
                // The recently played item is reused, so only its separator title is refreshed
                // here. When the response has no trend item for this type, the title is an empty
                // string.
                TopTrendItem topTrendItem = type.getTrendItem(mDataHolder.get());
                recentlyPlayedController.setItemSeparatorProperties(separatorType, topTrendItem == null ? "" : topTrendItem.title);
                return recentlyPlayedController.getAdapterItem();
            case RECOMMEND:
                return RecommendAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickEventController<>(type), separatorType);
            case NEW_ALBUM:
            case ALBUM_CUSTOM_1:
            case ALBUM_CUSTOM_2:
            case ALBUM_CUSTOM_3:
            case ALBUM_CUSTOM_4:
            case ALBUM_CUSTOM_5:
                return NewAlbumAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickEventController<>(type), separatorType);      // 앨범
            case SPOTLIGHT:
                return SpotlightAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickEventController<>(type), separatorType);     // 스포트라이트
            case FRIENDS_ACTIVITY:
                return FriendsActivityAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickEventController<>(type), separatorType); // 친구 활동
            case PLAYLIST_PICK_SINGLE:
                return PlaylistPickSingleAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickEventController<>(type), separatorType);   // 플레이리스트 (1)
            case TOPIC:
                return TopicAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickEventController<>(type), separatorType);           // 주제별 음악
            case BE_A_DJ:
                return BeADJAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickEventController<>(type), separatorType);           // Be a DJ
            case FEATURED_ARTIST:
                return FeaturedArtistAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickEventController<>(type), separatorType);           // Artist
            case MISSION_STAMP:
                return MissionStampAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickEventController<>(type), separatorType);   // Mission Stamp
        }
        return null;
    }

    @Override
    public void dispatchApiOnSuccess(boolean entireLoad, @Nullable TopTrendResponse response) {
        super.dispatchApiOnSuccess(entireLoad, response);
        // Runs after the base call so the adapter item group built from this response is in place
        // before the lookup.
        applyPendingForYouSelection();
    }

    // Once data is ready, apply a pre-selected for-you playlist from the restored params.
    private void applyPendingForYouSelection() {
        // The group is keyed by layout code strings, so the recommend module is found by
        // RECOMMEND.code. Returning early leaves the pending id untouched for a later load.
        if(TextUtils.isEmpty(pendingForYouPlaylistId) || !getLayoutAdapterItemGroup().containsKey(TopTrend.Type.RECOMMEND.code)) {
            // no pending request or it hasn't a target AdapterItem
            return;
        }

        // The cast holds because createAdapterItem only builds a RecommendAdapterItem for the
        // recommend type.
        final RecommendAdapterItem recommendAdapterItem = (RecommendAdapterItem) getLayoutAdapterItemGroup().get(TopTrend.Type.RECOMMEND.code);
        if(recommendAdapterItem != null) {
            recommendAdapterItem.setSelection(pendingForYouPlaylistId);
            pendingForYouPlaylistId = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final FragmentActivity activity = getActivity();
        // Popup requests are skipped only when the host is the main activity opened for a family
        // plan invitation. Any other activity goes on, but only if the launch state is normal and
        // the fragment is still alive.
        if(!(activity instanceof MainFragmentActivity) ||
            !((MainFragmentActivity)activity).isFamilyPlanInvitationScheme()) {
            if (ApplicationLaunchStateManager.getInstance().isApplicationLaunchStateNormal() && !isFragmentDestroyed()) {
                refreshSelectableItems();
            }
        }
    }

    @Override
    public void requestApi(boolean entireLoad) {
        // The recently played module is loaded by its own controller with the same entireLoad
        // flag, alongside the top-trend request.
        super.requestApi(entireLoad);
        recentlyPlayedController.requestApi(entireLoad);
    }

    /**
     * Asks the server whether a popup, a link jump or a screen should follow, and acts on the
     * answer.
     */
    private void refreshSelectableItems() {
        final FragmentActivity activity = getActivity();
        // The count lives on the main activity, so it keeps rising across home instances; any
        // other activity always sends 1. For example, a stored count of 3 sends 3 and stores 4, so
        // the next call sends 4.
        final int index = activity instanceof MainFragmentActivity ? ((MainFragmentActivity)activity).getEventCheckCount() : 1;
        if(activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity)activity).setEventCheckCount(index + 1); // 1) request API call per instance
        }

        JavaUtils.log("AbstractModelViewController", "requestEventPopup({0}) - call count:{1}", IDENTITY_HASHCODE, index);

        // The request content carries the call count and the shared introShown flag.
        final Map<String, Object> content = new HashMap<>();
        content.put("callCountAfterInit", index);
        content.put("introShown", introShown);

        // setAllErrorSkip(true) is set on the request. An empty reply, or one with no message,
        // reaches handleEventResponse and simply returns.
        final ApiParam param = new ApiParam.Builder(ApiRaw.POST_POPUP)
                .setActivity(activity)
                .setContent(content)
                .setAllErrorSkip(true)
                .create();
        DataProvider.query(new ApiAccess(), param, new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, @Nullable Object result) {
                // The result is cast to EventMessageResponse before handling.
                handleEventResponse(param, (EventMessageResponse)result);
            }

            public void handleEventResponse(DataParam param, @Nullable EventMessageResponse response) {
                // The base listener's onResult is still called before any handling, since onResult
                // is overridden above.
                super.onResult(param, response);
                final EventMessage eventMessage = response != null ? response.result : null;
                if(eventMessage == null || eventMessage.isEmpty()) {
                    // no event response
                    return;
                }

                // Button links are tried before any dialog. If any link switches the environment,
                // no dialog is shown.
                if(handleButtonLinks(eventMessage)) {
                    // link navigation has been activated, dialog doesn't need to be open.
                    return;
                }

                // The activity is read again here because the reply arrives later, and there may
                // be no activity by then.
                final FragmentActivity activity = HomeModelViewController.this.getActivity();
                if(activity == null) {
                    // invalid activity to show dialogs
                    return;
                }

                // The dialog type string is mapped to an enum. CUSTOM shows the generic popup
                // built from the message, the two taste types show setup or summary dialogs, RFT
                // opens the premium page, and any other type does nothing.
                final EventMessage.EventDialogType eventDialogType = EventMessage.EventDialogType.typeOf(eventMessage.dialogType);
                switch (eventDialogType) {
                    case CUSTOM:
                        final EventPopupDialogFragment eventPopupDialog = new EventPopupDialogFragment.Builder(activity).setEventMessage(eventMessage).create();
                        eventPopupDialog.show(activity);
                        break;
                    case TASTE_EMPTY:   // 커스텀 므이뮤직 설정하기 팝업 (Has none of selections for MyMusicPlaylist .)
                        // [ 나만의 뮤직 설정하기 ]
                        final MyTasteSettingDialogFragment myTasteSettingDialog = new MyTasteSettingDialogFragment.Builder().create();
                        myTasteSettingDialog.show(activity);
                        break;
                    case TASTE:         // 커스텀 뮤직 설정하기 팝업 (Has selections for MyMusicPlaylist.)
                        // [ 오늘 더 선곡하기 / 플레이리스트 만들기 ]
                        MyTasteSummaryDialogFragment myTasteSummaryDialog = new MyTasteSummaryDialogFragment.Builder()
                                .setEventMessage(eventMessage)
                                .create();
                        myTasteSummaryDialog.show(activity);
                        break;
                    case RFT:
                        PremiumPageFragmentActivity.startActivity(activity, PremiumPageFragment.PremiumType.DEFAULT);
                        break;
                    default:
                        break;
                }
            }

            /**
             * Switch environment based on linkUrl of eventMessage.
             * If a linkUrl points out corresponding link with a valid link scheme, the result returns TRUE.
             * @return TRUE:has link information to be move to FALSE:otherwise
             */
            private boolean handleButtonLinks(EventMessage eventMessage) {
                if(eventMessage.buttons == null || eventMessage.buttons.isEmpty()) {
                    return false;
                }

                // Every button with a non-empty link is passed to switchEnvironment, even after
                // one has succeeded. The result becomes true once any call returns true and then
                // stays true; for buttons returning false, true, false, all three are called and
                // the method returns true.
                boolean result = false;
                for(ButtonInfo buttonInfo : eventMessage.buttons) {
                    if(!TextUtils.isEmpty(buttonInfo.linkUrl)) {
                        final boolean switchEnv = FragmentMoveHelper.switchEnvironment(buttonInfo.linkUrl);
                        result = result ? result : switchEnv;
                    }
                }

                return result;
            }
        });
    }

    @Override
    public void onReceivedUserProfile() {
        super.onReceivedUserProfile();
        // Adapter rows are notified once a profile arrives; the banner's list is derived from
        // UserManager state.
        notifyAdapterDataSetChanged();
    }

    /**
     * The banner goes in at index 0 before the base class decorates the list, so the base sees the
     * banner already first.
     */
    @Override
    public void decorateAdapterItemList(List<RecyclerViewAdapter.AdapterItem<? extends BaseModel>> adapterItems) {
        // Banner Adapter Item
        adapterItems.add(0, new BannerAdapterItem(mFragment, bannerDataHolder, new BannerClickEventController()));
        super.decorateAdapterItemList(adapterItems);
    }

    /**
     * Click handling shared by home modules. A tap on a module's title separator opens that
     * module's full screen, and a tap on a row opens the model's detail screen or starts play,
     * each after logging an analytics event named for the module type.
     */
    class HomeClickEventController<T extends BaseModel> extends TopTrendClickEventController<T> {
        HomeClickEventController(@NonNull TopTrend.Type type) {
            // The shared layout adapter item group is passed to the base controller together with
            // the type.
            super(type, getLayoutAdapterItemGroup());
        }

        @Override
        public void onSeparatorClick(int layoutPosition, T model) {
            super.onSeparatorClick(layoutPosition, model);

            final FragmentActivity activity = HomeModelViewController.this.getActivity();
            // With no activity there is nowhere to start a fragment, so the tap is ignored after
            // the base handling.
            if(activity == null) {
                return;
            }

            switch(getType()) {
                case NEW_SONG:
                    AnalysisManager.event("v3_Module_NewSongs", "v3_SelectModuleTitle");
                    // New songs and new albums share one pager, opened at page 0 for songs and
                    // page 1 for albums.
                    NewReleasePagerFragment.startFragment(activity, 0);
                    break;
                case LINE_RANKING:
                    AnalysisManager.event("v3_Module_Top100", "v3_SelectModuleTitle");
                    TrackRankPagerFragment.startFragmentHomeType(activity);
                    break;
                case RECENTLY_PLAYLIST:
                    AnalysisManager.event("v3_Module_RecentlyPlayed", "v3_SelectModuleTitle");
                    ListenedPlaylistFragment.startFragment(HomeModelViewController.this.getActivity());
                    break;
                case SONG_CUSTOM_1:
                case SONG_CUSTOM_2:
                case SONG_CUSTOM_3:
                case SONG_CUSTOM_4:
                case SONG_CUSTOM_5:
                    AnalysisManager.event("v3_Module_CustomSongs", "v3_SelectModuleTitle");
                    // The custom song or album id comes from the current response for this exact
                    // slot, so each of the five custom slots opens its own content.
                    CustomSongFragment.startFragment(activity, getCustomContentId(getType())/*CustomSongId*/, new AnalysisManager.ScreenName("v3_Home_CustomSongsEnd"));
                    break;
                case RECOMMEND:
                    AnalysisManager.event("v3_Module_Recommend", "v3_SelectModuleTitle");
                    RecommendSummaryFragment.startFragment(activity, "RecommendSummaryFragment", RecommendSummaryFragment.class);
                    break;
                case NEW_ALBUM:
                    AnalysisManager.event("v3_Module_NewAlbums", "v3_SelectModuleTitle");
                    NewReleasePagerFragment.startFragment(activity, 1);
                    break;
                case ALBUM_CUSTOM_1:
                case ALBUM_CUSTOM_2:
                case ALBUM_CUSTOM_3:
                case ALBUM_CUSTOM_4:
                case ALBUM_CUSTOM_5:
                    AnalysisManager.event("v3_Module_CustomAlbums", "v3_SelectModuleTitle");
                    CustomAlbumFragment.startFragment(activity, getCustomContentId(getType())/*CustomAlbumId*/, new AnalysisManager.ScreenName("v3_Home_CustomAlbumsEnd"));
                    break;
                case FRIENDS_ACTIVITY:
                    AnalysisManager.event("v3_Module_FriendsNow", "v3_SelectModuleTitle");
                    FriendsActivityNowFragment.startFragment(activity);
                    break;
                case PLAYLIST_PICK_SINGLE:
                    AnalysisManager.event("v3_Module_PlaylistPicks", "v3_SelectModuleTitle");
                    NewPlaylistFragment.startFragment(activity);
                    break;
                case TOPIC:
                    AnalysisManager.event("v3_Module_Topics", "v3_SelectModuleTitle");
                    TopicListFragment.startFragment(activity, null);
                    break;
                case BE_A_DJ:
                    AnalysisManager.event("v3_Module_BeADJ", "v3_SelectModuleTitle");
                    PublicPlaylistPagerFragment.startFragment(activity);
                    break;
                case FEATURED_ARTIST:
                    AnalysisManager.event("v3_Module_FeaturedArtists", "v3_SelectModuleTitle");
                    ArtistsPagerFragment.startFragment(activity);
                    break;

                case MISSION_STAMP:
                    AnalysisManager.event("v3_Module_MissionStamp", "v3_SelectModuleTitle");
                    MissionStampAlbumFragment.startFragment(activity);
                    break;
            }
        }

        /**
         * @return customSongId or CustomAlbumId. empty if the content is neither.
         */
        private String getCustomContentId(TopTrend.Type type) {
            // Reads the trend item for this type from the latest response held in mDataHolder,
            // then takes the id from whichever content kind it holds.
            final TopTrendResponse response = mDataHolder.get();
            final TopTrendItem item = type.getTrendItem(response);
            String contentId = "";
            if(item.content instanceof CustomSong) {
                final CustomSong customSong = (CustomSong) item.content;
                contentId = customSong.id;
            } else if(item.content instanceof CustomAlbum) {
                final CustomAlbum customAlbum = (CustomAlbum) item.content;
                contentId = customAlbum.id;
            }

            return contentId;
        }

        @Override
        public void onOtherwiseClick(View view, int viewId, int layoutPosition, T model, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, layoutPosition, model, isAbuse);
            // Abuse-flagged taps still reach the base handler, but nothing is logged or started
            // here.
            if(isAbuse) {
                return;
            }

            final FragmentActivity activity = HomeModelViewController.this.getActivity();
            // The model's class picks the branch. Albums, artists and topics open a detail screen,
            // playlists open the playlist screen, spotlights open or play their target, and
            // track-like rows start play.
            if (model instanceof Album) {
                final Album album = (Album)model;
                // Album analytics depend on the module, but album detail opens for every album
                // row, even for a type with no event here.
                switch (getType()) {
                    case NEW_ALBUM:
                        AnalysisManager.event("v3_Module_NewAlbums", "v3_SelectAlbum", album);
                        break;
                    case ALBUM_CUSTOM_1:
                    case ALBUM_CUSTOM_2:
                    case ALBUM_CUSTOM_3:
                    case ALBUM_CUSTOM_4:
                    case ALBUM_CUSTOM_5:
                        AnalysisManager.event("v3_Module_CustomAlbums", "v3_SelectAlbum", album);
                        break;
                    case MISSION_STAMP:
                        AnalysisManager.event("v3_Module_MissionStamp", "v3_SelectAlbum", album);
                        break;
                }
                AlbumDetailFragment.startFragment(activity, album.id, null, new AnalysisManager.ScreenName("v3_AlbumEnd"));
            } else if(model instanceof Artist) {
                final Artist artist = (Artist) model;
                AnalysisManager.event("v3_Module_FeaturedArtists", "v3_SelectArtist", artist);
                ArtistDetailFragment.startFragment(activity, artist.id, new AnalysisManager.ScreenName("v3_ArtistEnd"));
            } else if(model instanceof TopTopic) {
                final TopTopic topic = (TopTopic) model;
                AnalysisManager.event("v3_Module_Topics", "v3_SelectTopic");
                TopicDetailFragment.startFragment(activity, topic.id, null);
            } else if(model instanceof Playlist) {
                final Playlist playlist = (Playlist)model;
                final AnalysisManager.ScreenName screenName;
                // Each playlist module sets its own screen name for the playlist screen; types not
                // listed fall back to an unknown-end name.
                switch(getType()) {
                    case RECOMMEND:
                        screenName = PlaylistHelper.getRecommendScreenName(playlist);
                        // Recommend taps are logged by thumbnail count: 1, 3, and 6 or more each
                        // have their own event. Counts such as 2, 4 or 5, or a null list, log
                        // nothing, yet the playlist still opens.
                        if(playlist.thumbnailList != null){
                            final int thumbnailCount = playlist.thumbnailList.size();
                            if(thumbnailCount == 1){
                                AnalysisManager.event("v3_Module_Recommend_AThumbnail", "v3_SelectPlaylist", playlist);
                            } else if(thumbnailCount == 3){
                                AnalysisManager.event("v3_Module_Recommend_3Thumbnails", "v3_SelectPlaylist", playlist);
                            } else if(thumbnailCount >= 6){
                                AnalysisManager.event("v3_Module_Recommend_6Thumbnails", "v3_SelectPlaylist", playlist);
                            }
                        }
                        break;
                    case PLAYLIST_PICK_SINGLE:
                        AnalysisManager.event("v3_Module_PlaylistPicks", "v3_SelectPlaylist", playlist);
                        screenName = new AnalysisManager.ScreenName("v3_PlaylistEnd_PickEnd");
                        break;
                    case BE_A_DJ:
                        AnalysisManager.event("v3_Module_BeADJ", "v3_SelectPlaylist", playlist);
                        screenName = new AnalysisManager.ScreenName("v3_PlaylistEnd_BeADJPlaylistEnd");
                        break;
                    default:
                        screenName = new AnalysisManager.ScreenName("v3_PlaylistEnd_UnknownEnd");
                }

                PlaylistEndFragment.startFragment(activity, playlist, screenName);
            } else if(model instanceof Spotlight) {
                final Spotlight spotlight = (Spotlight) model;
                // A tap on the spotlight title plays its tracks; a tap anywhere else opens the
                // spotlight's target by its entity type.
                if(viewId == R.id.title_text) {
                    // An empty or missing track list leaves nothing to play, so the tap is
                    // dropped.
                    if(spotlight.trackList == null || spotlight.trackList.size() == 0) {
                        return;
                    }
                    // Metadata is set to the spotlight and its entity id before play, so the queue
                    // that starts is tied to this spotlight rather than to the type-level
                    // metadata.
                    prepareListMetadataAccessible(new ListMetadataImpl("spotlight", spotlight.entityId));

                    // The representative index is read from the list returned by
                    // generatePlayIndex, and that same list is handed to requestPlay as the queue.
                    final List<Track> playIndexTracks = ModelHelper.generatePlayIndex(spotlight.trackList);
                    final Track initialPlay = playIndexTracks.get(spotlight.representativeTrackIndex);

                    if(initialPlay instanceof Track) {
                        AnalysisManager.event("v3_Module_Spotlight", "v3_SelectRepresentativeSong", initialPlay);
                    }

                    requestPlay(false, false, (T)initialPlay, (List) playIndexTracks, null);
                } else {
                    // Each entity type logs the same event with one id parameter named for that
                    // type, then opens the matching screen. Types with no case do nothing.
                    final Spotlight.EntityType entityType = spotlight.getEntityType();
                    switch (entityType) {
                        case ALBUM:
                            AnalysisManager.event("v3_Module_Spotlight", "v3_SelectSpotght", new AnalysisManager.ParameterModel() {
                                @Override
                                public HashMap<String, String> getParameterMap() {
                                    HashMap<String, String> paramMap = new HashMap<String, String>();
                                    paramMap.put("albumId", spotlight.entityId);
                                    return paramMap;
                                }
                            });
                            AlbumDetailFragment.startFragment(activity, spotlight.entityId, null, new AnalysisManager.ScreenName("v3_Home_SpotlightEnd_AlbumCustom"));
                            break;
                        case ARTIST:
                            AnalysisManager.event("v3_Module_Spotlight", "v3_SelectSpotght", new AnalysisManager.ParameterModel() {
                                @Override
                                public HashMap<String, String> getParameterMap() {
                                    HashMap<String, String> paramMap = new HashMap<String, String>();
                                    paramMap.put("artistId", spotlight.entityId);
                                    return paramMap;
                                }
                            });
                            ArtistDetailFragment.startFragment(activity, spotlight.entityId, new AnalysisManager.ScreenName("v3_Home_SpotlightEnd_ArtistCustom"));
                            break;
                        case PLAYLIST:
                            AnalysisManager.event("v3_Module_Spotlight", "v3_SelectSpotght", new AnalysisManager.ParameterModel() {
                                @Override
                                public HashMap<String, String> getParameterMap() {
                                    HashMap<String, String> paramMap = new HashMap<String, String>();
                                    paramMap.put("playlistId", spotlight.entityId);
                                    return paramMap;
                                }
                            });
                            // Only the spotlight's entity id is known here, so a Playlist is built
                            // from that id, with empty or default values for the rest as labelled
                            // on each argument.
                            PlaylistEndFragment.startFragment(activity, new Playlist(
                                            spotlight.entityId,                     /*id,                       */
                                            null,                     /*parentTargetId,           */
                                            null,                     /*user,                     */
                                            null,                     /*title,                    */
                                            false,                    /*receiveNotification,      */
                                            0,                        /*trackCount,               */
                                            null,                     /*imageList,                */
                                            null,                     /*streamingVisibility,      */
                                            "o",                      /*availableStreaming,       */
                                            true,                     /*newImageAccessible,       */
                                            null,                     /*moveDetailRequest,        */
                                            0,                        /*openType,                 */
                                            0L,                       /*sortOrder,                */
                                            null,                     /*genreCodes,               */
                                            null,                     /*hashTagList,              */
                                            false,                    /*playlistOfficial,         */
                                            "N"                       /*verifyType*/),
                                    new AnalysisManager.ScreenName("v3_Home_SpotlightEnd_PlaylistCustom"));
                            break;
                        case CUSTOM_SONG:
                            AnalysisManager.event("v3_Module_Spotlight", "v3_SelectSpotght", new AnalysisManager.ParameterModel() {
                                @Override
                                public HashMap<String, String> getParameterMap() {
                                    HashMap<String, String> paramMap = new HashMap<String, String>();
                                    paramMap.put("songThemeId", spotlight.entityId);
                                    return paramMap;
                                }
                            });
                            CustomSongFragment.startFragment(activity, spotlight.entityId, new AnalysisManager.ScreenName("v3_Home_SpotlightEnd_SongCustom"));
                            break;
                        case EXTERNAL_URL:
                            AnalysisManager.event("v3_Module_Spotlight", "v3_SelectSpotght", new AnalysisManager.ParameterModel() {
                                @Override
                                public HashMap<String, String> getParameterMap() {
                                    HashMap<String, String> paramMap = new HashMap<String, String>();
                                    paramMap.put("url", spotlight.url);
                                    return paramMap;
                                }
                            });
                            // The external URL is parsed and passed to FragmentMoveHelper.move.
                            FragmentMoveHelper.move(activity, Uri.parse(spotlight.url));
                            break;
                    }
                }
            } else if(model instanceof Track || model instanceof WrapTrack || model instanceof FriendsActivity) {
                // These row models are cast to AnalysisManager.ParameterModel for the event
                // parameters, so each of the three classes must implement it.
                final AnalysisManager.ParameterModel analysisInfo = (AnalysisManager.ParameterModel)model;

                switch (getType()) {
                    case NEW_SONG:
                        AnalysisManager.event("v3_Module_NewSongs", "v3_SelectSong", analysisInfo);
                        break;
                    case LINE_RANKING:
                        AnalysisManager.event("v3_Module_Top100", "v3_SelectSong", analysisInfo);
                        break;
                    case SONG_CUSTOM_1:
                    case SONG_CUSTOM_2:
                    case SONG_CUSTOM_3:
                    case SONG_CUSTOM_4:
                    case SONG_CUSTOM_5:
                        AnalysisManager.event("v3_Module_CustomSongs", "v3_SelectSong", analysisInfo);
                        break;
                    case FRIENDS_ACTIVITY:
                        AnalysisManager.event("v3_Module_FriendsNow", "v3_SelectSong", analysisInfo);
                        break;
                    case RECENTLY_PLAYLIST:
                        AnalysisManager.event("v3_Module_RecentlyPlayed", "v3_SelectSong", analysisInfo);
                        break;
                }
                // list metadata is prepared in prepareBasicClickEventController()
                requestPlay(false, false, model, null, null);
            }
        }

        @Override
        public ListMetadata getListMetadataAccessible() {
            // Track-list types and friends activity each name their queue by type code with no id;
            // every other type returns null. prepareBasicClickEventController hands this value
            // back to the controller.
            switch (getType()) {
                case LINE_RANKING:
                case NEW_SONG:
                case RECENTLY_PLAYLIST:
                case SONG_CUSTOM_1:
                case SONG_CUSTOM_2:
                case SONG_CUSTOM_3:
                case SONG_CUSTOM_4:
                case SONG_CUSTOM_5:
                case FRIENDS_ACTIVITY:
                    return new ListMetadataImpl(getType().code, null);
            }
            return null;
        }
    }

    /**
     * Adapts the base controller's BaseModel getters to track rows with an unchecked cast to T.
     * The calls then go through the asTrack and getTrack methods, which take a typed track.
     */
    class TrackClickEventController<T extends Track> extends HomeClickEventController {
        public TrackClickEventController(@NonNull TopTrend.Type type) {
            super(type);
        }

        @Override
        public Track getTrack(int index, BaseModel model) {
            return asTrack(index, (T)model);
        }

        public Track asTrack(int index, T track) {
            return track;
        }

        @Override
        public Album getAlbum(int index, BaseModel model) {
            return getTrackAlbum(index, (T)model);
        }

        /**
         * A null row gives a null album, and getTrackImage then gives a null image instead of
         * throwing.
         */
        public Album getTrackAlbum(int index, T track) {
            if(track != null) {
                return track.album;
            } else {
                return null;
            }
        }

        @Override
        public Image getImage(int index, BaseModel model) {
            return getTrackImage(index, (T)model);
        }

        public Image getTrackImage(int index, T track) {
            final Album album = getTrackAlbum(index, track);
            return album != null ? album.image : null;
        }

        @Override
        public List getArtistList(int index, BaseModel model) {
            return getTrackArtistList(index, (T)model);
        }

        /**
         * Returns the track's own artist list; a null row gives null.
         */
        public List<Artist> getTrackArtistList(int index, T track) {
            if(track != null) {
                return track.artistList;
            } else {
                return null;
            }
        }
    }

    /**
     * Handles the top banner. It uses type NONE, so it matches no module case in the shared
     * controller, and it reads the banner kind from the Null row's viewType.
     */
    class BannerClickEventController extends HomeClickEventController {
        public BannerClickEventController() {
            super(TopTrend.Type.NONE);
        }
        @Override
        public void onOtherwiseClick(View view, int viewId, int layoutPosition, BaseModel model, boolean isAbuse) {
            // The model is cast to Null, as the banner's data holder only supplies Null rows.
            onBannerClick(view, viewId, layoutPosition, (Null)model, isAbuse);
        }

        public void onBannerClick(View view, int viewId, int layoutPosition, Null model, boolean isAbuse) {
            // The shared handler runs first. With a Null model none of its branches match, so only
            // the base handling happens there.
            super.onOtherwiseClick(view, viewId, layoutPosition, model, isAbuse);
            if(isAbuse) {
                return;
            }

            final FragmentActivity activity = HomeModelViewController.this.getActivity();
            if(activity == null) {
                return;
            }

            final int buttonType = model.viewType;
            // viewType 2 is account hold and shows the store's subscription screen through
            // PurchaseHelper; any other value opens the premium page. For the subscribe (1) and
            // trial (0) banners, a tap on banner_button logs a select event and any other view
            // logs a display event. For example, viewType 1 tapped off the button logs
            // v3_DisplayBanner and still opens the page.
            if (buttonType == 2) {
                // Account hold Banner
                AnalysisManager.event("v3_Banner_AccountHoldBanner", "v3_CheckNow");
                PurchaseHelper.showGooglePlaySubscriptions(activity);
            } else {
                // RFT / Subscribe Banner
                final boolean isSubscribeBanner = buttonType == 1;
                if (isSubscribeBanner) {
                    AnalysisManager.event("v3_PremiumBanner_nonRFT", viewId == R.id.banner_button ? "v3_SelectSubscribe" : "v3_DisplayBanner");
                } else if (buttonType == 0) {
                    AnalysisManager.event("v3_PremiumBanner_RFT", viewId == R.id.banner_button ? "v3_SelectTryItFree" : "v3_DisplayBanner");
                }
                PremiumPageFragmentActivity.startActivity(activity, PremiumPageFragment.PremiumType.DEFAULT);
            }
        }
    }
}
