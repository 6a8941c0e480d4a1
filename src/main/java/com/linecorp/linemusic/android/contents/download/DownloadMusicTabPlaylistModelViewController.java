/*
 * Lists downloaded playlists in a tab, filtered by a search keyword, with an edit mode for
 * deleting them. The request controller loads playlists through a cache command that carries the
 * current keyword. After each successful load, drag reordering is re-evaluated. playlistDataHolder
 * feeds the adapter from mDataHolder, and clickEventController either opens a playlist detail
 * (display mode) or toggles selection (other modes). Deletions gather in deletedPlaylists, and a
 * modified EDIT to DISPLAY switch is held back by canInterceptSwitchViewMode until
 * onInterceptSwitchViewMode has saved them. The cache observer and player listener are attached in
 * onPageSelected and detached in onPageDeselected.
 */
package com.linecorp.linemusic.android.contents.download;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.DownloadMusicRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.common.search.AbstractIndexedSearchTabModelViewController;
import com.linecorp.linemusic.android.contents.common.search.SearchStrategy;
import com.linecorp.linemusic.android.contents.player.PlayerFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared edit state lives in three members: deletedPlaylists, editSavePending and the edit list
 * inside playlistDataHolder. They are reset together on cancel, on save failure and on entering
 * EDIT.
 */
