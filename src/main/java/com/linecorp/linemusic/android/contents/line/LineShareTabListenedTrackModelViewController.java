/*
 * Shows the user's recently listened tracks as a selectable list inside a LINE share pager, and
 * turns taps into a share or a pick that is confirmed through the pager's editable handler. The
 * launch mode given to the constructor steers most branches: the rows' view type, how many tracks
 * may be picked, whether a tap confirms at once, whether a subscription banner row is added, and
 * which analytics events fire. Tracks come from the GET_LISTENED API. Both data holders read the
 * result back from mDataHolder on every getDisplayList call. Selection lives in the
 * selectable-item container, and an observer registered in onStart and removed in onStop keeps the
 * confirm button's label and enabled state in step with it.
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
import com.linecorp.linemusic.android.app.AbstractModelViewController;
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
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.share.LineShareTabRftItem;
import com.linecorp.linemusic.android.model.track.ListenedTrackResponse;
import com.linecorp.linemusic.android.model.track.ListenedTracks;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unchecked")
public class LineShareTabListenedTrackModelViewController extends AbstractTabModelViewController<ListenedTrackResponse> {
    public static final String TAG = "LineShareTabListenedTrackModelViewController";

    /**
     * Fixed at construction. A mode that matches none of the switch cases is allowed by
     * canSelectTrack but ignored by applyTrackSelection.
     */
    private LineSharePagerFragment.LaunchMode launchMode;

    /**
     * Keeps the confirm bottom bar in step with the selection container. Nothing is updated while
     * the view mode is DISPLAY.
     */
    private ObservableList.Observer selectableItemObserver = new ObservableList.Observer() {
        public void onDataChanged(ObservableList.Observer.Event event, int position, int selectableItemIndex) {
            if (getViewMode() == ViewMode.DISPLAY) {
                return;
            }

            String confirmText;

            // Single-pick modes always show the done label, whatever the value passed as position.
            if (launchMode == LineSharePagerFragment.LaunchMode.PROFILE_SETTING ||
                    launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
                confirmText = ResourceHelper.getString(R.string.button_done);
            } else {
                // For the other modes the value passed as position is shown as a count: 0 gives
                // the plain share text, and 3 gives the share text with 3.
                if (position == 0) {
                    confirmText = ResourceHelper.getString(R.string.share);
                } else {
                    confirmText = ResourceHelper.getTextAndCount(R.string.share, position);
                }
            }

            // The bottom bar layout may be null, and then the change is dropped. The button is
            // enabled only when the value is above zero, so for 0 the label is set but the button
            // stays disabled.
            if (mConfirmModeBottombarLayout != null) {
                mConfirmModeBottombarLayout.confirm.setText(confirmText);
                mConfirmModeBottombarLayout.confirm.setEnabled(position > 0);
            }
        }
    };

    /**
     * Supplies at most one banner row, built with whether a free trial can be purchased so the row
     * can present the right offer.
     */
    private final AbstractAdapterItem.AdapterDataHolder<LineShareTabRftItem> rftDataHolder = new SimpleAdapterDataHolder<LineShareTabRftItem>() {
        @Nullable
        @Override
        public List<LineShareTabRftItem> getDisplayList() {
            final ListenedTracks result = ModelHelper.getResult(LineShareTabListenedTrackModelViewController.this.mDataHolder);
            final MoreList<Track> listenedTracks = result == null ? null : result.listenedTracks;

            // No banner when the response, its track list, or the tracks themselves are missing.
            if (listenedTracks == null || listenedTracks.size() <= 0) {
                return null;
            }

            // Users holding an active ticket never see the banner. confirmSelection adds its
            // _Banner log suffix under this same condition.
            if (UserManager.getInstance().isAvailableActiveTicket()) {
                return null;
            }

            List<LineShareTabRftItem> displayList = new ArrayList<LineShareTabRftItem>();
            displayList.add(new LineShareTabRftItem(UserManager.getInstance().isFreeTrialPurchasable()));
            return displayList;
        }
    };

    /**
     * Banner taps log which offer was shown (free trial or subscribe), then open the premium page
     * through a VIEW intent.
     */
    private final BasicClickEventController<LineShareTabRftItem> rftClickEventController = new BasicClickEventController.SimpleBasicClickEventController<LineShareTabRftItem>() {
        public void onOtherwiseClick(View convertView, int viewId, int position, LineShareTabRftItem item, boolean isAbuse) {
            super.onOtherwiseClick(convertView, viewId, position, item, isAbuse);

            // An abuse-flagged click has already reached the base handler but is neither logged
            // nor acted on.
            if (isAbuse) {
                return;
            }

            String logValue = "v3_SelectSubscribe";

            if (UserManager.getInstance().isFreeTrialPurchasable()) {
                logValue = "v3_SelectTryItFree";
            }

            AnalysisManager.event("v3_ChatroomBGM_RecentlyPlayed_Banner", logValue);

            // Any failure while building the URI or starting the activity, such as
            // ActivityNotFoundException when nothing handles the intent, is swallowed, so the tap
            // simply does nothing.
            try {
                Uri uri = MessageUtils.getMusicUri("premiumPage");
                Intent intent = IntentHelper.build(Intent.ACTION_VIEW);
                intent.setData(uri);
                LineShareTabListenedTrackModelViewController.this.getActivity().startActivity(intent);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }
    };

    /**
     * Returns the listened tracks tagged with a row view type, or null when the response or its
     * list is missing or empty.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            final ListenedTracks result = ModelHelper.getResult(LineShareTabListenedTrackModelViewController.this.mDataHolder);
            final MoreList<Track> listenedTracks = result == null ? null : result.listenedTracks;

            if (listenedTracks == null || listenedTracks.size() <= 0) {
                return null;
            }

            final List<Track> tracks = listenedTracks.getItemList();
            // Timeline modes get view type 5 and every other mode gets 3. ModelHelper.setViewType
            // applies the value to the list, and its return value becomes the display list.
            final boolean adJustMode = launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST ||
                    launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE;

            int viewType;

            if (adJustMode) {
                viewType = 5;
            } else {
                viewType = 3;
            }

            return ModelHelper.setViewType(tracks, viewType);
        }
    };

    /**
     * Assigned in instantiateRecyclerViewAdapter. Until then, getAdapterItem below returns null.
     */
    private TrackAdapterItem<Track> trackAdapterItem;

    /**
     * Handles the track rows, the empty view and getBasicClickEventController. It decides per
     * launch mode whether a track may be selected, and routes confirm-button taps and row taps.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> trackClickEventController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return LineShareTabListenedTrackModelViewController.this.trackAdapterItem;
        }

        @Override
        public boolean checkSelectable(Track track) {
            return canSelectTrack(track);
        }

        public void onOtherwiseClick(View convertView, int viewId, int position, Track track, boolean isAbuse) {
            handleTrackClick(convertView, viewId, position, track, isAbuse);
        }

        // Called by the framework through checkSelectable and again by applyTrackSelection. Its
        // side effects, the limit dialog and the clearing of the container, can therefore run on
        // either path.
        protected boolean canSelectTrack(Track track) {
            // Deleted tracks are refused in every mode, before any count or mode check.
            if (track.isDeleted()) {
                return false;
            }

            final ObservableList<SelectableItem> selectableItemContainer = LineShareTabListenedTrackModelViewController.this.getSelectableItemContainer();
            final int cnt = selectableItemContainer.size();

            switch (launchMode) {
                case CHAT_ROOM: {
                    // Chat room allows at most 5 tracks. With 5 already picked, a sixth track is
                    // refused with an alert, while a track already in the container still passes.
                    if (cnt >= 5 && !selectableItemContainer.contains(track)) {
                        final String string = ResourceHelper.getString(R.string.alert_message_line_share_max_selection);
                        final String message = MessageUtils.format(Locale.US, string, 5);
                        final AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(LineShareTabListenedTrackModelViewController.this.getActivity())
                                .setType(3)
                                .setTitle(R.string.alert_title_share_line_max_track)
                                .setMessage(message)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();

                        // The dialog is shown only if create returned one. The track is refused
                        // whether or not the alert appeared.
                        if (dialog != null) {
                            dialog.show(LineShareTabListenedTrackModelViewController.this.getActivity());
                        }

                        return false;
                    }

                    break;
                }
                // Timeline modes set no limit here. applyTrackSelection adds the track and
                // confirms in one step.
                case TIMELINE_POST:
                case TIMELINE_POST_SECURE:
                    break;
                case PROFILE_SETTING:
                case CHAT_ROOM_BGM: {
                    // Single-pick modes: tapping the current pick passes untouched, while any
                    // other track first empties the container so the new pick replaces the old
                    // one. For example, with A picked, tapping B clears A and then returns true.
                    if (selectableItemContainer.contains(track)) {
                        return true;
                    }

                    ModelHelper.clearSelectableItemContainer(selectableItemContainer);
                    break;
                }
            }

            return true;
        }

        // A tap on the confirm button confirms the current selection. Any other view id is treated
        // as a selection tap on the track.
        protected void handleTrackClick(View convertView, int viewId, int position, Track track, boolean isAbuse) {
            switch (viewId) {
                case R.id.confirm_btn: {
                    confirmSelection();
                    break;
                }
                default: {
                    applyTrackSelection(position, track, isAbuse);
                }
            }
        }

        // Stops silently, logging nothing, when the activity has no pager handler or the handler
        // has no editable. Otherwise it logs one event for the mode and then calls onConfirm.
        private void confirmSelection() {
            final AbstractPagerFragment.PagerFragmentHandler handler = AppHelper.getPagerFragmentHandler(LineShareTabListenedTrackModelViewController.this.getActivity());
            if (handler == null) {
                return;
            }

            final AbstractPagerFragment.PagerFragmentHandler.PagerEditable editable = handler.getPagerEditable();
            if (editable == null) {
                return;
            }

            if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM) {
                AnalysisManager.event("v3_Chatroom_RecentlyPlayed", "v3_Share");
            } else if (launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST ||
                    launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE) {
                AnalysisManager.event("v3_Timeline_RecentlyPlayed", "v3_Share");
            } else if (launchMode == LineSharePagerFragment.LaunchMode.PROFILE_SETTING) {
                AnalysisManager.event("v3_BGM_SelectSong_RecentlyPlayed", "v3_Done");
            } else if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
                String logName = "v3_ChatroomBGM_RecentlyPlayed";
                // Adds the _Banner suffix exactly when rftDataHolder would show the banner row,
                // that is, when there is no active ticket.
                if (!UserManager.getInstance().isAvailableActiveTicket()) {
                    logName += "_Banner";
                }
                AnalysisManager.event(logName, "v3_Done");
            }

            editable.onConfirm();
        }

        private void applyTrackSelection(int position, Track track, boolean isAbuse) {
            // The selectability check runs first, so refused tracks never reach the container.
            // Checkbox modes then go through requestSelectItem.
            if (!canSelectTrack(track)) {
                return;
            }

            switch (launchMode) {
                case CHAT_ROOM:
                case PROFILE_SETTING:
                case CHAT_ROOM_BGM: {
                    requestSelectItem(position, track);
                    break;
                }
                case TIMELINE_POST:
                case TIMELINE_POST_SECURE: {
                    // Abuse-flagged taps in timeline modes are dropped before anything is added or
                    // confirmed.
                    if (isAbuse) {
                        return;
                    }

                    // Timeline modes have no checkbox step: a first tap adds the track and
                    // confirms at once, and a repeated tap does nothing. The container is not
                    // cleared first here; onPageDeselected does that when leaving the tab.
                    LineShareTabListenedTrackModelViewController.this.getSelectableItemContainer().add(track);
                    confirmSelection();
                    break;
                }
            }
        }
    };

    /**
     * Only launchMode is stored; the parent argument is not kept here. The holders and handlers
     * above branch on launchMode.
     */
    public LineShareTabListenedTrackModelViewController(@NonNull AbstractFragment parent, LineSharePagerFragment.LaunchMode launchMode) {
        super();

        this.launchMode = launchMode;
    }

    /**
     * This tab provides no title, no inflated object and no list metadata; all three return null.
     */
    @Override
    @Nullable
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View container, ListenedTrackResponse result) {
        return null;
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    @Nullable
    public RequestController<ListenedTrackResponse> onCreateRequestController(@NonNull DataHolder<ListenedTrackResponse> dataHolder) {
        // Every request, initial or not, asks for GET_LISTENED. Results go to a
        // DefaultRequestCallback bound to this controller.
        return new ApiRequestController<ListenedTrackResponse>(dataHolder) {
            @Override
            @NonNull
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(LineShareTabListenedTrackModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean initial) {
                        return ApiRaw.GET_LISTENED;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<ListenedTrackResponse> instantiateRequestCallback(@NonNull DataHolder<ListenedTrackResponse> dataHolder) {
                return LineShareTabListenedTrackModelViewController.this.new DefaultRequestCallback();
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        final ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
        // Registered here and removed in onStop, so the confirm label is updated only while the
        // controller is started.
        selectableItemContainer.registerObserver(selectableItemObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        final ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
        selectableItemContainer.unregisterObserver(selectableItemObserver);
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View headerView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Built before the adapter because trackClickEventController.getAdapterItem returns this
        // field.
        trackAdapterItem = new TrackAdapterItem<>(mFragment, trackDataHolder, trackClickEventController);

        RecyclerViewAdapter.AdapterItem[] items;

        // Only CHAT_ROOM_BGM adds the banner item, and it comes first in the item array ahead of
        // the track item.
        if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
            items = new RecyclerViewAdapter.AdapterItem[] {
                    new LineShareTabRftAdapterItem(mFragment, rftDataHolder, rftClickEventController),
                    trackAdapterItem
            };
        } else {
            items = new RecyclerViewAdapter.AdapterItem[] {
                    trackAdapterItem
            };
        }

        return new RecyclerViewAdapter(context, items, this);
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> cc) {
        super.onBindBasicClickEventController(cc);
        // Gives the click controller access to this controller's selection container and makes
        // taps on check_btn count as select events.
        cc.prepareSelectableItemContainerAccessible(this);
        cc.prepareSelectItemEvent(R.id.check_btn);
    }

    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View container) {
        super.onBindLayout(context, container);

        final boolean adJustMode = launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST ||
                launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE;

        // Non-timeline modes switch to CONFIRM at once, so the observer's DISPLAY-mode early
        // return no longer blocks label updates. Timeline modes skip the switch because a tap
        // already confirms.
        if (!adJustMode) {
            performSwitchViewMode(ViewMode.CONFIRM);
        }
    }

    @Override
    public boolean shouldBottomViewAppear(ViewMode newViewMode) {
        // The bottom view is requested for every view mode.
        return true;
    }

    @Override
    @Nullable
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void showEmptyView() {
        // The empty view uses trackClickEventController, so its clicks go through the same handler
        // as the track rows.
        final LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_LISTENED_TRACK, trackClickEventController);
        setEmptyView(emptyView);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return trackClickEventController;
    }

    @Override
    public void onPageDeselected() {
        super.onPageDeselected();

        // 선택된 음악 목록 초기화
        ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        final boolean adJustMode = launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST ||
                launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE;

        // Both timeline modes share one location. A mode outside the listed ones leaves this null,
        // and then no event is logged.
        String logLocation = null;

        if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM) {
            logLocation = "v3_Chatroom";
        } else if (adJustMode) {
            logLocation = "v3_Timeline";
        } else if (launchMode == LineSharePagerFragment.LaunchMode.PROFILE_SETTING) {
            logLocation = "v3_BGM";
        } else if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
            logLocation = "v3_ChatroomBGM";
        }

        if (logLocation != null) {
            AnalysisManager.event(logLocation, "v3_RecentlyPlayedTab");
        }
    }
}
