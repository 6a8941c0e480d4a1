/*
 * Loads the track ranking list with a GET_TRACK_RANK request and shows it as a selectable
 * RecyclerView list on one tab of the share picker. The selection rules and the confirm flow
 * depend on launchMode. Timeline modes add the tapped track and confirm at once. Chat-room mode
 * allows at most five tracks. Profile-setting and chat-room BGM modes keep a single track by
 * clearing any other selection. The shared selectable-item container is watched by an observer
 * only between onStart and onStop, and that observer keeps the bottom confirm button's label and
 * enabled state in step with the selection. In chat-room BGM mode, a banner row can appear above
 * the tracks when the user has no active ticket.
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

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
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
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.share.LineShareTabRftItem;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackRank;
import com.linecorp.linemusic.android.model.track.TrackRankResponse;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineShareTabRankingModelViewController extends AbstractTabModelViewController<TrackRankResponse> {
    public static final String TAG = LineShareTabRankingModelViewController.class.getSimpleName();

    /**
     * Set once in the constructor. It decides the row view type, the selection rules, the confirm
     * button label, whether the banner adapter exists, and which analytics events are sent.
     */
    private LineSharePagerFragment.LaunchMode launchMode;
    /**
     * Created in instantiateRecyclerViewAdapter and returned by
     * trackClickController.getAdapterItem, so it stays null until the adapter has been built.
     */
    private TrackAdapterItem<Track> trackAdapterItem;
    /**
     * Uses count as the number of selected items, both for the button label and to enable the
     * button.
     */
    private ObservableList.Observer selectableItemObserver = new ObservableList.Observer() {
        @Override
        public void onDataChanged(Event event, int count, int position) {
            // In DISPLAY mode the bottom button is left as it is, so only the confirm-style modes
            // react to selection changes.
            if (getViewMode() == ViewMode.DISPLAY) {
                return;
            }

            String buttonText;

            // The single-selection modes always show the plain "done" label. The other modes show
            // "share", plus the count once something is selected: for example, 3 selected tracks
            // gives getTextAndCount(share, 3), and 0 selected gives plain "share".
            if (launchMode == LineSharePagerFragment.LaunchMode.PROFILE_SETTING
                    || launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
                buttonText = ResourceHelper.getString(R.string.button_done);

            } else {
                buttonText = count == 0 ?
                        ResourceHelper.getString(R.string.share)
                        :
                        ResourceHelper.getTextAndCount(R.string.share, count);
            }

            // The bottom bar may not be bound yet. The button is enabled only while count is above
            // zero, so confirming an empty selection is impossible.
            if (mConfirmModeBottombarLayout != null) {
                mConfirmModeBottombarLayout.confirm.setText(buttonText);
                mConfirmModeBottombarLayout.confirm.setEnabled(count > 0);
            }
        }
    };

    /**
     * Returns no rows until a response with a result has loaded, and none while the user has an
     * active ticket; otherwise it returns exactly one banner item.
     */
    private final AbstractAdapterItem.AdapterDataHolder<LineShareTabRftItem> rftDataHolder = new SimpleAdapterDataHolder<LineShareTabRftItem>() {
        @Nullable
        @Override
        public List<LineShareTabRftItem> getDisplayList() {
            TrackRankResponse response = mDataHolder.get();
            if (response == null) {
                return null;
            }

            if (response.result == null) {
                return null;
            }

            if(UserManager.getInstance().isAvailableActiveTicket()) {
                return null;
            }

            List<LineShareTabRftItem> list = new ArrayList<>();
            // The banner item records whether a free trial can be bought, so one item type can
            // show either offer.
            list.add(new LineShareTabRftItem(UserManager.getInstance().isFreeTrialPurchasable()));

            return list;
        }
    };
    private final BasicClickEventController<LineShareTabRftItem> rftClickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, BaseModel model, boolean isAbuse) {
            handleRftClick(view, viewId, position, (LineShareTabRftItem) model, isAbuse);
        }

        protected void handleRftClick(View view, int viewId, int position, LineShareTabRftItem model, boolean isAbuse) {
            // The base handler runs even for repeated taps, before the isAbuse check returns
            // early.
            super.onOtherwiseClick(view, viewId, position, model, isAbuse);
            // Repeated taps on the banner only reach the base handler. They do not open the premium
            // page.
            if (isAbuse) {
                return;
            }

            // The event label follows the same free-trial check as the banner item, so the logged
            // action matches the offer shown.
            AnalysisManager.event(
                    "v3_ChatroomBGM_Rankings_Banner",
                    UserManager.getInstance().isFreeTrialPurchasable() ?
                            "v3_SelectTryItFree"
                            :
                            "v3_SelectSubscribe"
            );

            // Any exception thrown while building the URI or starting the activity goes to
            // JavaUtils.eat instead of propagating out of the click handler.
            try {
                Uri uri = MessageUtils.getMusicUri("premiumPage");
                Intent intent = IntentHelper.build(Intent.ACTION_VIEW);
                intent.setData(uri);
                getActivity().startActivity(intent);

            } catch (Exception ex) {
                JavaUtils.eat(ex);
            }
        }
    };

    /**
     * Supplies the ranking tracks from rank.lineRankList, each tagged with a view type through
     * ModelHelper.setViewType. It returns null until a response with a result is present.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            TrackRankResponse response = mDataHolder.get();
            if (response == null) {
                return null;
            }

            TrackRank rank = response.result;
            if (rank == null) {
                return null;
            }

            boolean addAlbumArt = (launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST
                    || launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE);

            // Timeline modes use view type 2, which adds album art; every other mode uses 1. For
            // example, TIMELINE_POST_SECURE gives 2 and CHAT_ROOM gives 1.
            int adapterViewType = addAlbumArt ? 2 : 1;
            return ModelHelper.setViewType(rank.lineRankList, adapterViewType);

        }
    };
    /**
     * Besides rows, this controller is returned by getBasicClickEventController and handed to the
     * empty view, so confirm-button clicks arrive here too.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> trackClickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public boolean checkSelectable(BaseModel model) {
            // isSelectable can have side effects (showing a dialog, clearing the selection), not
            // just return a yes or no.
            return isSelectable((Track) model);
        }

        @Override
        public void onOtherwiseClick(View view, int id, int position, BaseModel model, boolean isAbuse) {
            handleItemClick(view, id, position, (Track) model, isAbuse);
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        // Deleted tracks are never selectable. For other tracks the rule depends on the launch
        // mode, and the case reached can change the container before returning.
        protected boolean isSelectable(Track track) {
            if (track.isDeleted()) {
                return false;
            }

            ObservableList<SelectableItem> selectableItemList = getSelectableItemContainer();

            switch (launchMode) {
                case CHAT_ROOM:
                    // 5개 제한
                    if (selectableItemList.size() >= 5
                            && !selectableItemList.contains(track)) {
                        String messageTemplate = ResourceHelper
                                .getString(R.string.alert_message_line_share_max_selection);
                        String message = MessageUtils.format(Locale.US, messageTemplate,
                                5);

                        AlertMessageDialogFragment dialogFragment = new AlertMessageDialogFragment.Builder(getActivity())
                                .setType(3)
                                .setTitle(R.string.alert_title_share_line_max_track)
                                .setMessage(message)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();

                        // create() is guarded against null before show() is called.
                        if (dialogFragment != null) {
                            dialogFragment.show(getActivity());
                        }

                        return false;
                    }

                    break;

                case TIMELINE_POST:
                case TIMELINE_POST_SECURE:
                    return true;

                case PROFILE_SETTING:
                case CHAT_ROOM_BGM:
                    // 다른항목이 선택된 상태면 clear를 해주고 true로
                    if (selectableItemList.contains(track)) {
                        return true;
                    }

                    ModelHelper.clearSelectableItemContainer(selectableItemList);
                    return true;
            }

            // Reached by CHAT_ROOM under the limit and by any mode not listed in the switch.
            return true;
        }

        // A click on confirm_btn confirms the current selection. Every other view id is treated as
        // a tap on the track row.
        protected void handleItemClick(View view, int id, int position, Track track, boolean isAbuse) {
            switch (id) {
                case R.id.confirm_btn:
                    confirmSelection();
                    break;

                default:
                    selectTrack(position, track, isAbuse);
                    break;
            }
        }

        // Needs both the activity's pager handler and its PagerEditable. If either is missing,
        // nothing is logged and onConfirm is not called. Otherwise it logs the mode's event and
        // then calls onConfirm.
        private void confirmSelection() {
            AbstractPagerFragment.PagerFragmentHandler pagerFragmentHandler = AppHelper.getPagerFragmentHandler(getActivity());
            if (pagerFragmentHandler == null) {
                return;
            }

            AbstractPagerFragment.PagerFragmentHandler.PagerEditable pagerEditable = pagerFragmentHandler.getPagerEditable();
            if (pagerEditable == null) {
                return;
            }

            if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM) {
                AnalysisManager.event("v3_Chatroom_Rankings", "v3_Share");

            } else if (launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST
                    || launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE) {
                AnalysisManager.event("v3_Timeline_Rankings", "v3_Share");

            } else if (launchMode == LineSharePagerFragment.LaunchMode.PROFILE_SETTING) {
                AnalysisManager.event("v3_BGM_SelectSong_Rankings", "v3_Done");

            } else if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
                // The event name uses the same active-ticket check that hides the banner in
                // rftDataHolder, so it records whether the banner was on screen.
                AnalysisManager.event(
                        UserManager.getInstance().isAvailableActiveTicket()
                                ? "v3_ChatroomBGM_Rankings"
                                : "v3_ChatroomBGM_Rankings_Banner",
                        "v3_Done");
            }

            pagerEditable.onConfirm();
        }

        private void selectTrack(int position, Track track, boolean isAbuse) {
            // isSelectable runs first, so the five-track limit and the single-selection clearing
            // apply before any add.
            if (!isSelectable(track)) {
                return;
            }

            switch (launchMode) {
                case TIMELINE_POST:
                case TIMELINE_POST_SECURE:
                    // Repeated taps are ignored in timeline modes. A first tap adds the track and
                    // confirms right away.
                    if (isAbuse) {
                        return;
                    }

                    // Timeline modes add straight to the container rather than going through
                    // requestSelectItem, and they confirm with that single track.
                    getSelectableItemContainer().add(track);
                    confirmSelection();
                    break;

                case CHAT_ROOM:
                case PROFILE_SETTING:
                case CHAT_ROOM_BGM:
                    // The other modes select through the inherited requestSelectItem, passing the
                    // adapter position.
                    requestSelectItem(position, track);
                    break;
            }
        }
    };

    public LineShareTabRankingModelViewController(@NonNull AbstractFragment fragment, LineSharePagerFragment.LaunchMode launchMode) {
        super();
        this.launchMode = launchMode;
    }

    @Nullable
    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View view, TrackRankResponse catalog) {
        return null;
    }

    @Nullable
    @Override
    protected String getTitle(@NonNull TitleType type) {
        return null;
    }

    @Nullable
    @Override
    public RequestController<TrackRankResponse> onCreateRequestController(@NonNull DataHolder<TrackRankResponse> dataHolder) {
        // The request uses GET_TRACK_RANK with the path argument "R", and the response is handled
        // by DefaultRequestCallback. The controller is built on the given dataHolder.
        return new ApiRequestController<TrackRankResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean refresh) {
                        return ApiRaw.GET_TRACK_RANK;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean refresh) {
                        // The refresh flag is ignored, so a first load and a refresh send the same
                        // request.
                        return new String[] {"R"};
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<TrackRankResponse> instantiateRequestCallback(@NonNull DataHolder<TrackRankResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and removed in onStop, so the button updates only while the controller
        // is started and no observer outlives it.
        getSelectableItemContainer().registerObserver(selectableItemObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        getSelectableItemContainer().unregisterObserver(selectableItemObserver);
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // 기본 레이아웃 리턴
        return inflater.inflate(R.layout.v3_layerview_list_layout, viewGroup, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // trackAdapterItem must exist before the adapter is built, because
        // trackClickController.getAdapterItem returns it.
        trackAdapterItem = new TrackAdapterItem<>(mFragment, trackDataHolder, trackClickController);
        // In chat-room BGM mode the banner adapter comes first, so its row, when present, sits
        // above the ranking list.
        RecyclerViewAdapter.AdapterItem[] adapters = launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM ?
                new RecyclerViewAdapter.AdapterItem[]{
                        new LineShareTabRftAdapterItem(mFragment, rftDataHolder, rftClickController),
                        trackAdapterItem
                }
                :
                new RecyclerViewAdapter.AdapterItem[]{
                        trackAdapterItem
                };
        return new RecyclerViewAdapter(context, adapters, this);
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> basicClickEventController) {
        super.onBindBasicClickEventController(basicClickEventController);

        // Gives the controller access to this tab's selectable-item container and makes check_btn
        // the view that triggers selection.
        basicClickEventController.prepareSelectableItemContainerAccessible(this);
        basicClickEventController.prepareSelectItemEvent(R.id.check_btn);
    }

    @Override
    public boolean shouldBottomViewAppear(ViewMode viewMode) {
        // The bottom view is shown in every view mode.
        return true;
    }

    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View rootView) {
        super.onBindLayout(context, rootView);

        // 앨범 아트 추가 가능한 경우가 아니면 confirm 모드로 전환 처리
        boolean addAlbumArt = (launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST
                || launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE);
        if (!addAlbumArt) {
            performSwitchViewMode(ViewMode.CONFIRM);
        }
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public void showEmptyView() {
        // The empty view shares trackClickController with the list rows.
        LinearLayoutEx emptyLayout = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, trackClickController);
        setEmptyView(emptyLayout);
    }

    @Nullable
    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return trackClickController;
    }

    @Override
    public void onPageDeselected() {
        super.onPageDeselected();

        // Leaving the tab drops every selection, so selections never carry over between tabs.
        ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        // Stays null for any launch mode not listed below, and in that case no event is sent.
        String screenName = null;

        if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM) {
            screenName = "v3_Chatroom";

        } else if (launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST
                || launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE) {
            screenName = "v3_Timeline";

        } else if (launchMode == LineSharePagerFragment.LaunchMode.PROFILE_SETTING) {
            screenName = "v3_BGM";

        } else if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
            screenName = "v3_ChatroomBGM";
        }

        if (screenName != null) {
            AnalysisManager.event(screenName, "v3_RankingsTab");
        }
    }
}
