/*
 * Shows the user's favorite albums as a two-column grid inside a tab, loading them from the
 * favorite-album API and appending further pages when the grid's footer asks for more. The
 * response in mDataHolder is the single shared source: albumDataHolder unwraps its albums for the
 * adapter item, the more-loading listener asks it whether more pages exist, and the edit and
 * delete paths rewrite it. Entering edit mode first fetches every remaining page with fetchAll so
 * the whole list can be selected. Deleting removes selected albums locally, and finishing the edit
 * sends the removal to the server, patches mDataHolder and reloads. clickEventController handles
 * taps, selection and mode switches, and onBindRecyclerView prepares it with the adapter.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.content.Context;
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
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.common.ApiSerialController;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.FavoriteHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.FavoriteWrapAlbumResponse;
import com.linecorp.linemusic.android.model.album.WrapAlbum;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteMusicTabAlbumModelViewController extends AbstractTabModelViewController<FavoriteWrapAlbumResponse> {

    /**
     * Adapter-facing view of mDataHolder, rebuilt on every call by unwrapping each WrapAlbum in
     * the current result. It returns null, not an empty list, when there is no response or the
     * result has no items; a result holding 3 wrapped albums yields a new list of those 3 Album
     * objects.
     */
    private AbstractAdapterItem.SimpleAdapterDataHolder<Album> albumDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<Album>() {
        @Override
        @Nullable
        public List<Album> getDataList() {
            List<Album> list = null;
            FavoriteWrapAlbumResponse response = mDataHolder.get();
            if (response != null) {
                MoreList<WrapAlbum> moreList = response.result;
                if (moreList != null && moreList.size() > 0) {
                    list = new ArrayList<Album>();
                    List<WrapAlbum> itemList = moreList.itemList;

                    for (WrapAlbum wrapAlbum : itemList) {
                        Album album = wrapAlbum.album;

                        // Sets viewType on the shared Album objects themselves, so the value also
                        // stays on the models held in mDataHolder.
                        album.viewType = 6;
                        list.add(album);
                    }
                }
            }

            return list;
        }
    };

    /**
     * Assigned in instantiateRecyclerViewAdapter and null before it; the click controller returns
     * this as its adapter item.
     */
    AlbumAdapterItem albumAdapterItem;
    /**
     * Also assigned in instantiateRecyclerViewAdapter; the span lookup and the failure callback
     * dereference it, so both depend on the adapter having been created first.
     */
    MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

    @Override
    @Nullable
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return null;
    }

    @Override
    @Nullable
    protected DefaultRequestParam onCreateRequestParam() {
        // isInit is ignored, so the first load and each follow-up page request use the same ApiRaw
        // value.
        return new DefaultRequestParam() {
            @Override
            public ApiRaw getApiParam(boolean isInit) {
                return ApiRaw.GET_FAVORITE_ALBUM;
            }
        };
    }

    @Override
    @Nullable
    protected DefaultRequestCallback onCreateRequestCallback() {
        return new DefaultRequestCallback() {
            @Override
            public void onFailApi(boolean isInit, @NonNull Exception e) {
                super.onFailApi(isInit, e);

                // Only a failed follow-up page (isInit false) hands the exception to the
                // more-loading listener; the result-view check below runs for first loads and
                // follow-up pages alike.
                if (isInit == false) {
                    moreLoadingListener.handleResponse(e);
                }

                ResultViewHelper.checkResultView(mFragment, FavoriteMusicTabAlbumModelViewController.this, e);
            }

            @Override
            public void onSuccessApi(boolean isInit, FavoriteWrapAlbumResponse newData) {
                super.onSuccessApi(isInit, newData);

                // Clears any empty view left from an earlier load before refreshing, so the empty
                // view is shown again only if the adapter still has no items afterwards.
                setEmptyView(null);

                notifyAdapterDataSetChanged();

                if (isEmptyAdapter()) {
                    showEmptyView();
                }
            }

            @Override
            public void onSuccessResponse(boolean isReset, @Nullable FavoriteWrapAlbumResponse newData) {
                super.onSuccessResponse(isReset, newData);

                // A non-reset response is merged into mDataHolder, so appended pages accumulate
                // rather than replacing what is already loaded.
                if (isReset == false) {
                    ModelHelper.merge(mDataHolder, newData);
                }
            }
        };
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View contentView, FavoriteWrapAlbumResponse data) {
        return null;
    }

    @Override
    @Nullable
    protected String getDominantColor() {
        return null;
    }

    @Override
    @NonNull
    protected View onCreateContentView(LayoutInflater inflater, @Nullable View headerView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The content view is the shared list layout; the grid itself comes from
        // instantiateRecyclerViewLayoutManager.
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    @Nullable
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // isMoreable requires both the base condition and ModelHelper.hasMore on mDataHolder;
        // dispatchMoreLoading then calls requestApi(false), which reaches the tab callback with
        // isInit false.
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();

                requestApi(false);
            }
        };

        albumAdapterItem = new AlbumAdapterItem(mFragment, albumDataHolder, this.clickEventController);

        // The more-loading item is registered after the album item, and the span lookup below
        // treats the last adapter position as that footer.
        return new RecyclerViewAdapter(context, albumAdapterItem, new MoreLoadingAdapterItem(moreLoadingListener));
    }

    @Override
    @Nullable
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 10 albums plus the footer, getItemCount is 11, so position 10 spans both
                // columns while more pages can load; every other position, and the last one once
                // nothing more can load, spans one column.
                return (position == getRecyclerViewAdapter().getItemCount() - 1 &&
                        moreLoadingListener.isMoreable() == true) ? 2 : 1;
            }
        });

        return layoutManager;
    }

    @Override
    protected void onBindRecyclerView(@NonNull View contentView, @NonNull RecyclerView recyclerView, @NonNull RecyclerViewAdapter recyclerViewAdapter, @NonNull RecyclerView.LayoutManager layoutManager) {
        super.onBindRecyclerView(contentView, recyclerView, recyclerViewAdapter, layoutManager);

        // The controller needs the adapter and the selectable-item container before any click or
        // edit event; selection is bound to the check_btn view id and select-all logs its own
        // analytics event.
        this.clickEventController.prepare(mFragment, recyclerViewAdapter);
        this.clickEventController.prepareSelectableItemContainerAccessible(this);
        this.clickEventController.prepareSelectItemEvent(R.id.check_btn);
        this.clickEventController.prepareSelectAllEvent(new AnalysisManager.Event("v3_My_Favorite_AlbumsEdit", "v3_SelectAll"));
    }

    @Override
    public void showEmptyView() {
        // The empty view's button sends the user to the HOME tab of the main navigation.
        View emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_FAVORITE_ALBUM, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.selectGnbTab(mFragmentActivity, MainTabFragment.GnbTab.HOME);
            }
        });

        setEmptyView(emptyView);
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        // The switch has only a default branch, so every title type returns null.
        switch (titleType) {
            default:
                break;
        }

        return null;
    }

    @Override
    protected BasicClickEventController<?> getDefaultClickEventController() {
        return this.clickEventController;
    }

    @Override
    public void onPageSelected(boolean selectd) {
        super.onPageSelected(selectd);

        // Logs the screen on every call, whether selectd is true or false.
        GAManager.GA.s("v3_Favorite", "v3_AlbumsTab");
    }

    /**
     * Handles album taps, the edit/display/cancel mode changes and local deletion, all acting on
     * albumAdapterItem and mDataHolder.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Album> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Album>() {
        @Override
        public AbstractAdapterItem<Album> getAdapterItem() {
            return albumAdapterItem;
        }

        @Override
        protected void onSeparatorClick(int clickViewId, Album baseModel) {
            superOnSeparatorClick(clickViewId, baseModel);
        }

        protected void superOnSeparatorClick(int clickViewId, Album baseModel) {
            super.onSeparatorClick(clickViewId, baseModel);
        }

        @Override
        protected void onOtherwiseClick(View clickView, int clickViewId, int pos, Album baseModel, boolean isAbuse) {
            superOnOtherwiseClick(clickView, clickViewId, pos, baseModel, isAbuse);
        }

        protected void superOnOtherwiseClick(View clickView, int clickViewId, int pos, Album baseModel, boolean isAbuse) {
            super.onOtherwiseClick(clickView, clickViewId, pos, baseModel, isAbuse);

            // In EDIT mode a tap asks for selection of the item at pos; otherwise it logs the
            // event and opens the album detail by the album's id.
            if (getViewMode() == ViewMode.EDIT) {
                requestSelectItem(pos, baseModel);

            } else {
                logAlbumsEvent("v3_SelectAlbum");

                AlbumDetailFragment.startFragment(mFragmentActivity, baseModel.id, null, "v3_AlbumEnd");
            }
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////
        ///    EditMode
        ////////////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        protected void onEditMode() {
            super.onEditMode();

            logAlbumsEvent("v3_Edit");

            // A separate serial controller over the same mDataHolder, so this fetch writes into
            // the response the grid displays.
            ApiSerialController<FavoriteWrapAlbumResponse> apiSerialContoller = new ApiSerialController<FavoriteWrapAlbumResponse>(mDataHolder);

            apiSerialContoller.requestApi(true,
                    new DefaultRequestParam() {
                        @Override
                        public ApiRaw getApiParam(boolean isInit) {
                            return ApiRaw.GET_FAVORITE_ALBUM;
                        }
                    },
                    new DefaultRequestCallback() {
                        @Override
                        public void onPrepare(boolean isInit, @NonNull ApiParam.Builder apiParamBuilder) {
                            super.onPrepare(isInit, apiParamBuilder);

                            // Replaces the whole query with the next cursor plus fetchAll=true, so
                            // the request returns every album after the pages already loaded.
                            String query = MessageUtils.format("?cursor={0}&fetchAll=true", ModelHelper.getNextCursor(mDataHolder));
                            apiParamBuilder.setFullQuery(query);
                        }

                        ProgressDialogEx progressDialog;

                        @Override
                        public void onExecuteApi(boolean isInit) {
                            super.onExecuteApi(isInit);

                            // The dialog stays up from execution until onCompleteApi dismisses it.
                            progressDialog = new ProgressDialogEx(mContext, R.style.MusicDialogTheme);
                            progressDialog.show();
                        }

                        @Override
                        public void onSuccessApi(boolean isInit, FavoriteWrapAlbumResponse newData) {
                            handleSuccessApi(isInit, newData);
                        }

                        protected void handleSuccessApi(boolean isInit, FavoriteWrapAlbumResponse newData) {
                            super.onSuccessApi(isInit, newData);

                            ViewMode viewMode = getViewMode();
                            // Restores earlier selections only if the controller is still in edit
                            // mode when the response arrives; the adapter is refreshed either way.
                            boolean isEditMode = (ViewMode.EDIT == viewMode);

                            if (isEditMode == true) {
                                // 이전에 선택된 Item 의 상태를 복원한다.
                                albumAdapterItem.updateEditList();
                            }

                            notifyAdapterDataSetChanged();
                        }

                        @Override
                        public void onSuccessResponse(boolean isInit, @Nullable FavoriteWrapAlbumResponse newData) {
                            handleSuccessResponse(isInit, newData);
                        }

                        protected void handleSuccessResponse(boolean isInit, @Nullable FavoriteWrapAlbumResponse newData) {
                            super.onSuccessResponse(isInit, newData);

                            // an empty result counts as a complete list
                            boolean isLastPage = true;

                            // With 40 of 40 albums loaded, isLastPage is true; with 20 of 40 it is
                            // false.
                            MoreList moreList = newData.result;
                            if (moreList != null) {
                                isLastPage = (moreList.size() == moreList.totalCount);
                            }

                            // isLastPage goes to the tab callback as its isReset flag, and that
                            // callback merges the response into mDataHolder only when the flag is
                            // false.
                            getRequestCallback().onSuccessResponse(isLastPage, newData);
                        }

                        @Override
                        public void onFailApi(boolean isInit, @NonNull Exception e) {
                            super.onFailApi(isInit, e);

                            // Forwards the failure so the tab callback runs its result-view check;
                            // since isInit is true here, the more-loading listener is not called.
                            getRequestCallback().onFailApi(isInit, e);
                        }

                        @Override
                        public void onCompleteApi() {
                            super.onCompleteApi();

                            // onCompleteApi runs after success or failure, so the dialog is closed
                            // and the pager enters selectable layer mode in both cases.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            requestSelectableLayerModeOnPager();
                        }
                    },
                    new DataProvider.OnCancelListener() {
                        // Only setCancel changes this flag; nothing in this controller calls it.
                        boolean canceled;

                        @Override
                        public void setCancel(boolean cancel) {
                            this.canceled = cancel;
                        }

                        @Override
                        public boolean isCanceled() {
                            return this.canceled;
                        }
                    }
            );
        }

        @Override
        protected void onDisplayMode() {
            super.onDisplayMode();

            // Returning to display mode puts the pager back into non-selectable layer mode.
            requestNonSelectableLayerModeOnPager();
        }

        @Override
        protected void onSwitchMode(ViewMode old) {
            super.onSwitchMode(old);

            logAlbumsEditEvent("v3_Done");

            AbstractAdapterItem<Album> adapterItem = getAdapterItem();
            boolean isModified = adapterItem.isModified();

            // The server removal runs only when leaving a non-display mode with modifications, and
            // it is given the adapter item's current item list; otherwise the controller goes
            // straight back to display mode and clears the selections.
            if (ViewMode.DISPLAY != old && isModified == true) {
                removeFavoriteAlbums(adapterItem.getItemList());
            } else {
                requestDisplayMode();

                ObservableList<SelectableItem> container = getSelectableItemContainer();
                ModelHelper.clearSelectableItemContainer(container);
            }
        }

        @Override
        protected void onCancelMode() {
            super.onCancelMode();

            // Cancelling discards the adapter item's edit changes without any server call.
            getAdapterItem().resetEditList();
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////
        ///    RemoveMode
        ////////////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        protected void onDelete() {
            super.onDelete();

            logAlbumsEditEvent("v3_Delete");

            ObservableList<SelectableItem> container = getSelectableItemContainer();
            AbstractAdapterItem adapterItem = getAdapterItem();

            List<SelectableItem> list = container.getList();
            // With nothing selected, or no adapter item, delete does nothing.
            if (list == null || list.size() == 0 || adapterItem == null) {
                return;
            }

            // Removal here is local to the adapter item; the server is contacted only later, when
            // onSwitchMode runs.
            adapterItem.removeSelectableItems(list);

            ModelHelper.clearSelectableItemContainer(container);

            notifyAdapterDataSetChanged();
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    ///    Api Delete
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    final void removeFavoriteAlbums(final List<Album> deleteAlbumList) {
        // Server removal with a retry dialog on failure; success leaves edit mode and reloads, and
        // the retry path calls this method again with the same list.
        FavoriteHelper.removeFavoriteAlbum(mFragment, deleteAlbumList, new FavoriteHelper.OnResult() {
            @Override
            public void onSuccess(Object data) {
                handleSaveResult((Boolean) data);
            }

            public void handleSaveResult(Boolean data) {
                // On a true result, mDataHolder's item list is replaced by the adapter item's
                // albums, each wrapped in a new WrapAlbum, then display mode is requested and the
                // first page is reloaded with requestApi(true).
                if (data == true) {

                    // 원본 리스트에서도 데이타 빼주기 (새로고침 전까지 유지를 위함)
                    MoreList<WrapAlbum> result = ModelHelper.getMoreList(mDataHolder);
                    if (result != null) {
                        List<Album> albums = clickEventController.getAdapterItem().getItemList();
                        List<WrapAlbum> list = new ArrayList<WrapAlbum>();
                        for (Album a : albums) {
                            list.add(new WrapAlbum(a));
                        }
                        result.itemList = list;
                    }

                    clickEventController.requestDisplayMode();

                    requestApi(true);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // Retry repeats the removal with the same album list; the negative button leaves
                // edit mode without removing anything. Both handlers return false.
                FragmentActivity activity = getActivity();

                String alertTitle = ResourceHelper.getString(R.string.alert_title_network_save_fail);
                String alertMessage = ResourceHelper.getString(R.string.alert_message_network_save_fail);

                AlertDialogHelper.showRetry(activity, new AlertDialogHelper.OnDialogClickListener() {
                    @Override
                    public boolean onClickPositive() {
                        removeFavoriteAlbums(deleteAlbumList);
                        return false;
                    }

                    @Override
                    public boolean onClickNegative() {
                        clickEventController.requestDisplayMode();
                        return false;
                    }
                }, R.string.retry, R.string.edit_cancel, alertTitle, alertMessage);
            }

            @Override
            public void onOfflineSave() {

            }

            @Override
            public void onApiFailed(Throwable t) {

            }

            @Override
            public boolean isShowToastWhenFailed() {
                // Returns false so no toast is shown; onFailed reports the failure through the
                // retry dialog.
                return false;
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    ///    GA
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    final void logAlbumsEvent(String label) {
        // Browse-side events share the favorite-albums category, with the label naming the action.
        GAManager.GA.s("v3_My_Favorite_Albums", label);
    }

    final void logAlbumsEditEvent(String label) {
        // Edit-mode events use their own category, the same one given to the select-all event in
        // onBindRecyclerView.
        GAManager.GA.s("v3_My_Favorite_AlbumsEdit", label);
    }
}