@Deprecated
public class DownloadMusicTabPlaylistModelViewController
        extends AbstractIndexedSearchTabModelViewController<List<Playlist>> {

    /**
     * 전체 Playlist의 adapter item을 정의한다.
     */
    private PlaylistAdapterItem playlistAdapterItem;
    /**
     * Playlists removed by onDelete during the current edit session, passed to
     * CacheHelper.updatePlaylistList on save. Cleared when EDIT is entered, when edit is cancelled
     * with no save pending, and when the save fails. Duplicates are not filtered here.
     */
    private final List<Playlist> deletedPlaylists = new ArrayList<>();

    /**
     * 검색 동작 정의.
     */
    private DownloadMusicSearchStrategy searchStrategy = new DownloadMusicSearchStrategy(this);

    /**
     * Its category comes from the bundle in onRestoreParam, so events sent before the params are
     * restored carry no category set here.
     */
    private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();

    /**
     * The controller reads the keyword and fragment lazily from this object, so a later request
     * built by it uses whatever keyword is current at that moment.
     */
    @Override
    @Nullable
    public RequestController<List<Playlist>> onCreateRequestController(
            @NonNull DataHolder<List<Playlist>> dataHolder) {
        return new DownloadMusicRequestController<List<Playlist>>(dataHolder) {
            // No cancel listener is supplied for these requests.
            @Override
            public DataProvider.OnCancelListener getOnCancelListener() {
                return null;
            }

            @Override
            @NonNull
            public CacheCommand getCacheCommand(boolean refresh) {
                // The refresh flag is ignored; the command is rebuilt on each call, so a changed
                // keyword is picked up by the next request.
                return new CacheCommand.Builder(14)
                        .setSearchKeyword(DownloadMusicTabPlaylistModelViewController.this.getKeyword())
                        .build();
            }

            @Override
            @Nullable
            public Fragment getFragment() {
                // May be null if the fragment has not been attached to this controller yet.
                return DownloadMusicTabPlaylistModelViewController.this.mFragment;
            }

            @Override
            @Nullable
            public RequestCallback<List<Playlist>> instantiateRequestCallback(
                    @NonNull DataHolder<List<Playlist>> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable List<Playlist> response) {
                        // Forwarding to handleSuccess keeps the default success handling and the
                        // drag update in one ordered place.
                        handleSuccess(entireLoad, response);
                    }

                    // The default handling runs first so that drag mode is decided after the new
                    // data has been applied.
                    public void handleSuccess(boolean entireLoad, @Nullable List<Playlist> response) {
                        super.dispatchOnSuccess(entireLoad, response);
                        // Drag mode is re-evaluated after each successful load, first page or not,
                        // because the keyword may have changed since the adapter was built.
                        performDragMode();
                    }
                };
            }
        };
    }

    @Override
    protected boolean isEmptyResponse(List<Playlist> response) {
        // A null response and an empty list are both treated as empty, so either one leads to the
        // empty view.
        if (response == null) {
            return true;
        }
        return response.isEmpty();
    }

    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);
        // If the bundle has no "screenName" entry, getSerializable returns null and the category
        // is set to null. A value of another type would fail the cast with ClassCastException.
        AnalysisManager.ScreenName screenName = (AnalysisManager.ScreenName)bundle.getSerializable("screenName");
        analysisHelper.setCategory(screenName);
    }

    @Override
    public InfoBarLayout.InfoBarType getInfoBarType() {
        return InfoBarLayout.InfoBarType.SEARCH;
    }

    @Override
    public SearchStrategy getSearchStrategy() {
        return searchStrategy;
    }

    /**
     * No local list is searched here; filtering comes from the keyword placed in the cache
     * command. That is why onSearchResult and atSearchResult do nothing.
     */
    @Override
    public List<? extends SearchableItem> getSearchList() {
        return null;
    }

    @Override
    public void onSearchResult(List<? extends SearchableItem> searchList) {
        // do nothing.
    }

    @Override
    public void atSearchResult(List<? extends SearchableItem> searchList) {
        // do nothing.
    }

    @Override
    public String getSearchHintText() {
        return ResourceHelper.getString(R.string.search_playlist_name);
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        return null;
    }

    @Override
    public void onFastScrollStopped() {
        // Sent once per fast-scroll stop, tagged with the restored category.
        analysisHelper.sendEvent("v3_Indexing");
    }

    @Override
    public String getCategory() {
        return analysisHelper.getCategory();
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    /**
     * Drag reordering is allowed only while no keyword is set. For example, with keyword "" drag
     * is enabled, and with "ab" it is disabled. Before the adapter exists the call does nothing.
     */
    protected void performDragMode() {
        if (mRecyclerViewAdapter == null) {
            return;
        }

        final boolean filterEmpty = TextUtils.isEmpty(getKeyword());
        mRecyclerViewAdapter.setDragEnabled(filterEmpty);
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The field is replaced on every call, and clickEventController.getAdapterItem returns
        // this field, so onDelete always works on the most recently built adapter item.
        playlistAdapterItem = new PlaylistAdapterItem(mFragment,
                playlistDataHolder, clickEventController);
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {playlistAdapterItem}, this);
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickController) {
        // The selectable item container is prepared before the select and select-all events, which
        // rely on it.
        super.onBindBasicClickEventController(clickController);

        // activate selectable item container first
        clickController.prepareSelectableItemContainerAccessible(this);

        // check button click event
        clickController.prepareSelectItemEvent(R.id.check_btn);

        // "SelectAll" event
        clickController.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
    }

    /**
     * Only error callbacks matter here. When the reported state is a deleted state, the list is
     * redrawn so that removed playlists no longer show. Download and progress callbacks are
     * ignored.
     */
    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {

        @Override
        public void onDownloader(int state) {

        }

        @Override
        public void onDownloadTrack(int state, String trackId) {

        }

        @Override
        public void onProgressTrack(int state, String trackId, int progress, int total) {

        }

        @Override
        public void onErrorTrack(int state, String trackId, String trackTitle, Exception cause) {
            if (CacheState.isDeletedState(state)) {
                notifyAdapterDataSetChanged();
            }
        }
    };

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Each register here is matched by the unregister in onPageDeselected. Skipping that would
        // leave the observer attached while another tab is shown.
        CacheServiceUIManager.getInstance().register(cacheObserver);
        analysisHelper.sendEvent("v3_My_Downloaded", "v3_PlaylistsTab");

        FragmentActivity fragmentActivity = getActivity();
        // The player listener is set only when hosted by MainFragmentActivity. In any other
        // activity, player changes do not reload this tab.
        if (fragmentActivity instanceof MainFragmentActivity) {
            ((MainFragmentActivity)fragmentActivity).setOnPlayerStatusChangeListener(playerStatusListener);
        }
    }

    @Override
    public void onPageDeselected() {
        super.onPageDeselected();
        // The player listener is cleared by setting null, which removes whatever listener the
        // activity currently holds.
        CacheServiceUIManager.getInstance().unregister(cacheObserver);

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof MainFragmentActivity) {
            ((MainFragmentActivity)fragmentActivity).setOnPlayerStatusChangeListener(null);
        }
    }

    @Override
    public boolean isRemoveInfoBarOnAdapterEmpty() {
        // Returns false while a keyword is set and true otherwise. For example, keyword "rock"
        // with no hits keeps the info bar, while an empty keyword with no data removes it.
        final boolean searchMode = !TextUtils.isEmpty(getKeyword());
        return !searchMode;
    }

    @Override
    public boolean isClearLayerViewOnAdapterEmpty() {
        // Same rule as isRemoveInfoBarOnAdapterEmpty: the layer view is cleared on empty only when
        // no keyword is set.
        final boolean searchMode = !TextUtils.isEmpty(getKeyword());
        return !searchMode;
    }

    @Override
    public void showEmptyView() {
        final boolean filterMode = !TextUtils.isEmpty(getKeyword());
        // With a keyword, the generic search-empty view is shown. Without one, the
        // offline-playlist empty view is shown instead.
        setEmptyView(filterMode ? getSearchEmptyView()
                : ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_OFFLINE_PLAYLIST, null));
    }

    /**
     * {@link PlayerFragment.OnPlayerStatusChangeListener} 구현 객체
     */
    private final PlayerFragment.OnPlayerStatusChangeListener playerStatusListener = new PlayerFragment.OnPlayerStatusChangeListener() {
        @Override
        public void onChangePlayerStatus(Type type) {
            // Reloads on any player status change. requestApi gets true when the adapter already
            // has items and false when it is empty.
            final boolean displayMode = !isEmptyAdapter();
            requestApi(displayMode);
        }
    };

    /**
     * Bridges mDataHolder and the adapter. Display reads go straight to mDataHolder, while edits
     * are kept in the holder's edit list until merged or invalidated.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder
            = new SimpleAdapterDataHolder<Playlist>() {

        @Override
        @Nullable
        public List<Playlist> getDisplayList() {
            // 8: keyword empty, 9: search result
            return ModelHelper.setViewType(DownloadMusicTabPlaylistModelViewController.this.mDataHolder.get(),
                    TextUtils.isEmpty(DownloadMusicTabPlaylistModelViewController.this.getKeyword()) ? 8
                            : 9);
        }

        @Override
        public void onMergeList(ViewMode fromMode, ViewMode toMode) {
            super.onMergeList(fromMode, toMode);

            // With nothing loaded yet there is nothing to replace, so the merge leaves mDataHolder
            // untouched.
            final List<Playlist> dataList = DownloadMusicTabPlaylistModelViewController.this.mDataHolder.get();
            if (dataList == null) {
                return;
            }

            final List<Playlist> editList = getEditList();
            // A new ArrayList is stored so that later changes to the edit list do not alter the
            // displayed data. A null edit list is stored as null.
            final ArrayList<Playlist> list = editList == null ? null : new ArrayList<>(editList);
            DownloadMusicTabPlaylistModelViewController.this.mDataHolder.set(list);
        }
    };

    private final BasicClickEventController<Playlist> clickEventController
            = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(final View view, final int viewId, final int position,
                                     final BaseModel baseModel, final boolean isAbuse) {
            handleOtherwiseClick(view, viewId, position, (Playlist) baseModel, isAbuse);
        }

        // The super call runs first, for every click, before the view-mode branch.
        protected void handleOtherwiseClick(View view, int viewId, int position,
                                            Playlist playlist, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, playlist, isAbuse);
            if (playlist != null) {
                // In display mode a first tap opens the playlist detail and a repeated tap does
                // nothing. In any other mode the click toggles selection.
                if (ViewMode.DISPLAY == DownloadMusicTabPlaylistModelViewController.this.getViewMode()) {
                    // A repeated tap, reported as abuse, is dropped so that the detail screen is
                    // not opened twice.
                    if (isAbuse) {
                        return;
                    }

                    analysisHelper.sendEvent("v3_SelectPlaylist", playlist);
                    DownloadMusicDetailFragment.Parameter parameter
                            = new DownloadMusicDetailFragment.Parameter(DownloadMusicDetailFragment.Mode.OFFLINE_TRACK_PLAYLIST,
                            playlist);
                    // The detail screen gets its own screen name for analytics, separate from this
                    // tab's category.
                    DownloadMusicDetailFragment.startFragment(DownloadMusicTabPlaylistModelViewController.this.getActivity(), parameter,
                            new AnalysisManager.ScreenName("v3_My_Downloaded_PlaylistsEnd"));
                } else {
                    // Outside display mode, a click on a row toggles that playlist's selection by
                    // position.
                    requestSelectItem(position, playlist);
                }
            }
        }

        @Override
        public AbstractAdapterItem<Playlist> getAdapterItem() {
            return playlistAdapterItem;
        }

        @Override
        public void onCancel() {
            super.onCancel();

            // While a save is pending, cancel does not roll back. Otherwise the deletions being
            // saved would be discarded before the save result arrives.
            if (!editSavePending) {
                playlistDataHolder.performInvalidateList(ViewMode.EDIT);
                DownloadMusicTabPlaylistModelViewController.this.notifyAdapterDataSetChanged();

                deletedPlaylists.clear();
            }
        }

        @Override
        public void onDelete() {
            // The event is sent before the empty-selection check, so it is recorded even when
            // nothing is selected.
            analysisHelper.sendEditEvent("v3_Delete");

            final ObservableList<SelectableItem> selectedItemList = DownloadMusicTabPlaylistModelViewController.this.getSelectableItemContainer();
            final AbstractAdapterItem<Playlist> adapterItem = getAdapterItem();

            final List<SelectableItem> selectedItems = selectedItemList.getList();
            // Nothing happens when the selection is null or empty, or when no adapter item exists
            // yet.
            if (selectedItems == null || selectedItems.size() == 0 || adapterItem == null) {
                return;
            }

            adapterItem.removeSelectableItems(selectedItems); // delete the items from the adapter item

            // This must run before the container is cleared below, because it reads the playlists
            // from the same container.
            final List<Playlist> selectedPlaylist = getPlaylistsFrom(selectedItemList);
            deletedPlaylists.addAll(selectedPlaylist);

            // "deselect" all selection
            ModelHelper.clearSelectableItemContainer(selectedItemList);
            DownloadMusicTabPlaylistModelViewController.this.notifyAdapterDataSetChanged();
        }

        // Non-Playlist entries are skipped. For example, a container holding two playlists and one
        // other item yields a list of two.
        private List<Playlist> getPlaylistsFrom(ObservableList<SelectableItem> itemList) {
            final int size = itemList.size();

            final List<Playlist> playlistList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                final SelectableItem selectableItem = itemList.getList().get(i);
                if (selectableItem instanceof Playlist) {
                    playlistList.add(((Playlist)selectableItem));
                }
            }

            return playlistList;
        }
    };

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public boolean isSupportGnbTabRestoreOnPageSelected() {
        // Restoring the global tab bar on page select is allowed only in display mode, so it does
        // not happen during edit.
        return ViewMode.DISPLAY == getViewMode();
    }

    @Override
    public boolean showLoadingViewOnSearch() {
        return true;
    }

    /**
     * Reached only after canInterceptSwitchViewMode returned true. It sends the current adapter
     * items and the deleted playlists to the cache helper. On success the switch to DISPLAY
     * happens here, after the merge. On failure the view stays in EDIT with the edits rolled back.
     */
    @Override
    public void onInterceptSwitchViewMode(ViewMode fromMode, ViewMode toMode) {
        CacheHelper.updatePlaylistList(playlistAdapterItem.getItemList(), deletedPlaylists,
                mFragment, new SimpleOnResultListener() {

                    @Override
                    public void onResult(DataParam param, @Nullable Object response) {
                        handleResult(param, (List<Void>) response);
                    }

                    public void handleResult(DataParam param, @Nullable List<Void> response) {
                        super.onResult(param, response);

                        // The flag is cleared before the merge, so cancel and later mode switches
                        // act normally again.
                        editSavePending = false;

                        playlistDataHolder.performMergeList(ViewMode.EDIT, ViewMode.DISPLAY);
                        notifyAdapterDataSetChanged();

                        dispatchOnViewModeChange(ViewMode.DISPLAY);

                        // Reloads in full after saving so the list reflects the stored state.
                        requestApi(true);
                    }

                    @Override
                    public void onFail(DataParam param, @NonNull Exception e) {
                        super.onFail(param, e);

                        editSavePending = false;

                        ToastHelper.show(e);
                        // The edit list is reset and the deletions forgotten. The user stays in
                        // edit mode with the original list shown.
                        playlistDataHolder.performInvalidateList(ViewMode.EDIT);
                        notifyAdapterDataSetChanged();

                        deletedPlaylists.clear();
                    }
                });
    }

    /**
     * True from a modified EDIT to DISPLAY request until the save result or failure arrives. While
     * true, every mode switch is intercepted and cancel skips its rollback.
     */
    @Deprecated
    private boolean editSavePending = false;

    @Override
    public boolean canInterceptSwitchViewMode(ViewMode fromMode, ViewMode toMode) {
        // Any switch requested while a save is in flight is held, so a second save is not started.
        if (editSavePending) {
            return true;
        }

        editSavePending = false;

        // Worked cases: EDIT to DISPLAY with changes returns true and sets the flag. EDIT to
        // DISPLAY with no changes returns false and switches directly. Any other pair returns
        // false.
        if (ViewMode.EDIT == fromMode && ViewMode.DISPLAY == toMode) {
            analysisHelper.sendEditEvent("v3_Done");

            if (playlistDataHolder.isModified()) {
                editSavePending = true;
                return true;
            }
        }

        return false;
    }

    @Override
    public void onViewModeChange(ViewMode viewMode) {
        super.onViewModeChange(viewMode);

        switch (viewMode) {
            case EDIT:
                analysisHelper.dispatchChangedScreenName(mFragment,
                        new AnalysisManager.ScreenName("v3_My_Downloaded_Playlists_Edit"));
                analysisHelper.sendEvent("v3_Edit");
                // Each edit session starts with no recorded deletions.
                deletedPlaylists.clear();
                break;

            case DISPLAY:
                analysisHelper.dispatchChangedScreenName(mFragment,
                        new AnalysisManager.ScreenName("v3_My_Downloaded_Playlists"));

                // After leaving edit mode, the empty view follows the adapter's contents, for
                // example after every playlist was deleted.
                if (isEmptyAdapter()) {
                    showEmptyView();
                } else {
                    setEmptyView(null);
                }
                break;

            default:
                break;
        }
    }

    /**
     * This tab shows no bubble and supplies no info-bar texts or dominant color.
     */
    @Override
    public boolean showBubble() {
        return false;
    }

    @Override
    public String getInfoBarOrderText() {
        return null;
    }

    @Override
    public String getInfoBarText() {
        return null;
    }

    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }

}
