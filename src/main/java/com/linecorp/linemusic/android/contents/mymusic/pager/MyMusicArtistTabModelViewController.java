/*
 * Drives the My Music tab that lists followed artists in a two-column grid. A request controller
 * loads GET_MY_ARTIST into mDataHolder, artistDataHolder exposes that response's result to
 * ArtistAdapterItem, and an info bar above the grid shows the artist count and an edit button. In
 * EDIT mode, taps select artists and delete removes them from the adapter only. When the user
 * switches back to DISPLAY with changes, the switch is intercepted and the adapter's remaining
 * list goes to FavoriteHelper.removeFollowArtist. On success the controller returns to DISPLAY and
 * reloads, and removePending marks that save while it is in flight.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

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

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.ArtistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.FavoriteHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.artist.ArtistListResponse;

import java.util.ArrayList;
import java.util.List;

public class MyMusicArtistTabModelViewController extends AbstractTabModelViewController<ArtistListResponse> {

    // [NOTE]
    // the 'edit mode'
    // first we will not access any api until 'edit' is done.

    @Deprecated private boolean removePending = false;

    /**
     * Created lazily by inflateObject for INFOBAR and reused afterwards; the null checks elsewhere
     * cover the time before that.
     */
    private InfoBarLayout infoBarLayout;

    /**
     * Set in instantiateRecyclerViewAdapter; the click controller hands it out through
     * getAdapterItem, and saving after an edit reads its item list.
     */
    private ArtistAdapterItem artistAdapterItem;

    private final AbstractAdapterItem.AdapterDataHolder<Artist> artistDataHolder = new SimpleAdapterDataHolder<Artist>() {
        @Nullable
        @Override
        public List<Artist> getDisplayList() {
            // Reads the live response on each call, so the adapter sees whatever was last stored.
            // It returns null when the response or its list is missing or the list is empty.
            final ArtistListResponse response = mDataHolder.get();
            if (response == null) {
                return null;
            }
            final MoreList moreList = response.result;
            if ((moreList != null) && (0 < moreList.size())) {
                // Passes the artists through ModelHelper.setViewType with view type 7 before the
                // adapter gets them.
                return ModelHelper.setViewType(moreList.itemList, 7);
            }
            return null;
        }
    };

    /**
     * Shared by the grid items and the info bar, it routes taps, cancel and delete in both view
     * modes.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Artist> clickEventController =
            new BasicClickEventController.SimpleBasicClickEventController<Artist>() {

                @Override
                public void onOtherwiseClick(View view, int viewId, int position, Artist model, boolean isAbuse) {
                    handleItemClick(view, viewId, position, model, isAbuse);
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    // Cancelling invalidates the EDIT list and refreshes the adapter only when no
                    // save is pending, so a save in flight keeps the adapter's current items.
                    if (!removePending) {
                        artistDataHolder.performInvalidateList(ViewMode.EDIT);
                        MyMusicArtistTabModelViewController.this.notifyAdapterDataSetChanged();
                    }
                }

                protected void handleItemClick(View view, int viewId, int position, Artist model, boolean isAbuse) {
                    super.onOtherwiseClick(view, viewId, position, model, isAbuse);
                    // A repeated tap only goes to the base handler; no navigation or selection
                    // follows.
                    if (isAbuse) {
                        return;
                    }
                    // The info bar's right button enters EDIT mode. Any other view id is an item
                    // tap: it selects the artist while editing, and otherwise logs an event and
                    // opens that artist's detail screen by id.
                    switch (viewId) {
                        case R.id.infobar_right_btn:
                            MyMusicArtistTabModelViewController.this.dispatchPerformSwitchViewMode(ViewMode.EDIT);
                            break;
                        default:
                            if (ViewMode.EDIT == MyMusicArtistTabModelViewController.this.getViewMode()) {
                                requestSelectItem(position, model);
                            } else {
                                AnalysisManager.event("v3_My_MyArtists", "v3_SelectArtist", model);
                                ArtistDetailFragment.startFragment(MyMusicArtistTabModelViewController.this.getActivity(), model.id,
                                        new AnalysisManager.ScreenName("v3_ArtistEnd"));
                            }
                    }
                }

                @Override
                public AbstractAdapterItem<Artist> getAdapterItem() {
                    // Returns null until instantiateRecyclerViewAdapter has run; onDelete checks
                    // for that.
                    return artistAdapterItem;
                }

                @Override
                public void onDelete() {
                    super.onDelete();
                    AnalysisManager.event("v3_My_MyArtistsEdit", "v3_Delete");
                    final ObservableList<SelectableItem> targets = MyMusicArtistTabModelViewController.this.getSelectableItemContainer();
                    final AbstractAdapterItem<Artist> adapterItem = getAdapterItem();
                    final List<SelectableItem> selectedItemList = targets.getList();
                    // With no selection or no adapter item yet there is nothing to delete.
                    if (selectedItemList == null || selectedItemList.size() == 0 || adapterItem == null) {
                        return;
                    }
                    final List<Artist> itemList = adapterItem.getItemList();
                    // Selecting every artist, for example 5 of 5, skips the local removal and
                    // passes a new empty list to removeFollowedArtists at once. Selecting fewer,
                    // for example 2 of 5, removes them from the adapter only, clears the selection
                    // and leaves saving to Done.
                    if (selectedItemList.size() >= itemList.size()) {
                        final List<Artist> targetList = new ArrayList<>();
                        removeFollowedArtists(targetList);
                    } else {
                        adapterItem.removeSelectableItems(selectedItemList);
                        ModelHelper.clearSelectableItemContainer(targets);
                        MyMusicArtistTabModelViewController.this.notifyAdapterDataSetChanged();
                    }
                }

            };

    @Nullable
    @Override
    public RequestController<ArtistListResponse> onCreateRequestController(@NonNull DataHolder<ArtistListResponse> dataHolder) {
        // Every page, first or later, requests GET_MY_ARTIST, and the default callback handles the
        // responses.
        return new ApiRequestController<ArtistListResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean isFirstPageList) {
                        return ApiRaw.GET_MY_ARTIST;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<ArtistListResponse> instantiateRequestCallback(@NonNull DataHolder<ArtistListResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @Override
    public void onBindRecyclerView(@NonNull View layersView, @NonNull RecyclerView recyclerView,
                                   @NonNull RecyclerViewAdapter adapter, @NonNull RecyclerView.LayoutManager layoutManager) {
        super.onBindRecyclerView(layersView, recyclerView, adapter, layoutManager);
        // Drag is turned on for the grid after the base class has bound it.
        adapter.setDragEnabled(true);
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View rootView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    public void notifyInfoBarDataSetChanged() {
        super.notifyInfoBarDataSetChanged();
        if (null != infoBarLayout) {
            // Refreshes the count label whenever the info bar data changes, once the bar exists.
            infoBarLayout.setInfo(getInfoBarText());
        }
    }

    @NonNull
    @Override
    public final View[] getLayers(@NonNull Context context) {
        // The info bar is the only layer placed over the list.
        return new View[]{
                infoBarLayout,
        };
    }

    @Override
    public void onActivityCreated(FragmentActivity activity) {
        super.onActivityCreated(activity);
        if (null != infoBarLayout) {
            infoBarLayout.onActivityCreated(activity);
        }
    }

    @Override
    public boolean shouldRequestApiOnPageSelected() {
        // There is no reload while editing, so a refresh cannot replace artists that were removed
        // locally but not yet saved.
        return (ViewMode.EDIT != getViewMode());
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // report screen action
        AnalysisManager.screenName("v3_My_MyArtists");
        // report artist select event
        AnalysisManager.event("v3_Favorite", "v3_SelectArtist");
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The adapter item is kept in a field because the click controller and the save step both
        // need it later.
        artistAdapterItem = new ArtistAdapterItem(mFragment, artistDataHolder, clickEventController);
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                artistAdapterItem,
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Two artists per row.
        return new GridLayoutManager(context, 2);
    }

    @Override
    public void showEmptyView() {
        // The empty view's button sends the user to the HOME tab of the main screen.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_ARTIST,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.selectGnbTab(getActivity(),
                                MainTabFragment.GnbTab.HOME, null);
                    }
                }));
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // No list metadata is supplied, and getTitle below likewise returns no title.
        return null;
    }

    @Override
    public void onViewModeChange(ViewMode viewMode) {
        super.onViewModeChange(viewMode);
        // Only entering EDIT is reported to analytics; other modes only get the base handling.
        switch (viewMode) {
            case EDIT:
                AnalysisManager.screenName("v3_My_MyArtistsEdit");
                AnalysisManager.event("v3_My_MyArtists", "v3_Edit");
                break;
            default:
                break;
        }
    }

    @Override
    public void onInterceptSwitchViewMode(ViewMode currentViewMode, ViewMode switchViewMode) {
        // Hands the adapter's current, locally edited list to removeFollowedArtists; this relies
        // on artistAdapterItem having been created by instantiateRecyclerViewAdapter.
        removeFollowedArtists(artistAdapterItem.getItemList());
    }

    private void removeFollowedArtists(final List<Artist> artists) {
        // API failures and offline saves are ignored here, and the failure toast is turned off,
        // leaving onFailed to report errors with a retry dialog.
        FavoriteHelper.removeFollowArtist(mFragment, artists, new FavoriteHelper.OnResult() {
            @Override
            public void onSuccess(Object result) {
                handleRemoveResult(((Boolean) result));
            }

            @Override
            public boolean isShowToastWhenFailed() {
                return false;
            }

            @Override
            public void onApiFailed(Throwable apiError) {
                // nothing..
            }

            @Override
            public void onOfflineSave() {
                // nothing..
            }

            @Override
            public void onFailed(Throwable e) {
                // Clearing the flag means the next view-mode switch is judged again instead of
                // being intercepted as pending.
                removePending = false;
                AlertDialogHelper.showRetry(getActivity(),
                        new AlertDialogHelper.OnDialogClickListener() {
                            @Override
                            public boolean onClickPositive() {
                                // Retry repeats the call with the same list, while cancel
                                // invalidates the EDIT list and drops back to DISPLAY without
                                // saving.
                                removeFollowedArtists(artists);
                                return false;
                            }

                            @Override
                            public boolean onClickNegative() {
                                artistDataHolder.performInvalidateList(ViewMode.EDIT);
                                // Back to the display mode
                                dispatchOnViewModeChange(ViewMode.DISPLAY);
                                return false;
                            }
                        },
                        R.string.retry,
                        R.string.edit_cancel,
                        ResourceHelper.getString(R.string.alert_title_network_save_fail),
                        ResourceHelper.getString(R.string.alert_message_network_save_fail));
            }

            public void handleRemoveResult(Boolean result) {
                removePending = false;
                // A false result ends the save but leaves the view mode unchanged.
                if (!result) {
                    return;
                }
                // Copies the adapter's remaining artists into the stored response, so the data
                // matches the edit before requestApi(true) asks for the list again.
                final MoreList moreList = ModelHelper.getMoreList(mDataHolder);
                if (moreList != null) {
                    final List<Artist> items = artistAdapterItem.getItemList();
                    moreList.itemList = new ArrayList<>(items);
                }
                // Back to the display mode
                dispatchOnViewModeChange(ViewMode.DISPLAY);
                requestApi(true);
            }
        });
    }

    @Override
    public boolean canInterceptSwitchViewMode(ViewMode currentViewMode, ViewMode switchViewMode) {
        // While a save is pending, every requested switch is reported as intercepted.
        if (removePending) {
            return true;
        }
        removePending = false;
        // Only leaving EDIT for DISPLAY can start a save; Done with nothing removed lets the
        // switch proceed normally.
        if ((ViewMode.EDIT == currentViewMode) && (ViewMode.DISPLAY == switchViewMode)) {
            AnalysisManager.event("v3_My_MyArtistsEdit", "v3_Done");
            if (!artistDataHolder.isModified()) {
                return false;
            }
            // Marks the save as pending and intercepts the switch; removeFollowedArtists is then
            // called from onInterceptSwitchViewMode.
            removePending = true;
            return true;
        }
        return false;
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View rootView, @Nullable ArtistListResponse responseData) {
        switch (type) {
            case INFOBAR:
                if (null == infoBarLayout) {
                    // Built once with the edit info bar type and wired to the click controller, so
                    // its right button reaches handleItemClick.
                    infoBarLayout = new InfoBarLayout(mContext, getInfoBarType());
                    infoBarLayout.applyOnClickListener(getBasicClickEventController());
                }
                return infoBarLayout;
            default:
                return null;
        }
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        return null;
    }

    protected InfoBarLayout.InfoBarType getInfoBarType() {
        return InfoBarLayout.InfoBarType.INFO_EDIT;
    }

    protected String getInfoBarText() {
        final MoreList moreList = ModelHelper.getResult(mDataHolder);
        final List<Artist> itemList = moreList == null ? null : moreList.getItemList();
        // Returns null when no result is loaded; otherwise it returns a label built from the
        // artist count, for example the count of 12 stored artists.
        return (itemList != null) ? ResourceHelper.getBasicInfoLayerArtist(itemList.size()) : null;
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        super.onBindBasicClickEventController(clickEventController);
        // Connects selection storage to this controller, makes the check button toggle selection,
        // and logs select-all under the edit screen's name.
        clickEventController.prepareSelectableItemContainerAccessible(this);
        clickEventController.prepareSelectItemEvent(R.id.check_btn);
        clickEventController.prepareSelectableItemContainerAccessible(this);
        clickEventController.prepareSelectItemEvent(R.id.check_btn);
        clickEventController.prepareSelectAllEvent(new AnalysisManager.Event("v3_My_MyArtistsEdit", "v3_SelectAll"));
    }
}
