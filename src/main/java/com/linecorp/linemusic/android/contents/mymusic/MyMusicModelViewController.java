/*
 * Builds the My Music screen: a vertical list of four sections (purchase banner, offline tracks,
 * recently listened tracks, three category headers) under a toolbar with a profile image and a
 * settings button. Content from two sources is merged into the one TopMyMusic held in mDataHolder:
 * the network response, handled by MyMusicRequestCallback, and a locally cached item list loaded
 * through CacheHelper into cachedListHolder. updateListData copies the cached list onto whichever
 * TopMyMusic is current, so it must run after either source changes and before
 * notifyAdapterDataSetChanged. Between onStart and onStop, finished downloads from the cache
 * service trigger a debounced reload of the cached list. Click controllers route taps to other
 * fragments or to playback and log each action with GAManager.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.LinearLayoutManagerEx;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.GeneralFragment;
import com.linecorp.linemusic.android.contents.offline.OfflinePagerFragment;
import com.linecorp.linemusic.android.contents.settings.SettingsFragment;
import com.linecorp.linemusic.android.contents.shop.ShopPagerFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;
import com.linecorp.linemusic.android.model.top.TopMyMusic;
import com.linecorp.linemusic.android.model.top.TopMyMusicResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////////////////////
// MyMusicModelViewController
///////////////////////////////////////////////////////////////////////////////////////

public class MyMusicModelViewController extends AbstractModelViewController<TopMyMusicResponse> {

    public static final String TAG = MyMusicModelViewController.class.getSimpleName();

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [Attribute]
    ///////////////////////////////////////////////////////////////////////////////////////

    private final DataHolder<List<BaseModel>> cachedListHolder = new DataHolder<>();
    /**
     * Holds the last delayed refresh posted to the application handler, so refresh can cancel it
     * before posting a new one.
     */
    private Runnable pendingRunnable;            // 목록을 다시 갱신하기 위한 Runnable
    /**
     * Set to true only by MyMusicRequestCallback on success and never reset in this class; until
     * then the banner takes ticket state from UserManager.
     */
    boolean apiLoaded = false;                   // Network API 로드 완료 상태를 알기 위한 Flag 값

    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [Attribute]
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [AdapterItem]
    ///////////////////////////////////////////////////////////////////////////////////////

    private AbstractAdapterItem.SimpleAdapterDataHolder<BaseModel> ticketDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<BaseModel>() {
        // Returns a single empty placeholder item, standing for the purchase banner row, only when
        // a cached list is attached and the user has neither an active ticket nor a subscription.
        // In every other case it returns null, including before any cached list is attached.
        @Nullable
        @Override
        public List<BaseModel> getDataList() {
            TopMyMusic topMyMusic = ModelHelper.getResult(mDataHolder);

            // userCacheList stays null until updateListData attaches a list; an HTTP result
            // handled before the cache load leaves it null, so no banner is built yet.
            if (topMyMusic != null && topMyMusic.userCacheList != null) {
                ActiveTicket activeTicket;
                boolean onSubscription;

                // Network를 통해 UI에 필요한 데이터 API를 호출하였으면, 해당 API의 결과를 사용하고,
                // Network를 통해 UI에 필요한 데이터의 API를 호출하지 않았다면, UserManager에 저장된 데이터를 사용한다.
                if (apiLoaded && topMyMusic != null) {
                    // After a successful API call the response's own ticket fields decide, even if
                    // UserManager still holds older values.
                    activeTicket = topMyMusic.activeTicket;
                    onSubscription = topMyMusic.onSubscription;
                } else {
                    // Before any API success, the values last stored in UserManager decide;
                    // updateUserTicketInfo keeps them in step with later responses.
                    UserManager userManager = UserManager.getInstance();
                    activeTicket = userManager.getActiveTicket();
                    onSubscription = userManager.isOnSubscription();
                }

                // Either an active ticket or a subscription is enough to hide the banner.
                if (activeTicket != null || onSubscription) {
                    return null;
                }

                // 이용권이 없고 구독 중이 아닌 경우 구매 배너를 표시
                List<BaseModel> list = new ArrayList<>();
                // The anonymous BaseModel carries no data of its own; it only stands for one
                // banner row.
                list.add(new BaseModel() {
                });
                return list;
            }

            return null;
        }
    };

    /**
     * Supplies three header items, one per category title, each tagged with a SeparateTagModel
     * whose label categoryClickController.openCategory later matches to pick the screen to open.
     * Like the banner holder, it returns null until a cached list has been attached to the current
     * result.
     */
    private AbstractAdapterItem.SimpleAdapterDataHolder<BaseModel> categoryDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<BaseModel>() {
        @Nullable
        @Override
        public List<BaseModel> getDataList() {
            TopMyMusic topMyMusic = ModelHelper.getResult(mDataHolder);

            if (topMyMusic != null) {
                if (topMyMusic.userCacheList != null) {
                    List<BaseModel> list = new ArrayList<>();
                    {
                        BaseModel model = new BaseModel() {
                        };
                        model.tag = new SeparateTagModel(favoriteMusicTitle, true, true);
                        list.add(model);
                    }
                    {
                        BaseModel model = new BaseModel() {
                        };
                        model.tag = new SeparateTagModel(myPlaylistsTitle, true, true);
                        list.add(model);
                    }
                    {
                        BaseModel model = new BaseModel() {
                        };
                        model.tag = new SeparateTagModel(myArtistsTitle, true, true);
                        list.add(model);
                    }
                    return list;
                }
            }

            return null;
        }
    };


    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [AdapterItem]
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [Constant]
    ///////////////////////////////////////////////////////////////////////////////////////

    private static final String favoriteMusicTitle = ResourceHelper.getString(R.string.navi_favoritemusic);
    /**
     * The labels are read once when the class is initialised and serve both as header text and as
     * keys in openCategory, so one string drives both uses; if two were equal, openCategory would
     * always take the first matching branch.
     */
    private static final String myPlaylistsTitle = ResourceHelper.getString(R.string.navi_myplaylists);
    private static final String myArtistsTitle = ResourceHelper.getString(R.string.navi_myartists);

    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [Constant]
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [Lifecycle]
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onStart() {
        super.onStart();

        // Registration is paired with unregister in onStop, so download events only schedule
        // refreshes while the screen is started.
        CacheServiceUIManager.getInstance().register(cacheObserver);

        // Tool bar 이미지 변경 여부 update
        updateToolbarImage();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregistering stops onDownloadTrack from scheduling further refreshes.
        CacheServiceUIManager.getInstance().unregister(cacheObserver);

        // Toolbar 이미지 해제
        releaseToolbarImage();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated view to the caller.
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Override
    public void onViewCreated(Context context, View v, Bundle savedInstanceState) {
        super.onViewCreated(context, v, savedInstanceState);

        notifyToolbarDataSetChanged();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [Lifecycle]
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [Ui -- RecyclerView]
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onBindRecyclerView(@NonNull View layerView, @NonNull RecyclerView recyclerView, @NonNull RecyclerViewAdapter adapter, @NonNull RecyclerView.LayoutManager layoutManager) {
        super.onBindRecyclerView(layerView, recyclerView, adapter, layoutManager);

        // Every controller gets the fragment and the shared adapter here; topClickController is
        // also attached to the toolbar in inflateObject.
        topClickController.prepare(mFragment, adapter);
        offlineClickController.prepare(mFragment, adapter);
        listenedClickController.prepare(mFragment, adapter);
        categoryClickController.prepare(mFragment, adapter);

        // Offline 재생과 전곡 재생에 필요한 ListMetadata 정보를 인지하기 위해서 선언한다.
        offlineClickController.prepareSeparateItemEvent(R.id.separate_layout, null);
        // The offline and listened sections each carry their own ListMetadata, which the existing
        // note ties to offline and full-list playback.
        offlineClickController.prepareListMetadataAccessible(new ListMetadata("myOfflineTrack", null));

        listenedClickController.prepareSeparateItemEvent(R.id.separate_layout, null);
        listenedClickController.prepareListMetadataAccessible(new ListMetadata("myListenedTrackList", null));

        // categoryClickController reacts only to separator taps and needs no list metadata, since
        // its items are headers with no tracks.
        categoryClickController.prepareSeparateItemEvent(R.id.separate_layout, null);
    }

    /**
     * No screen-wide list metadata is given; the offline and listened sections get theirs in
     * onBindRecyclerView.
     */
    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return null;
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Kept in a field because listenedClickController.getAdapterItem returns it; until this
        // method runs that getter returns null.
        listenedTrackAdapterItem = MyMusicListenedTrackAdapterItemAbstract.newInstance(mFragment, mDataHolder, listenedClickController);

        // Section order follows this array: banner, offline tracks, recently listened tracks,
        // category headers. The banner and category items read their own data holders, the other
        // two read mDataHolder directly.
        return new RecyclerViewAdapter(context,
                new RecyclerViewAdapter.AdapterItem[]{
                        new MyMusicTicketAdapterItem(mFragment, ticketDataHolder, topClickController),
                        MyMusicOfflineAdapterItemAbstract.newInstance(mFragment, mDataHolder, offlineClickController),
                        listenedTrackAdapterItem,
                        new MyMusicCategoryAdapterItem(mFragment, categoryDataHolder, categoryClickController),
                }
        );
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Vertical and not reversed, so sections stack top to bottom in array order.
        return new LinearLayoutManagerEx(context, LinearLayoutManager.VERTICAL, false);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [Ui -- RecyclerView]
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [Network]
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void requestApi(boolean refresh) {
        super.requestApi(refresh);
        // Alongside the base class request, the cached list is reloaded: a forced refresh clears
        // it and reloads at once, otherwise the reload is debounced through the handler.
        refresh(refresh);
    }

    @Nullable
    @Override
    protected AbstractModelViewController<TopMyMusicResponse>.DefaultRequestParam onCreateRequestParam() {
        // The parameter object fixes the API to GET_TOP_MY_MUSIC.
        return new MyMusicRequestParam(this);
    }

    @Nullable
    @Override
    protected AbstractModelViewController<TopMyMusicResponse>.DefaultRequestCallback onCreateRequestCallback() {
        // The callback updates apiLoaded, the merged list, the toolbar and UserManager once the
        // API answers.
        return new MyMusicRequestCallback(this);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [Network]
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [Toolbar & Inflate Layout]
    ///////////////////////////////////////////////////////////////////////////////////////

    private GeneralToolbarLayout toolbarLayout;

    /**
     * Frees the left-button image loaded by updateToolbarImage; onStart loads it again.
     */
    private void releaseToolbarImage() {
        ToolbarHelper.releaseImage(toolbarLayout, Toolbar.Target.LEFT_BUTTON);
    }

    // 툴바 왼쪽 버튼에 프로필 이미지와 새 알림 표시를 load 한다.
    final void updateToolbarImage() {
        Image image;
        // The notification badge can only come from a network result; the UserManager fallback
        // always leaves it off.
        boolean newNotification = false;

        // Network를 통한 작업 결과를 우선으로 한다.
        TopMyMusic myMusic = ModelHelper.getResult(mDataHolder);
        if (myMusic != null) {
            image = myMusic.image;
            newNotification = myMusic.newNotification;
        } else {
            // Network 결과가 없으면 UserManager가 가진 데이터를 사용한다.
            UserManager userManager = UserManager.getInstance();
            String imageUrl = userManager.getDisplayImageUrl();
            String imageType = userManager.getDisplayImageType();
            // The fallback builds an Image from UserManager's stored type and URL, so image is
            // never null on this path and the load below always runs.
            image = new Image(imageType, imageUrl);
        }

        // Only a network result can leave image null, in which case the toolbar keeps whatever
        // image it already had.
        if (image != null) {
            // tool bar image 크기 조정
            String url = image.getObsUrl(ResourceHelper.getDimen(R.dimen.v3_my_music_toolbar_left_image_size));
            ToolbarHelper.loadImage(toolbarLayout, Toolbar.Target.LEFT_BUTTON, mFragment, url, ImageHelper.BaseImageType.NONE);

            // Overlapped 이미지 표시
            View leftImageButton = toolbarLayout.getView(Toolbar.Target.LEFT_BUTTON);
            // The badge is drawn as an overlay on the same view, so only an ImageViewEx can show
            // it; any other view just gets the profile image.
            if (leftImageButton instanceof ImageViewEx) {
                ImageViewEx imageView = (ImageViewEx) leftImageButton;

                if (newNotification) {
                    imageView.setOverlappedPosition(ImageViewEx.OverlappedPosition.CENTER);
                    imageView.setOverlappedSrc(R.drawable.tool_ic_noti_new);
                } else {
                    // Clearing the overlay explicitly removes a badge left from an earlier update
                    // once newNotification turns false.
                    imageView.setOverlappedDrawable(null);
                }
            }
        }
    }

    /**
     * Copies ticket, subscription and free-trial flags from the network result into UserManager,
     * so the fallback path in ticketDataHolder sees the latest state; does nothing when no result
     * is held yet.
     */
    final void updateUserTicketInfo() {
        // API 결과의 이용권 및 구독 정보를 UserManager 에 반영한다.
        TopMyMusic myMusic = ModelHelper.getResult(mDataHolder);
        if (myMusic != null) {
            UserManager userManager = UserManager.getInstance();
            userManager.updateActiveTicket(myMusic.activeTicket, false);
            userManager.updatePurchasableInfo(myMusic.onSubscription, myMusic.newFreeTrialPurchasable, true);
        }
    }

    /**
     * Builds the toolbar for the TOOLBAR inflate type and returns it; every other type returns
     * null. The new layout is also stored in toolbarLayout, which updateToolbarImage and
     * releaseToolbarImage use.
     */
    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View layerView, TopMyMusicResponse topMyMusicResponse) {
        Object object = null;

        switch (inflateType) {
            case TOOLBAR: {
                object = toolbarLayout = new GeneralToolbarLayout(mContext, ResourceHelper.getColor(R.color.v3_com01_20));
                toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_IMAGE);

                int barMargin = ResourceHelper.getDimen(R.dimen.v3_my_music_toolbar_include_padding_left_image_width);
                int barHeight = ResourceHelper.getDimen(R.dimen.v3_my_music_toolbar_include_padding_left_image_height);
                int originImageSize = ResourceHelper.getDimen(R.dimen.v3_my_music_toolbar_left_image_size);
                // Left padding is the bar width minus image size and right padding, so padding
                // plus image fill exactly barMargin: with a bar width of 56, an image of 32 and
                // right padding of 8, the left padding would be 16.
                int originMarginRight = ResourceHelper.getDimen(R.dimen.v3_my_music_toolbar_left_image_right_padding);
                // 이미지 좌우 간격 조절
                ViewUtils.setLeftRightPadding(toolbarLayout.getView(Toolbar.Target.LEFT_BUTTON),
                        barMargin - originImageSize - originMarginRight,
                        originMarginRight);
                // 이미지 상하 간격 조절
                int imageMarginTrim = (ResourceHelper.getDimen(R.dimen.v3_toolbar_height) - originImageSize) / 2;
                // Vertical padding centres the image in the toolbar height: a height of 48 and an
                // image of 32 give 8 on each side; integer division drops a leftover pixel when
                // the difference is odd.
                ViewUtils.setTopBottomPadding(toolbarLayout.getView(Toolbar.Target.LEFT_BUTTON), imageMarginTrim, imageMarginTrim);

                // 이미지 사이즈 조절
                ToolbarHelper.setSize(toolbarLayout, Toolbar.Target.LEFT_BUTTON, new int[]{barMargin, barHeight});
                // Size and circle crop apply to the left button only; the right button just shows
                // the settings icon.
                ToolbarHelper.setCircleImage(toolbarLayout, Toolbar.Target.LEFT_BUTTON, true);
                ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_setting);

                // Toolbar taps go to topClickController, which matches the left and right button
                // ids.
                toolbarLayout.applyOnClickListener(topClickController);
            }
            break;
        }

        return object;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [Toolbar & Inflate Layout]
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [Result UI]
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void showEmptyView() {
        // updateListData(false) removes this view again by setting it to null, so a later cache
        // load replaces the empty state.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [Result UI]
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [AbstractModelViewController]
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        String title = null;

        // Only the toolbar title is defined; any other title type yields null.
        switch (titleType) {
            case TOOLBAR:
                title = ResourceHelper.getString(R.string.navi_mymusic);
                break;
        }

        return title;
    }

    @Override
    public void notifyToolbarDataSetChanged() {
        super.notifyToolbarDataSetChanged();
    }

    @Override
    public boolean isSupportBackKey() {
        return true;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return backKeyListener;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [AbstractModelViewController]
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [Key Listener]
    ///////////////////////////////////////////////////////////////////////////////////////

    private final BackKeyListener backKeyListener = new BackKeyListener() {
        // Always returns false and takes no action of its own.
        @Override
        public boolean OnBackKeyEvent() {
            return false;
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [Key Listener]
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [CacheService Observer]
    ///////////////////////////////////////////////////////////////////////////////////////

    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {
        // Only finished track downloads matter here; overall state, progress and error callbacks
        // are left empty.
        @Override
        public void onDownloadState(int state) {
        }

        @Override
        public void onDownloadTrack(final int state, final int position, final String trackID, final String trackTitle, final String artistName) {
            // Each download event in a normal state schedules a non-immediate refresh, so a burst
            // of finished downloads leads to one reload of the cached list.
            if (CacheState.isNormalState(state)) {
                refresh(false);
            }
        }

        @Override
        public void onProgressTrack(int percent, int position, String trackID, String trackTitle, String artistName, int progress, int total) {
        }

        @Override
        public void onErrorTrack(int error, int ticketError, String errorMessage, String trackID, String trackTitle, String artistName, Exception e) {
        }
    };
    /**
     * Delay in milliseconds used by refresh(false); each new request inside this window pushes the
     * reload back.
     */
    private static final int THREAD_INTERVAL = 300;

    /**
     * Each call builds a fresh task so refresh can post or cancel it on its own. The task asks
     * CacheHelper for the cached My Music items and rebuilds the list with them.
     */
    private Runnable createRefreshTask() {
        return new Runnable() {
            @Override
            public void run() {
                CacheHelper.getTopMyMusic(mFragment, new SimpleOnResultListener() {
                    @Override
                    public void onResult(DataParam dataParam, @Nullable Object o) {
                        // The result arrives as an untyped object and is treated as a list of
                        // Parcelables; only BaseModel entries are kept below.
                        List<? extends Parcelable> dataList = (List) o;

                        super.onResult(dataParam, dataList);

                        // A null or empty result leaves cachedListHolder untouched, so
                        // updateListData reuses the previously cached list, or an empty one if
                        // nothing was cached or a forced refresh had cleared it.
                        if (dataList != null && !dataList.isEmpty()) {
                            List<BaseModel> list = new ArrayList<>();

                            for (Parcelable parcelable : dataList) {
                                if (parcelable instanceof BaseModel) {
                                    list.add((BaseModel) parcelable);
                                }
                            }

                            // 저장
                            cachedListHolder.set(list);

                            // 갱신
                            updateListData(false);
                            // updateListData must run before the notify so the adapter sees the
                            // new list on the current TopMyMusic; its false argument also clears
                            // the empty view.
                            notifyAdapterDataSetChanged();
                        } else {
                            updateListData(false);
                            notifyAdapterDataSetChanged();
                        }
                    }
                });
            }
        };
    }

    /**
     * With immediately true the cache is dropped and the task runs on the calling thread;
     * otherwise it is posted to the application handler after THREAD_INTERVAL, replacing any task
     * still waiting. Example: calls at 0, 100 and 200 ms cancel the first two posts and leave one
     * task that runs about 500 ms after the first call.
     */
    private void refresh(boolean immediately) {
        if (immediately) {
            // Clearing first means an empty reply cannot fall back to earlier cached items.
            cachedListHolder.set(null);
        }

        Runnable task = createRefreshTask();

        if (immediately) {
            task.run();
        } else {
            Handler handler = MusicApplication.getHandler();
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
                pendingRunnable = null;
            }

            pendingRunnable = task;
            handler.postDelayed(pendingRunnable, THREAD_INTERVAL);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [CacheService Observer]
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [Util]
    ///////////////////////////////////////////////////////////////////////////////////////

    final void updateListData(boolean updateForHttp) {
        // Attaches the cached list to the TopMyMusic in mDataHolder, first creating an empty
        // result when none is held. The network callback passes true and the cache reload passes
        // false; only the false path replaces a missing cache with an empty list and hides the
        // empty view.
        TopMyMusic topMyMusic = ModelHelper.getResult(mDataHolder);
        List<BaseModel> list = cachedListHolder.get();

        if (topMyMusic == null) {
            // DataHolder에 TopMyMusic이 없으면 새로 만들어 넣어준다.
            topMyMusic = new TopMyMusic();

            if (!updateForHttp) {
                topMyMusic.userCacheList = new ArrayList<>();
            }

            TopMyMusicResponse response = new TopMyMusicResponse();
            response.result = topMyMusic;
            mDataHolder.set(response);
        }

        // Cache path: guarantee a non-null list so the banner and category holders can produce
        // their rows.
        if (!updateForHttp) {
            if (list == null) {
                // cache list가 존재하지 않는 경우에는 빈 목록으로 설정한다.
                topMyMusic.userCacheList = new ArrayList<>();

                // Seeding the holder with an empty list means later HTTP updates also copy a
                // non-null list.
                cachedListHolder.set(new ArrayList<BaseModel>());
            } else {
                topMyMusic.userCacheList = list;
            }

            setEmptyView(null);
        } else {
            // Network path: the cached list is copied as is, which is null if the cache has not
            // loaded yet; the banner and category sections then stay empty until the cache task
            // runs.
            topMyMusic.userCacheList = list;
        }
    }

    /**
     * Logs a tap on the main My Music screen under the given target label.
     */
    private void recordMainClick(String target) {
        GAManager.GA.s("v3_My_Main", target);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [Util]
    ///////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////
    // region [Controller]
    ///////////////////////////////////////////////////////////////////////////////////////

    private final BasicClickEventController.SimpleBasicClickEventController<BaseModel> topClickController = new BasicClickEventController.SimpleBasicClickEventController<BaseModel>() {
        // Handles the toolbar's left and right buttons and the banner's purchase button; any other
        // id does nothing beyond the base handling.
        @Override
        protected void onOtherwiseClick(View v, int id, int position, BaseModel model, boolean isAbuse) {
            super.onOtherwiseClick(v, id, position, model, isAbuse);

            switch (id) {
                case R.id.toolbar_left_image_btn: {
                    recordMainClick("v3_Notification");
                    NotificationFragment.startFragment(mFragmentActivity);
                }
                break;

                case R.id.toolbar_right_image_btn: {
                    recordMainClick("v3_Settings");
                    SettingsFragment.startFragment(mFragmentActivity);
                }
                break;

                case R.id.ticket_purchase_button: {
                    // The purchase button logs under the banner's own category instead of
                    // recordMainClick and passes the same label to the shop screen.
                    GAManager.GA.s("v3_My_TicketBanner", "v3_BuyTicket");
                    ShopPagerFragment.startFragment(mFragmentActivity, "v3_My_TicketBanner");
                }
                break;
            }
        }
    };

    /**
     * Every tap in the offline section first checks for a usable ticket; without one a purchase
     * dialog opens instead of any navigation or playback.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<BaseModel> offlineClickController = new BasicClickEventController.SimpleBasicClickEventController<BaseModel>() {
        @Override
        protected void onSeparatorClick(int groupPosition, BaseModel model) {
            super.onSeparatorClick(groupPosition, model);

            UserManager userManager = UserManager.getInstance();
            if (!userManager.isAvailableActiveTicket()) {
                PurchaseHelper.showPurchaseDialog(mFragmentActivity, null);
            } else {
                GAManager.GA.s("v3_My_OfflineMusic", "v3_SelectModuleTitle");
                OfflinePagerFragment.startFragment(mFragmentActivity);
            }
        }

        @Override
        protected void onOtherwiseClick(View v, int viewId, int position, BaseModel model, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, model, isAbuse);

            UserManager userManager = UserManager.getInstance();
            if (!userManager.isAvailableActiveTicket()) {
                PurchaseHelper.showPurchaseDialog(mFragmentActivity, null);
            } else {
                // A track tap starts playback with the cached offline track list; albums and
                // playlists open a detail screen instead.
                if (model instanceof Track) {
                    GAManager.GA.s("v3_My_OfflineMusic", "v3_SelectSong");
                    final Track track = (Track) model;
                    // The track list is fetched from CacheHelper at tap time, and the tapped track
                    // is then located within it.
                    CacheHelper.getTopMyMusicTracks(mFragment, new SimpleOnResultListener() {
                        @Override
                        public void onResult(DataParam dataParam, @Nullable Object o) {
                            List<Track> trackList = (List<Track>) o;
                            handleTracks(dataParam, trackList);
                        }

                        public void handleTracks(DataParam dataParam, @Nullable List<Track> trackList) {
                            super.onResult(dataParam, trackList);

                            List models = ModelHelper.generatePlayIndex(trackList);
                            // generatePlayIndex numbers the fetched list and lookupPlayIndex finds
                            // the tapped track in it; the result is stored in track.playIndex
                            // before requestPlay receives both.
                            track.playIndex = ModelHelper.lookupPlayIndex(models, track);

                            requestPlay(false, true, true, track, models, null);
                        }
                    });
                } else {
                    // mode starts as the album mode and is switched only for playlists.
                    GeneralFragment.Mode mode = GeneralFragment.Mode.OFFLINE_TRACK_ALBUM;

                    if (model instanceof Album) {
                        GAManager.GA.s("v3_My_OfflineMusic", "v3_SelectAlbum");
                        mode = GeneralFragment.Mode.OFFLINE_TRACK_ALBUM;
                    } else if (model instanceof Playlist) {
                        GAManager.GA.s("v3_My_OfflineMusic", "v3_SelectPlaylist");
                        mode = GeneralFragment.Mode.OFFLINE_TRACK_PLAYLIST;
                    } else {
                        JavaUtils.throwException("Unsupported type:", model);
                    }

                    GeneralFragment.Parameter parameter = new GeneralFragment.Parameter(mode, null, null, model);
                    // Album and playlist screens are opened with different labels naming the
                    // destination.
                    if (mode == GeneralFragment.Mode.OFFLINE_TRACK_ALBUM) {
                        GeneralFragment.startFragment(mFragmentActivity, parameter, "v3_My_Offline_AlbumEnd");
                    } else {
                        GeneralFragment.startFragment(mFragmentActivity, parameter, "v3_My_Offline_PlaylistsEnd");
                    }
                }
            }
        }
    };

    private MyMusicListenedTrackAdapterItemAbstract listenedTrackAdapterItem;

    /**
     * Raw-typed controller for the recently listened section: callbacks receive BaseModel and cast
     * it to Track before reaching the helpers below, so this section must hold only Track items.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> listenedClickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        protected void onOtherwiseClick(View v, int viewId, int position, BaseModel model, boolean isAbuse) {
            onTrackClick(v, viewId, position, (Track) model, isAbuse);
        }

        @Override
        protected void onSeparatorClick(int groupPosition, BaseModel model) {
            onListenedSeparatorClick(groupPosition, (Track) model);
        }

        // Returns the item created in instantiateRecyclerViewAdapter; null before that method has
        // run.
        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return listenedTrackAdapterItem;
        }

        protected void onTrackClick(View v, int viewId, int position, Track track, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, track, isAbuse);

            GAManager.GA.s("v3_My_RecentlyPlayed", "v3_SelectSong");

            // Unlike the offline section, no track list is passed with the tapped track.
            requestPlay(false, true, false, track, null);
        }

        // The section header opens the full listened-track screen.
        protected void onListenedSeparatorClick(int groupPosition, Track track) {
            super.onSeparatorClick(groupPosition, track);

            GAManager.GA.s("v3_My_RecentlyPlayed", "v3_SelectModuleTitle");
            ListenedPlaylistFragment.startFragment(mFragmentActivity);
        }
    };

    /**
     * Only header taps are handled; openCategory maps the tapped header's label back to its
     * screen.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<BaseModel> categoryClickController = new BasicClickEventController.SimpleBasicClickEventController<BaseModel>() {
        @Override
        protected void onSeparatorClick(int groupPosition, BaseModel model) {
            super.onSeparatorClick(groupPosition, model);

            openCategory(model);
        }

        private void openCategory(BaseModel model) {
            // Models without a SeparateTagModel tag, or with a label matching none of the three
            // titles, are ignored.
            if (model != null && model.tag instanceof SeparateTagModel) {
                SeparateTagModel separateTagModel = (SeparateTagModel) model.tag;

                if (favoriteMusicTitle.equals(separateTagModel.label)) {
                    GAManager.GA.s("v3_My_FavoriteMusic", "v3_SelectModuleTitle");
                    FavoriteMusicPagerFragment.startFragment(mFragmentActivity);
                } else if (myPlaylistsTitle.equals(separateTagModel.label)) {
                    GAManager.GA.s("v3_My_MyPlaylists", "v3_SelectModuleTitle");
                    MyPlaylistPagerFragment.startFragment(mFragmentActivity);
                } else if (myArtistsTitle.equals(separateTagModel.label)) {
                    GAManager.GA.s("v3_My_Artists", "v3_SelectModuleTitle");
                    MyArtistFragment.startFragment(mFragmentActivity);
                }
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////
    // endregion [Controller]
    ///////////////////////////////////////////////////////////////////////////////////////
}
