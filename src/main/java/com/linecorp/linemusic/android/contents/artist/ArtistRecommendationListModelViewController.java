/*
 * Lists artists similar to a given artist in a vertical list. onRestoreParam takes "id" and
 * "dominantColor" from the arguments. The request controller fetches GET_ARTIST_RECOMMENDATION
 * with that id as the path argument. artistDataHolder turns the held response into rows on each
 * read, and a single ArtistAdapterItem renders them. One click controller serves both the rows and
 * the toolbar back button. A row tap logs an event and opens the tapped artist's detail screen.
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
import com.linecorp.linemusic.android.contents.common.adapteritem.ArtistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.artist.ArtistListResponse;

import java.util.List;

/**
 * [v3] 아티스트: 비슷한 아티스트
 */
public class ArtistRecommendationListModelViewController extends AbstractModelViewController<ArtistListResponse> {
    /**
     * Set in onRestoreParam and read only when the request's path arguments are built.
     */
    private String artistId;
    private GeneralToolbarLayout toolbarLayout;
    // Parameter
    private String dominantColor;

    /**
     * Returns null when there is no response or the result is empty. Otherwise it sets viewType 4
     * on every artist and returns the response's own list, so the change lands on the held objects
     * and is repeated on each read.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Artist> artistDataHolder = new SimpleAdapterDataHolder<Artist>() {
        @Nullable
        @Override
        public List<Artist> getDisplayList() {
            ArtistListResponse response = mDataHolder.get();
            if (response == null) {
                return null;
            }
            MoreList<Artist> result = response.result;
            if (result == null || result.size() <= 0) {
                return null;
            }

            List<Artist> artistList = result.itemList;
            for (Artist artist : artistList) {
                artist.viewType = 4;
            }

            return artistList;
        }
    };

    /**
     * No getAdapterItem override here, unlike the playlist list controller; the adapter item is
     * passed this controller but is not handed back through it.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Artist> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Artist>() {

        @Override
        public void onOtherwiseClick(View v, int resId, int position, Artist artist, boolean isAbuse) {
            // The base handler always runs; for a repeated tap the method stops after it, so no
            // analytics event and no navigation.
            super.onOtherwiseClick(v, resId, position, artist, isAbuse);

            if (isAbuse) {
                return;
            }

            // The event carries the tapped artist and is sent before navigating.
            AnalysisManager.event("v3_ArtistEnd_YouMayAlsoLikeEnd", "v3_SelectArtist", artist);

            // Navigation uses only the artist's id. The new detail screen is tagged with the
            // "v3_ArtistEnd" screen name.
            ArtistDetailFragment.startFragment(ArtistRecommendationListModelViewController.this.getActivity(), artist.id, new AnalysisManager.ScreenName("v3_ArtistEnd"));
        }
    };

    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);

        // Keys missing from the bundle leave the fields unchanged, which is null on the first
        // restore.
        if (bundle.containsKey("id")) {
            artistId = bundle.getString("id");
        }
        if (bundle.containsKey("dominantColor")) {
            dominantColor = bundle.getString("dominantColor");
        }
    }

    @Nullable
    @Override
    public RequestController<ArtistListResponse> onCreateRequestController(@NonNull DataHolder<ArtistListResponse> dataHolder) {
        // firstPage is ignored, so every request uses the same endpoint and the same artist id.
        return new ApiRequestController<ArtistListResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        return ApiRaw.GET_ARTIST_RECOMMENDATION;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean firstPage) {
                        return new Object[]{artistId};
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<ArtistListResponse> instantiateRequestCallback(@NonNull final DataHolder<ArtistListResponse> dataHolder) {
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
        // Builds the toolbar right after the view is created, before the response exists.
        notifyToolbarDataSetChanged();
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View targetView, ArtistListResponse response) {
        // Only the toolbar may be built without a response; every other type yields null until
        // data arrives.
        if (response == null && type != InflateType.TOOLBAR) {
            return null;
        }

        switch (type) {
            case TOOLBAR: {
                // Created and wired to the back button once, then reused on each later toolbar
                // refresh.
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
        // Kept only as a local; the adapter holds the sole reference.
        ArtistAdapterItem artistAdapter = new ArtistAdapterItem(mFragment, artistDataHolder, clickEventController);

        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                artistAdapter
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
    protected String getTitle(@NonNull TitleType type) {
        if(type == TitleType.TOOLBAR) {
            return ResourceHelper.getString(R.string.navi_youmayalsolike);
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
     * Left empty, so nothing is shown in place of the list when no similar artists come back.
     */
    @Override
    public void showEmptyView() {
    }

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
     * Enables the dominant color, which comes from the arguments and is null if none was passed.
     */
    @Override
    public boolean isSupportDominantColor() {
        return true;
    }
}
