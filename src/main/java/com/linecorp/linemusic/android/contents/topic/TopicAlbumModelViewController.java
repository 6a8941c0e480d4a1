/*
 * Loads the albums attached to one topic and shows them as a vertical list under a toolbar with a
 * back button. The topic id and dominant color arrive through onRestoreParam. The id is the only
 * path argument of the GET_TOPIC_ALBUM request, whose result ends up in mDataHolder.
 * albumDataHolder unwraps each TopicEndAlbum in that result into an Album for the single
 * AlbumAdapterItem. One clickEventController serves both the list rows and the toolbar, and a tap
 * on an album logs an analytics event and opens the album detail screen.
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
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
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
import com.linecorp.linemusic.android.model.topic.TopicAlbumResponse;
import com.linecorp.linemusic.android.model.topic.TopicEndAlbum;

import java.util.ArrayList;
import java.util.List;

public class TopicAlbumModelViewController extends AbstractModelViewController<TopicAlbumResponse> {
    // Arguments
    private String topicId;

    private String dominantColor;

    /**
     * Built on the first TOOLBAR inflate that has data, then reused.
     */
    private Toolbar toolbar;

    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);

        // Each value is taken only when its key is present, so a missing key leaves the earlier
        // value in place; a key stored with a null value sets the field to null.
        if (bundle.containsKey("id")) {
            topicId = bundle.getString("id");
        }

        if (bundle.containsKey("dominantColor")) {
            dominantColor = bundle.getString("dominantColor");
        }
    }

    @Nullable
    @Override
    public RequestController<TopicAlbumResponse> onCreateRequestController(@NonNull final DataHolder<TopicAlbumResponse> dataHolder) {
        return new ApiRequestController<TopicAlbumResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                // First load and reload send the same request, because neither override reads
                // isReloading; whatever topicId holds at that moment, null included, is passed
                // as-is.
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean isReloading) {
                        return ApiRaw.GET_TOPIC_ALBUM;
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
            public RequestCallback<TopicAlbumResponse> instantiateRequestCallback(@NonNull DataHolder<TopicAlbumResponse> dataHolder) {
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
    private final AbstractAdapterItem.AdapterDataHolder<Album> albumDataHolder = new SimpleAdapterDataHolder<Album>() {
        @Nullable
        @Override
        public List<Album> getDisplayList() {
            // The list is rebuilt from the current result on every call. A null result or an empty
            // MoreList yields null rather than an empty list. For a result of three TopicEndAlbum
            // entries, it returns a new list of their three Album objects in the same order.
            MoreList<TopicEndAlbum> moreList = ModelHelper.<MoreList<TopicEndAlbum>>getResult(mDataHolder);
            if(moreList != null && moreList.size() > 0) {
                List<TopicEndAlbum> topicEndAlbumList = moreList.itemList;
                List<Album> albumList = new ArrayList<>();
                for(TopicEndAlbum topicEndAlbum : topicEndAlbumList) {
                    Album album = topicEndAlbum.album;
                    // The Album is the object held in the response, so the view type and the topic
                    // entry's description are written onto it in place and persist across calls.
                    album.viewType = 1;
                    album.setDescription(topicEndAlbum.description);
                    albumList.add(album);
                }
                return albumList;
            }
            return null;
        }
    };

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // One adapter item type backs every row, fed by albumDataHolder and sharing
        // clickEventController for taps.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                new AlbumAdapterItem(mFragment, albumDataHolder, clickEventController)
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object inflateObject(@NonNull final InflateType inflateType, @NonNull final View rootView, final TopicAlbumResponse dataModel) {
        // With no loaded model nothing is inflated, so the toolbar cannot appear before data
        // arrives.
        if(dataModel == null) {
            return null;
        }

        switch (inflateType) {
            case TOOLBAR:
                // Created once and cached; the back button is wired to the same
                // clickEventController that handles the rows.
                if(toolbar == null) {
                    toolbar = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbar, clickEventController);
                }
                return toolbar;
        }

        // Every inflate type other than TOOLBAR gets null.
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
                // Only the toolbar has a title; any other title type gets null.
                return ResourceHelper.getString(R.string.common_albums);
        }
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    /**
     * The adapter rows, the toolbar and getBasicClickEventController all share this controller, so
     * every Album click it routes to onOtherwiseClick goes through handleOtherwiseClick.
     */
    private BasicClickEventController.SimpleBasicClickEventController<Album> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Album>() {
        @Override
        public void onOtherwiseClick(View v, int viewId, int position, Album obj, boolean isAbuse) {
            handleOtherwiseClick(v, viewId, position, obj, isAbuse);
        }

        protected void handleOtherwiseClick(View v, int viewId, int position, Album obj, boolean isAbuse) {
            // The parent handling runs on every tap, and only afterwards is the flag checked.
            super.onOtherwiseClick(v, viewId, position, obj, isAbuse);
            // Repeated taps stop after the parent handling: no analytics event and no
            // navigation to the album.
            if(isAbuse) return;

            AnalysisManager.event("v3_Home_TopicsEnd_Albums",
                    "v3_SelectAlbum", obj);

            // The album id is the only value taken from the tapped item; null goes in the third
            // parameter and v3_AlbumEnd is passed as the screen name.
            AlbumDetailFragment.startFragment(getActivity(), obj.id, null, new AnalysisManager.ScreenName("v3_AlbumEnd"));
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
