/*
 * Shows the album tab of the ring-tone picker, filled from the albums that CacheHelper.getAlbum
 * returns. Each time the page is selected, loadAlbums fetches the albums, wraps them in an
 * AlbumListResponse stored in mDataHolder and refreshes the adapter. albumDataHolder then builds
 * the rows from that response, with a description header placed before the albums. Tapping an
 * album logs an event and opens RingToneSelectEndFragment for that album in the current mode.
 * onCreateRequestController returns null, and the list is filled through loadAlbums.
 */
package com.linecorp.linemusic.android.contents.ringtone;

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
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumListResponse;

import java.util.ArrayList;
import java.util.List;

public class RingToneSelectTabAlbumModelViewController extends AbstractTabModelViewController<AlbumListResponse> {

    /**
     * Read in onRestoreParam. It picks the analytics category and is passed to the end screen when
     * an album is chosen.
     */
    private boolean ringBackTone = false;

    /* ****************************************************************************************** *
     * AdapterDataHolders
     * ****************************************************************************************** */
    private final AbstractAdapterItem.AdapterDataHolder<Album> albumDataHolder
            = new SimpleAdapterDataHolder<Album>() {
        @Nullable
        @Override
        public List<Album> getDisplayList() {
            // The list always starts with one header row of viewType 0 that carries the
            // description text. Every album of the stored response follows with viewType 1. With
            // three cached albums there are four rows, and the header sits at position 0. Before
            // any response is stored, only the header is returned. The viewType is written onto
            // the stored Album objects themselves.
            List<Album> result = new ArrayList<>();
            {
                Album teaseModel = new Album(true);
                teaseModel.viewType = 0;
                teaseModel.tag = new SeparateTagModel(
                        ResourceHelper.getString(R.string.ringtone_select_description));
                result.add(teaseModel);
            }
            AlbumListResponse response = mDataHolder.get();
            if (null == response) {
                return result;
            }

            MoreList<Album> moreList = response.result;
            // The null check and the size check skip the loop when the response holds no list or
            // an empty one.
            if (null != moreList && moreList.size() > 0) {
                for (Album model : moreList.itemList) {
                    model.viewType = 1;
                    result.add(model);
                }
            }
            return result;
        }
    };

    /* ****************************************************************************************** *
     * Event Handler
     * ****************************************************************************************** */
    private final BasicClickEventController.SimpleBasicClickEventController<Album> albumClickController
            = new BasicClickEventController.SimpleBasicClickEventController<Album>() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, Album album, boolean isAbuse) {
            handleOtherwiseClick(view, viewId, position, album, isAbuse);
        }

        protected void handleOtherwiseClick(View view, int viewId, int position, Album album, boolean isAbuse) {
            // The base handler runs before the repeat check, so it sees repeated taps too.
            super.onOtherwiseClick(view, viewId, position, album, isAbuse);
            // Repeated taps stop here, after the base handler, so no event is logged and no end
            // screen opens twice.
            if (isAbuse) {
                return;
            }
            // The event names the album list category for the current mode and includes the tapped
            // album.
            AnalysisManager.event(
                    ringBackTone ? "v3_Ringbacktone_AlbumsLists" : "v3_Ringtone_AlbumsLists",
                    "v3_SelectAlbum",
                    album
            );
            RingToneSelectEndFragment.startFragment(getActivity(), album, ringBackTone);
        }
    };

    /* ****************************************************************************************** *
     * Fragment Implementation
     * ****************************************************************************************** */
    @Override
    public void onRestoreParam(@NonNull Bundle savedInstanceState) {
        super.onRestoreParam(savedInstanceState);
        // The key check keeps the false default, meaning ring tone, when the bundle has no flag.
        if (savedInstanceState.containsKey("isRingBackTone")) {
            ringBackTone = savedInstanceState.getBoolean(
                    "isRingBackTone", false);
        }
    }

    /* ****************************************************************************************** *
     * InflateView/Inflate Object
     * ****************************************************************************************** */
    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, @Nullable View contentView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    /* ****************************************************************************************** *
     * Init List
     * ****************************************************************************************** */
    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // A single adapter item gets both the data holder that supplies the rows and the click
        // controller that handles taps on them.
        RecyclerViewAdapter.AdapterItem adapterItem =
                new RingToneAlbumAdapterItem(mFragment, albumDataHolder, albumClickController);
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{adapterItem}, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(
            @NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onBindBasicClickEventController(
            @NonNull BasicClickEventController<?> controller) {
        super.onBindBasicClickEventController(controller);
        controller.prepareSelectableItemContainerAccessible(this);
        controller.prepareSelectItemEvent(R.id.check_btn);
    }

    @Nullable
    @Override
    public RequestController<AlbumListResponse> onCreateRequestController(
            @NonNull DataHolder<AlbumListResponse> holder) {
        // No request controller is made here; the tab's data arrives through loadAlbums each time
        // the page is selected.
        return null;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        return null;
    }

    /* ****************************************************************************************** *
     * General
     * ****************************************************************************************** */

    @Override
    public boolean isSupportGnbTabRestoreOnPageSelected() {
        return false;
    }

    @Override
    protected Object inflateObject(
            @NonNull InflateType type, @NonNull View layout, AlbumListResponse response) {
        return null;
    }

    @Override
    public void showEmptyView() {
        // The empty view is the offline-album variant with no button.
        setEmptyView(ResultViewHelper.getEmptyView(
                mFragment,
                ResultViewHelper.ViewType.EMPTY_OFFLINE_ALBUM_WITHOUT_BUTTON,
                null
        ));
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return albumClickController;
    }

    @Override
    public boolean shouldBottomViewAppear(ViewMode viewMode) {
        return true;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Albums are fetched again on every selection, so the list follows the current cache each
        // time the tab is shown.
        loadAlbums();
        AnalysisManager.event(
                ringBackTone ? "v3_Ringbacktone" : "v3_Ringtone",
                "v3_OfflineAlbumsTab"
        );
    }

    @Override
    public void onPageDeselected() {
        super.onPageDeselected();
    }

    private void loadAlbums() {
        CacheHelper.getAlbum(mFragment, new SimpleOnResultListener<List<Album>>() {
            @Override
            public void onResult(DataParam param, List<Album> albumList) {
                handleAlbums(param, albumList);
            }

            public void handleAlbums(DataParam param, List<Album> albumList) {
                // The reply is wrapped in a fresh AlbumListResponse, which replaces whatever
                // mDataHolder held before, even when the list is empty.
                AlbumListResponse response = new AlbumListResponse();
                MoreList<Album> result = new MoreList<>();
                result.itemList = (ArrayList) albumList;
                response.result = result;

                mDataHolder.set(response);
                // A null or empty list shows the empty view and still refreshes the adapter, so
                // only the header row remains. A non-empty list clears the empty view before
                // refreshing.
                if (albumList == null || albumList.isEmpty()) {
                    showEmptyView();
                    notifyAdapterDataSetChanged();
                } else {
                    setEmptyView(null);
                    notifyAdapterDataSetChanged();
                }
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                // On failure the earlier response stays in mDataHolder, the adapter is not
                // refreshed, and the empty view is shown.
                super.onFail(param, e);
                showEmptyView();
            }
        });
    }

    /* ****************************************************************************************** *
     * Etc
     * ****************************************************************************************** */
    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }
}
