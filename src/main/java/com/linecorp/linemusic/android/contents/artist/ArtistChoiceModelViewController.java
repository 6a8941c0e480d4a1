/*
 * Displays a fixed list of artists passed in the restore bundle, with a back-button toolbar and an
 * empty view when there is nothing to show. No request controller exists, so the only data is the
 * list that onRestoreParam wraps in a Response and stores in the data holder. artistDataHolder
 * reads that list back for the artist rows. Tapping an artist opens its detail screen.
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
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.artist.Artist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArtistChoiceModelViewController extends AbstractModelViewController<Response<ArrayList<Artist>>>{
    private GeneralToolbarLayout toolbarLayout;

    @Override
    public void onRestoreParam(@NonNull Bundle savedInstanceState) {
        super.onRestoreParam(savedInstanceState);

        // getSerializable gives null for a missing key, and the instanceof check fails for null or
        // for a value that is not a list, leaving the data holder unset.
        Serializable object = savedInstanceState.getSerializable(ArtistChoiceFragment.PARAM_ARTIST_LIST);
        if(object instanceof ArrayList) {
            ArrayList<Artist> list = (ArrayList<Artist>) object;
            // The list is wrapped in a Response because the holder is typed on Response, and
            // artistDataHolder reads it back through ModelHelper.getResult.
            Response response = new Response();
            response.result = list;
            mDataHolder.set(response);
        }
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);

        // No request will trigger a refresh, so the adapter is told here to show the list that was
        // set while the parameters were restored.
        notifyAdapterDataSetChanged();
    }

    @Nullable
    @Override
    public RequestController<Response<ArrayList<Artist>>> onCreateRequestController(@NonNull DataHolder<Response<ArrayList<Artist>>> dataHolder) {
        // Returning null means no network load takes place; the screen shows only the list from
        // the bundle.
        return null;
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View convertView, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // A single adapter item draws every row from artistDataHolder.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                new ArtistAdapterItem(mFragment, artistDataHolder, artistClickController)
        } , this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View convertView, Response<ArrayList<Artist>> response) {
        switch (type) {
            case TOOLBAR: {
                // Built once and then reused; the artist click controller is handed to the helper
                // for the toolbar.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);

                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, artistClickController);
                }
                return toolbarLayout;
            }

            default:
                break;
        }
        return null;
    }

    @Override
    public void showEmptyView() {
        // Shows the shared empty-content view, with null passed as the third argument.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        switch (type) {
            case TOOLBAR:
                // Only the toolbar has a title, taken from string resources; every other title
                // type gets null.
                return ResourceHelper.getString(R.string.artist_select_title);
            default:
                return null;
        }
    }

    private final AbstractAdapterItem.AdapterDataHolder<Artist> artistDataHolder = new SimpleAdapterDataHolder<Artist>() {
        @Override
        @Nullable
        public List<Artist> getDisplayList() {
            // A null or empty result yields null instead of an empty list; otherwise every artist
            // gets view type 1.
            ArrayList<Artist> result = ModelHelper.getResult(mDataHolder);
            if (result == null || result.isEmpty()) {
                return null;
            }

            return ModelHelper.setViewType(result, 1);
        }
    };

    /**
     * Handles taps on artist rows and also serves as the toolbar's click controller; unlike the
     * album list controller, it does not call the base onOtherwiseClick.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Artist> artistClickController = new BasicClickEventController.SimpleBasicClickEventController<Artist>() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, Artist data, boolean isAbuse) {
            openArtistDetail(view, viewId, position, data, isAbuse);
        }

        // Repeated taps are ignored; other taps open the artist detail screen.
        protected void openArtistDetail(View view, int viewId, int position, Artist data, boolean isAbuse) {
            if (isAbuse) {
                return;
            }

            // Opens the artist detail screen by artist id, passing the artist screen name as its
            // sub screen name.
            ArtistDetailFragment.startFragment(getActivity(), data.id, new AnalysisManager.ScreenName("v3_ArtistEnd"));
        }
    };

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return artistClickController;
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
}
