/*
 * Loads the artists attached to one topic and shows them as a vertical list under a toolbar with a
 * back button. onRestoreParam supplies the topic id, which is the only path argument of the
 * GET_TOPIC_ARTIST request, and the dominant color returned by getDominantColor. artistDataHolder
 * turns each TopicEndArtist in the loaded result into an Artist row for the single
 * ArtistAdapterItem. One clickEventController handles both those rows and the toolbar; an artist
 * tap logs an analytics event and opens the artist detail screen.
 */
package com.linecorp.linemusic.android.contents.topic;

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
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.ArtistAdapterItem;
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
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.topic.TopicArtistResponse;
import com.linecorp.linemusic.android.model.topic.TopicEndArtist;

import java.util.ArrayList;
import java.util.List;

public class TopicArtistModelViewController extends AbstractModelViewController<TopicArtistResponse> {
    // Arguments
    private String topicId;

    private String dominantColor;

    /**
     * Created lazily on the first TOOLBAR inflate with data and cached for later calls.
     */
    private GeneralToolbarLayout toolbar;

    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);

        // A key that is absent keeps the previous value; a key present with null sets the field to
        // null.
        if (bundle.containsKey("id")) {
            topicId = bundle.getString("id");
        }

        if (bundle.containsKey("dominantColor")) {
            dominantColor = bundle.getString("dominantColor");
        }
    }

    @Nullable
    @Override
    public RequestController<TopicArtistResponse> onCreateRequestController(@NonNull final DataHolder<TopicArtistResponse> dataHolder) {
        return new ApiRequestController<TopicArtistResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                // isReloading is ignored, so a reload repeats the first request with the current
                // topicId as its single path argument.
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean isReloading) {
                        return ApiRaw.GET_TOPIC_ARTIST;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean isReloading) {
                        return new String[] {
                                topicId
                        };
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<TopicArtistResponse> instantiateRequestCallback(@NonNull DataHolder<TopicArtistResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View listLayoutBase, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    /* Adapter ==========================================================================*/
    private final AbstractAdapterItem.AdapterDataHolder<Artist> artistDataHolder = new SimpleAdapterDataHolder<Artist>() {
        @Nullable
        @Override
        public List<Artist> getDisplayList() {
            // A fresh list is built on every call. A null or empty result returns null rather than
            // an empty list. Two TopicEndArtist entries, for example, give a new two-element list
            // of their Artist objects in the same order.
            MoreList<TopicEndArtist> moreList = ModelHelper.<MoreList<TopicEndArtist>>getResult(mDataHolder);
            if(moreList != null && moreList.size() > 0) {
                List<TopicEndArtist> topicEndArtistList = moreList.itemList;
                List<Artist> artistList = new ArrayList<>();
                for(TopicEndArtist topicEndArtist : topicEndArtistList) {
                    Artist artist = topicEndArtist.artist;
                    // These writes change the Artist objects inside the response itself, and the
                    // description shown is the topic entry's, not one from the artist.
                    artist.viewType = 5;
                    artist.setDescription(topicEndArtist.description);
                    artistList.add(artist);
                }
                return artistList;
            }
            return null;
        }
    };

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Every row comes from this one adapter item, which reads artistDataHolder and sends taps
        // to clickEventController.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                new ArtistAdapterItem(mFragment, artistDataHolder, clickEventController)
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object inflateObject(@NonNull final InflateType inflateType, @NonNull final View rootView, final TopicArtistResponse dataModel) {
        // No toolbar is built or returned until a model is loaded.
        if(dataModel == null) {
            return null;
        }

        switch (inflateType) {
            case TOOLBAR:
                // Built once and reused, with its back button sharing the rows' click controller.
                if(toolbar == null) {
                    toolbar = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbar, clickEventController);
                }
                return toolbar;
        }

        // Inflate types other than TOOLBAR produce nothing.
        return null;
    }

    @Override
    public void showEmptyView() {
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        switch(titleType) {
            case TOOLBAR:
                // Only the toolbar title is defined; every other title type gets null.
                return ResourceHelper.getString(R.string.common_artists);
        }
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    /**
     * Returned by getBasicClickEventController and passed to both the adapter item and the
     * toolbar, so artist clicks routed to onOtherwiseClick end up in handleOtherwiseClick.
     */
    private BasicClickEventController.SimpleBasicClickEventController<Artist> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Artist>() {
        @Override
        public void onOtherwiseClick(View v, int viewId, int position, Artist obj, boolean isAbuse) {
            handleOtherwiseClick(v, viewId, position, obj, isAbuse);
        }

        protected void handleOtherwiseClick(View v, int viewId, int position, Artist obj, boolean isAbuse) {
            // The parent handling always runs before the flag is tested.
            super.onOtherwiseClick(v, viewId, position, obj, isAbuse);
            // Repeated taps end here, skipping the analytics event and the artist screen.
            if(isAbuse) return;

            AnalysisManager.event("v3_Home_TopicsEnd_Artists",
                    "v3_SelectArtist", obj);
            // Only the artist id is carried over, together with v3_ArtistEnd as the screen name.
            ArtistDetailFragment.startFragment(getActivity(), obj.id,
                    new AnalysisManager.ScreenName("v3_ArtistEnd"));
        }
    };

    /* Getter & Setter ==================================================================*/
    @Nullable
    @Override
    public String getDominantColor() {
        // Value from the start Bundle; it is null when the caller passed null.
        return dominantColor;
    }

    @Override
    public boolean isSupportDominantColor() {
        return true;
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

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }
}
