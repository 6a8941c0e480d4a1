/*
 * Loads the mission stamp albums and shows them in a two-column grid. The request controller calls
 * GET_MISSION_STAMP, and the response goes into mDataHolder. displayDataHolder reads it back for
 * the single AlbumAdapterItem. instantiateRecyclerViewAdapter stores that item in
 * albumAdapterItem, and clickEventController returns it from getAdapterItem, so it is null until
 * the adapter has been created. A first tap on an album logs an event and opens that album's
 * detail screen.
 */
package com.linecorp.linemusic.android.contents.album;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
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

public class MissionStampAlbumModelViewController extends AbstractModelViewController<AlbumListResponse> {

    /**
     * Set only in instantiateRecyclerViewAdapter; null before then.
     */
    private AlbumAdapterItem albumAdapterItem;

    /**
     * Created on the first TOOLBAR inflate and reused after that.
     */
    private GeneralToolbarLayout toolbarLayout;

    private final AbstractAdapterItem.AdapterDataHolder<Album> displayDataHolder = new SimpleAdapterDataHolder<Album>() {
        @Nullable
        @Override
        public List<Album> getDisplayList() {
            // Uses getResult, not getMoreList, and turns only a null result into null. An empty
            // result still goes through setViewType with view type 12.
            final MoreList result = ModelHelper.getResult(MissionStampAlbumModelViewController.this.mDataHolder);
            if (result == null) {
                return null;
            }

            return ModelHelper.setViewType(result.getItemList(), 12);
        }
    };

    /**
     * Shared by the grid cells and the toolbar back button.
     */
    private final BasicClickEventController<Album> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Album>() {

        @Override
        public void onOtherwiseClick(final View view, final int viewId, final int position, final Album album, final boolean isAbuse) {
            onAlbumSelected(view, viewId, position, album, isAbuse);
        }

        // Gives the base controller the adapter item created in instantiateRecyclerViewAdapter.
        @Override
        public AbstractAdapterItem<Album> getAdapterItem() {
            return albumAdapterItem;
        }

        protected void onAlbumSelected(final View view, final int viewId, final int position, final Album album, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, album, isAbuse);
            // A repeated tap ends after the base handling; only a first tap logs and navigates.
            if (isAbuse) {
                return;
            }

            // Every first tap is logged, including one with a null album. Only navigation needs a
            // non-null album.
            AnalysisManager.event("v3_Home_MissionStamp_End", "v3_SelectAlbum", album);

            if (album != null) {
                // Passes no track id and no screen name to the detail screen.
                AlbumDetailFragment.startFragment(MissionStampAlbumModelViewController.this.getActivity(), album.id, null, null);
            }
        }

    };

    @Nullable
    @Override
    public RequestController<AlbumListResponse> onCreateRequestController(@NonNull DataHolder<AlbumListResponse> dataHolder) {
        return new ApiRequestController<AlbumListResponse>(dataHolder) {

            @NonNull
            @Override
            public ApiRequestController.RequestParam getRequestParam() {
                return new ApiRequestController.SimpleRequestParam(MissionStampAlbumModelViewController.this.mFragment) {

                    @Override
                    public ApiRaw getApiParam(boolean isRefreshMode) {
                        // isRefreshMode is ignored. getApiPathArgs is not overridden, so the path
                        // arguments are whatever SimpleRequestParam supplies.
                        return ApiRaw.GET_MISSION_STAMP;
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
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Assigned before the adapter is built, so getAdapterItem returns this instance from then
        // on. A later call replaces it.
        albumAdapterItem = new AlbumAdapterItem(mFragment, displayDataHolder, clickEventController);
        return new RecyclerViewAdapter(
                context,
                new RecyclerViewAdapter.AdapterItem[]{albumAdapterItem},
                MissionStampAlbumModelViewController.this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // A grid with two columns.
        return new GridLayoutManager(context, 2);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View view, @Nullable AlbumListResponse object) {
        // The response is not checked, so the toolbar is built even before any data arrives.
        switch (type) {
            case TOOLBAR:
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    // Sets the toolbar type to IMAGE_TITLE_NONE before the back button is wired
                    // with setLeftBackButtonToolbar.
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_NONE);
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
                }
                return toolbarLayout;
        }

        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType type) {
        switch (type) {
            case TOOLBAR:
                // Only the toolbar title is defined; other title types get null.
                return ResourceHelper.getString(R.string.navi_stamp_android);
        }

        return null;
    }

    @Override
    public void showEmptyView() {
        // Uses the shared EMPTY_CONTENT empty view.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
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

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

}
