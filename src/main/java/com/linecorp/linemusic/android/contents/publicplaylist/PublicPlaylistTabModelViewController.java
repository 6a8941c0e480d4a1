/*
 * Loads and lists public playlists for one tab, trend or timeline, chosen by the tab type restored
 * in onRestoreParam. The tab type picks the API, whether more pages load, which data holder feeds
 * the list and which analytics events fire, so onRestoreParam has to run before requests, adapter
 * creation or clicks. Responses land in the shared mDataHolder: the data holders read its
 * MoreList, next-page results are merged into it, and the trend list is shuffled in place before
 * each content preparation and after each success or failure. The adapter has two item kinds,
 * playlist rows and a more-loading footer.
 */
package com.linecorp.linemusic.android.contents.publicplaylist;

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
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PublicPlaylistResponse;

import java.util.Collections;
import java.util.List;

public class PublicPlaylistTabModelViewController extends AbstractTabModelViewController<PublicPlaylistResponse> {

    /**
     * Set only in onRestoreParam; every switch on it in this class assumes that has already
     * happened.
     */
    private PublicPlaylistPagerFragment.TabType tabType;
    /**
     * Created in instantiateRecyclerViewAdapter and shared between the footer adapter item and the
     * failure callback.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

    private boolean stopped = false;

    /**
     * Feeds the trend list. It returns null when there is no MoreList or the MoreList is empty.
     * Otherwise it shows at most the first 100 items in MoreList order, which shuffleTrendList has
     * already reordered in place.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Playlist> trendDataHolder = new SimpleAdapterDataHolder<Playlist>() {
        @Nullable
        @Override
        public List<Playlist> getDisplayList() {
            final MoreList moreList = ModelHelper.getMoreList(PublicPlaylistTabModelViewController.this.mDataHolder);
            if (moreList == null || moreList.size() == 0) return null;

            List<Playlist> list = ModelHelper.setViewType(moreList.getItemList(), 2);
            // For example, 150 items give a subList view of items 0 to 99, while the underlying
            // list keeps all 150.
            if (list.size() > 100) {
                // 100개 초과시 100개로 잘라서 뿌려준다.
                list = list.subList(0, 100);
            }

            return list;
        }
    };

    /**
     * Feeds the timeline list with no cap; this is the only tab whose request parameters report
     * more pages.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Playlist> timelineDataHolder = new SimpleAdapterDataHolder<Playlist>() {
        @Nullable
        @Override
        public List<Playlist> getDisplayList() {
            final MoreList moreList = ModelHelper.getMoreList(PublicPlaylistTabModelViewController.this.mDataHolder);
            if (moreList == null || moreList.size() == 0) return null;

            return ModelHelper.setViewType(moreList.getItemList(), 3);
        }
    };

    private final BasicClickEventController<Playlist> playlistClickController =
            new BasicClickEventController.SimpleBasicClickEventController<Playlist>() {

                @Override
                public void onOtherwiseClick(final View v, int id, int itemPosition, final Playlist item, boolean isAbuse) {
                    handleOtherwiseClick(v, id, itemPosition, item, isAbuse);
                }

                protected void handleOtherwiseClick(final View v, int id, int itemPosition, final Playlist item, boolean isAbuse) {
                    super.onOtherwiseClick(v, id, itemPosition, item, isAbuse);
                    // A repeated tap stops after the base handling. Otherwise one analytics event
                    // is logged for the current tab type, and the playlist end screen opens for
                    // the tapped item.
                    if (isAbuse) return;

                    switch (tabType) {
                        case TREND:
                            AnalysisManager.event("v3_Home_BeADjEnd_Trending", "v3_SelectPlaylist", item);
                            break;
                        case TIMELINE:
                            AnalysisManager.event("v3_Home_BeADjEnd_Timeline", "v3_SelectPlaylist", item);
                            break;
                    }

                    PlaylistEndFragment.startFragment(PublicPlaylistTabModelViewController.this.getActivity(), item,
                            new AnalysisManager.ScreenName("v3_PlaylistEnd_BeADJPlaylistEnd"));
                }
            };

    @Override
    public void onRestoreParam(@NonNull Bundle savedInstanceState) {
        super.onRestoreParam(savedInstanceState);

        // Uses the same key that the pager controller's createPageFragment writes into each page's
        // arguments.
        this.tabType = (PublicPlaylistPagerFragment.TabType) savedInstanceState.getSerializable(PublicPlaylistPagerFragment.PARAM_TABTYPE);
    }

    @Nullable
    @Override
    public RequestController<PublicPlaylistResponse> onCreateRequestController(@NonNull DataHolder<PublicPlaylistResponse> dataHolder) {
        return new ApiRequestController<PublicPlaylistResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(PublicPlaylistTabModelViewController.this.mFragment){
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        // firstPage is ignored, so the tab type alone picks the endpoint and every
                        // page of a tab uses the same one.
                        switch (tabType) {
                            case TREND:
                                return ApiRaw.GET_PUBLIC_PLAYLIST_TREND;
                            case TIMELINE:
                                return ApiRaw.GET_PUBLIC_PLAYLIST_TITMELINE;
                        }
                        return null;
                    }

                    @Override
                    public boolean isMoreable() {
                        // Only the timeline tab pages further; the trend tab loads a single
                        // response.
                        switch (tabType) {
                            case TREND:
                                return false;
                            case TIMELINE:
                                return true;
                        }
                        return false;
                    }
                };
            }
            @Nullable
            @Override
            public RequestCallback<PublicPlaylistResponse>
            instantiateRequestCallback(@NonNull DataHolder<PublicPlaylistResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void onResponse(boolean entireLoad, @Nullable PublicPlaylistResponse responseData) {
                        handleResponseData(entireLoad, responseData);
                    }
                    public void handleResponseData(boolean entireLoad, @Nullable PublicPlaylistResponse responseData) {
                        super.onResponse(entireLoad, responseData);
                        // Only a "more" page response is merged into the data holder here. A first
                        // page is left to the base callback.
                        if (entireLoad == false) {
                            ModelHelper.merge(PublicPlaylistTabModelViewController.this.mDataHolder, responseData);
                        }
                    }
                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable PublicPlaylistResponse responseData) {
                        handleSuccessData(entireLoad, responseData);
                    }
                    public void handleSuccessData(boolean entireLoad, @Nullable PublicPlaylistResponse responseData) {
                        // Shuffling before super.dispatchOnSuccess means the list is already
                        // reordered when the base success handling runs. dispatchWorksApi comes
                        // only after both.
                        shuffleTrendList();
                        super.dispatchOnSuccess(entireLoad, responseData);
                        dispatchWorksApi();
                    }

                    @Override
                    public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
                        // 요청 실패 시에도 트렌드 목록을 다시 섞는다.
                        if (shuffleTrendList()) {
                            notifyAdapterDataSetChanged();
                        }
                        if (entireLoad == false) {
                            // Resets the more-loading footer after a failed next-page load. It
                            // requires instantiateRecyclerViewAdapter to have run first, or
                            // moreLoadingListener is null.
                            moreLoadingListener.handleResponse(e);
                        }
                        super.dispatchOnFail(entireLoad, e);
                        dispatchNotWorksApi(e);
                    }
                };
            }
        };
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        switch (tabType) {
            case TREND:
                AnalysisManager.event("v3_Home_BeADJ", "v3_TrendingTab");
                break;
            case TIMELINE:
                AnalysisManager.event("v3_Home_BeADJ", "v3_TimelineTab");
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        stopped = true;
    }

    @Override
    public void showEmptyView() {
        setEmptyView(ResultViewHelper.getEmptyView(mFragment,
                ResultViewHelper.ViewType.EMPTY_PUBLIC_PLAYLIST, null));
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View view,
                                       @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated view is returned unattached to container.
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View inflatedView, PublicPlaylistResponse responseModel) {
        return null;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Built here, before the adapter, because the MoreLoadingAdapterItem below and
        // dispatchOnFail both use it. The footer reports more only when the base check passes and
        // ModelHelper.hasMore finds more data in mDataHolder. When more loading is triggered, it
        // requests the next page with requestApi(false) after the base handling.
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                return super.isMoreable() && ModelHelper.hasMore(PublicPlaylistTabModelViewController.this.mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();

                requestApi(false);
            }
        };

        final AbstractAdapterItem.AdapterDataHolder<Playlist> adapterDataHolder;
        // The default branch only satisfies definite assignment of the final local; both TabType
        // values already have their own cases.
        switch (tabType) {
            case TREND:
                adapterDataHolder = trendDataHolder;
                break;
            case TIMELINE:
                adapterDataHolder = timelineDataHolder;
                break;
            default:
                adapterDataHolder = null;
                break;
        }

        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                new PlaylistAdapterItem(mFragment, adapterDataHolder, playlistClickController),
                new MoreLoadingAdapterItem(moreLoadingListener)
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // A vertical list in normal order (reverseLayout false).
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return playlistClickController;
    }

    @Override
    public void onScrollState(boolean isIdle) {
        super.onScrollState(isIdle);
        dispatchScrollState(isIdle);
    }

    @Override
    public void onDispatchPrepareContents(boolean isRefreshData) {
        // Reorders the trend list before the base class prepares contents, so each preparation,
        // including a refresh, works on a newly shuffled order. The timeline tab is left
        // untouched.
        shuffleTrendList();
        super.onDispatchPrepareContents(isRefreshData);
    }

    /**
     * Reorders mDataHolder's MoreList item list in place and returns true only when it did so. It
     * returns false for the timeline tab or a missing or empty list. For a trend list [A, B, C],
     * it reverses to [C, B, A] and then shuffles to a random order such as [B, C, A]; the data
     * holders read this same list afterwards.
     */
    private boolean shuffleTrendList() {
        if (PublicPlaylistPagerFragment.TabType.TREND != tabType) return false;

        MoreList moreList = ModelHelper.getMoreList(mDataHolder);
        if (moreList == null || moreList.size() == 0) return false;

        List<Playlist> list = moreList.getItemList();
        Collections.reverse(list);
        Collections.shuffle(list);
        return true;
    }
}
