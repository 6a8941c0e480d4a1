/*
 * Shows the offline playlists tab. loadPlaylists asks CacheHelper for the stored playlists, and
 * PlaylistResultListener wraps the returned list into a MorePlaylistResponse in mDataHolder, which
 * playlistDataHolder reads back for the PlaylistAdapterItem. The same result rebuilds
 * playlistsById, which the download observer uses to resolve ids while it is registered between
 * onStart and onStop. The click controller opens a playlist in display mode, collects deletions in
 * edit mode, and saves the edited list through CacheHelper.updatePlaylistList, whose listener
 * returns the controller to display mode. Loads run when the view is created and on every page
 * selection change.
 */
package com.linecorp.linemusic.android.contents.offline;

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
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.GAHandlerForV3;
import com.linecorp.linemusic.android.contents.common.GeneralFragment;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OfflineTabPlaylistModelViewController extends AbstractTabModelViewController<MorePlaylistResponse>
{
    /**
     * Playlists from the latest load result, keyed by getId and kept in list order. The map is
     * cleared on every result, so ids from earlier loads stop resolving for the download observer.
     */
    private final Map<String, Playlist> playlistsById = new LinkedHashMap<String, Playlist>();

    private PlaylistAdapterItem adapterItem;

    /**
     * Registered only between onStart and onStop. Every state change it handles redraws the whole
     * list rather than a single row.
     */
    private final OfflineDownloadManager.Observer downloadObserver = new OfflineDownloadManager.Observer()
    {
        @Override
        public void onDownloadStarted(OfflineDownloadManager.Type type, String id, OfflineDownloadManager.Downloadable item)
        {
            JavaUtils.log("AbstractModelViewController", "onDownloadStarted: {0} {1} {2}", type, id, item);
            notifyAdapterDataSetChanged();
        }

        // Progress updates cause no redraw; only the start, completion, error and stop events
        // refresh the list.
        @Override
        public void onDownloadUpdated(OfflineDownloadManager.Type type, String id, OfflineDownloadManager.Downloadable item)
        {

        }

        @Override
        public void onDownloadCompleted(OfflineDownloadManager.Type type, String id, OfflineDownloadManager.Downloadable item)
        {
            JavaUtils.log("AbstractModelViewController", "onDownloadCompleted: {0} {1} {2}", type, id, item);
            notifyAdapterDataSetChanged();
        }

        @Override
        public void onDownloadError(OfflineDownloadManager.Type type, String id, OfflineDownloadManager.Downloadable item, ErrorType error)
        {
            JavaUtils.log("AbstractModelViewController", "onDownloadError: {0} {1} {2} {3}", type, id, item, error);
            notifyAdapterDataSetChanged();
        }

        @Override
        public void onDownloadStopped(OfflineDownloadManager.Type type, String id, OfflineDownloadManager.Downloadable item)
        {
            JavaUtils.log("AbstractModelViewController", "onDownloadStopped: {0} {1} {2}", type, id, item);
            notifyAdapterDataSetChanged();
        }

        // Resolves an id against the playlists of the last load result; an id that is not in that
        // result yields null.
        @Override
        public OfflineDownloadManager.Downloadable getDownloadable(OfflineDownloadManager.Type type, String id)
        {
            return (OfflineDownloadManager.Downloadable) playlistsById.get(id);
        }

        @Override
        public OfflineDownloadManager.Type getType()
        {
            return OfflineDownloadManager.Type.PLAYLIST;
        }
    };

    /**
     * The load listener keeps the current view mode. The update listener, used after an edit,
     * switches back to display mode on both success and failure.
     */
    private SimpleOnResultListener loadListener = new PlaylistResultListener(false);
    private SimpleOnResultListener updateListener = new PlaylistResultListener(true);

    private final BasicClickEventController<Playlist> clickController = new BasicClickEventController.SimpleBasicClickEventController()
    {

        // Playlists deleted during the current edit session, handed to
        // CacheHelper.updatePlaylistList on Done. The list is emptied when edit mode starts or is
        // cancelled, so deletions never carry over into the next session.
        private List<Playlist> removedPlaylists = new ArrayList<Playlist>();

        @Override
        protected void onOtherwiseClick(View view, int id, int position, BaseModel model, boolean isAbuse)
        {
            openPlaylist(view, id, position, (Playlist) model, isAbuse);
        }

        protected void openPlaylist(View view, int id, int position, Playlist model, boolean isAbuse)
        {
            // Repeated taps and rows without a model are ignored.
            if (isAbuse)
            {
                return;
            }

            if (model == null)
            {
                return;
            }

            // In display mode a tap opens the playlist's offline track list. In edit mode the same
            // tap toggles the row's selection instead.
            if (OfflineTabPlaylistModelViewController.this.getViewMode() == ViewMode.DISPLAY)
            {
                gaHandler.sendGaEvent("v3_SelectPlaylist");
                final GeneralFragment.Parameter param = new GeneralFragment.Parameter(GeneralFragment.Mode.OFFLINE_TRACK_PLAYLIST, null, null, model);
                GeneralFragment.startFragment(OfflineTabPlaylistModelViewController.this.mFragmentActivity, param, "v3_My_Offline_PlaylistsEnd");
            }
            else
            {
                requestSelectItem(position, model);
            }
        }

        @Override
        public void requestEditMode()
        {
            super.requestEditMode();
        }

        @Override
        public AbstractAdapterItem<Playlist> getAdapterItem()
        {
            return adapterItem;
        }

        @Override
        protected void onEditMode()
        {
            gaHandler.sendGaEvent("v3_Edit");
            removedPlaylists.clear();
            OfflineTabPlaylistModelViewController.this.requestSelectableLayerModeOnPager();
        }

        @Override
        protected void onDisplayMode()
        {
            OfflineTabPlaylistModelViewController.this.requestNonSelectableLayerModeOnPager();
        }

        @Override
        protected void onCancelMode()
        {
            removedPlaylists.clear();
        }

        // If the mode changes to display or the adapter reports no change, the selection is
        // dropped and nothing is saved. Otherwise the remaining item list and the removed
        // playlists are written through CacheHelper. updateListener then requests display mode
        // once the write finishes or fails.
        @Override
        protected void onSwitchMode(ViewMode changedMode)
        {
            gaHandler.sendGaEditEvent("v3_Done");
            super.onSwitchMode(changedMode);

            AbstractAdapterItem<Playlist> adapterItem = getAdapterItem();

            boolean modified = adapterItem.isModified();
            if (ViewMode.DISPLAY == changedMode || !modified)
            {
                requestDisplayMode();
                ModelHelper.clearSelectableItemContainer(OfflineTabPlaylistModelViewController.this.getSelectableItemContainer());
            }
            else
            {
                final List<Playlist> itemList = adapterItem.getItemList();
                CacheHelper.updatePlaylistList(itemList, removedPlaylists, OfflineTabPlaylistModelViewController.this.mFragment, updateListener);
            }
        }

        @Override
        protected void onDelete()
        {
            gaHandler.sendGaEditEvent("v3_Delete");

            // Nothing happens when the selection is empty or the adapter item has not been created
            // yet. The order of steps matters: filterPlaylists reads the selection container, so
            // it must run before clearSelectableItemContainer empties it.
            final ObservableList<SelectableItem> selectItemList = OfflineTabPlaylistModelViewController.this.getSelectableItemContainer();
            final AbstractAdapterItem<Playlist> adapterItem = getAdapterItem();

            final List<SelectableItem> checkIds = selectItemList.getList();
            final int size = (checkIds == null ? 0 : checkIds.size());

            if (size == 0)
            {
                return;
            }

            if (adapterItem == null)
            {
                return;
            }

            adapterItem.removeSelectableItems(checkIds);
            final List<Playlist> itemList = filterPlaylists(selectItemList);
            removedPlaylists.addAll(itemList);
            ModelHelper.clearSelectableItemContainer(selectItemList);
            OfflineTabPlaylistModelViewController.this.notifyAdapterDataSetChanged();
        }

        // Keeps only the selected items that are Playlist instances, in selection order, and skips
        // every other SelectableItem type. For example, a selection of [playlist A, a non-playlist
        // item, playlist B] yields [A, B].
        private List<Playlist> filterPlaylists(ObservableList<SelectableItem> checkIds)
        {
            List<Playlist> tracks = new ArrayList<Playlist>();

            for (int i = 0, size = checkIds.size(); i < size; ++i)
            {
                SelectableItem item = checkIds.getList().get(i);

                if (item instanceof Playlist)
                {
                    tracks.add((Playlist) item);
                }
            }

            return tracks;
        }
    };

    private final AbstractAdapterItem.SimpleAdapterDataHolder<Playlist> playlistDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<Playlist>()
    {
        @Override
        @Nullable
        public List<Playlist> getDataList()
        {
            MoreList<Playlist> objResult = ModelHelper.getResult(mDataHolder);
            // Returns null until a result has been stored. Each playlist is given view type 3
            // before it is handed to the adapter item.
            return objResult == null ? null : ModelHelper.setViewType(objResult.getItemList(), 3);
        }
    };

    private GAHandlerForV3 gaHandler = new GAHandlerForV3();

    /**
     * Returns null; this tab gets its data through CacheHelper in loadPlaylists instead.
     */
    @Nullable
    @Override
    protected AbstractModelViewController<MorePlaylistResponse>.DefaultRequestParam onCreateRequestParam()
    {
        return null;
    }

    @Override
    protected BasicClickEventController<?> getDefaultClickEventController()
    {
        return clickController;
    }

    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible()
    {
        return null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with unregister in onStop, so download events redraw this list only while it is
        // started.
        OfflineDownloadManager.getInstance().register(downloadObserver);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        OfflineDownloadManager.getInstance().unregister(downloadObserver);
    }

    private void loadPlaylists()
    {
        // Reads from the cache starting at 0 and answers on loadListener, which keeps the current
        // view mode.
        CacheHelper.getPlaylistList(0, mFragment, loadListener);
    }

    @Override
    public void onRestoreParam(@NonNull Bundle params)
    {
        super.onRestoreParam(params);

        // Becomes the GA category for every event this tab sends; an absent key gives null.
        String category = params.getString("gaScreenName");

        gaHandler.setFragment(mFragment);
        gaHandler.setCategory(category);
    }

    @Nullable
    @Override
    protected AbstractModelViewController<MorePlaylistResponse>.DefaultRequestCallback onCreateRequestCallback()
    {
        return null;
    }

    @NonNull
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable View convertView, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState)
    {
        final View contentView = inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
        return contentView;
    }

    @Override
    public void onViewCreated(Context context, View contentView, Bundle savedInstanceState)
    {
        super.onViewCreated(context, contentView, savedInstanceState);

        // The click controller is wired to the selection container and the check button before the
        // first load, so the rows that load produces can be selected at once.
        clickController.prepareSelectableItemContainerAccessible(this);

        clickController.prepareSelectItemEvent(R.id.check_btn);
        clickController.prepareSelectAllGaEvent(gaHandler.createGaEditEvent("v3_SelectAll"));

        loadPlaylists();
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context)
    {
        // Fills the field returned by the click controller's getAdapterItem. Until this runs, that
        // getter yields null, which onDelete checks for.
        adapterItem = new PlaylistAdapterItem(mFragment, playlistDataHolder, clickController);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{adapterItem});
        clickController.prepare(mFragment, adapter);
        return adapter;
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context)
    {
        return new LinearLayoutManager(context);
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View contentView, MorePlaylistResponse result)
    {
        return null;
    }

    @Override
    public void showEmptyView()
    {
        final View emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_OFFLINE_PLAYLIST, null);
        setEmptyView(emptyView);
    }

    @Nullable
    @Override
    protected String getDominantColor()
    {
        return null;
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type)
    {
        // There is no case label, so every title type yields null.
        switch (type)
        {
            default:
                return null;
        }
    }

    @Override
    protected boolean isSupportPrepareContent()
    {
        return false;
    }

    @Override
    public void onPageSelected(boolean selected)
    {
        // Reloads on every selection change, whether the page was selected or deselected.
        super.onPageSelected(selected);
        loadPlaylists();
    }

    /**
     * Handles the results of both the plain load and the save after an edit. switchToDisplay
     * decides whether the click controller is returned to display mode.
     */
    class PlaylistResultListener extends SimpleOnResultListener
    {
        private boolean switchToDisplay;

        @Override
        public void onResult(DataParam param, Object result)
        {
            @SuppressWarnings("unchecked")
            List<Playlist> playlists = (List<Playlist>) result;
            handleResult(param, playlists);
        }

        PlaylistResultListener(boolean switchToDisplay)
        {
            this.switchToDisplay = switchToDisplay;
        }

        public void handleResult(DataParam param, List<Playlist> result)
        {
            MorePlaylistResponse morePlaylistResponse = new MorePlaylistResponse();
            MoreList<Playlist> moreResult = new MoreList<Playlist>();
            // The cast needs the result to be an ArrayList or null. The data holder is replaced
            // even when the list is empty.
            moreResult.itemList = (ArrayList<Playlist>) result;
            morePlaylistResponse.result = moreResult;
            mDataHolder.set(morePlaylistResponse);

            // The map is cleared before the empty check, so an empty result leaves no ids for the
            // download observer to resolve.
            playlistsById.clear();

            if (switchToDisplay)
            {
                clickController.requestDisplayMode();
            }

            if (result != null && !result.isEmpty())
            {
                // If the empty view was showing, it is removed and the content is rebuilt.
                // Otherwise the toolbar and the list are only refreshed in place.
                if (getEmptyView() != null)
                {
                    setEmptyView(null);
                    prepareContents(true);
                }
                else
                {
                    notifyToolbarDataSetChanged();
                    notifyAdapterDataSetChanged();
                }

                // Null entries are skipped. For a repeated id the later playlist replaces the
                // earlier one but keeps the earlier one's position.
                for (Playlist playlist : result)
                {
                    if (playlist != null)
                    {
                        playlistsById.put(playlist.getId(), playlist);
                    }
                }

                onContentUpdated(isEmptyAdapter(), false);
            }
            else
            {
                /* if empty */
                showEmptyView();
                notifyAdapterDataSetChanged();
                onContentUpdated(isEmptyAdapter(), false);
            }
        }

        @Override
        public void onFail(DataParam param, Exception e)
        {
            super.onFail(param, e);

            // A failed save only leaves edit mode and keeps the list on screen, while a failed
            // load shows the empty view. Both cases pass true as the second argument of
            // onContentUpdated, where results pass false.
            if (switchToDisplay)
            {
                clickController.requestDisplayMode();
            }
            else
            {
                showEmptyView();
            }

            onContentUpdated(isEmptyAdapter(), true);
        }
    }
}
