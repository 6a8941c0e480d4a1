/*
 * Loads the albums recommended for one album and shows them as a vertical list. onRestoreParam
 * keeps the album id and the dominant color from the fragment's arguments. The request controller
 * then sends that id as the path argument of GET_ALBUM_RECOMMENDATION, and the response is held in
 * mDataHolder. displayDataHolder reads mDataHolder back to feed the single AlbumAdapterItem.
 * clickEventController serves both the list rows and the toolbar back button. If listId is never
 * restored, the path argument is null.
 */
package com.linecorp.linemusic.android.contents.album;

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
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumListResponse;

import java.util.List;

public class AlbumRecommendationListModelViewController extends AbstractModelViewController<AlbumListResponse> {

    /**
     * Created on the first TOOLBAR inflate and reused after that.
     */
    private GeneralToolbarLayout toolbarLayout;

    /**
     * Each of these stays null when the argument Bundle lacks its key.
     */
    private String listId;
    private String dominantColor;

    /**
     * Rebuilds the list from mDataHolder on every getDisplayList call, so a newer response is
     * picked up without extra wiring.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Album> displayDataHolder = new SimpleAdapterDataHolder<Album>() {
        @Nullable
        @Override
        public List<Album> getDisplayList() {
            final MoreList result = ModelHelper.getMoreList(AlbumRecommendationListModelViewController.this.mDataHolder);
            // A missing or empty MoreList yields null, not an empty list. For example, a response
            // with zero albums gives null.
            if (result == null || result.size() == 0) {
                return null;
            }
            final List<Album> albumList = result.getItemList();

            // Every album is tagged with view type 3 before the adapter sees the list.
            return ModelHelper.setViewType(albumList, 3);
        }
    };

    /**
     * Also handed to ToolbarHelper for the back button, so toolbar clicks go through this same
     * controller.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Album> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Album>() {

        @Override
        public void onOtherwiseClick(final View view, final int viewId, final int position, final Album album, final boolean isAbuse) {
            // All non-specific clicks go through onAlbumSelected, which first runs the base
            // handling so shared behaviour still happens, even for a repeated tap.
            onAlbumSelected(view, viewId, position, album, isAbuse);
        }

        protected void onAlbumSelected(final View view, final int viewId, final int position, final Album album, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, album, isAbuse);
            // A repeated tap stops after the base handling; only a first tap logs analytics and
            // navigates.
            if (isAbuse) {
                return;
            }

            // The selection is logged under this list's screen name before navigating.
            AnalysisManager.event("v3_AlbumEnd_YouMayAlsoLikeEnd", "v3_SelectAlbum", album);

            // Opens the album detail with no track id and tags the new screen as "v3_AlbumEnd".
            AlbumDetailFragment.startFragment(AlbumRecommendationListModelViewController.this.getActivity(), album.id, null, new AnalysisManager.ScreenName("v3_AlbumEnd"));
        }

    };

    @Override
    public void onRestoreParam(@NonNull Bundle params) {
        super.onRestoreParam(params);
        // The containsKey guards keep any earlier value when a key is absent.
        if (params.containsKey("id")) {
            listId = params.getString("id");
        }
        if (params.containsKey("dominantColor")) {
            dominantColor = params.getString("dominantColor");
        }
    }

    @Nullable
    @Override
    public RequestController<AlbumListResponse> onCreateRequestController(@NonNull DataHolder<AlbumListResponse> dataHolder) {
        // Each call builds a new request controller bound to the given holder, with
        // DefaultRequestCallback as its callback.
        return new ApiRequestController<AlbumListResponse>(dataHolder) {

            @NonNull
            @Override
            public ApiRequestController.RequestParam getRequestParam() {
                return new ApiRequestController.SimpleRequestParam(AlbumRecommendationListModelViewController.this.mFragment) {

                    @Override
                    public ApiRaw getApiParam(boolean isRefreshMode) {
                        return ApiRaw.GET_ALBUM_RECOMMENDATION;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean isRefreshMode) {
                        // listId is read when getApiPathArgs runs, not when the param object is
                        // created. isRefreshMode is ignored, so a refresh sends the same API and
                        // arguments as the first load.
                        return new Object[]{listId};
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<AlbumListResponse> instantiateRequestCallback(@NonNull DataHolder<AlbumListResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View contentView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is passed for layout parameters only; the inflated view is not attached to
        // it.
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    public void onViewCreated(final Context context, final View view, final Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);

        // Requests a toolbar update right after the base view setup has run.
        notifyToolbarDataSetChanged();
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View view, AlbumListResponse object) {
        // A null response returns null before the switch, so no toolbar is created until a
        // response exists.
        if (object == null) {
            return null;
        }

        switch (type) {
            case TOOLBAR:
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, clickEventController);
                }

                return toolbarLayout;
        }

        return null;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // One item type, and the controller itself is passed as the adapter's last argument.
        return new RecyclerViewAdapter(
                context,
                new RecyclerViewAdapter.AdapterItem[]{
                        new AlbumAdapterItem(mFragment, displayDataHolder, clickEventController)
                },
                AlbumRecommendationListModelViewController.this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Vertical orientation, not reversed.
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Nullable
    @Override
    public String getDominantColor() {
        // Returns the restored color, or null when none was passed. isSupportDominantColor returns
        // true.
        return dominantColor;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void showEmptyView() {
        // Uses the shared EMPTY_CONTENT empty view.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        switch (type) {
            case TOOLBAR:
                // Only the toolbar title is defined; every other TitleType gets null.
                return ResourceHelper.getString(R.string.navi_youmayalsolike);
        }

        return null;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        // No back-key handling: the listener is null and isSupportBackKey returns false.
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    public boolean isSupportDominantColor() {
        return true;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }
}
