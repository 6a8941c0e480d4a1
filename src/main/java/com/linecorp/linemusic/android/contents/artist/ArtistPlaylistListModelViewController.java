/*
 * Shows every playlist of one artist as a vertical list. onRestoreParam reads "id" and
 * "dominantColor" from the arguments. The request controller then fetches GET_ARTIST_PLAYLIST with
 * that id as its only path argument, and playlistDataHolder reads the held response each time the
 * list is drawn. One adapter item, playlistAdapterItem, renders the rows and shares
 * clickEventController with the toolbar back button. A row tap logs an event and opens that
 * playlist's end screen. artistId is read when the request is built, so it must already be
 * restored by then, or the path argument is null.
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
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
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
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.util.List;

/**
 * [v3]아티스트 상세 >> 인기 플레이리스트 >> MORE
 */
public class ArtistPlaylistListModelViewController extends AbstractModelViewController<MorePlaylistResponse> {
    /**
     * Builds the rows from the loaded response on every call instead of caching them. It returns
     * null both when nothing has loaded and when the result has zero items, so an empty result
     * looks the same as no response.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>() {
        @Nullable
        @Override
        public List<Playlist> getDisplayList() {
            MorePlaylistResponse response = mDataHolder.get();

            if (response == null) {
                return null;
            }

            MoreList<Playlist> result = response.result;

            if (result == null || result.size() <= 0) {
                return null;
            }
            // Hands the item list and view type 7 to ModelHelper.setViewType and returns its
            // result as the rows to display.
            return ModelHelper.setViewType(result.getItemList(), 7);
        }
    };

    /**
     * Assigned in instantiateRecyclerViewAdapter. Until then getAdapterItem returns null, so the
     * click controller has no adapter item before the adapter is built.
     */
    private PlaylistAdapterItem playlistAdapterItem;
    /**
     * A single handler serves the playlist rows, through playlistAdapterItem, and the toolbar's
     * left back button, through ToolbarHelper.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Playlist> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Playlist>() {

        @Override
        public void onOtherwiseClick(View v, int resId, int position, Playlist playlist, boolean isAbuse) {
            super.onOtherwiseClick(v, resId, position, playlist, isAbuse);

            // Repeated taps stop after the base handling, so no analytics event is sent and no
            // navigation happens.
            if(isAbuse) {
                return ;
            }

            // The event is sent before navigation, with the tapped playlist attached.
            AnalysisManager.event("v3_ArtistEnd_PlaylistsEnd", "v3_SelectPlaylist", playlist);

            // The screen name passed here marks this list as the place the playlist end screen was
            // opened from.
            PlaylistEndFragment.startFragment(ArtistPlaylistListModelViewController.this.getActivity(), playlist, new AnalysisManager.ScreenName("v3_PlaylistEnd_ArtistPlaylistEnd"));
        }

        @Override
        public AbstractAdapterItem<Playlist> getAdapterItem() {
            return playlistAdapterItem;
        }
    };

    // Request Param
    private String artistId;

    // Parameter
    private String dominantColor;

    // View
    private GeneralToolbarLayout toolbarLayout;

    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);

        // Each key is read only when present, so a bundle without it leaves the field as it was,
        // which is null on the first restore.
        if (bundle.containsKey("id")) {
            artistId = bundle.getString("id");
        }
        if (bundle.containsKey("dominantColor")) {
            dominantColor = bundle.getString("dominantColor");
        }
    }

    @Nullable
    @Override
    public RequestController<MorePlaylistResponse> onCreateRequestController(@NonNull DataHolder<MorePlaylistResponse> dataHolder) {
        // firstPage is ignored by both parameter methods, so every page request uses the same
        // endpoint and the same path arguments.
        return new ApiRequestController<MorePlaylistResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        return ApiRaw.GET_ARTIST_PLAYLIST;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean firstPage) {
                        // artistId is read at request time, so the request uses whatever value
                        // onRestoreParam last set.
                        return new Object[]{artistId};
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<MorePlaylistResponse> instantiateRequestCallback(@NonNull final DataHolder<MorePlaylistResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup adapterContainer, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, adapterContainer, false);
    }

    @Override
    public void onViewCreated(Context context, View viewRoot, Bundle savedInstanceState) {
        super.onViewCreated(context, viewRoot, savedInstanceState);
        // Requests the toolbar as soon as the view exists, before any data loads. That is why
        // inflateObject lets TOOLBAR through with a null response.
        notifyToolbarDataSetChanged();
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View targetView, MorePlaylistResponse response) {
        // Apart from the toolbar, nothing is produced before data arrives.
        if(response == null && type != InflateType.TOOLBAR) {
            return null;
        }

        // TOOLBAR is the only type handled here; every other type falls through to null.
        switch (type) {
            case TOOLBAR: {
                // The toolbar is built once and reused on later refreshes, so the back button is
                // bound only when it is first created.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    // Left
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, clickEventController);
                }
                return toolbarLayout;
            }
        }

        return null;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Kept in a field so that clickEventController.getAdapterItem can return the same item
        // that renders the rows.
        playlistAdapterItem = new PlaylistAdapterItem(mFragment, playlistDataHolder, clickEventController);

        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                playlistAdapterItem
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public void showEmptyView() {
        // When there is nothing to list, the EMPTY_CONTENT result view takes the list's place.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        if(type == TitleType.TOOLBAR) {
            return ResourceHelper.getString(R.string.artist_popular_playlist);
        }
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    /**
     * Returning false here, together with the null BackKeyListener, leaves the back key to the
     * default handling.
     */
    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Nullable
    @Override
    public String getDominantColor() {
        return dominantColor;
    }

    /**
     * Reports support so that getDominantColor is consulted. Its value comes from the arguments
     * and is null if none was passed.
     */
    @Override
    public boolean isSupportDominantColor() {
        return true;
    }
}
