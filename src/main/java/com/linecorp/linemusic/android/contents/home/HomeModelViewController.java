/*
 * Builds the home screen as a vertical list of sections from the top-trend response, where the
 * response's layout code list sets which sections appear and in what order. A successful request
 * flows through handleSuccess into applyResponse and applyItems, which turn each code into a
 * section adapter item via createAdapterItem, install them with swapAdapter and wire their click
 * controllers in prepareClickControllers. The layoutCodes list and adapterItemsByCode map are
 * shared state: applyItems rewrites them, and each HomeClickController reads its section item back
 * from the map by code. Separately, onStart fires an event-popup request that may show a dialog.
 */
package com.linecorp.linemusic.android.contents.home;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter.AdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistsPagerFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.EventPopupDialogFragment;
import com.linecorp.linemusic.android.contents.friend.FriendsActivityPagerFragment;
import com.linecorp.linemusic.android.contents.friend.FriendsChoiceFragment;
import com.linecorp.linemusic.android.contents.newrelease.NewPlaylistFragment;
import com.linecorp.linemusic.android.contents.newrelease.NewReleasePagerFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.publicplaylist.PublicPlaylistPagerFragment;
import com.linecorp.linemusic.android.contents.ranking.RankingPagerFragment;
import com.linecorp.linemusic.android.contents.theme.CustomSongFragment;
import com.linecorp.linemusic.android.contents.theme.TimelyThemeFragment;
import com.linecorp.linemusic.android.contents.topic.TopicDetailFragment;
import com.linecorp.linemusic.android.contents.topic.TopicListFragment;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.framework.ApplicationLaunchStateManager;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.event.EventMessage;
import com.linecorp.linemusic.android.model.event.EventMessageResponse;
import com.linecorp.linemusic.android.model.friend.FriendsActivity;
import com.linecorp.linemusic.android.model.image.Image;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.top.Spotlight;
import com.linecorp.linemusic.android.model.top.TopTopic;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendItem;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits the request lifecycle and the mFragment, mRecyclerView, mRecyclerViewAdapter and
 * mRecyclerViewLayoutManager fields from AbstractModelViewController, typed here to
 * TopTrendResponse.
 */
public class HomeModelViewController extends AbstractModelViewController<TopTrendResponse> {
    /**
     * Holds, in display order, only the codes that produced an adapter item on the last rebuild.
     * applyItems compares the next response's layoutList against it to decide between reuse and
     * rebuild. Example: a response ["A", "", "B"] stores ["A", "B"], so the same response again
     * does not compare equal and the adapter is rebuilt; only a list whose every code yields an
     * item can take the reuse path.
     */
    private final List<String> layoutCodes = new ArrayList<>();
    /**
     * Maps each raw code string from the response to the section item built for it.
     * HomeClickController.getAdapterItem reads it at click time. If a code appears twice, the
     * later put wins, so a controller finds the last item for its code.
     */
    private final Map<String, AdapterItem<? extends BaseModel>> adapterItemsByCode = new HashMap<>();

    /**
     * Placeholder section with no rows, no list, no click controller and no tags. Both the adapter
     * built before any response and the fallback adapter for an empty response hold it, so the
     * adapter is never created with an empty item array.
     */
    private final RecyclerViewAdapter.AdapterItem<Null> emptyAdapterItem = new RecyclerViewAdapter.AdapterItem<Null>() {
        @Override
        public int getItemViewTypeCount() {
            return 1;
        }

        @Override
        public List<Null> getItemList() {
            return null;
        }

        @Override
        public int getItemCount() {
            // Zero rows, so this item adds nothing visible; only items after it, such as the
            // footer, take up space.
            return 0;
        }

        @NonNull
        @Override
        public RecyclerViewEx.ViewHolderEx<Null> onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public List<Null> getPlayList() {
            return null;
        }

        @Nullable
        @Override
        public BasicClickEventController<Null> getBasicClickEventController() {
            // A null controller fails the instanceof check in prepareClickControllers, so this
            // item is skipped there.
            return null;
        }

        @Override
        public void setTag(int id, Object o) {
        }

        @Override
        public Object getTag(int id) {
            return null;
        }

        @Override
        public void moveItem(int fromPosition, int toPosition) {
        }
    };

