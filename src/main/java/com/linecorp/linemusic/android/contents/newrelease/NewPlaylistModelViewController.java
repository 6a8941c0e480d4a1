/*
 * Shows recommended playlists in a paged vertical list, fetched with GET_NEW_PLAYLIST and stored
 * in mDataHolder. The first response comes in through the request callbacks and builds the
 * toolbar. When the more-loading row is reached and ModelHelper.hasMore allows it, the listener
 * calls requestApi(false). A non-entire response is merged into mDataHolder, and a non-entire
 * failure is passed to that same listener. displayDataHolder rebuilds the rows from mDataHolder
 * each time it is asked. A playlist tap sends an analytics event and opens PlaylistEndFragment.
 * moreLoadingListener is set only when the adapter is created, which ties the callbacks to the
 * adapter having been made first.
 */
package com.linecorp.linemusic.android.contents.newrelease;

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
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.top.RecommendPlaylist;
import com.linecorp.linemusic.android.model.top.RecommendPlaylistResponse;

import java.util.ArrayList;
import java.util.List;

public class NewPlaylistModelViewController extends AbstractModelViewController<RecommendPlaylistResponse> {
    
    /**
     * Created lazily on the first TOOLBAR inflate that has a result, then reused.
     */
    private GeneralToolbarLayout toolbarLayout;
    
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;
    
    /**
     * Used for playlist rows and for the toolbar back button, and returned by
     * getBasicClickEventController.
     */
    private final BasicClickEventController<Playlist> clickEventController
            = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        public void onOtherwiseClick(View v, int viewId, int position,
                BaseModel model, boolean isAbuse) {
            // The model is cast to Playlist without a check, so any model passed through this path
            // must be a Playlist or null.
            onPlaylistClick(v, viewId, position, (Playlist) model, isAbuse);
        }

