/*
 * Loads an artist's albums page by page and shows them in a vertical list with a back-button
 * toolbar and a trailing more-loading row. The artist id and dominant color come from the restored
 * bundle. The request controller sends the id as the API path argument and fills the data holder,
 * which albumDataHolder reads to feed the album rows. Reaching the more-loading row asks for
 * another page, and the callback merges that page into the held response; a failed later page is
 * reported back to that row. Album taps log an analytics event and open the album detail screen.
 */
package com.linecorp.linemusic.android.contents.artist;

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
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumListResponse;

import java.util.List;

public class ArtistAlbumListModelViewController extends AbstractModelViewController<AlbumListResponse> {
    /**
     * Both stay null until onRestoreParam finds their keys; artistId is sent as the request path
     * argument and dominantColor is returned by getDominantColor.
     */
    private String artistId;
    private String dominantColor;
    /**
     * Built lazily on the first toolbar inflation and reused afterwards.
     */
    private GeneralToolbarLayout toolbarLayout;

    @Override
    public void onRestoreParam(@NonNull Bundle savedInstanceState) {
        super.onRestoreParam(savedInstanceState);

        // Each key is checked separately, so a bundle missing one key keeps that field's earlier
        // value instead of overwriting it with null.
        if (savedInstanceState.containsKey("id")) {
            this.artistId = savedInstanceState.getString("id");
        }

        if (savedInstanceState.containsKey("dominantColor")) {
            this.dominantColor = savedInstanceState.getString("dominantColor");
        }
    }

