/*
 * Shows the offline albums in a two-column grid and reloads the list through CacheHelper each time
 * the view is created or the tab is selected. AlbumListResultListener wraps each returned list in
 * a new AlbumListResponse, stores it in mDataHolder, rebuilds albumMap (album id to album) and
 * switches between the content and the empty view. The download observer is registered only
 * between onStart and onStop; it resolves ids through albumMap and redraws the adapter when a
 * download starts, stops, completes or fails. The click controller opens albums in display mode
 * and selects and deletes them in edit mode. When a mode switch finds the item list modified and
 * the requested mode is not DISPLAY, it saves the list through CacheHelper.updateAlbumList, and
 * displayResultListener finishes the switch.
 */
package com.linecorp.linemusic.android.contents.offline;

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
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.GAHandlerForV3;
import com.linecorp.linemusic.android.contents.common.GeneralFragment;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumListResponse;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OfflineTabAlbumModelViewController extends AbstractTabModelViewController<AlbumListResponse> {

    /**
     * Album id to album, in list order, rebuilt by applyResult on each result and skipping null
     * albums; with duplicate ids the later album wins. It is cleared on an empty result and left
     * unchanged on failure, so lookups then return null or stale entries.
     */
    private final Map<String, Album> albumMap = new LinkedHashMap<>();
    /**
     * Created in instantiateRecyclerViewAdapter and read by the click controller through
     * getAdapterItem, so it is null until the adapter exists.
     */
    private AlbumAdapterItem albumAdapterItem;

    // Offline Download Manager.
    private final OfflineDownloadManager.Observer downloadObserver = new OfflineDownloadManager.Observer() {

        @Override
        public OfflineDownloadManager.Type getType() {
            return OfflineDownloadManager.Type.ALBUM;
        }

        @Override
        public OfflineDownloadManager.Downloadable getDownloadable(OfflineDownloadManager.Type type, String albumId) {
            // Returns null for an id that is not in the last loaded list, including before the
            // first load.
            return (OfflineDownloadManager.Downloadable) albumMap.get(albumId);
        }

        @Override
        public void onDownloadStarted(OfflineDownloadManager.Type type, String downloadTag,
            OfflineDownloadManager.Downloadable downloadable) {
            JavaUtils.log("AbstractModelViewController", "onDownloadStarted: {0} {1} {2}", type, downloadTag, downloadable);
            // Redraws every row, because only the downloadable is known here and not its position.
            notifyAdapterDataSetChanged();
        }

        @Override
        public void onDownloadStopped(OfflineDownloadManager.Type type, String downloadTag,
            OfflineDownloadManager.Downloadable downloadable) {
            JavaUtils.log("AbstractModelViewController", "onDownloadStopped: {0} {1} {2}", type, downloadTag, downloadable);
            notifyAdapterDataSetChanged();
        }

        // Progress updates are ignored; only the start, stop, completion and error transitions
        // cost a full redraw.
        @Override
        public void onDownloadUpdated(OfflineDownloadManager.Type type, String downloadTag,
            OfflineDownloadManager.Downloadable downloadable) {
        }

        @Override
        public void onDownloadCompleted(OfflineDownloadManager.Type type, String downloadTag,
            OfflineDownloadManager.Downloadable downloadable) {
            JavaUtils.log("AbstractModelViewController", "onDownloadCompleted: {0} {1} {2}", type, downloadTag, downloadable);
            notifyAdapterDataSetChanged();
        }

        @Override
        public void onDownloadError(OfflineDownloadManager.Type type, String downloadTag,
            OfflineDownloadManager.Downloadable downloadable, ErrorType errorType) {
            JavaUtils.log("AbstractModelViewController", "onDownloadError: {0} {1} {2} {3}", type, downloadTag, downloadable, errorType);
            notifyAdapterDataSetChanged();
        }
    };

    // Click/Edit
    private final BasicClickEventController<Album> clickController = new BasicClickEventController.SimpleBasicClickEventController() {

        // Albums removed during the current edit session. It is emptied on entering edit mode and
        // on cancel, and is passed together with the remaining items when onSwitchMode saves.
        private List<Album> deletedAlbums = new ArrayList<>();

        @Override
        public AbstractAdapterItem<Album> getAdapterItem() {
            return albumAdapterItem;
        }

        @Override
        protected void onOtherwiseClick(View view, int viewId, int position, BaseModel baseModel, boolean isAbuse) {
            handleAlbumClick(view, viewId, position, (Album) baseModel, isAbuse);
        }

        // Flagged (isAbuse) clicks and null albums do nothing. In DISPLAY mode the click opens the
        // album's offline track list; in any other mode it requests selection of the item at that
        // position.
        protected void handleAlbumClick(View view, int viewId, int position, Album album, boolean isAbuse) {
            if (!isAbuse && album != null) {
                if (getViewMode() == ViewMode.DISPLAY) {
                    gaHandler.sendGaEvent("v3_SelectAlbum");
                    final GeneralFragment.Parameter param = new GeneralFragment.Parameter(GeneralFragment.Mode.OFFLINE_TRACK_ALBUM, null, null, album);
                    GeneralFragment.startFragment(mFragmentActivity, param, "v3_My_Offline_AlbumEnd");
                } else {
                    requestSelectItem(position, album);
                }
            }
        }

        @Override
        public void requestEditMode() {
            super.requestEditMode();
        }

        @Override
        protected void onEditMode() {
            // Starts a fresh deletion list so that albums removed in an earlier, saved session are
            // not sent again.
            gaHandler.sendGaEvent("v3_Edit");
            deletedAlbums.clear();
            requestSelectableLayerModeOnPager();
        }

        @Override
        protected void onDisplayMode() {
            requestNonSelectableLayerModeOnPager();
        }

        @Override
        protected void onCancelMode() {
            deletedAlbums.clear();
        }

        // A save happens only when the target mode is not DISPLAY and the adapter item reports
        // changes. Then the move to display mode waits for displayResultListener, which requests
        // it on both success and failure. Otherwise the move is immediate and the selection is
        // cleared.
        @Override
        protected void onSwitchMode(ViewMode mode) {
            gaHandler.sendGaEditEvent("v3_Done");
            super.onSwitchMode(mode);
            AbstractAdapterItem<Album> adapterItem = getAdapterItem();
            final boolean itemModified = adapterItem.isModified();
            if (ViewMode.DISPLAY != mode && itemModified) {
                CacheHelper.updateAlbumList(adapterItem.getItemList(), deletedAlbums, mFragment, displayResultListener);
            } else {
                requestDisplayMode();
                ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
            }
        }

        // Deletion stays local until onSwitchMode saves. It does nothing when nothing is selected
        // or the adapter item is not yet created.
        @Override
        protected void onDelete() {
            gaHandler.sendGaEditEvent("v3_Delete");
            ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
            AbstractAdapterItem<Album> adapterItem = getAdapterItem();
            List<SelectableItem> selectedItems = selectableItemContainer.getList();
            if (selectedItems != null && selectedItems.size() != 0 && adapterItem != null) {
                adapterItem.removeSelectableItems(selectedItems);
                // Must run before the selection container is cleared on the next line, because it
                // reads the albums from that container.
                List<Album> list = collectSelectedAlbums(selectableItemContainer);
                deletedAlbums.addAll(list);
                ModelHelper.clearSelectableItemContainer(selectableItemContainer);
                notifyAdapterDataSetChanged();
            }
        }

        // Copies only the selected entries that are Album instances, in selection order, and skips
        // any other SelectableItem.
        private List<Album> collectSelectedAlbums(ObservableList<SelectableItem> selectableItemContainer) {
            List<Album> destination = new ArrayList<>();
            int size = selectableItemContainer.size();
            for (int i = 0; i < size; ++i) {
                SelectableItem item = selectableItemContainer.getList().get(i);
                if (item instanceof Album) {
                    destination.add((Album) item);
                }
            }
            return destination;
        }
    };

    // Result Listeners.
    private SimpleOnResultListener listResultListener = new AlbumListResultListener(false);
    /**
     * The flag picks the behaviour. listResultListener serves plain loads and shows the empty view
     * on failure. displayResultListener serves the save after editing and requests display mode on
     * both result and failure.
     */
    private SimpleOnResultListener displayResultListener = new AlbumListResultListener(true);

    private final AbstractAdapterItem.SimpleAdapterDataHolder<Album> albumDataHolder =
        new AbstractAdapterItem.SimpleAdapterDataHolder<Album>() {
            @Nullable
            @Override
            public List<Album> getDataList() {
                // Returns null before the first result. Otherwise it passes the current items
                // through ModelHelper.setViewType with view type 6 before the adapter item sees
                // them.
                MoreList moreList = ModelHelper.getResult(mDataHolder);
                return moreList == null ? null : ModelHelper.setViewType(moreList.getItemList(), 6);
            }
        };

    private GAHandlerForV3 gaHandler = new GAHandlerForV3();

    @Nullable
    @Override
    protected DefaultRequestParam onCreateRequestParam() {
        // No request parameter or callback is supplied and content preparation is off, because
        // loading runs through loadAlbums and the result listeners instead.
        return null;
    }

    @Nullable
    @Override
    protected DefaultRequestCallback onCreateRequestCallback() {
        return null;
    }

    @Override
    protected boolean isSupportPrepareContent() {
        return false;
    }

    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return null;
    }

    @Nullable
    @Override
    protected String getDominantColor() {
        return null;
    }

    @Nullable
    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        switch (titleType) {
            default:
                return null;
        }
    }

    @NonNull
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable View contentView,
        @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    public void onViewCreated(Context context, View itemView, Bundle savedInstanceState) {
        super.onViewCreated(context, itemView, savedInstanceState);
        // The selection container, the select-all event and the check-button id are set up before
        // loadAlbums, so the first rendered rows can already support selection.
        clickController.prepareSelectableItemContainerAccessible(this);
        clickController.prepareSelectAllGaEvent(gaHandler.createGaEditEvent("v3_SelectAll"));
        clickController.prepareSelectItemEvent(R.id.check_btn);
        loadAlbums();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so download events reach this controller and trigger
        // redraws only while it is started.
        OfflineDownloadManager.getInstance().register(downloadObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        OfflineDownloadManager.getInstance().unregister(downloadObserver);
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        albumAdapterItem = new AlbumAdapterItem(mFragment, albumDataHolder, clickController);
        // The adapter holds exactly one item type, the album grid.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{albumAdapterItem});
        clickController.prepare(mFragment, adapter);
        return adapter;
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new GridLayoutManager(context, 2);
    }

    @Nullable
    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View root, AlbumListResponse obj) {
        return null;
    }

    @Override
    protected BasicClickEventController<?> getDefaultClickEventController() {
        return clickController;
    }

    @Override
    public void showEmptyView() {
        View emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_OFFLINE_ALBUM, null);
        setEmptyView(emptyView);
    }

    @Override
    public void onPageSelected(boolean change) {
        super.onPageSelected(change);
        // Reloads from the cache on every tab selection, in addition to the load in onViewCreated,
        // so the tab reflects changes made elsewhere.
        loadAlbums();
    }

    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);
        // The screen name comes from the "gaScreenName" argument written by
        // OfflineTabFragment.newInstance and becomes the category for every event gaHandler sends.
        String category = bundle.getString("gaScreenName");
        gaHandler.setFragment(mFragment);
        gaHandler.setCategory(category);
    }

    private void loadAlbums() {
        // Always reports to listResultListener, which never changes the view mode.
        CacheHelper.getAlbumList(0, mFragment, listResultListener);
    }

    class AlbumListResultListener extends SimpleOnResultListener {
        private boolean switchToDisplayMode;

        AlbumListResultListener(boolean switchMode) {
            switchToDisplayMode = switchMode;
        }

        @Override
        public void onResult(DataParam param, Object result) {
            applyResult(param, (List<Album>) result);
        }

        /**
         * The new response is stored before any notify call, so getDataList reads the new items. A
         * null or empty list clears albumMap, shows the empty view and refreshes the adapter. A
         * non-empty list either removes an existing empty view and rebuilds through
         * prepareContents(true), or refreshes the toolbar and adapter. albumMap is then refilled.
         */
        public void applyResult(DataParam param, List<Album> list) {
            final AlbumListResponse obj = new AlbumListResponse();
            final MoreList moreList = new MoreList<>();
            moreList.itemList = (ArrayList) list;
            obj.result = moreList;

            mDataHolder.set(obj);
            albumMap.clear();
            // Display mode is requested before the views are refreshed below.
            if (switchToDisplayMode) {
                clickController.requestDisplayMode();
            }
            if (list != null && !list.isEmpty()) {
                if (getEmptyView() != null) {
                    setEmptyView(null);
                    prepareContents(true);
                } else {
                    notifyToolbarDataSetChanged();
                    notifyAdapterDataSetChanged();
                }

                for (Album album : list) {
                    if (album != null) {
                        albumMap.put(album.getId(), album);
                    }
                }
                onContentUpdated(isEmptyAdapter(), false);
            } else {
                showEmptyView();
                notifyAdapterDataSetChanged();
                onContentUpdated(isEmptyAdapter(), false);
            }
        }

        @Override
        public void onFail(DataParam param, Exception e) {
            super.onFail(param, e);
            if (switchToDisplayMode) {
                clickController.requestDisplayMode();
            } else {
                showEmptyView();
            }
            onContentUpdated(isEmptyAdapter(), true);
        }
    }
}