        /**
         * 플레이리스트 클릭
         */
        protected void onPlaylistClick(View v, int viewId, int position, Playlist model, boolean isAbuse) {
            // The base handling runs first, even for repeated taps, before the early return.
            super.onOtherwiseClick(v, viewId, position, model, isAbuse);

            // Repeated taps stop here, so they send no analytics event and open no screen.
            if (isAbuse) {
                return;
            }

            // 신규 추천 플레이리스트
            AnalysisManager.event("v3_Home_PlaylistPicksEnd", "v3_SelectPlaylist",
                    model);

            // A null model still records the event above but opens nothing.
            if (model != null) {
                PlaylistEndFragment.startFragment(NewPlaylistModelViewController.this.getActivity(), model,
                        new AnalysisManager.ScreenName("v3_PlaylistEnd_PickEnd"));
            }

        }
    };

    /**
     * Supplies the playlist rows to PlaylistAdapterItem by reading the current response out of
     * mDataHolder.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Playlist> displayDataHolder
            = new SimpleAdapterDataHolder<Playlist>() {

        @Nullable
        @Override
        public List<Playlist> getDisplayList() {
            MoreList<RecommendPlaylist> result = ModelHelper.getResult(mDataHolder);

            // When no result is available, it returns null instead of an empty list.
            if (result == null) {
                return null;
            }

            // A new list is built on every call. The loop also lets RecommendPlaylist items be
            // stored as Playlist, because a List<RecommendPlaylist> cannot be assigned to
            // List<Playlist> in Java.
            List<Playlist> resultList = new ArrayList<>();

            for (RecommendPlaylist item : result.itemList) {
                resultList.add(item);
            }

            // The list is passed through ModelHelper.setViewType with 2 before it is returned.
            return ModelHelper.setViewType(resultList, 2);
        }
    };
    
    @Nullable
    @Override
    public RequestController<RecommendPlaylistResponse> onCreateRequestController(
            @NonNull DataHolder<RecommendPlaylistResponse> dataHolder) {
        // The controller is bound to the dataHolder it is given, and the callbacks below update
        // mDataHolder.
        return new ApiRequestController<RecommendPlaylistResponse>(dataHolder) {

            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {

                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        // The same API is used for the first page and later pages; firstPage does not
                        // change the endpoint.
                        return ApiRaw.GET_NEW_PLAYLIST;
                    }

                    @Override
                    public boolean isMoreable() {
                        // This is always true. Whether another page is actually requested is
                        // decided by moreLoadingListener.isMoreable.
                        return true;
                    }

                };
            }

            @Nullable
            @Override
            public RequestCallback<RecommendPlaylistResponse> instantiateRequestCallback(
                    @NonNull DataHolder<RecommendPlaylistResponse> dataHolder) {
                return new DefaultRequestCallback() {

                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable RecommendPlaylistResponse result) {
                        // Goes through handleSuccess, which only calls the base method, so success
                        // handling is the same as the default.
                        handleSuccess(entireLoad, result);
                    }

                    @Override
                    public void onResponse(boolean entireLoad, @Nullable RecommendPlaylistResponse result) {
                        // Goes through handleResponse, which adds the next-page merge after the
                        // default handling.
                        handleResponse(entireLoad, result);
                    }

                    public void handleResponse(boolean entireLoad, @Nullable RecommendPlaylistResponse result) {
                        // The base handling runs before the merge, so for a next page it sees the
                        // response before it is merged into mDataHolder.
                        super.onResponse(entireLoad, result);

                        // Only a next-page response is merged here; first-page responses are left
                        // to the base class.
                        if (!entireLoad) {
                            ModelHelper.merge(mDataHolder, result);
                        }
                    }

                    public void handleSuccess(boolean entireLoad, @Nullable RecommendPlaylistResponse result) {
                        super.dispatchOnSuccess(entireLoad, result);
                    }

                    @Override
                    public void dispatchOnFail(boolean entireLoad, @NonNull Exception exception) {
                        // On a next-page failure the more-loading item is told of the error. This
                        // assumes the adapter, and so moreLoadingListener, was created before any
                        // request fails, or this throws.
                        if (!entireLoad) {
                            moreLoadingListener.handleResponse(exception);
                        }

                        // The base failure handling runs for every failure, first page or next,
                        // after the listener has been notified.
                        super.dispatchOnFail(entireLoad, exception);
                    }

                };
            }

        };
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View childViewOfRootView,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list layout is inflated without attaching it to container; the false flag leaves
        // attachment to the caller.
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View childViewOfRootView,
            RecommendPlaylistResponse result) {
        // With no result, no object is inflated for any type, so the toolbar does not exist until
        // a response arrives.
        if (result == null) {
            return null;
        }

        switch (type) {
            case TOOLBAR:
                // The null check makes sure the toolbar and its back-button binding are set up
                // once, even when inflateObject runs again on later responses.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, clickEventController);
                }

                return toolbarLayout;

            default:
                return null;
        }
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Assigned here, and the request callback reads this field, so the adapter must be created
        // before a next-page failure can arrive.
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {

            @Override
            public boolean isMoreable() {
                // More loading is offered only when the base listener allows it and
                // ModelHelper.hasMore reports more data in mDataHolder.
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();

                // The next request starts after the base handling. The callbacks report its merge
                // and any failure for non-entire loads back to this listener.
                requestApi(false);
            }

        };

        // The adapter has two item kinds: playlist rows fed by displayDataHolder and wired to
        // clickEventController, and the more-loading row driven by moreLoadingListener. The
        // controller itself is passed as the third argument.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                new PlaylistAdapterItem(mFragment, displayDataHolder, clickEventController),
                new MoreLoadingAdapterItem(moreLoadingListener)
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // LinearLayoutManager lays rows out vertically by default.
        return new LinearLayoutManager(context);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void showEmptyView() {
        // When there is nothing to show, the EMPTY_CONTENT result view is used, with no extra
        // argument.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        switch (type) {
            case TOOLBAR:
                // Only the toolbar gets a title; every other title type gets null.
                return ResourceHelper.getString(R.string.navi_playlistpicks);

            default:
                return null;
        }
    }
    
    
}