    /**
     * Feeds the album rows from the held response each time the list is read, so the rows reflect
     * whatever page merges have been applied.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Album> albumDataHolder = new SimpleAdapterDataHolder<Album>() {
        @Override
        @Nullable
        public List<Album> getDisplayList() {
            AlbumListResponse response = mDataHolder.get();
            if (response == null) {
                return null;
            }

            MoreList<Album> albumList = response.result;
            // A missing or empty result yields null rather than an empty list; otherwise the items
            // get view type 3 before they are shown.
            if (albumList != null && albumList.size() > 0) {
                return ModelHelper.setViewType(albumList.getItemList(), 3);
            }

            return null;
        }
    };

    @Nullable
    @Override
    public RequestController<AlbumListResponse> onCreateRequestController(@NonNull DataHolder<AlbumListResponse> dataHolder) {
        return new ApiRequestController<AlbumListResponse>(dataHolder) {
            @Override
            @NonNull
            public RequestParam getRequestParam() {
                // firstPage is ignored here: every page uses the same endpoint, with the artist id
                // as its only path argument.
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        return ApiRaw.GET_ARTIST_ALBUM;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean firstPage) {
                        return new Object[]{artistId};
                    }

                    // Marks the request as pageable; the list's more-loading listener separately
                    // checks ModelHelper.hasMore before it offers another page.
                    @Override
                    public boolean isMoreable() {
                        return true;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<AlbumListResponse> instantiateRequestCallback(@NonNull DataHolder<AlbumListResponse> dataHolder) {
                // onResponse and dispatchOnSuccess route through protected helpers that call the
                // base versions, so the default handling is kept and page merging is added.
                return new DefaultRequestCallback() {
                    @Override
                    public void onResponse(boolean entireLoad, @Nullable AlbumListResponse response) {
                        mergeResponse(entireLoad, response);
                    }

                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable AlbumListResponse response) {
                        notifySuccess(entireLoad, response);
                    }

                    protected void notifySuccess(boolean entireLoad, @Nullable AlbumListResponse response) {
                        super.dispatchOnSuccess(entireLoad, response);
                    }

                    // The base handling runs first; only later pages are then merged into the
                    // holder, so a first page is never merged in on top of it.
                    protected void mergeResponse(boolean entireLoad, @Nullable AlbumListResponse response) {
                        super.onResponse(entireLoad, response);

                        if (entireLoad == false) {
                            ModelHelper.merge(mDataHolder, response);
                        }
                    }

                    // Only a failed later page is passed to the more-loading row, so a failed
                    // first page leaves it unchanged.
                    @Override
                    public void dispatchOnFail(boolean entireLoad, @NonNull Exception exception) {
                        if (entireLoad == false) {
                            moreLoadingListener.handleResponse(exception);
                        }
                        super.dispatchOnFail(entireLoad, exception);
                    }
                };
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View convertView, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        // The toolbar is refreshed right after the view exists, because inflateObject builds it
        // even before any response has arrived.
        super.onViewCreated(context, view, savedInstanceState);

        notifyToolbarDataSetChanged();
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View convertView, AlbumListResponse response) {
        // Apart from the toolbar, nothing is built until a response exists.
        if (response == null && type != InflateType.TOOLBAR) {
            return null;
        }

        switch (type) {
            case TOOLBAR: {
                // Creating it only once keeps the same toolbar and back-button wiring across
                // repeated inflations; the album click controller is handed to the helper as the
                // toolbar's click controller.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, albumClickController);
                }
                return toolbarLayout;
            }

            // Other inflate types produce nothing for this screen.
            default:
                break;
        }

        return null;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Built with mRecyclerView when the adapter is created; the request callback also uses it
        // to report failed later pages.
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                // Another page is offered only when the base listener allows it and the held data
                // says more items remain.
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                // The base more-loading handling runs first, and then another request is started.
                super.dispatchMoreLoading();
                requestApi(false);
            }
        };

        // Adapters
        albumAdapterItem = new AlbumAdapterItem(mFragment, albumDataHolder, albumClickController);
        // The more-loading item gets the same listener that the request callback reports failures
        // to.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                albumAdapterItem,
                new MoreLoadingAdapterItem(moreLoadingListener),
        }, this);
    }

    /**
     * Sets no empty view for this screen.
     */
    @Override
    public void showEmptyView() {

    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Albums are laid out in a single vertical column that is not reversed.
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;
    private AlbumAdapterItem albumAdapterItem;

    @Nullable
    @Override
    public String getDominantColor() {
        // Returns the color restored from the bundle, or null if none was passed;
        // isSupportDominantColor below turns its use on.
        return dominantColor;
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        // Only the toolbar gets a title, taken from string resources; every other title type
        // returns null.
        switch (type) {
            case TOOLBAR:
                return ResourceHelper.getString(R.string.album_list_artist_popular_main_title);
            default:
                return null;
        }
    }

    /**
     * Handles taps on album rows and also serves as the toolbar's click controller.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Album> albumClickController = new BasicClickEventController.SimpleBasicClickEventController<Album>() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, Album data, boolean isAbuse) {
            openAlbumDetail(view, viewId, position, data, isAbuse);
        }

        @Override
        public AbstractAdapterItem<Album> getAdapterItem() {
            return albumAdapterItem;
        }

        // The base click handling always runs; navigation and the analytics event happen only when
        // the click is not a repeated tap.
        protected void openAlbumDetail(View view, int viewId, int position, Album data, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, data, isAbuse);
            if (isAbuse == true) {
                return;
            }

            // The event uses the same screen name as ArtistAlbumListFragment.getScreenName and has
            // the tapped album attached.
            AnalysisManager.event("v3_ArtistEnd_AlbumsEnd", "v3_SelectAlbum", data);
            // Opens the album detail screen by album id, with null as the second argument and the
            // album screen name for analytics.
            AlbumDetailFragment.startFragment(getActivity(), data.id, null, new AnalysisManager.ScreenName("v3_AlbumEnd"));
        }
    };

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return albumClickController;
    }

    /**
     * This controller supplies no list metadata, no back-key listener and no back-key support.
     */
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
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    public boolean isSupportDominantColor() {
        return true;
    }
}
