/*
 * Shows the user's favorite tracks as a paged list that can be selected inside a share picker tab,
 * and turns a selection into a confirmation of the surrounding pager. A request controller loads
 * pages into the shared data holder. Two display-list holders read that holder: one feeds the
 * track rows and the other feeds a single subscription banner, which appears only in chat-room BGM
 * mode. A loading footer asks for the next page. The track click controller decides what a tap may
 * select in each launch mode, and an observer on the selectable item container keeps the confirm
 * button's label and enabled state in step with the number of selected items; it is registered in
 * onStart, removed in onStop, and the view is switched to confirm mode once the layout is bound.
 */
package com.linecorp.linemusic.android.contents.line;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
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
import com.linecorp.linemusic.android.model.share.LineShareTabRftItem;
import com.linecorp.linemusic.android.model.track.FavoriteTracksResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineShareTabFavoriteTrackModelViewController extends AbstractTabModelViewController<FavoriteTracksResponse> {
    public static final String TAG = "LineShareTabFavoriteTrackModelViewController";
    /**
     * The launch mode decides the selection limit, whether the banner row is present, the confirm
     * label and the analytics event names used throughout the class.
     */
    private LineSharePagerFragment.LaunchMode launchMode;

    /**
     * Assigned in instantiateRecyclerViewAdapter, so it is null until the adapter has been built.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;
    /**
     * Kept as a field so the click controller's getAdapterItem returns the same instance that the
     * adapter holds.
     */
    private TrackAdapterItem<Track> trackAdapterItem;

    public LineShareTabFavoriteTrackModelViewController(@NonNull AbstractFragment fragment, LineSharePagerFragment.LaunchMode launchMode) {
        this.launchMode = launchMode;
    }

    @Override
    @Nullable
    public RequestController<FavoriteTracksResponse> onCreateRequestController(@NonNull DataHolder<FavoriteTracksResponse> dataHolder) {
        // Results go into the data holder passed in here, and the footer's dispatchMoreLoading
        // calls requestApi(false) to fetch a later page through this controller.
        return new ApiRequestController<FavoriteTracksResponse>(dataHolder) {
            @Override
            @NonNull
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(LineShareTabFavoriteTrackModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        // The same unordered favorites call serves both the first page and later
                        // pages; the firstPage flag does not change the endpoint.
                        return ApiRaw.GET_FAVORITE_TRACK_WITHOUT_ORDER;
                    }

                    // Returning true lets the request layer ask for further pages, while the
                    // footer listener checks ModelHelper.hasMore before it triggers one.
                    @Override
                    public boolean isMoreable() {
                        return true;
                    }

                };
            }

            @Override
            @Nullable
            public RequestCallback<FavoriteTracksResponse> instantiateRequestCallback(@NonNull DataHolder<FavoriteTracksResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void onResponse(boolean entireLoad, @Nullable FavoriteTracksResponse response) {
                        mergeResponse(entireLoad, response);
                    }

                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable FavoriteTracksResponse object) {
                        dispatchSuccess(entireLoad, object);
                    }

                    // The default handling runs first, then only a later-page response is merged
                    // into the shared data holder, while a first page takes the default path.
                    public void mergeResponse(boolean entireLoad, @Nullable FavoriteTracksResponse response) {
                        super.onResponse(entireLoad, response);

                        if (!entireLoad) {
                            ModelHelper.merge(LineShareTabFavoriteTrackModelViewController.this.mDataHolder, response);
                        }
                    }

                    public void dispatchSuccess(boolean entireLoad, @Nullable FavoriteTracksResponse object) {
                        super.dispatchOnSuccess(entireLoad, object);
                    }

                    // The loading footer is told of the error only for a later-page failure;
                    // moreLoadingListener is created in instantiateRecyclerViewAdapter, so this
                    // needs the adapter to be built before any request fails.
                    @Override
                    public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
                        if (!entireLoad) {
                            moreLoadingListener.handleResponse(e);
                        }

                        super.dispatchOnFail(entireLoad, e);
                    }
                };
            }
        };
    }

    /**
     * Runs on each change to the selection container, with newSize as the current number of
     * selected items. Nothing is updated in DISPLAY mode. For example, in CHAT_ROOM with 0
     * selected the label is the plain share text and the button is disabled, and with 1 selected
     * it is the share text with a count of 1 and the button is enabled. PROFILE_SETTING and
     * CHAT_ROOM_BGM always show the done label, but that label is also disabled at 0.
     */
    private ObservableList.Observer selectableItemObserver = new ObservableList.Observer() {
        @Override
        public void onDataChanged(ObservableList.Observer.Event event, int newSize, int oldSize) {
            if (getViewMode() == ViewMode.DISPLAY) {
                return;
            }

            final String title;
            if (launchMode == LineSharePagerFragment.LaunchMode.PROFILE_SETTING || launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
                title = ResourceHelper.getString(R.string.button_done);
            } else {
                title = (newSize == 0) ? ResourceHelper.getString(R.string.share) :
                        ResourceHelper.getTextAndCount(R.string.share, newSize);
            }

            // The bottom bar may not exist yet, so the update is skipped while it is null.
            if (mConfirmModeBottombarLayout != null) {
                mConfirmModeBottombarLayout.confirm.setText(title);
                mConfirmModeBottombarLayout.confirm.setEnabled(newSize > 0);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister call in onStop, so the confirm bar is only driven while the
        // controller is started.
        getSelectableItemContainer().registerObserver(selectableItemObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        getSelectableItemContainer().unregisterObserver(selectableItemObserver);
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Override
    @Nullable
    protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        return null;
    }

    /**
     * Handles taps on the banner row. Unless the tap is flagged as abuse, it logs whether the
     * banner offered a free trial or a subscription, then opens the premium page URI with an
     * ACTION_VIEW intent. Any exception from building the URI or starting the activity is
     * swallowed, so the screen stays as it was.
     */
    private final BasicClickEventController<LineShareTabRftItem> rftClickController = new BasicClickEventController.SimpleBasicClickEventController<LineShareTabRftItem>() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, LineShareTabRftItem model, boolean isAbuse) {
            handleRftClick(view, viewId, position, model, isAbuse);
        }

        protected void handleRftClick(View view, int viewId, int position, LineShareTabRftItem model, boolean isAbuse) {
            // The base handling runs first, even for a tap flagged as abuse.
            super.onOtherwiseClick(view, viewId, position, model, isAbuse);

            if (isAbuse) {
                return;
            }

            AnalysisManager.event("v3_ChatroomBGM_Favorites_Banner", UserManager.getInstance().isFreeTrialPurchasable() ? "v3_SelectTryItFree" : "v3_SelectSubscribe");
            try {
                Uri uri = MessageUtils.getMusicUri("premiumPage");
                Intent intent = IntentHelper.build(Intent.ACTION_VIEW);
                intent.setData(uri);
                LineShareTabFavoriteTrackModelViewController.this.getActivity().startActivity(intent);
            } catch (final Exception e) {
                JavaUtils.eat(e);
            }
        }
    };

    /**
     * Yields one banner item only when favorites are loaded and not empty and the user has no
     * active ticket; otherwise it returns null and no banner row is shown. The item records
     * whether a free trial can be bought at the moment the list is read.
     */
    private final AbstractAdapterItem.AdapterDataHolder<LineShareTabRftItem> rftDataHolder = new SimpleAdapterDataHolder<LineShareTabRftItem>() {
        @Nullable
        @Override
        public List<LineShareTabRftItem> getDisplayList() {
            FavoriteTracksResponse response = LineShareTabFavoriteTrackModelViewController.this.mDataHolder.get();
            if (response == null) {
                return null;
            }

            MoreList<Track> moreList = response.result;
            if (moreList == null || moreList.size() <= 0) {
                return null;
            }

            if (UserManager.getInstance().isAvailableActiveTicket()) {
                return null;
            }

            List<LineShareTabRftItem> rftList = new ArrayList<>();
            rftList.add(new LineShareTabRftItem(UserManager.getInstance().isFreeTrialPurchasable()));
            return rftList;
        }
    };

    /**
     * Returns the loaded track list tagged with view type 3 by ModelHelper.setViewType, or null
     * when nothing is loaded or the list is empty.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            FavoriteTracksResponse response = LineShareTabFavoriteTrackModelViewController.this.mDataHolder.get();
            if (response == null) {
                return null;
            }

            MoreList<Track> moreList = response.result;
            if (moreList == null || moreList.size() <= 0) {
                return null;
            }

            return ModelHelper.setViewType(moreList.itemList, 3);
        }
    };

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType, @NonNull View view, FavoriteTracksResponse response) {
        return null;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The footer offers more only when the base listener allows it and the loaded data reports
        // more pages, and starting a load issues a request that is not for the first page.
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                return super.isMoreable() && ModelHelper.hasMore(LineShareTabFavoriteTrackModelViewController.this.mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();

                LineShareTabFavoriteTrackModelViewController.this.requestApi(false);
            }
        };

        trackAdapterItem = new TrackAdapterItem<>(mFragment, trackDataHolder, trackClickController);

        // The order of adapter items sets the order of rows. In CHAT_ROOM_BGM the banner comes
        // first, then the tracks, then the loading footer; other modes leave the banner out.
        RecyclerViewAdapter.AdapterItem[] items;
        if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
            items = new RecyclerViewAdapter.AdapterItem[]{
                    new LineShareTabRftAdapterItem(mFragment, rftDataHolder, rftClickController),
                    trackAdapterItem,
                    new MoreLoadingAdapterItem(moreLoadingListener),
            };
        } else {
            items = new RecyclerViewAdapter.AdapterItem[]{
                    trackAdapterItem,
                    new MoreLoadingAdapterItem(moreLoadingListener),
            };
        }

        return new RecyclerViewAdapter(context, items, this);
    }

    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View rootView) {
        super.onBindLayout(context, rootView);

        // Switches to confirm mode right after binding, so the bottom bar with its confirm button
        // is in use and the selection observer does not return early on DISPLAY mode.
        performSwitchViewMode(ViewMode.CONFIRM);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    private final BasicClickEventController.SimpleBasicClickEventController<Track> trackClickController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
        @Override
        public boolean checkSelectable(Track model) {
            return checkTrackSelectable(model);
        }

        @Override
        public void onOtherwiseClick(View view, int viewId, int position, Track model, boolean isAbuse) {
            handleTrackClick(view, viewId, position, model, isAbuse);
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        // Decides whether a tap may select a track, with side effects in some modes. A deleted
        // track is never selected. CHAT_ROOM allows one track: if one is already selected and a
        // different track is tapped, a max-selection alert formatted with 1 is shown and the tap
        // is refused. The timeline modes set no limit here. PROFILE_SETTING and CHAT_ROOM_BGM act
        // as a single choice, so tapping track B while A is selected clears A and returns true.
        protected boolean checkTrackSelectable(Track track) {
            if (track.isDeleted()) {
                return false;
            }

            ObservableList<SelectableItem> list = LineShareTabFavoriteTrackModelViewController.this.getSelectableItemContainer();
            switch (launchMode) {
                case CHAT_ROOM:
                    if (list.size() >= 1 && !list.contains(track)) {
                        String msg = ResourceHelper.getString(R.string.alert_message_line_share_max_selection);
                        msg = MessageUtils.format(Locale.US, msg, 1);

                        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(LineShareTabFavoriteTrackModelViewController.this.getActivity())
                                .setType(AlertMessageDialogFragment.TYPE_TITLE_1_BUTTON)
                                .setTitle(R.string.alert_title_share_line_max_track)
                                .setMessage(msg)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        // The builder's result is checked before showing, and the selection is
                        // refused whether or not the alert was shown.
                        if (dialog != null) {
                            dialog.show(LineShareTabFavoriteTrackModelViewController.this.getActivity());
                        }
                        return false;
                    }
                    break;
                case TIMELINE_POST:
                case TIMELINE_POST_SECURE:
                    break;
                case PROFILE_SETTING:
                case CHAT_ROOM_BGM:
                    // Tapping a track that is already selected leaves the container untouched in
                    // these modes.
                    if (list.contains(track)) {
                        break;
                    }

                    ModelHelper.clearSelectableItemContainer(list);
                    break;
            }

            return true;
        }

        protected void handleTrackClick(View view, int viewId, int position, Track model, boolean isAbuse) {
            // A view id tells the confirm button apart from a tap on a row.
            switch (viewId) {
                case R.id.confirm_btn:
                    confirmSelection();
                    break;
                default:
                    selectTrack(position, model, isAbuse);
                    break;
            }
        }

        // Looks up the pager handler of the current activity and its editable, and calls onConfirm
        // on it. If either is missing, nothing is logged or confirmed. CHAT_ROOM_BGM logs its own
        // event; other modes pick an event name by whether the user has an active ticket.
        private void confirmSelection() {
            AbstractPagerFragment.PagerFragmentHandler handler = AppHelper.getPagerFragmentHandler(LineShareTabFavoriteTrackModelViewController.this.getActivity());
            if (handler == null) {
                return;
            }

            AbstractPagerFragment.PagerFragmentHandler.PagerEditable editable = handler.getPagerEditable();
            if (editable == null) {
                return;
            }

            if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
                AnalysisManager.event("v3_ChatroomBGM_Favorites", "v3_Done");
            } else {
                AnalysisManager.event(UserManager.getInstance().isAvailableActiveTicket() ? "v3_BGM_SelectSong_Favorites" : "v3_ChatroomBGM_Favorites_Banner", "v3_Done");
            }

            editable.onConfirm();
        }

        // Any tap is first checked by checkTrackSelectable. In the selection modes the track then
        // goes through requestSelectItem. In the timeline modes a tap adds the track to the
        // container and confirms at once, unless the tap is flagged as abuse; the abuse flag is
        // only checked on this timeline path.
        private void selectTrack(int position, Track model, boolean isAbuse) {
            if (!checkTrackSelectable(model)) {
                return;
            }

            switch (launchMode) {
                case PROFILE_SETTING:
                case CHAT_ROOM_BGM:
                case CHAT_ROOM:
                    requestSelectItem(position, model);
                    break;
                case TIMELINE_POST:
                case TIMELINE_POST_SECURE:
                    if (isAbuse) {
                        return;
                    }

                    LineShareTabFavoriteTrackModelViewController.this.getSelectableItemContainer().add(model);
                    confirmSelection();
                    break;
            }
        }
    };

    @Override
    public void showEmptyView() {
        // Clicks on the empty view are routed through the same track click controller.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment,
                ResultViewHelper.ViewType.EMPTY_FAVORITE_TRACK,
                trackClickController));
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return trackClickController;
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        super.onBindBasicClickEventController(clickEventController);

        // Gives the click controller access to this controller's selection container, and makes
        // taps on check_btn count as selection events.
        clickEventController.prepareSelectableItemContainerAccessible(this);
        clickEventController.prepareSelectItemEvent(R.id.check_btn);
    }

    @Override
    public boolean shouldBottomViewAppear(ViewMode viewMode) {
        return true;
    }

    @Override
    public void onPageDeselected() {
        super.onPageDeselected();

        // Leaving the tab clears the selection container, so nothing selected here stays selected
        // when another tab is shown.
        ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        // The tab-view event name depends on whether the picker was opened for chat-room BGM.
        if(launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
            AnalysisManager.event("v3_ChatroomBGM", "v3_FavoriteTab");
        }else{
            AnalysisManager.event("v3_BGM", "v3_FavoriteTab");
        }
    }

}
