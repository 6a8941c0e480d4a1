/*
 * Shows the user's favorite playlists in a RecyclerView and lets them select and remove entries in
 * edit mode. The GET_FAVORITE_PLAYLIST response kept in mDataHolder is read on demand through
 * playlistDataHolder by the PlaylistAdapterItem, and each successful load refreshes the adapter
 * and shows an empty view linking to the home tab when no rows remain. The click controller drives
 * the modes: onDelete removes selected rows from the adapter item only. A later onSwitchMode with
 * pending changes compares the adapter list with the stored response, sends the differences
 * through PlaylistHelper, then reloads and may clear the playback queue.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.content.Context;
import android.os.Bundle;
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
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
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
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteMusicTabPlaylistModelViewController extends AbstractTabModelViewController<MorePlaylistResponse>
{
    // Member variables.
    /* [[[ LOCAL ]]] */
    private PlaylistAdapterItem playlistAdapterItem;

    /* [[[ INTERNAL ]]] */
    private AbstractAdapterItem.SimpleAdapterDataHolder<Playlist> playlistDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<Playlist>() {
        @Nullable @Override
        public List<Playlist> getDataList()
        {
            // Reads the stored response on every call, so the adapter sees whatever the last
            // request left there; no response gives null rather than an empty list.
            MorePlaylistResponse response = FavoriteMusicTabPlaylistModelViewController.this.mDataHolder.get();
            if (response == null) {
                return null;
            }

            List<Playlist> list = null;
            MoreList<Playlist> moreList = response.result;
            // An absent or empty result also yields null. Otherwise the item list goes through
            // ModelHelper.setViewType with 1, and the raw cast treats the returned list as
            // Playlist elements without a check.
            if (moreList != null && moreList.size() > 0) {
                List<?> itemList = moreList.getItemList();
                itemList = ModelHelper.setViewType(itemList, 1);
                list = (List)itemList;
            }

            return list;
        }
    };

    // APIs.
    @Override @Nullable
    protected ListMetadataAccessible onCreateListMetadataAccessible()
    {
        return null;
    }

    @Override @Nullable
    protected DefaultRequestParam onCreateRequestParam()
    {
        return new DefaultRequestParam() {
            @Override
            public ApiRaw getApiParam(boolean isFirstRequest)
            {
                // The same request is used for the first load and for every later one, whatever
                // isFirstRequest is.
                return ApiRaw.GET_FAVORITE_PLAYLIST;
            }
        };
    }

    /* [[[ API CALLBACK ]]] */
    @Override @Nullable
    protected DefaultRequestCallback onCreateRequestCallback()
    {
         return new DefaultRequestCallback() {
            @Override
            public void onSuccessApi(boolean isFirstRequest, BaseModel model)
            {
                // The cast assumes this request always answers with a MorePlaylistResponse.
                handleSuccessResponse(isFirstRequest, (MorePlaylistResponse)model);
            }

            public void handleSuccessResponse(boolean isFirstRequest, MorePlaylistResponse response)
            {
                super.onSuccessApi(isFirstRequest, response);

                // Any previous empty view is removed before the refresh and is set again only when
                // the refreshed adapter has no items, so a reload that leaves nothing shows the
                // home-tab prompt again.
                setEmptyView(null);
                notifyAdapterDataSetChanged();

                if (isEmptyAdapter()) {
                    showEmptyView();
                }
            }

            @Override
            public void onFailApi(boolean isFirstRequest, @NonNull Exception exception)
            {
                super.onFailApi(isFirstRequest, exception);

                // After the base failure handling, ResultViewHelper is given both the fragment and
                // this controller to decide what to show for the exception.
                ResultViewHelper.checkResultView(FavoriteMusicTabPlaylistModelViewController.this.mFragment, FavoriteMusicTabPlaylistModelViewController.this, exception);
            }
        };
    }

    /* [[[ VIEW ]]] */
    @Override @NonNull
    protected View onCreateContentView(LayoutInflater inflater, @Nullable View parentView, @Nullable ViewGroup container, @Nullable Bundle savedState)
    {
        // attachToRoot is false, so the container only supplies layout parameters and the view is
        // returned unattached.
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override @Nullable
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context)
    {
        // Kept in a field because the click controller's getAdapterItem hands this same instance
        // to the edit, delete and save handling.
        this.playlistAdapterItem = new PlaylistAdapterItem(this.mFragment, this.playlistDataHolder, this.clickEventController);

        RecyclerViewAdapter.AdapterItem[] items = {this.playlistAdapterItem};
        return new RecyclerViewAdapter(context, items);
    }

    @Override @Nullable
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context)
    {
        // A vertical list by default.
        return new LinearLayoutManager(context);
    }

    @Override @Nullable
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View parentView, MorePlaylistResponse dataHolderModel)
    {
        return null;
    }

    @Override
    protected void onBindRecyclerView(@NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerViewAdapter adapter, @NonNull RecyclerView.LayoutManager layoutManager)
    {
        super.onBindRecyclerView(view, recyclerView, adapter, layoutManager);

        // Once the adapter exists, the click controller is bound to the fragment and adapter, to
        // this controller as the selection container, to the check_btn view for selecting rows,
        // and to a select-all event under the playlists-edit screen name.
        this.clickEventController.prepare(this.mFragment, adapter);
        this.clickEventController.prepareSelectableItemContainerAccessible(this);
        this.clickEventController.prepareSelectItemEvent(R.id.check_btn);
        this.clickEventController.prepareSelectAllEvent(new AnalysisManager.Event("v3_My_Favorite_PlaylistsEdit", "v3_SelectAll"));
    }

    @Override
    public void showEmptyView()
    {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                // Click going 'Home' tab.
                AppHelper.selectGnbTab(FavoriteMusicTabPlaylistModelViewController.this.mFragmentActivity, MainTabFragment.GnbTab.HOME);
            }
        };
        // The empty view's button calls AppHelper.selectGnbTab with the HOME tab.
        setEmptyView(ResultViewHelper.getEmptyView(this.mFragment, ResultViewHelper.ViewType.EMPTY_MY_FAVORITE_PLAYLIST, listener));
    }

    @Override @Nullable
    protected String getDominantColor()
    {
        return null;
    }

    @Override
    protected String getTitle(@NonNull TitleType type)
    {
        // The switch has no cases, so every title type yields null.
        switch (type) {

        }

        return null;
    }

    // Internal operations.
    @Override
    protected BasicClickEventController<?> getDefaultClickEventController()
    {
        // The same instance the adapter item received and onBindRecyclerView prepared.
        return this.clickEventController;
    }

    /**
     * Declared raw, so the hook overrides receive BaseModel and cast it to Playlist before calling
     * the handle methods.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Playlist> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        protected void onOtherwiseClick(View itemView, int viewId, int positionInList, BaseModel item, boolean isAbuse)
        {
            handleOtherwiseClick(itemView, viewId, positionInList, (Playlist) item, isAbuse);
        }

        @Override protected void onSeparatorClick(int index, BaseModel item)
        {
            handleSeparatorClick(index, (Playlist) item);
        }

        @Override protected void onEditMode()
        {
            super.onEditMode();
            // Entering edit mode passes "v3_Edit" under the playlists screen name, then asks the
            // pager for the selectable layer mode.
            logScreenGaEvent("v3_Edit");
            FavoriteMusicTabPlaylistModelViewController.this.requestSelectableLayerModeOnPager();
        }

        @Override protected void onDisplayMode()
        {
            super.onDisplayMode();
            // Leaving edit mode asks the pager for the non-selectable layer mode again.
            FavoriteMusicTabPlaylistModelViewController.this.requestNonSelectableLayerModeOnPager();
        }

        @Override protected void onSwitchMode(ViewMode targetMode)
        {
            super.onSwitchMode(targetMode);

            logEditGaEvent("v3_Done");

            AbstractAdapterItem<Playlist> adapterItem = getAdapterItem();
            boolean checkModify = adapterItem.isModified();

            // Example: target EDIT with isModified false just returns to display mode and clears
            // the selection; target EDIT with isModified true sends the changes, and display mode
            // is requested only from the server's answer or the cancel button of the retry dialog.
            if (ViewMode.DISPLAY == targetMode || !checkModify) {
                // Requests display mode.
                requestDisplayMode();

                // Clear selected playlist.
                ObservableList<SelectableItem> container = FavoriteMusicTabPlaylistModelViewController.this.getSelectableItemContainer();
                ModelHelper.clearSelectableItemContainer(container);
            } else {
                List<Playlist> list = adapterItem.getItemList();
                // Changes are derived from the stored response, not from the selection container;
                // with no stored response getModifiedPlaylists gives null, and that null goes on
                // to removePlaylists.
                List<Map<String, String>> modifiedTrackIdList = getModifiedPlaylists(list);
                removePlaylists(modifiedTrackIdList);
            }
        }

        @Override protected void onCancelMode()
        {
            super.onCancelMode();

            // Reset delete item.
            AbstractAdapterItem<Playlist> adapterItem = getAdapterItem();
            // onDelete changed only the adapter item, not the stored response, so resetting the
            // adapter item's edit list is the only step taken here.
            adapterItem.resetEditList();
        }

        @Override protected void onDelete()
        {
            super.onDelete();

            logEditGaEvent("v3_Delete");

            // get selected playlist.
            ObservableList<SelectableItem> selectableItemContainer = FavoriteMusicTabPlaylistModelViewController.this.getSelectableItemContainer();

            // get delete item.
            AbstractAdapterItem<Playlist> adapterItem = getAdapterItem();

            List<SelectableItem> selectedItemList = selectableItemContainer.getList();
            // Nothing happens when no row is selected or the adapter item has not been created
            // yet.
            if (selectedItemList == null || selectedItemList.size() == 0) {
                return;
            }

            if (adapterItem == null) {
                return ;
            }

            // remove playlist and submit ui data.
            adapterItem.removeSelectableItems(selectedItemList);
            // clear selected playlist
            ModelHelper.clearSelectableItemContainer(selectableItemContainer);
            // set change data.
            FavoriteMusicTabPlaylistModelViewController.this.notifyAdapterDataSetChanged();
        }

        @Override
        public AbstractAdapterItem<Playlist> getAdapterItem()
        {
            // Null until instantiateRecyclerViewAdapter has run; onDelete checks for that,
            // onSwitchMode and onCancelMode use the value directly.
            return playlistAdapterItem;
        }

        protected void handleSeparatorClick(int index, Playlist item)
        {
            // Only delegates to the base handling; the cast in onSeparatorClick merely narrows the
            // type.
            super.onSeparatorClick(index, item);
        }

        // handle playlist click, if normal mode start playlist end screen, if edit mode check the playlist
        protected void handleOtherwiseClick(View itemView, int viewId, int positionInList, Playlist item, boolean isAbuse)
        {
            // The base click handling runs first in both modes.
            super.onOtherwiseClick(itemView, viewId, positionInList, item, isAbuse);
            if (FavoriteMusicTabPlaylistModelViewController.this.getViewMode() == ViewMode.EDIT) { // select play list
                requestSelectItem(positionInList, item);
            } else  {
                logScreenGaEvent("v3_SelectPlaylist");
                // Outside edit mode the playlist screen opens with its own screen name string,
                // after the "v3_SelectPlaylist" action is recorded.
                PlaylistEndFragment.startFragment(FavoriteMusicTabPlaylistModelViewController.this.mFragmentActivity, item, "v3_PlaylistEnd_MyFavoritePlaylistEnd");
            }
        }

        private List<Map<String, String>> getModifiedPlaylists(List<Playlist> changeList)
        {
            // The stored response still holds the items as loaded, and PlaylistHelper compares
            // them with the adapter's current list; without a stored response there is nothing to
            // compare, so null is returned.
            MoreList data = ModelHelper.getMoreList(FavoriteMusicTabPlaylistModelViewController.this.mDataHolder);
            if (data == null) {
                return null;
            }
            return PlaylistHelper.generateModifiedPlaylist(data.itemList, changeList);
        }

        private void removePlaylists(final List<Map<String, String>> modifiedPlaylists)
        {
            // Computed before the request is sent, while the stored response still holds the
            // original items, because the success handler replaces those items with the adapter
            // list.
            boolean isDeletedCurrentPlaylist = isCurrentPlaylistDeleted(modifiedPlaylists);

            PlaylistHelper.OnResult<Object> result = new PlaylistHelper.OnResult<Object>()
            {
                @Override
                public void onSuccess(Object value)
                {
                    // change model.
                    if (value instanceof BooleanResponse) {
                        BooleanResponse booleanResponse = (BooleanResponse) value;
                        // Only a BooleanResponse whose result is true changes anything; any other
                        // value, or false, leaves the stored data and the mode untouched.
                        if (booleanResponse.result) {
                            MoreList<Playlist> data = ModelHelper.getMoreList(FavoriteMusicTabPlaylistModelViewController.this.mDataHolder);

                            if (data != null) {
                                List<Playlist> uiList = getAdapterItem().getItemList();
                                // The stored items become a copy of the adapter list, so the data
                                // holder matches the screen at once, and later edits to the
                                // adapter list do not reach it.
                                data.itemList = new ArrayList<>(uiList);
                            }

                            // change ui.
                            requestDisplayMode();

                            // force refresh.
                            FavoriteMusicTabPlaylistModelViewController.this.requestApi(true);

                            // if delete current playlist, clear playback queue.
                            if (isDeletedCurrentPlaylist) {
                                // Uses the flag computed before the request; a retry from the
                                // failure dialog computes it again.
                                clearPlaybackQueue();
                            }
                        }
                    }
                }

                @Override
                public void onFailed(Throwable throwable)
                {
                    // On failure a retry dialog is shown. Retry calls removePlaylists again with
                    // the same change list, and cancel only requests display mode; both handlers
                    // return false.
                    FragmentActivity activity = FavoriteMusicTabPlaylistModelViewController.this.getActivity();
                    String title = ResourceHelper.getString(R.string.alert_title_network_save_fail);
                    String content = ResourceHelper.getString(R.string.alert_message_network_save_fail);
                    AlertDialogHelper.showRetry(activity, new AlertDialogHelper.OnDialogClickListener() {
                        @Override
                        public boolean onClickPositive()
                        {
                            removePlaylists(modifiedPlaylists);
                            return false;
                        }

                        @Override
                        public boolean onClickNegative()
                        {
                            // rollback.
                            requestDisplayMode();
                            return false;
                        }
                    }, R.string.retry, R.string.edit_cancel, title, content);
                }

                // Left empty; together with isShowToastWhenFailed returning false, PlaylistHelper
                // gets no extra failure handling from this callback.
                @Override
                public void onApiFailed(Throwable throwable)
                {

                }

                @Override
                public boolean isShowToastWhenFailed()
                {
                    return false;
                }

                // clear playback queue.
                private void clearPlaybackQueue()
                {
                    PlaybackUserInterfaceManager.getInstance().disposal(0);
                    TrackContainerManager tcm = TrackContainerManager.getInstance();
                    tcm.removeAll(0);
                    tcm.save(0);
                    PlaybackUserInterfaceManager.getInstance().sync(0);
                }
            };
            // The second argument is null; the outcome arrives only through the result callbacks,
            // which may start this method again on retry.
            PlaylistHelper.removePlaylistItem(FavoriteMusicTabPlaylistModelViewController.this.mFragment, null, modifiedPlaylists, result);
        }

        private boolean isCurrentPlaylistDeleted(List<Map<String, String>> modifiedPlaylists)
        {
            // Each early return keeps the playback queue: no change list, no stored response, or
            // no current list id.
            if (modifiedPlaylists == null) {
                return false;
            }

            MoreList<Playlist> currentData = ModelHelper.getMoreList(mDataHolder);
            if (currentData == null) {
                return false;
            }

            TrackContainerManager manager = TrackContainerManager.getInstance();
            String currentListId = manager.getListId();
            if (TextUtils.isEmpty(currentListId)) {
                return false;
            }

            // check current playlist is one of the user's own playlists in the list.
            boolean includedPlaylist = false;
            // Only a playlist that is both the current list and marked mine counts. Example:
            // current id "p1" found with mine false returns false even if "p1" is in the change
            // list.
            for (Playlist item : currentData.itemList) {
                if (currentListId.equals(item.id)) {
                    if (item.mine) {
                        includedPlaylist = true;
                        break;
                    }
                }
            }

            if (!includedPlaylist) {
                return false;
            }

            // check deleted.
            for (Map<String, String> item : modifiedPlaylists) {
                // The change list must then contain that id with modifyType "D". Example: current
                // "p1" with only {id: "p2", modifyType: "D"} returns false.
                if (currentListId.equals(item.get("id"))) {
                    if ("D".equals(item.get("modifyType"))) {
                        return true;
                    }
                }
            }

            return false;
        }
    };

    /* [[[ UI EVENT ]]] */
    @Override
    public void onPageSelected(boolean isSelectedPage)
    {
        super.onPageSelected(isSelectedPage);

        // Runs on every selection change, whether isSelectedPage is true or false.
        GAManager.GA.s("v3_Favorite", "v3_PlaylistsTab");
    }

    // GA operations.
    private void logScreenGaEvent(String action)
    {
        // Screen and edit events differ only in the first argument passed to GAManager.GA.s: the
        // playlists screen name here, the playlists-edit name below.
        GAManager.GA.s("v3_My_Favorite_Playlists", action);
    }

    private void logEditGaEvent(String action)
    {
        GAManager.GA.s("v3_My_Favorite_PlaylistsEdit", action);
    }
}
