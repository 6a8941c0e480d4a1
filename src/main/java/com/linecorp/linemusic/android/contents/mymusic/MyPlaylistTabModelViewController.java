/*
 * Drives the list for one of the user's own playlist tabs: it loads from the API chosen by the tab
 * type and shows the rows in a linear RecyclerView. Loaded responses sit in mDataHolder, and
 * playlistDataHolder turns them into adapter rows, adding a create-playlist header in display
 * mode. The click controller moves between display and edit modes. In edit mode, deletions change
 * only the adapter's list until Done; then the difference from the loaded data is sent to the
 * server, the cache is replaced and the tab reloads. Analytics screen names come from the tab type
 * and from whether editing is on.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistSettingFragment;
import com.linecorp.linemusic.android.contents.playlist.ShareablePlaylistFragment;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPlaylistTabModelViewController extends AbstractTabModelViewController<MorePlaylistResponse> {

    /**
     * Defaults to ALL and changes only in onRestoreParam. It picks the request API, the empty
     * view, the creation mode and every analytics name.
     */
    MyPlaylistTabFragment.TabType tabType = MyPlaylistTabFragment.TabType.ALL;

    /**
     * Created in instantiateRecyclerViewAdapter and returned by the click controller's
     * getAdapterItem, so it is null before the adapter exists.
     */
    private MyPlaylistAdapterItem adapterItem;

    /**
     * Rebuilds the row list from the current response on each call, and returns null when no
     * response or no playlists are loaded. In display mode a synthetic header row comes first. For
     * example, three loaded playlists give four rows in display mode and three in edit mode, so
     * the header is absent while editing.
     */
    private AbstractAdapterItem.SimpleAdapterDataHolder<Playlist> playlistDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<Playlist>() {
        @Nullable
        @Override
        public List<Playlist> getDataList() {
            List<Playlist> playlistList = null;

            MorePlaylistResponse response = mDataHolder.get();
            if (response == null) {
                playlistList = null;
            } else {
                MoreList<Playlist> moreList = response.result;

                if (moreList != null && moreList.size() > 0) {
                    playlistList = new ArrayList<>();

                    if (getViewMode() == ViewMode.DISPLAY) {
                        // view type 0: "create playlist" header row
                        Playlist playlist = new Playlist(true);
                        playlist.viewType = 0;
                        playlist.tag = new SeparateTagModel(ResourceHelper.getString(R.string.button_create_playlist));

                        playlistList.add(playlist);
                    }

                    // view type 1: regular playlist row
                    for (Playlist playlist : moreList.itemList) {
                        // Sets the row type on the loaded Playlist objects themselves, not on
                        // copies.
                        playlist.viewType = 1;
                        playlistList.add(playlist);
                    }
                }
            }

            return playlistList;
        }
    };

    @Override
    public void onRestoreParam(@NonNull Bundle savedInstanceState) {
        super.onRestoreParam(savedInstanceState);

        // Keeps the current type when the saved bundle lacks the key.
        if (savedInstanceState.containsKey(MyPlaylistTabFragment.PARAM_TAB_TYPE)){
            tabType = (MyPlaylistTabFragment.TabType) savedInstanceState.getSerializable(MyPlaylistTabFragment.PARAM_TAB_TYPE);
        }

    }

    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return null;
    }

    @Nullable
    @Override
    protected DefaultRequestParam onCreateRequestParam() {
        return new DefaultRequestParam() {
            @Override
            public ApiRaw getApiParam(boolean byUser) {
                // The API depends only on the tab type, whether or not the user started the load.
                return tabType.getApiRaw();
            }
        };
    }

    @Nullable
    @Override
    protected DefaultRequestCallback onCreateRequestCallback() {
        return new DefaultRequestCallback() {
            @Override
            public void onSuccessApi(boolean isInitiative, BaseModel responseModel) {
                // The cast is unchecked, so the API chosen by the tab type must answer with a
                // MorePlaylistResponse.
                handleSuccessResponse(isInitiative, (MorePlaylistResponse) responseModel);
            }

            public void handleSuccessResponse(boolean isInitiative, MorePlaylistResponse responseModel){
                // Runs the default handling first. It then clears any earlier empty view so none
                // is left over a list that now has rows, and shows the tab's empty view again only
                // if the refreshed adapter has nothing.
                super.onSuccessApi(isInitiative, responseModel);

                setEmptyView(null);
                notifyAdapterDataSetChanged();
                if (isEmptyAdapter()) {
                    showEmptyView();
                }
            }

            @Override
            public void onFailApi(boolean isInitiative, @NonNull Exception e) {
                super.onFailApi(isInitiative, e);
                // After the default failure handling, ResultViewHelper decides which result view
                // fits the exception.
                ResultViewHelper.checkResultView(mFragment, MyPlaylistTabModelViewController.this, e);
            }
        };
    }

    @NonNull
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable View contentView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        adapterItem = new MyPlaylistAdapterItem(mFragment, playlistDataHolder, clickEventController);
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{adapterItem});
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType, @NonNull View view, MorePlaylistResponse responseModel) {
        return null;
    }

    @Override
    protected void onBindRecyclerView(@NonNull View contentView, @NonNull RecyclerView recyclerView, @NonNull RecyclerViewAdapter recyclerViewAdapter, @NonNull RecyclerView.LayoutManager layoutManager) {
        super.onBindRecyclerView(contentView, recyclerView, recyclerViewAdapter, layoutManager);

        // Runs after the base binding so the controller is wired to the bound adapter. The check
        // button toggles a row's selection, and select-all is logged under the edit screen name.
        clickEventController.prepare(mFragment, recyclerViewAdapter);
        clickEventController.prepareSelectableItemContainerAccessible(this);
        clickEventController.prepareSelectItemEvent(R.id.check_btn);
        clickEventController.prepareSelectAllEvent(new AnalysisManager.Event(getScreenName(true), "v3_SelectAll"));
    }

    @Override
    public void showEmptyView() {

        // The public tab's empty view leads to the shareable playlist screen; the other tab's
        // leads to creating a playlist without tracks.
        boolean isPublic = tabType == MyPlaylistTabFragment.TabType.PUBLIC;

        ResultViewHelper.ViewType type = isPublic ? ResultViewHelper.ViewType.EMPTY_MY_PLAYLIST_PUBLIC : ResultViewHelper.ViewType.EMPTY_MY_PLAYLIST_ALL;
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPublic){
                    ShareablePlaylistFragment.startFragment(mFragmentActivity, mFragment.getGAScreenName(null));
                }else {
                    PlaylistSettingFragment.Parameter parameter = new PlaylistSettingFragment.Parameter(PlaylistSettingFragment.Mode.CREATE_WITHOUT_TRACK);
                    PlaylistSettingFragment.startFragment(mFragmentActivity, parameter, mFragment.getGAScreenName(null));
                }
            }
        }));
    }

    @Nullable
    @Override
    protected String getDominantColor() {
        return null;
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        // Every title type yields null, so this controller supplies no title.
        switch (titleType) {
            default:
                return null;
        }
    }

    /**
     * Handles row clicks and the edit-mode cycle. Edit-mode work changes only the adapter item's
     * list; onSwitchMode is the one step that sends changes to the server.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Playlist> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Playlist>() {
        @Override
        protected void onOtherwiseClick(View v, @IdRes int id, int position, Playlist item, boolean isAbuse) {
            handleOtherwiseClick(v, id, position, item, isAbuse);
        }

        @Override
        protected void onSeparatorClick(int position, Playlist item) {
            handleSeparatorClick(position, item);
        }

        @Override
        protected void onEditMode() {
            super.onEditMode();

            //GA - Edit
            sendGaEvent("v3_Edit");

            // Puts the pager into selectable mode to match this tab's edit mode.
            MyPlaylistTabModelViewController.this.requestSelectableLayerModeOnPager();
        }

        @Override
        protected void onDisplayMode() {
            super.onDisplayMode();

            MyPlaylistTabModelViewController.this.requestNonSelectableLayerModeOnPager();
        }

        @Override
        protected void onSwitchMode(ViewMode oldViewMode) {
            // When the previous mode was not display and the adapter list was changed, the edits
            // are diffed and sent, and display mode follows only after the server confirms.
            // Otherwise display mode is entered at once and the selection cleared.
            super.onSwitchMode(oldViewMode);

            //GA - Done
            sendGaEditEvent("v3_Done");

            AbstractAdapterItem<Playlist> adapterItem = getAdapterItem();

            boolean isModified = adapterItem.isModified();

            if (ViewMode.DISPLAY != oldViewMode && isModified) {

                List<Playlist> list = adapterItem.getItemList();
                List<Map<String, String>> modifiedPlaylist = buildModifiedPlaylists(list);

                removePlaylists(modifiedPlaylist);
            } else {

                requestDisplayMode();
                ModelHelper.clearSelectableItemContainer(MyPlaylistTabModelViewController.this.getSelectableItemContainer());
            }
        }

        @Override
        protected void onCancelMode() {
            super.onCancelMode();

            AbstractAdapterItem<Playlist> adapterItem = getAdapterItem();
            // Restores the adapter item's list, so deletions made while editing are dropped on
            // cancel.
            adapterItem.resetEditList();
        }

        @Override
        protected void onDelete() {
            //GA - Delete
            sendGaEditEvent("v3_Delete");

            ObservableList<SelectableItem> selectableItemObservableList = MyPlaylistTabModelViewController.this.getSelectableItemContainer();
            AbstractAdapterItem<Playlist> adapterItem = getAdapterItem();

            List<SelectableItem> deleteList = selectableItemObservableList.getList();

            // Nothing selected, or no adapter item yet, means there is nothing to remove.
            if (deleteList == null || deleteList.size() == 0 || adapterItem == null) {
                return;
            }

            // Removes rows from the adapter's list only; the server gets the change at Done
            // through onSwitchMode.
            adapterItem.removeSelectableItems(deleteList);
            ModelHelper.clearSelectableItemContainer(selectableItemObservableList);

            MyPlaylistTabModelViewController.this.notifyAdapterDataSetChanged();
        }

        // Compares the loaded playlists with the edited adapter list through
        // PlaylistHelper.generateModifiedPlaylist. Returns null when nothing is loaded or the
        // loaded list is empty.
        private List<Map<String, String>> buildModifiedPlaylists(List<Playlist> playlistList) {
            List<Map<String, String>> modifiedPlaylist = null;

            MoreList<Playlist> moreListData = ModelHelper.getMoreList(MyPlaylistTabModelViewController.this.mDataHolder);
            if (moreListData != null) {
                List<Playlist> listData = moreListData.itemList;

                if (listData != null && !listData.isEmpty()) {
                    modifiedPlaylist = PlaylistHelper.generateModifiedPlaylist(listData, playlistList);
                }
            }

            return modifiedPlaylist;
        }

        private void removePlaylists(final List<Map<String, String>> playlists) {
            // Computed before the request because onSuccess replaces the cached list with the
            // edited one, after which a deleted playlist could no longer be matched.
            final boolean clearPlayback = containsDeletedOwnPlaylist(playlists);

            PlaylistHelper.removePlaylistItem(MyPlaylistTabModelViewController.this.mFragment, null, playlists, new PlaylistHelper.OnResult<Object>() {
                @Override
                public void onSuccess(Object result) {
                    // Only a BooleanResponse whose result is true counts as success; any other
                    // result leaves the mode and the list as they are.
                    if (result instanceof BooleanResponse && ((BooleanResponse)result).result){
                        MoreList<Playlist> moreList = ModelHelper.getMoreList(MyPlaylistTabModelViewController.this.mDataHolder);
                        if (moreList != null){
                            List<Playlist> currentData = getAdapterItem().getItemList();
                            // Copies the adapter list into the cache so it matches the server
                            // right away, before requestApi(true) reloads the tab.
                            moreList.itemList = new ArrayList<>(currentData);
                        }

                        requestDisplayMode();
                        MyPlaylistTabModelViewController.this.requestApi(true);

                        if (clearPlayback) {
                            clearPlaybackState();
                        }
                    }
                }

                @Override
                public void onApiFailed(Throwable t) {
                }

                @Override
                public void onFailed(Throwable cause) {

                    FragmentActivity fragmentActivity = MyPlaylistTabModelViewController.this.getActivity();
                    String title = ResourceHelper.getString(R.string.alert_title_network_save_fail);
                    String message = ResourceHelper.getString(R.string.alert_message_network_save_fail);

                    // Retry resends the same change list and can bring this dialog back; cancel
                    // only returns to display mode.
                    AlertDialogHelper.showRetry(fragmentActivity, new AlertDialogHelper.OnDialogClickListener() {
                        @Override
                        public boolean onClickPositive() {
                            // Retry
                            removePlaylists(playlists);
                            return false;
                        }

                        @Override
                        public boolean onClickNegative() {
                            // Cancel
                            requestDisplayMode();
                            return false;
                        }
                    }, R.string.retry, R.string.edit_cancel, title, message);
                }

                @Override
                public boolean isShowToastWhenFailed() {
                    // Returns false, so no failure toast is requested; the retry dialog reports
                    // the failure instead.
                    return false;
                }

                // Disposes the playback UI, empties the track queue and saves it, then syncs the
                // playback UI last.
                private void clearPlaybackState() {
                    PlaybackUserInterfaceManager playbackUserInterfaceManager = PlaybackUserInterfaceManager.getInstance();
                    playbackUserInterfaceManager.disposal(0);

                    TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
                    trackContainerManager.removeAll(0);
                    trackContainerManager.save(0);

                    playbackUserInterfaceManager.sync(0);
                }
            });
        }

        // True only when the queued list id belongs to a loaded playlist the user owns, and the
        // change list marks that id with modifyType "D". For example, queue id p7, p7 loaded with
        // mine true, and {id=p7, modifyType=D} in the list gives true. If p7 has mine false, or
        // its entry carries another type, the result is false. A null list, no loaded data or an
        // empty queue id also give false.
        private boolean containsDeletedOwnPlaylist(List<Map<String, String>> playlists) {

            if (playlists == null) {
                return false;
            }
            MoreList<Playlist> moreList = ModelHelper.getMoreList(MyPlaylistTabModelViewController.this.mDataHolder);

            if (moreList == null) {
                return false;
            }

            String playlistIdOnQueue = TrackContainerManager.getInstance().getListId();
            if (TextUtils.isEmpty(playlistIdOnQueue)) {
                return false;
            }

            boolean contains = false;
            for (Playlist playlist : moreList.itemList) {
                if (playlistIdOnQueue.equals(playlist.id) && playlist.mine) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                return false;
            }

            for (Map<String, String> playlist : playlists) {
                String id = playlist.get("id");
                if (playlistIdOnQueue.equals(id)) {
                    if ("D".equals(playlist.get("modifyType"))) {
                        return true;
                    }
                }
            }

            return false;
        }

        // Exposes the outer controller's adapter item, which every edit-mode step above reads.
        @Override
        public AbstractAdapterItem<Playlist> getAdapterItem() {
            return adapterItem;
        }

        protected void handleSeparatorClick(int position, Playlist item) {
            super.onSeparatorClick(position, item);
        }

        // The base handling runs first. The creation text acts only in display mode, opening
        // public or private playlist creation depending on the tab. Any other click selects the
        // row in edit mode; in any other mode it opens that playlist's end screen.
        protected void handleOtherwiseClick(View v, @IdRes int id, int position, Playlist item, boolean isAbuse) {
            super.onOtherwiseClick(v, id, position, item, isAbuse);

            switch (id){
                case R.id.my_playlist_creation_text:
                    if (MyPlaylistTabModelViewController.this.getViewMode() == ViewMode.DISPLAY) {
                        //GA - Create Playlist
                        sendGaEvent("v3_CreatePlaylist");

                        PlaylistSettingFragment.Mode mode = tabType == MyPlaylistTabFragment.TabType.PUBLIC ?
                                PlaylistSettingFragment.Mode.CREATE_WITHOUT_TRACK_PUBLIC :
                                PlaylistSettingFragment.Mode.CREATE_WITHOUT_TRACK;

                        PlaylistSettingFragment.Parameter parameter = new PlaylistSettingFragment.Parameter(mode);
                        PlaylistSettingFragment.startFragment(MyPlaylistTabModelViewController.this.mFragmentActivity, parameter, MyPlaylistTabModelViewController.this.mFragment.getGAScreenName(null));
                    }
                    break;
                default:
                    if (MyPlaylistTabModelViewController.this.getViewMode() == ViewMode.EDIT) {
                        requestSelectItem(position, item);
                    } else {
                        //GA - Playlist
                        sendGaEvent("v3_SelectPlaylist");
                        PlaylistEndFragment.startFragment(MyPlaylistTabModelViewController.this.mFragmentActivity, item, "v3_PlaylistEnd_MyPlaylistEnd");
                    }
                    break;

            }
        }
    };

    @Override
    protected BasicClickEventController<?> getDefaultClickEventController() {
        return clickEventController;
    }

    @Override
    public void onPageSelected(boolean reselect) {
        super.onPageSelected(reselect);

        // Logs the tab view on every call, whether reselect is true or false.
        if (tabType == MyPlaylistTabFragment.TabType.ALL){
            GAManager.GA.s("v3_MyPlaylists", "v3_AllTab");
        }else if (tabType == MyPlaylistTabFragment.TabType.PUBLIC){
            GAManager.GA.s("v3_MyPlaylists", "v3_PublicTab");
        }
    }

    /**
     * This helper and sendGaEditEvent skip logging when the tab type yields no screen name.
     */
    private void sendGaEvent(String action){
        String screenName = getScreenName(false);
        if (screenName != null){
            GAManager.GA.s(screenName,action);
        }
    }

    private void sendGaEditEvent(String action){
        String screenName = getScreenName(true);
        if (screenName != null){
            GAManager.GA.s(screenName,action);
        }
    }

    /**
     * The non-edit names match the fragment's getGAScreenName. The result is null when tabType is
     * neither ALL nor PUBLIC.
     */
    private String getScreenName(boolean isEdit){
        String screenName = null;
        if (tabType == MyPlaylistTabFragment.TabType.ALL) {
            screenName = isEdit ? "v3_My_MyPlaylists_AllEdit" : "v3_My_MyPlaylists_All";
        } else if (tabType == MyPlaylistTabFragment.TabType.PUBLIC) {
            screenName =  isEdit ? "v3_My_MyPlaylists_PublicEdit" : "v3_My_MyPlaylists_Public";
        }

        return screenName;
    }
}