    /**
     * Registered on every top-trend request in onPrepare, so the response parser uses TopTrend's
     * item-list type adapter factory for the itemList map.
     */
    final ApiParam.GsonTypeAdapterFactory topTrendGsonFactory = new ApiParam.GsonTypeAdapterFactory(
            new TopTrend.ItemListTypeAdapterFactory());

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View inflatedView, TopTrendResponse response) {
        return null;
    }

    @Override
    public void onStart() {
        // The base start handling runs before the popup request.
        super.onStart();

        // This check runs on every start, not just the first, so each return to this screen in the
        // normal launch state sends a new event-check request.
        if (ApplicationLaunchStateManager.getInstance().isApplicationLaunchStateNormal()) {
            requestEventPopup();
        }
    }

    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return null;
    }

    @NonNull
    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, @Nullable View actionBarView,
                                       @Nullable ViewGroup container, @Nullable Bundle createParam) {
        // Passing the container with attachToRoot false gives the view its layout params without
        // adding it to the container.
        View contentView = layoutInflater.inflate(R.layout.v3_layerview_list_layout,
                container, false);
        return contentView;
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Starts with only the empty placeholder; swapAdapter replaces this adapter once a
        // response arrives.
        return new RecyclerViewAdapter(context, new AdapterItem[]{emptyAdapterItem});
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Vertical and not reversed. applyItems casts mRecyclerViewLayoutManager to
        // LinearLayoutManager to restore the scroll position, so replacing this type breaks that
        // cast.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        return linearLayoutManager;
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        return null;
    }

    @Override
    public void showEmptyView() {
        // Intentionally does nothing.
    }

    @Override
    protected DefaultRequestParam onCreateRequestParam() {
        return new DefaultRequestParam() {
            @Override
            public ApiRaw getApiParam(boolean firstRequest) {
                // The same endpoint serves first and later requests; firstRequest is ignored.
                return ApiRaw.GET_TOP_TREND;
            }
        };
    }

    @Override
    protected DefaultRequestCallback onCreateRequestCallback() {
        return new DefaultRequestCallback() {
            @Override
            public void onSuccessApi(boolean firstRequest, BaseModel baseModel) {
                // The cast relies on this callback only receiving results of the GET_TOP_TREND
                // request set up in onCreateRequestParam.
                handleSuccess(firstRequest, (TopTrendResponse) baseModel);
            }

            @Override
            public void onPrepare(boolean firstRequest, @NonNull ApiParam.Builder builder) {
                // The base preparation runs first, then the extra Gson factory is added to the
                // same builder.
                super.onPrepare(firstRequest, builder);

                builder.addGsonTypeAdapterFactory(topTrendGsonFactory);
            }

            public void handleSuccess(boolean firstRequest, TopTrendResponse response) {
                // Base success handling runs first, then the empty view is cleared, the sections
                // are applied and the content is prepared. On the empty and unchanged-layout
                // paths, applyItems has already called prepareContents(true), so it runs twice
                // there. On the rebuild path, this is the only call, made after the scroll
                // position is restored.
                super.onSuccessApi(firstRequest, response);

                HomeModelViewController.this.setEmptyView(null);

                applyResponse(response);

                HomeModelViewController.this.prepareContents(true);
            }

            @Override
            public void onFailApi(boolean firstRequest, @NonNull Exception e) {
                super.onFailApi(firstRequest, e);

                // Failure never reaches applyItems, so the adapter and the sections built from the
                // last successful response remain. ResultViewHelper decides what to show from the
                // exception.
                ResultViewHelper.checkResultView(HomeModelViewController.this.mFragment, HomeModelViewController.this, e);
            }
        };
    }

    @Override
    public boolean isSupportBackKey() {
        // The back key is not handled here; getBackKeyListener likewise supplies no listener.
        return false;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    /**
     * Unwraps the response step by step. A null response, null result, null or empty layoutList,
     * or null or empty itemList all lead to applyItems(null, null). Example: a result with
     * layoutList ["x"] but an empty itemList still gets the empty fallback. itemList is only
     * checked for emptiness; the section items receive their data through mDataHolder in
     * createAdapterItem.
     */
    private void applyResponse(TopTrendResponse response) {
        final TopTrend topTrend = response == null ? null : response.result;
        if (topTrend == null) {
            applyItems(null, null);
        } else {
            final List<String> layoutList = topTrend.layoutList;
            if (layoutList == null || layoutList.isEmpty()) {
                applyItems(null, null);
            } else {
                final Map<String, TopTrendItem<? extends MoreList<? extends BaseModel>>> itemList = topTrend.itemList;
                if (itemList == null || itemList.isEmpty()) {
                    applyItems(null, null);
                } else {
                    applyItems(itemList, layoutList);
                }
            }
        }
    }

    /**
     * Chooses one of three paths: fall back to the empty placeholder, reuse the current sections
     * when the layout is unchanged, or rebuild every section while keeping the scroll position.
     */
    private void applyItems(Map<String, TopTrendItem<? extends MoreList<? extends BaseModel>>> itemList,
                            List<String> layoutList) {
        JavaUtils.log("AbstractModelViewController", "setAdapterItems({0}) - layoutList: {1}", IDENTITY_HASHCODE, layoutList);

        // Any missing or empty part of the response falls back to a single empty item plus the
        // footer. The empty item reports zero rows, so the list shows only the bottom spacing.
        // Both caches are cleared here, so the next non-empty layout always rebuilds the adapter.
        if (itemList == null || itemList.isEmpty()
                || layoutList == null || layoutList.isEmpty()) {
            layoutCodes.clear();
            adapterItemsByCode.clear();

            final List<AdapterItem<? extends BaseModel>> adapterItems = new ArrayList<>();
            adapterItems.add(emptyAdapterItem);

            swapAdapter(adapterItems);
            // The fallback adapter holds no HomeClickController, so this call prepares nothing;
            // prepareContents still refreshes the list.
            prepareClickControllers();
            prepareContents(true);
        } else if (layoutCodes.equals(layoutList)) {
            // List.equals compares element by element in order, so the current adapter, items and
            // controllers are kept and only re-prepared. Example: stored ["A", "B"] against ["B",
            // "A"] is not equal and falls through to a rebuild.
            JavaUtils.log("AbstractModelViewController", "setAdapterItems({0}) - equals layoutList.", IDENTITY_HASHCODE);

            prepareClickControllers();
            prepareContents(true);
        } else {
            JavaUtils.log("AbstractModelViewController", "setAdapterItems({0}) - updated layoutList.", IDENTITY_HASHCODE);

            // Both caches are emptied before the rebuild, so they describe only the new layout and
            // stale codes cannot be found by controllers.
            layoutCodes.clear();
            adapterItemsByCode.clear();

            final int size = layoutList.size();

            final List<AdapterItem<? extends BaseModel>> adapterItems = new ArrayList<>(size);
            for (int i = 0; i < size; ++i) {
                final String code = layoutList.get(i);
                // Null or empty codes are skipped without being recorded, which makes layoutCodes
                // shorter than layoutList.
                if (TextUtils.isEmpty(code)) {
                    continue;
                }

                final TopTrend.Type type = TopTrend.Type.codeOf(code);

                final ItemSeparatorLayout.Type separatorType;
                // The separator style depends on the raw code just before this one in the
                // response, whether or not that entry produced an item. Example: a
                // timely-recommend code at index 0 gives the entry at index 1 HOME_BELOW_TIMELY.
                // The first entry and entries after any other type get HOME.
                if (i > 0) {
                    final TopTrend.Type prevType = TopTrend.Type.codeOf(layoutList.get(i - 1));
                    switch (prevType) {
                        case TIMELY_RECOMMEND:
                            separatorType = ItemSeparatorLayout.Type.HOME_BELOW_TIMELY;
                            break;

                        default:
                            separatorType = ItemSeparatorLayout.Type.HOME;
                            break;
                    }
                } else {
                    separatorType = ItemSeparatorLayout.Type.HOME;
                }

                // TIMELY_RECOMMEND and MIDDLE_SHORTCUT items ignore separatorType, as
                // createAdapterItem shows.
                final AdapterItem<? extends BaseModel> adapterItem = createAdapterItem(
                        type, separatorType);
                // Types with no mapping in createAdapterItem return null and are dropped without
                // being recorded in either cache.
                if (adapterItem == null) {
                    continue;
                }

                adapterItems.add(adapterItem);

                // Apply layout codes and adapter items.
                layoutCodes.add(code);
                // The map is keyed by the raw response code, while controllers look it up by
                // type.code, so a section's clicks find its item only where those two strings
                // match.
                adapterItemsByCode.put(code, adapterItem);
            }

            // Captures the adapter position of the first attached child and its top offset in
            // pixels before the adapter is replaced. With no children, both are 0. Example:
            // position 3 at top -120 leads to scrollToPositionWithOffset(3, -120) after the swap.
            // The index refers to the old adapter, so it may land on a different section if the
            // order changed.
            final View firstView = mRecyclerView.getChildAt(0);
            final int[] position = {
                    firstView == null ? 0 : mRecyclerView.getChildAdapterPosition(firstView),
                    firstView == null ? 0 : firstView.getTop()
            };

            // The new adapter must exist before prepareClickControllers, which reads
            // mRecyclerViewAdapter.
            swapAdapter(adapterItems);
            prepareClickControllers();

            // The scroll position is restored unless both the position and the top offset are
            // zero, where the list is left where the new adapter puts it.
            if (position[0] != 0 || position[1] != 0) {
                // Requires the LinearLayoutManager created in
                // instantiateRecyclerViewLayoutManager.
                final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerViewLayoutManager;
                layoutManager.scrollToPositionWithOffset(position[0], position[1]);
            }
        }
    }

    /**
     * Appends a footer item to the given list, so the caller's list is changed. Then builds a
     * fresh adapter from it and rebinds the view through the inherited onBindRecyclerView. Every
     * adapter built here therefore ends with the bottom-spacing footer.
     */
    private void swapAdapter(List<AdapterItem<? extends BaseModel>> adapterItems) {
        JavaUtils.log("AbstractModelViewController", "swapRecyclerViewAdapter({0}) - adapterItems. {1}", IDENTITY_HASHCODE, adapterItems);

        {
            // Add footer item.
            final AdapterItem<Null> footerAdapterItem = new AbstractAdapterItem.DummyAdapterItem(mFragment, ResourceHelper.getDimen(R.dimen.v3_home_bottom_spacing));
            adapterItems.add(footerAdapterItem);
        }

        // A new adapter is created on each call rather than the existing one being updated, which
        // is why the scroll position has to be restored afterwards.
        mRecyclerViewAdapter = new RecyclerViewAdapter(mContext,
                adapterItems.toArray(new AdapterItem[adapterItems.size()]));
        onBindRecyclerView(getContentView(),
                mRecyclerView,
                mRecyclerViewAdapter,
                mRecyclerViewLayoutManager);
    }

    /**
     * Does nothing until both the fragment and an adapter exist. Otherwise it visits every item of
     * the current adapter and prepares only controllers that are HomeClickController instances,
     * which includes MiddleShortcutClickController and TrackClickController. Each one is bound to
     * the fragment and adapter, gets separator click handling on R.id.separate_layout, and gets
     * the list metadata from createListMetadata, which may be null.
     */
    private void prepareClickControllers() {
        if (mFragment == null || mRecyclerViewAdapter == null) {
            return;
        }

        final AbstractFragment fragment = mFragment;
        final RecyclerViewAdapter adapter = mRecyclerViewAdapter;

        final AdapterItem<?>[] adapterItems = adapter.getAdapterItems();
        for (AdapterItem<?> item : adapterItems) {
            final BasicClickEventController clickController = item.getBasicClickEventController();
            if (clickController instanceof HomeClickController) {
                final HomeClickController<?> controller = (HomeClickController<?>) clickController;

                controller.prepareFragment(fragment, adapter);

                controller.prepareSeparateItemEvent(R.id.separate_layout, null);

                // Prepare listMetadataAccessible.
                controller.prepareListMetadataAccessible(controller.createListMetadata());
            }
        }
    }

    /**
     * Asks for an event check with every error skipped, and shows an event dialog when the answer
     * carries a non-empty message. Failure only goes to the base listener.
     */
    private void requestEventPopup() {
        JavaUtils.log("AbstractModelViewController", "requestEventPopup({0})", IDENTITY_HASHCODE);

        final FragmentActivity fragmentActivity = getActivity();

        // The activity taken here ties the request to the screen. The callback reads the activity
        // again, because the result arrives later.
        final ApiParam apiParam = new ApiParam.Builder(ApiRaw.GET_EVENT_CHECK)
                .setActivity(fragmentActivity)
                .setAllErrorSkip(true)
                .create();

        DataProvider.query(new ApiAccess(), apiParam, new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, @Nullable Object object) {
                // The cast assumes the GET_EVENT_CHECK request yields an EventMessageResponse or
                // null.
                showEventPopup(dataParam, (EventMessageResponse) object);
            }

            public void showEventPopup(DataParam dataParam, @Nullable EventMessageResponse response) {
                // Base result handling runs before the dialog is considered.
                super.onResult(dataParam, response);

                final EventMessage eventMessage = response == null ? null : response.result;
                // A null response, null result or empty message shows nothing.
                if (eventMessage != null && !eventMessage.isEmpty()) {
                    final FragmentActivity activity = HomeModelViewController.this.getActivity();

                    final EventPopupDialogFragment dialog = new EventPopupDialogFragment.Builder(activity)
                            .setEventMessage(eventMessage)
                            .create();
                    // The builder may return null, in which case no dialog is shown.
                    if (dialog != null) {
                        dialog.show(activity);
                    }
                }
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception e) {
                super.onFail(dataParam, e);
            }
        });
    }

    /**
     * Maps a section type to its adapter item. Both ranking types share LineRankingAdapterItem,
     * and both ranking types and NEW_SONG get a TrackClickController. MIDDLE_SHORTCUT gets neither
     * the data holder nor a separator, and TIMELY_RECOMMEND gets no separator. Every other listed
     * type gets a plain HomeClickController. Any unlisted type yields null, which applyItems
     * drops.
     */
    private AdapterItem<? extends BaseModel> createAdapterItem(TopTrend.Type type, ItemSeparatorLayout.Type separatorType) {
        final AbstractAdapterItem<? extends BaseModel> adapterItem;

        switch (type) {
            case TIMELY_RECOMMEND:
                adapterItem = TimelyRecommendAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickController<>(type));
                break;

            case LINE_RANKING:
            case BGM_MELODY_RANKING:
                adapterItem = LineRankingAdapterItem.newInstance(mFragment, mDataHolder, type, new TrackClickController<>(type), separatorType);
                break;

            case NEW_SONG:
                adapterItem = NewSongAdapterItem.newInstance(mFragment, mDataHolder, type, new TrackClickController<>(type), separatorType);
                break;

            case MIDDLE_SHORTCUT:
                adapterItem = MiddleShortcutAdapterItem.newInstance(mFragment, new MiddleShortcutClickController(type));
                break;

            case FRIENDS_CHOICE:
                adapterItem = FriendsChoiceAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickController<>(type), separatorType);

                break;
            case NEW_ALBUM:
                adapterItem = NewAlbumAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickController<>(type), separatorType);
                break;

            case SPOTLIGHT:
                adapterItem = SpotlightAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickController<>(type), separatorType);
                break;

            case FRIENDS_ACTIVITY:
                adapterItem = FriendsActivityAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickController<>(type), separatorType);
                break;

            case PLAYLIST_PICK_SINGLE:
                adapterItem = PlaylistPickSingleAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickController<>(type), separatorType);
                break;

            case TOPIC:
                adapterItem = TopicAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickController<>(type), separatorType);
                break;

            case BE_A_DJ:
                adapterItem = BeADJAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickController<>(type), separatorType);
                break;

            case FEATURED_ARTIST:
                adapterItem = FeaturedArtistAdapterItem.newInstance(mFragment, mDataHolder, type, new HomeClickController<>(type), separatorType);
                break;

            default:
                adapterItem = null;
                break;
        }

        return adapterItem;
    }

    /**
     * One controller per section, fixed to its section type. It resolves its adapter item from the
     * shared map on every call rather than holding it, so it always sees the item currently stored
     * for its code.
     */
    class HomeClickController<T extends BaseModel> extends BasicClickEventController.SimpleBasicClickEventController<T> {
        TopTrend.Type type;

        HomeClickController(TopTrend.Type type) {
            this.type = type;
        }

        @SuppressWarnings("unchecked")
        @Override
        public AbstractAdapterItem<T> getAdapterItem() {
            // Returns null when the code is not in the map, for example after applyItems has
            // cleared it. The cast is unchecked, because the map holds items of mixed model types.
            return (AbstractAdapterItem<T>) adapterItemsByCode.get(type.code);
        }

        @Override
        protected void onSeparatorClick(int position, T item) {
            super.onSeparatorClick(position, item);

            switch (type) {
                case TIMELY_RECOMMEND:
                    GAManager.GA.send3("v3_Module_Recommend", "v3_SelectModuleTitle");
                    TimelyThemeFragment.startFragment(HomeModelViewController.this.mFragmentActivity);
                    break;

                case LINE_RANKING:
                    GAManager.GA.send3("v3_Module_Top100", "v3_SelectModuleTitle");
                    RankingPagerFragment.startFragment(HomeModelViewController.this.mFragmentActivity);
                    break;

                case BGM_MELODY_RANKING:
                    GAManager.GA.send3("v3_Module_BGM&MelodyTop100", "v3_SelectModuleTitle");
                    FriendsActivityPagerFragment.startFragment(HomeModelViewController.this.mFragmentActivity, 1);
                    break;

                case NEW_SONG:
                    GAManager.GA.send3("v3_Module_NewSongs", "v3_SelectModuleTitle");
                    NewReleasePagerFragment.startFragment(HomeModelViewController.this.mFragmentActivity, 0);
                    break;

                case FRIENDS_CHOICE:
                    GAManager.GA.send3("v3_Module_Friend'sChoice", "v3_SelectModuleTitle");
                    FriendsChoiceFragment.startFragment(HomeModelViewController.this.mFragmentActivity);
                    break;

                case NEW_ALBUM:
                    GAManager.GA.send3("v3_Module_NewAlbums", "v3_SelectModuleTitle");
                    NewReleasePagerFragment.startFragment(HomeModelViewController.this.mFragmentActivity, 1);
                    break;

                case FRIENDS_ACTIVITY:
                    GAManager.GA.send3("v3_Module_FriendsNow", "v3_SelectModuleTitle");
                    FriendsActivityPagerFragment.startFragment(HomeModelViewController.this.mFragmentActivity, 0);
                    break;

                case PLAYLIST_PICK_SINGLE:
                    GAManager.GA.send3("v3_Module_PlaylistPicks", "v3_SelectModuleTitle");
                    NewPlaylistFragment.startFragment(HomeModelViewController.this.mFragmentActivity);
                    break;

                case TOPIC:
                    GAManager.GA.send3("v3_Module_Topics", "v3_SelectModuleTitle");
                    TopicListFragment.startFragment(HomeModelViewController.this.mFragmentActivity);
                    break;

                case BE_A_DJ:
                    GAManager.GA.send3("v3_Module_BeADJ", "v3_SelectModuleTitle");
                    PublicPlaylistPagerFragment.startFragment(HomeModelViewController.this.mFragmentActivity);
                    break;

                case FEATURED_ARTIST:
                    GAManager.GA.send3("v3_Module_FeaturedArtists", "v3_SelectModuleTitle");
                    ArtistsPagerFragment.startFragment(HomeModelViewController.this.mFragmentActivity);
                    break;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onOtherwiseClick(View view, int position, int viewId, T item, boolean isLongClick) {
            // Base handling always runs first. Long clicks stop there. Otherwise the first
            // instanceof branch that matches the item's runtime class decides the action.
            super.onOtherwiseClick(view, position, viewId, item, isLongClick);

            if (!isLongClick) {
                if (item instanceof Album) {
                    GAManager.GA.send3("v3_Module_NewAlbums", "v3_SelectAlbum");
                    // The album event name is the same whichever section the album came from.
                    AlbumDetailFragment.startFragment(HomeModelViewController.this.mFragmentActivity, ((Album) item).id, null, "v3_AlbumEnd");
                } else if (item instanceof Artist) {
                    GAManager.GA.send3("v3_Module_FeaturedArtists", "v3_SelectArtist");
                    ArtistDetailFragment.startFragment(HomeModelViewController.this.mFragmentActivity, ((Artist) item).id, "v3_ArtistEnd");
                } else if (item instanceof TopTopic) {
                    GAManager.GA.send3("v3_Module_Topics", "v3_SelectTopic");
                    TopicDetailFragment.startFragment(HomeModelViewController.this.mFragmentActivity, ((TopTopic) item).id);
                } else if (item instanceof Playlist) {
                    // The end-screen tag is chosen by section type, and for TIMELY_RECOMMEND also
                    // by viewType. Example: a timely playlist with viewType 2 sends no event and
                    // opens the end screen with a null tag. Sections not listed get the unknown
                    // tag and no event.
                    String gaPosition = null;
                    switch (type) {
                        case TIMELY_RECOMMEND:
                            if (item.viewType == 1) {
                                GAManager.GA.send3("v3_Module_WeeklyMix", "v3_SelectPlaylist");
                                gaPosition = "v3_PlaylistEnd_WeeklyMixEnd";
                            } else if (item.viewType == 0) {
                                GAManager.GA.send3("v3_Module_TimelyTheme", "v3_SelectPlaylist");
                                gaPosition = "v3_PlaylistEnd_TimelyThemeEnd";
                            }
                            break;
                        case PLAYLIST_PICK_SINGLE:
                            GAManager.GA.send3("v3_Module_PlaylistPicks", "v3_SelectPlaylist");
                            gaPosition = "v3_PlaylistEnd_PickEnd";
                            break;
                        case BE_A_DJ:
                            GAManager.GA.send3("v3_Module_BeADJ", "v3_SelectPlaylist");
                            gaPosition = "v3_PlaylistEnd_BeADJPlaylistEnd";
                            break;
                        default:
                            gaPosition = "v3_PlaylistEnd_UnknownEnd";
                            break;
                    }

                    PlaylistEndFragment.startFragment(HomeModelViewController.this.mFragmentActivity, (Playlist) item, gaPosition);
                } else if (item instanceof Spotlight) {
                    final Spotlight spotlight = (Spotlight) item;

                    // A click on the title text plays the representative song; any other view id
                    // opens the spotlight's target.
                    switch (viewId) {
                        case R.id.title_text:
                            GAManager.GA.send3("v3_Module_Spotlight", "v3_SelectRepresentativeSong");

                            // With no tracks, the event is still sent but nothing plays.
                            if (spotlight.trackList == null
                                    || spotlight.trackList.size() == 0) {
                                break;
                            }

                            // Spotlight playback carries its own metadata with the entity id,
                            // which is why createListMetadata returns none for SPOTLIGHT.
                            prepareListMetadataAccessible(new ListMetadata("spotlight", spotlight.entityId));

                            List trackList = ModelHelper.generatePlayIndex(spotlight.trackList);
                            // representativeTrackIndex must fall within the list from
                            // generatePlayIndex; otherwise List.get throws
                            // IndexOutOfBoundsException.
                            requestPlay(false, true, false, (T) trackList.get(spotlight.representativeTrackIndex), trackList, null);
                            break;

                        default:
                            GAManager.GA.send3("v3_Module_Spotlight", "v3_SelectSpotght");

                            final Spotlight.EntityType entityType = spotlight.getEntityType();
                            // Entity types not listed here do nothing beyond the event already
                            // sent.
                            switch (entityType) {
                                case ALBUM:
                                    AlbumDetailFragment.startFragment(HomeModelViewController.this.mFragmentActivity, spotlight.entityId, null, "v3_Home_SpotlightEnd_AlbumCustom");
                                    break;
                                case PLAYLIST:
                                    // Only the entity id comes from the spotlight; every other
                                    // constructor argument is fixed.
                                    Playlist playlist = new Playlist(spotlight.entityId, null, null, null, false, 0, null, null, "o", true, null, 0, 0L, null, null, false, "N", 1);
                                    PlaylistEndFragment.startFragment(HomeModelViewController.this.mFragmentActivity, playlist, "v3_Home_SpotlightEnd_PlaylistCustom");
                                    break;
                                case CUSTOM_SONG:
                                    CustomSongFragment.startFragment(HomeModelViewController.this.mFragmentActivity, spotlight.entityId, "v3_Home_SpotlightEnd_SongCustom");
                                    break;
                                case ARTIST:
                                    ArtistDetailFragment.startFragment(HomeModelViewController.this.mFragmentActivity, spotlight.entityId, "v3_Home_SpotlightEnd_ArtistCustom");
                                    break;
                                case EXTERNAL_URL:
                                    // Passes the spotlight URL parsed as a Uri to
                                    // FragmentMoveHelper.
                                    FragmentMoveHelper.move(HomeModelViewController.this.mFragmentActivity, Uri.parse(spotlight.url));
                                    break;
                            }

                            break;
                    }
                } else if (item instanceof Track || item instanceof WrapTrack || item instanceof FriendsActivity) {
                    // Sends a per-section song event; sections not listed send none. Then the
                    // single item is played.
                    switch (type) {
                        case LINE_RANKING:
                            GAManager.GA.send3("v3_Module_Top100", "v3_SelectSong");
                            break;

                        case BGM_MELODY_RANKING:
                            GAManager.GA.send3("v3_Module_BGM&MelodyTop100", "v3_SelectSong");
                            break;

                        case NEW_SONG:
                            GAManager.GA.send3("v3_Module_NewSongs", "v3_SelectSong");
                            break;

                        case FRIENDS_CHOICE:
                            GAManager.GA.send3("v3_Module_Friend'sChoice", "v3_SelectSong");
                            break;

                        case FRIENDS_ACTIVITY:
                            GAManager.GA.send3("v3_Module_FriendsNow", "v3_SelectSong");
                            break;
                    }

                    requestPlay(false, true, false, item, null);
                }
            }
        }

        /**
         * Ranking, new-song and friends sections get metadata named by their type code with no id.
         * Every other type, including SPOTLIGHT, returns null.
         */
        public ListMetadataAccessible createListMetadata() {
            ListMetadata metadata = null;

            switch (type) {
                case LINE_RANKING:
                case BGM_MELODY_RANKING:
                case NEW_SONG:
                case FRIENDS_CHOICE:
                case FRIENDS_ACTIVITY:
                    metadata = new ListMetadata(type.code, null);
                    break;
                case SPOTLIGHT:
                    break;
            }

            return metadata;
        }

    }

    /**
     * Shortcut section whose items are Null. The destination comes from the string stored under
     * R.id.tag_type on the clicked view, not from the item.
     */
    class MiddleShortcutClickController extends HomeClickController<Null> {
        MiddleShortcutClickController(TopTrend.Type type) {
            super(type);
        }

        @Override
        protected void onOtherwiseClick(View view, int position, int viewId, Null item, boolean isLongClick) {
            // Delegates so that handleShortcutClick can reach the parent's onOtherwiseClick
            // through super.
            handleShortcutClick(view, position, viewId, item, isLongClick);
        }

        protected void handleShortcutClick(View view, int position, int viewId, Null item, boolean isLongClick) {
            // Runs the HomeClickController handling, including its base call, before the shortcut
            // dispatch.
            super.onOtherwiseClick(view, position, viewId, item, isLongClick);

            if (!isLongClick) {
                // The tag must be a String or absent; TextUtils.equals treats a null tag as
                // matching none of the names, so nothing opens.
                final String shortcutType = (String) view.getTag(R.id.tag_type);

                if (TextUtils.equals("timelytheme", shortcutType)) {
                    GAManager.GA.send3("v3_Module_MiddleShortcut", "v3_SelectRecommend");
                    TimelyThemeFragment.startFragment(HomeModelViewController.this.mFragmentActivity);
                } else if (TextUtils.equals("artists", shortcutType)) {
                    GAManager.GA.send3("v3_Module_MiddleShortcut", "v3_SelectArtists");
                    ArtistsPagerFragment.startFragment(HomeModelViewController.this.mFragmentActivity);
                } else if (TextUtils.equals("playlists", shortcutType)) {
                    GAManager.GA.send3("v3_Module_MiddleShortcut", "v3_SelectPlaylist");
                    NewPlaylistFragment.startFragment(HomeModelViewController.this.mFragmentActivity);
                } else if (TextUtils.equals("beadj", shortcutType)) {
                    GAManager.GA.send3("v3_Module_MiddleShortcut", "v3_SelectBeADJ");
                    PublicPlaylistPagerFragment.startFragment(HomeModelViewController.this.mFragmentActivity);
                }
            }
        }
    }

    /**
     * Controller for sections whose items are tracks. The track, album, image and artist list are
     * read straight from the item, and each get method delegates to a matching to or extract
     * method.
     */
    class TrackClickController<T extends Track> extends HomeClickController<T> {
        public TrackClickController(TopTrend.Type type) {
            super(type);
        }

        protected Track toTrack(int position, T item) {
            // The item is the track itself; null passes through unchanged.
            return item;
        }

        @Override
        protected Track getTrack(int position, T item) {
            return toTrack(position, item);
        }

        protected Album extractAlbum(int position, T item) {
            // A null item gives a null album.
            return item == null ? null : item.album;
        }

        @Override
        protected Album getAlbum(int position, T item) {
            return extractAlbum(position, item);
        }

        protected Image extractImage(int position, T item) {
            // getImage goes through extractAlbum, so a subclass that overrides extractAlbum
            // changes the image too.
            Album album = extractAlbum(position, item);
            if (album != null) {
                return album.image;
            }

            return null;
        }

        @Override
        protected Image getImage(int position, T item) {
            return extractImage(position, item);
        }

        protected List<Artist> extractArtistList(int position, T item) {
            // A null item gives a null artist list.
            return item == null ? null : item.artistList;
        }

        @Override
        protected List<Artist> getArtistList(int position, T item) {
            return extractArtistList(position, item);
        }
    }
}
