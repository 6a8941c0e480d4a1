/*
 * Shows the user's followed artists in a two-column grid, loads them through the GET_MY_ARTIST
 * API, and lets the user switch to an edit mode to select and remove artists. The request callback
 * refreshes the adapter and shows an empty view that links to the Home tab when no artist is left,
 * while artistDataHolder reads the list straight from mDataHolder. One click controller drives the
 * mode switch, selection and deletion. Deletes first change only the adapter's item list, and
 * removeFollowedArtists sends the remaining list when the user taps done, then reloads. A
 * selection observer, registered only in edit mode, keeps the toolbar counter and delete button in
 * step with the selection.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.ArtistAdapterItem;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.FavoriteHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.artist.ArtistListResponse;

import java.util.ArrayList;
import java.util.List;

public class MyArtistModelViewController extends AbstractModelViewController<ArtistListResponse> {

    /**
     * Set when the TOOLBAR object is inflated; selectionObserver writes the selection counter into
     * this layout rather than into mToolbar.
     */
    private GeneralToolbarLayout toolbarLayout;
    /**
     * Created in instantiateRecyclerViewAdapter and returned by
     * clickEventController.getAdapterItem(), so it is null until the adapter has been built.
     */
    ArtistAdapterItem artistAdapterItem;

    /**
     * !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
     * REQUEST_API
     * !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
     */

    /**
     * 아티스트 목록 요청 API를 설정한다.
     */
    @Nullable
    @Override
    protected DefaultRequestParam onCreateRequestParam() {
        return new DefaultRequestParam() {
            @Override
            public ApiRaw getApiParam(boolean firstPage) {
                // The same endpoint serves the first load and a "more" load, because the firstPage flag
                // is ignored.
                return ApiRaw.GET_MY_ARTIST;
            }
        };
    }

    /**
     * 아티스트 목록 요청 API Response Callback을 설정한다.
     */
    @Nullable
    @Override
    protected DefaultRequestCallback onCreateRequestCallback() {
        return new DefaultRequestCallback() {
            @Override
            public void onSuccessApi(boolean entireLoad, BaseModel baseModel) {
                // The response is cast to ArtistListResponse; any other model type from this
                // endpoint would throw ClassCastException here.
                handleSuccessResponse(entireLoad, (ArtistListResponse) baseModel);
            }

            public void handleSuccessResponse(boolean entireLoad, ArtistListResponse response) {
                super.onSuccessApi(entireLoad, response);
                // Clears any earlier empty or error view so it does not stay on top of freshly
                // loaded results.
                setEmptyView(null);

                /**
                 * 변경된 Model로 화면을 갱신한다.
                 */
                notifyAdapterDataSetChanged();

                // Checked only after the adapter refresh, so it reflects the new data, for example
                // the empty list reloaded after every artist was removed.
                if (isEmptyAdapter())
                    showEmptyView();
            }

            @Override
            public void onFailApi(boolean entireLoad, @NonNull Exception e) {
                super.onFailApi(entireLoad, e);
                // After the base failure handling, ResultViewHelper picks the result view to show
                // from the exception.
                ResultViewHelper.checkResultView(mFragment, MyArtistModelViewController.this, e);
            }
        };
    }

    /**
     * !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
     * LIFE_CYCLE
     * !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
     */

    /**
     * Content View를 생성한다.
     */
    @NonNull
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable View savedInstanceState, @Nullable ViewGroup container, @Nullable Bundle savedViewState) {
        // attachToRoot is false, so the inflated view is returned without being added to the
        // container.
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    /**
     * {@see Fragment#onViewCreated(View, Bundle)}
     */
    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);

        // Refreshes the toolbar once the view exists, so the Edit button's enabled state matches
        // the data already held.
        notifyToolbarDataSetChanged();
    }

    @Override
    protected void onBindRecyclerView(@NonNull View contentView, @NonNull RecyclerView recyclerView, @NonNull RecyclerViewAdapter adapter, @NonNull RecyclerView.LayoutManager layoutManager) {
        super.onBindRecyclerView(contentView, recyclerView, adapter, layoutManager);
        // The controller is bound to the adapter first; the later calls add the selectable-item
        // container and make the check button toggle selection.
        clickEventController.prepare(mFragment, adapter);
        clickEventController.prepareSelectableItemContainerAccessible(this);
        clickEventController.prepareSelectItemEvent(R.id.check_btn);
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The adapter has a single item type whose rows come from artistDataHolder and whose
        // clicks go to clickEventController.
        artistAdapterItem = new ArtistAdapterItem(mFragment, artistDataHolder, clickEventController);
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{artistAdapterItem});
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Two artists per row.
        return new GridLayoutManager(context, 2);
    }

    /**
     * 필요한 객체를 생성한다.
     */
    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View contentView, ArtistListResponse dataHolder) {
        // Without loaded data no toolbar is built, so every inflate type yields null.
        if (dataHolder == null)
            return null;

        switch (inflateType) {
            case TOOLBAR:
                GeneralToolbarLayout toolbarLayout = new GeneralToolbarLayout(mContext);
                toolbarLayout.setType(Toolbar.Type.NONE_TITLE_TEXT);
                toolbarLayout.applyOnClickListener(clickEventController);

                /**
                 * SetText & Set Tracking
                 */
                ToolbarHelper.setText(toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.edit));
                // In display mode the right text button enters edit mode, and the delete button in
                // the bottom bar leads to onDelete.
                clickEventController.prepareEditModeEvent(R.id.toolbar_right_text_btn, null);
                clickEventController.prepareDeleteEvent(R.id.delete_btn);
                // Kept so selectionObserver can update the counter on this same layout.
                this.toolbarLayout = toolbarLayout;
                return toolbarLayout;
        }
        return null;
    }

    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return null;
    }

    @Override
    public void notifyToolbarDataSetChanged() {
        super.notifyToolbarDataSetChanged();
        /************************************************************************
         ---------------------------------------------------------------------
         Toolbar 상태를 갱신한다.
         ---------------------------------------------------------------------
         ************************************************************************/
        if (mToolbar != null) {
            MoreList<Artist> moreList = ModelHelper.getResult(mDataHolder);
            // Edit is enabled only when the result holds at least one artist; a missing or empty
            // list disables it.
            ToolbarHelper.setEnable(mToolbar, Toolbar.Target.RIGHT_TEXT, moreList != null && moreList.size() > 0);
        }
    }

    /**
     * EmptyView를 보여준다
     */
    @Override
    public void showEmptyView() {
        // The empty view's button switches the main tab bar to the Home tab.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_ARTIST, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Home 으로 이동
                 */
                AppHelper.selectGnbTab(mFragmentActivity, MainTabFragment.GnbTab.HOME);
            }
        }));
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        switch (titleType) {
            case TOOLBAR:
                // Only the toolbar title is defined; every other title type returns null.
                return ResourceHelper.getString(R.string.navi_myartists);
        }
        return null;
    }

    /**
     * In edit mode a back press clears the selection, returns to display mode and consumes the
     * event by returning true; in display mode it returns false, so normal back handling goes on.
     */
    private final BackKeyListener backKeyListener = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            if (getViewMode() != ViewMode.DISPLAY) {
                ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
                clickEventController.requestDisplayMode();
                return true;
            }
            return false;
        }
    };

    @Override
    public boolean isSupportBackKey() {
        return true;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return backKeyListener;
    }

    /********************************************************************************************
     -------------------------------------------------------------------------------------------
     아티스트 목록을 표시하기 위한 데이터를 가져오는 역할을 한다.
     -------------------------------------------------------------------------------------------
     ********************************************************************************************/
    private AbstractAdapterItem.SimpleAdapterDataHolder<Artist> artistDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<Artist>() {

        // Returns null when there is no response, no result or an empty result; otherwise passes
        // the item list through ModelHelper.setViewType with view type 5 and returns what that
        // yields.
        @Nullable
        @Override
        public List<Artist> getDataList() {
            ArtistListResponse response = mDataHolder.get();
            if (response == null)
                return null;

            MoreList<Artist> artistList = response.result;
            if (artistList == null || artistList.size() <= 0)
                return null;

            return ModelHelper.setViewType(artistList.itemList, 5);
        }
    };

    /********************************************************************************************
     -------------------------------------------------------------------------------------------
     클릭 이벤트를 받기 위한 클래스를 생성한다.
     -------------------------------------------------------------------------------------------
     ********************************************************************************************/
    private final BasicClickEventController.SimpleBasicClickEventController<Artist> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        protected void onOtherwiseClick(View view, int viewId, int position, BaseModel item, boolean isAbuse) {
            // Casts the clicked model to Artist and delegates, so the typed handler below does the
            // work.
            handleItemClick(view, viewId, position, (Artist) item, isAbuse);
        }

        @Override
        protected void onSeparatorClick(int position, BaseModel item) {
            handleSeparatorClick(position, (Artist) item);
        }

        /**
         * Artist Header를 클릭했을때 호출된다.
         */
        protected void handleSeparatorClick(int position, Artist data) {
            super.onSeparatorClick(position, data);
        }

        /**
         * Artist Item을 클릭했을때 호출된다.
         */
        protected void handleItemClick(View view, int viewId, int position, Artist data, boolean isAbuse) {
            // After the base click handling, a click in EDIT mode toggles the item's selection; in
            // any other mode it logs the event and opens the artist detail screen for data.id.
            super.onOtherwiseClick(view, viewId, position, data, isAbuse);
            if (MyArtistModelViewController.this.getViewMode() == ViewMode.EDIT) {
                /************************************************************************
                 ---------------------------------------------------------------------
                 EDIT 상태에서는 선택 상태를 변경한다.
                 ---------------------------------------------------------------------
                 ************************************************************************/
                requestSelectItem(position, data);
            } else {
                logViewEvent("v3_SelectArtist");
                ArtistDetailFragment.startFragment(MyArtistModelViewController.this.mFragmentActivity, data.id, "v3_ArtistEnd");
            }
        }

        @Override
        public AbstractAdapterItem<Artist> getAdapterItem() {
            // Gives the controller the same adapter item the adapter holds, so edits and deletions
            // act on the rows shown.
            return artistAdapterItem;
        }

        /**
         * Edit Mode로 변경한다.
         */
        @Override
        protected void onEditMode() {
            super.onEditMode();
            logViewEvent("v3_Edit");
            // Logs the edit event before switching the controller's view mode to EDIT.
            changeViewMode(ViewMode.EDIT);
        }

        @Override
        protected void onDisplayMode() {
            super.onDisplayMode();
            changeViewMode(ViewMode.DISPLAY);
        }

        /**
         * 편집모드가 종료될때 호출된다.
         */
        @Override
        protected void onSwitchMode(ViewMode mode) {
            super.onSwitchMode(mode);
            // Reached from the done button that onToolbarUpdate wires in edit mode.
            logEditEvent("v3_Done");

            AbstractAdapterItem<Artist> adapterItem = getAdapterItem();
            boolean shouldCommitModified = adapterItem.isModified(); /** 수정사항이 있는지 판단 */

            // With no changes, or when DISPLAY is the target, edit mode just ends and the
            // selection is cleared without a server call; otherwise the adapter's current item
            // list, the artists left after local deletes, is sent to be saved.
            if (ViewMode.DISPLAY == mode || !shouldCommitModified) {
                requestDisplayMode();
                ModelHelper.clearSelectableItemContainer(MyArtistModelViewController.this.getSelectableItemContainer());
            } else {
                removeFollowedArtists(adapterItem.getItemList());
            }
        }

        @Override
        protected void onDelete() {
            super.onDelete();
            logEditEvent("v3_Delete");

            ObservableList<SelectableItem> selectableItemContainer = MyArtistModelViewController.this.getSelectableItemContainer();
            AbstractAdapterItem<Artist> adapterItem = getAdapterItem();

            List<SelectableItem> selectableItemList = selectableItemContainer.getList();
            // Nothing to do without a selection or an adapter item.
            if (selectableItemList == null || selectableItemList.size() == 0 || adapterItem == null)
                return;

            /**
             * 전체를 삭제 요청하는 경우에는 Confirm Dialog를 노출한다.
             */
            List<Artist> itemList = adapterItem.getItemList();
            // Selecting every shown artist asks for confirmation first: with 4 artists shown,
            // selecting 4 opens the dialog, while selecting 3 removes them locally at once.
            if (selectableItemList.size() >= itemList.size()) {
                /**
                 * Dialog
                 */
                AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(MyArtistModelViewController.this.getActivity())
                        .setType(0)
                        .setTitle(R.string.alert_title_remove_all_track)
                        .setMessage(R.string.alert_message_remove_all_artist)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.delete_all, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                /**
                                 * 전체 삭제: 남길 아티스트 목록을 비워서 저장한다.
                                 */
                                List<Artist> artistList = new ArrayList<Artist>();
                                // Saving an empty list of artists to keep removes every followed
                                // artist.
                                removeFollowedArtists(artistList);
                            }
                        })
                        .create();
                if (dialog != null)
                    dialog.show(MyArtistModelViewController.this.getActivity());
            } else {
                // Only the adapter's list changes here; the server is contacted later from
                // onSwitchMode, which checks adapterItem.isModified().
                adapterItem.removeSelectableItems(selectableItemList);
                ModelHelper.clearSelectableItemContainer(selectableItemContainer);

                notifyAdapterDataSetChanged();
            }
        }

        @Override
        protected void onCancelMode() {
            super.onCancelMode();
        }

        // Sends the list of artists to keep to FavoriteHelper; the callbacks below handle success,
        // failure and retry with this same list.
        final void removeFollowedArtists(final List<Artist> list) {
            FavoriteHelper.removeFollowArtist(MyArtistModelViewController.this.mFragment, list, new FavoriteHelper.OnResult() {

                @Override
                public void onSuccess(Object t) {
                    handleSaveResult((Boolean) t);
                }

                public void handleSaveResult(Boolean success) {
                    // A false result does nothing, so the screen stays in edit mode.
                    if (success) {
                        /**
                         * 저장이 성공하면 수정 모드를 해제하고 아티스트를 다시 받아온다.
                         */
                        MoreList<Artist> moreList = ModelHelper.getMoreList(mDataHolder);
                        if (moreList != null) {
                            List<Artist> list = getAdapterItem().getItemList();
                            // The cached result gets a copy of the adapter's list, so it matches
                            // the screen before the reload, and later adapter edits do not alias
                            // it.
                            moreList.itemList = new ArrayList<Artist>(list);
                        }
                        requestDisplayMode();
                        // Reloads the first page so the list reflects the server after the save.
                        requestApi(true);
                    }
                }

                @Override
                public void onApiFailed(Throwable t) {

                }

                @Override
                public void onFailed(Throwable t) {
                    // A failed save opens a Retry/Cancel dialog: Retry resends the same list, and
                    // Cancel leaves edit mode without saving.
                    FragmentActivity activity = MyArtistModelViewController.this.getActivity();
                    String title = ResourceHelper.getString(R.string.alert_title_network_save_fail);
                    String msg = ResourceHelper.getString(R.string.alert_message_network_save_fail);

                    /**
                     * 저장에 실패한 경우에는 Retry/Cancel의 AlertDialog를 보여준다.
                     */
                    AlertDialogHelper.showRetry(activity, new AlertDialogHelper.OnDialogClickListener() {
                        @Override
                        public boolean onClickPositive() {
                            removeFollowedArtists(list);
                            return false;
                        }

                        @Override
                        public boolean onClickNegative() {
                            requestDisplayMode();
                            return false;
                        }
                    }, R.string.retry, R.string.edit_cancel, title, msg);
                }

                @Override
                public void onOfflineSave() {

                }

                @Override
                public boolean isShowToastWhenFailed() {
                    // No toast on failure, because onFailed already reports it with the retry
                    // dialog.
                    return false;
                }
            });
        }
    };

    /**
     * 편집모드에서 전체선택 갯수, 삭제 버튼 Activation을 처리한다.
     */
    private ObservableList.Observer selectionObserver = new ObservableList.Observer() {

        @Override
        public void onDataChanged(Event event, int selectCount, int totalCount) {
            // Only reacts outside display mode; it is registered in edit mode by onToolbarUpdate.
            if (getViewMode() != ViewMode.DISPLAY) {
                /************************************************************************
                 ---------------------------------------------------------------------
                 선택 갯수에 따라 Selected 상태를 변경한다.
                 ---------------------------------------------------------------------
                 ************************************************************************/
                ToolbarHelper.setSelected(toolbarLayout, Toolbar.Target.LEFT_TEXT, !(selectCount < totalCount));

                ToolbarHelper.setText(toolbarLayout, Toolbar.Target.LEFT_TEXT, selectCount + "/" + totalCount);

                /************************************************************************
                 ---------------------------------------------------------------------
                 편집 모드에서의 BottombarLayout의 버튼을 표시한다.
                 ---------------------------------------------------------------------
                 ************************************************************************/
                if (mDeleteModeBottombarLayout != null) {
                    // Delete is enabled once at least one artist is selected.
                    mDeleteModeBottombarLayout.delete.setEnabled(selectCount > 0);
                }
            }
        }
    };

    @Override
    protected BasicClickEventController<?> getDefaultClickEventController() {
        // The same controller that the adapter item and the toolbar use.
        return clickEventController;
    }

    @Override
    protected void onToolbarUpdate(Toolbar toolbar, ViewMode currentMode) {
        super.onToolbarUpdate(toolbar, currentMode);

        // In EDIT the left button selects all, the right button becomes Done and triggers
        // onSwitchMode, and the selection observer is attached; otherwise the toolbar returns to
        // its Edit button and the observer is detached.
        ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();

        if (currentMode == ViewMode.EDIT) {
            toolbar.setType(Toolbar.Type.TEXT_NONE_TEXT);

            ToolbarHelper.setCompoundDrawables(toolbar, Toolbar.Target.LEFT_TEXT, new int[]{
                    R.drawable.v3_selector_edit, 0, 0, 0
            });
            ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.done));
            clickEventController.prepareSelectAllEvent(R.id.toolbar_left_text_btn, new AnalysisManager.Event("v3_My_MyArtistsEdit", "v3_SelectAll"));
            // An id of -1 matches no view, so the right button no longer enters edit mode while it
            // acts as Done.
            clickEventController.prepareEditModeEvent(-1, null);
            clickEventController.prepareRequestSwitchModeEvent(R.id.toolbar_right_text_btn);
            selectableItemContainer.registerObserver(selectionObserver);
            // Pushes the current counts to the observer at once, so the toolbar shows a counter
            // such as 0/5 as soon as edit mode starts.
            selectableItemContainer.notifyDataSetChanged();
        } else {
            toolbar.setType(Toolbar.Type.NONE_TITLE_TEXT);
            ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.edit));
            clickEventController.prepareEditModeEvent(R.id.toolbar_right_text_btn, null);
            // Likewise detaches the switch-mode event from the right button, which enters edit
            // mode again.
            clickEventController.prepareRequestSwitchModeEvent(-1);
            selectableItemContainer.unregisterObserver(selectionObserver);
        }
        // Reapplied after the event ids change so the toolbar buttons reach the controller with
        // their new roles.
        toolbar.applyOnClickListener(clickEventController);
    }

    final void logViewEvent(String label) {
        // View events are logged under the screen category, edit events under the separate edit
        // category below.
        GAManager.GA.s("v3_My_MyArtists", label);
    }

    final void logEditEvent(String label) {
        GAManager.GA.s("v3_My_MyArtistsEdit", label);
    }
}
