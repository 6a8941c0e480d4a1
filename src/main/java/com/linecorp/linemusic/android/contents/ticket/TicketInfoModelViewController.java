/*
 * Builds the ticket information screen: it requests the user's ticket state, turns the result into
 * a list of row models for one adapter item, and sends row and toolbar clicks to the purchase,
 * shop, history, family-member and subscription-cancel screens. The response callback stores the
 * displayed ticket in currentTicket and pushes ticket and purchasability data into UserManager,
 * and the click handler reads that state back. The playback listener is added in onStart and
 * removed in onStop. While it is added, it re-requests the API on foreground or on command 3, and
 * redraws rows on position updates. Flags read in onRestoreParam change how the active row is
 * built and whether the cancel flow opens after a response.
 */
package com.linecorp.linemusic.android.contents.ticket;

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

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.familyplan.FamilyPlanMemberManagementFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragmentActivity;
import com.linecorp.linemusic.android.contents.shop.ShopFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.TicketRemainTimeManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;
import com.linecorp.linemusic.android.model.ticket.ConsumptionType;
import com.linecorp.linemusic.android.model.ticket.DisplayTicket;
import com.linecorp.linemusic.android.model.ticket.MockTicket;
import com.linecorp.linemusic.android.model.ticket.StoreType;
import com.linecorp.linemusic.android.model.ticket.TicketState;
import com.linecorp.linemusic.android.model.ticket.TicketStateResponse;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class TicketInfoModelViewController extends AbstractModelViewController<TicketStateResponse> {

    /**
     * Created on the first TOOLBAR inflate and returned unchanged on later inflates.
     */
    private GeneralToolbarLayout toolbarLayout;

    /**
     * Copied from displayMyTicket on each handled response and set to null when the response or
     * its result is null; the unsubscribe click does nothing while it is null.
     */
    private ActiveTicket currentTicket;

    /**
     * Builds a new row list on each getDisplayList call, reading upcomingExpanded, fromFamilyPlan
     * and the remaining time at that moment, so changing those and notifying the adapter is enough
     * to redraw.
     */
    private final AbstractAdapterItem.AdapterDataHolder<? extends BaseModel> adapterDataHolder;

    private final BasicClickEventController<? extends BaseModel> clickEventController;

    /**
     * Only receives events between onStart, which adds it, and onStop, which removes it.
     */
    private final OnPlaybackUpdateListener playbackListener;

    /**
     * Used to split the remaining time; secondsPerHour works out to 60 * 60 = 3600.
     */
    private final long secondsPerMinute = 60L;

    private final long secondsPerHour = 60L * secondsPerMinute;

    /**
     * When true, the active ticket row is never flagged as family plan, whatever the ticket says.
     */
    private boolean fromFamilyPlan = false;
    /**
     * One-shot request to open the cancel flow; cleared by the first response that carries a
     * result.
     */
    private boolean moveToSubscriptionCancel = false;

    /**
     * Starts collapsed, so only the upcoming button row is listed until it is clicked.
     */
    private boolean upcomingExpanded = false;

    public TicketInfoModelViewController() {
        playbackListener = new SimpleOnPlaybackUpdateListener() {
            @Override
            public void onStartForeground() {
                super.onStartForeground();
                // Reloads the ticket state whenever playback reports it came to the foreground.
                requestApi(true);
            }

            @Override
            public void onPosition(int position) {
                super.onPosition(position);
                // Redraws only while a ticket is shown, so a TIMED row's remaining time, read
                // fresh from TicketRemainTimeManager on each list build, follows playback.
                if (currentTicket != null) {
                    notifyAdapterDataSetChanged();
                }
            }

            @Override
            public void onOperate(final String command, final String param) {
                super.onOperate(command, param);

                // Non-numeric commands are ignored before Integer.valueOf could fail on them.
                if (!TextUtils.isDigitsOnly(command)) {
                    return;
                }

                // Only command 3 is acted on, the same value operatePlayback sends.
                switch (Integer.valueOf(command)) {
                    case 3: {
                        // ticket update
                        requestApi(true);
                        break;
                    }
                }
            }
        };

        adapterDataHolder = new SimpleAdapterDataHolder<BaseModel>() {

            @Nullable
            @Override
            @SuppressWarnings("unchecked")
            public List<BaseModel> getDisplayList() {
                // With no result yet, the list is null and no rows are shown.
                final TicketState ticketState = ModelHelper.getResult(mDataHolder);
                if (ticketState == null) {
                    return null;
                }

                // Row order is fixed: ticket or no-ticket row, then the history row, then the
                // upcoming button and, when expanded, the upcoming tickets.
                final List<BaseModel> list = new ArrayList<>();

                addActiveTicketItem(list, ticketState);
                addHistoryItem(list);
                addUpcomingTickets(list, ticketState);

                return list;
            }

            private void addActiveTicketItem(final List<BaseModel> list, final TicketState ticketState) {

                // The row uses displayMyTicket, while UserManager is given the separate
                // activeTicket field.
                final ActiveTicket activeTicket = ticketState.displayMyTicket;

                final BaseModel model;
                if (activeTicket == null) {
                    // no active ticket exists.
                    model = new BaseModel() { };
                    // A bare placeholder row: viewType 1 when a new free trial can be bought,
                    // otherwise 2.
                    model.viewType = ticketState.newFreeTrialPurchasable ? 1 : 2;

                } else {
                    // an active ticket exists.
                    model = createDisplayTicket(activeTicket, isCancellableSubscription(ticketState));
                    // createDisplayTicket returns null for consumption types other than TIMED and
                    // UNLIMITED; no top row is added then, and the list starts with the history
                    // row.
                    if (model == null) {
                        return;
                    }

                    model.viewType = 0;


                }
                list.add(model);
            }

            private void addHistoryItem(final List<BaseModel> list) {

                // The history row is added on every build, even with no ticket; clicking it opens
                // TicketInfoHistoryFragment.
                final BaseModel model = new BaseModel() { };
                model.viewType = 4;
                list.add(model);
            }

            @SuppressWarnings("unchecked")
            private void addUpcomingTickets(final List<BaseModel> list, final TicketState ticketState) {
                final List<MockTicket> upcomingTickets = ticketState.upcomingTicketList;

                // A null or empty upcoming list adds nothing, not even the expand button.
                if (upcomingTickets == null || upcomingTickets.size() == 0) {
                    return;
                }

                final BaseModel upcomingButton = new BaseModel() { };
                upcomingButton.viewType = 3;
                // The tag carries the current expand state so the button row can show it.
                upcomingButton.tag = upcomingExpanded;
                list.add(upcomingButton);

                if (upcomingExpanded == false) {
                    return;
                }

                // Elements are iterated as BaseModel and cast back to MockTicket; the response's
                // own objects get viewType and cancellable written into them.
                for (BaseModel model : upcomingTickets) {

                    if (model == null) {
                        continue;
                    }

                    MockTicket ticket = (MockTicket) model;

                    // An upcoming ticket can be cancelled only while a subscription is running,
                    // when it is not active, comes from the SBPS store and its id equals
                    // currentSubscriptionTicketId.
                    if (ticketState.onSubscription && !ticket.active
                            && StoreType.SBPS.type.equals(ticket.storeType)
                            && !TextUtils.isEmpty(ticketState.currentSubscriptionTicketId)
                            && ticketState.currentSubscriptionTicketId.equals(ticket.id)) {
                        ticket.cancellable = true;
                    }

                    model.viewType = 5;
                    list.add(model);
                }
            }

            private DisplayTicket createDisplayTicket(final ActiveTicket activeTicket, boolean subscriptionTicket) {
                final ConsumptionType type = ConsumptionType.typeOf(activeTicket.consumptionType);
                // The expiry timestamp is formatted by yyyymdhhmm and then placed into the
                // shop_expired string.
                final String expiredDate = formatExpiredDate(LocalDateHelper.yyyymdhhmm(activeTicket.expiredDate));
                // The family plan mark is shown only for a family plan ticket on a screen not
                // opened from family plan management.
                boolean familyPlan = activeTicket.familyPlan && ! fromFamilyPlan;
                switch (type) {
                    case TIMED: {
                        // Only TIMED tickets carry a remaining-time string; UNLIMITED ones use the
                        // shorter constructor.
                        final String remainTime = formatRemainTime();
                        return new DisplayTicket(type, subscriptionTicket, familyPlan, activeTicket.displayTitle, expiredDate, remainTime);
                    }
                    case UNLIMITED: {
                        return new DisplayTicket(type, subscriptionTicket, familyPlan, activeTicket.displayTitle, expiredDate);
                    }
                }
                return null;
            }

            private String formatRemainTime() {
                // Remaining time comes from the global manager, not from the response.
                long remainTime = TicketRemainTimeManager.getInstance().getRemainTime();

                // a negative remain time is shown as 0.
                if (remainTime < 0L) {
                    remainTime = 0L;
                }

                // Example: 3725 gives hour 3725 / 3600 = 1, minute (3725 % 3600) / 60 = 2, second
                // 3725 % 60 = 5.
                final long hour = remainTime / secondsPerHour;
                final long minute = (remainTime % secondsPerHour) / secondsPerMinute;
                final long second = remainTime % secondsPerMinute;

                // From one hour up the hour format gets hour and minute and drops seconds; below
                // that the minute format gets minute and second, so 125 gives 2 and 5.
                if (1L <= hour) {
                    return MessageUtils.format(ResourceHelper.getString(R.string.ticket_hourly_content_hour), hour, minute);
                }

                return MessageUtils.format(ResourceHelper.getString(R.string.ticket_hourly_content_minute), minute, second);
            }

            private String formatExpiredDate(final String rawDate) {
                return MessageUtils.format(ResourceHelper.getString(R.string.shop_expired), rawDate);
            }
        };

        clickEventController = new BasicClickEventController.SimpleBasicClickEventController<BaseModel>() {
            @Override
            public void onOtherwiseClick(final View view, final int id, final int position, final BaseModel model, final boolean consumed) {
                super.onOtherwiseClick(view, id, position, model, consumed);
                // A click already consumed by the base handling is not handled again.
                if (consumed) {
                    return;
                }

                final FragmentActivity activity = getActivity();

                // Row types are checked before view ids, so clicks on the history row or upcoming
                // button never reach the id cases.
                if (model != null && model.viewType == 4) {
                    TicketInfoHistoryFragment.startFragment(activity);
                    return;
                } else if (model != null && model.viewType == 3) {
                    // Flipping the flag and notifying rebuilds the list with the upcoming ticket
                    // rows added or removed.
                    upcomingExpanded = !upcomingExpanded;
                    notifyAdapterDataSetChanged();
                    return;
                }

                switch (id) {
                    case R.id.purchase_btn: {
                        final PremiumPageFragment.PremiumType premiumType = PremiumPageFragment.PremiumType.DEFAULT;
                        PremiumPageFragmentActivity.startActivity(getActivity(), premiumType);
                        break;
                    }
                    // The toolbar's right text, set to the shop label in inflateObject, and the
                    // more plan button both open the shop.
                    case R.id.toolbar_right_text_btn:
                    case R.id.more_plan_btn: {
                        AnalysisManager.event("v3_TicketInfo", "v3_Shop");
                        ShopFragment.startFragment(activity);
                        break;
                    }
                    case R.id.member_btn: {
                        AnalysisManager.event("v3_TicketInfo_MyTickets", "v3_FamilyMember");
                        FamilyPlanMemberManagementFragment.startFragment(activity);
                        break;
                    }
                    case R.id.unsubscribe_btn: {
                        // The event is logged before the null check, so it is recorded even when
                        // no cancel flow starts.
                        AnalysisManager.event("v3_TicketInfo", "v3_SubscriptionCancel");
                        if (currentTicket == null) {
                            return;
                        }

                        // The store type of the displayed ticket decides which cancel flow is
                        // started.
                        PurchaseHelper.performCancelSubscription(mFragment, StoreType.typeOf(currentTicket.storeType));

                        break;
                    }

                    case R.id.cancel_subscribe_button: {
                        AnalysisManager.event("v3_TicketInfo_MyTickets", "v3_SBPSCancel");
                        // For an upcoming ticket row the clicked model is the MockTicket itself,
                        // and its own store type is used.
                        if (mFragment != null && model != null && model instanceof MockTicket) {
                            MockTicket mockTicket = (MockTicket) model;

                            PurchaseHelper.performCancelSubscription(mFragment, StoreType.typeOf(mockTicket.storeType));
                        }
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscription validation and the listener are set up on every start, then the ticket
        // update command is sent when a ticket is available.
        PurchaseHelper.validateIABSubscription();
        PlaybackUserInterfaceManager.getInstance().addOnPlaybackUpdateListener(playbackListener);

        operatePlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the listener here pairs with onStart, so no reloads or redraws are triggered
        // while stopped.
        PlaybackUserInterfaceManager.getInstance().removeOnPlaybackUpdateListener(playbackListener);
    }

    @Override
    public void onRestoreParam(@NonNull final Bundle param) {
        super.onRestoreParam(param);

        // Both flags default to false when the bundle lacks the keys.
        fromFamilyPlan = param.getBoolean("fromFamilyPlanManagement", false);
        // Writing false back means a later restore from the same bundle does not reopen the cancel
        // flow.
        moveToSubscriptionCancel = param.getBoolean("moveToSubscriptionCancelPage", false);
        // only consider this param one time. Reset it.
        param.putBoolean("moveToSubscriptionCancelPage", false);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    @Nullable
    public RequestController<TicketStateResponse> onCreateRequestController(@NonNull final DataHolder<TicketStateResponse> dataHolder) {
        return new ApiRequestController<TicketStateResponse>(dataHolder) {
            @Override
            @NonNull
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(final boolean reload) {
                        // The same API is used for first loads and reloads.
                        return ApiRaw.POST_USER_TICKET_STATE;
                    }

                    @Override
                    public Object getApiContent() {
                        // The request body is an empty list.
                        final List<Object> content = new ArrayList<>();
                        return content;
                    }
                };
            }

            @Override
            @Nullable
            public RequestCallback<TicketStateResponse> instantiateRequestCallback(@NonNull final DataHolder<TicketStateResponse> dataHolder) {
                // dispatchOnSuccess is routed to handleResponse, which first runs the default
                // success handling and then updates ticket state.
                return new DefaultRequestCallback() {

                    public void handleResponse(boolean reload, @Nullable final TicketStateResponse response) {
                        super.dispatchOnSuccess(reload, response);

                        // A missing result clears the displayed ticket but leaves UserManager and
                        // moveToSubscriptionCancel unchanged.
                        if (response == null || response.result == null) {
                            currentTicket = null;
                            return;
                        }

                        final TicketState ticketState = response.result;
                        final UserManager userManager = UserManager.getInstance();

                        currentTicket = ticketState.displayMyTicket;

                        // Updates UserManager, whose isAvailableActiveTicket decides
                        // shouldRequestApiOnStart and operatePlayback.
                        userManager.updateActiveTicket(ticketState.activeTicket);
                        userManager.updatePurchasableInfo(ticketState.onSubscription, ticketState.newFreeTrialPurchasable,
                            ticketState.accountHold, ticketState.accountHoldProductId);

                        // In case of move to subscription cancel page directly.
                        if (moveToSubscriptionCancel) {
                            // Cleared before the check, so the direct cancel attempt is made at
                            // most once, even when the ticket turns out not cancellable.
                            moveToSubscriptionCancel = false;
                            // A true result needs a non-null displayMyTicket, which is what
                            // currentTicket was just set to, so its storeType can be read.
                            if (isCancellableSubscription(ticketState)) {
                                PurchaseHelper.performCancelSubscription(mFragment, StoreType.typeOf(currentTicket.storeType));
                            }
                        }
                    }

                    @Override
                    public void dispatchOnSuccess(boolean reload, @Nullable TicketStateResponse result) {
                        handleResponse(reload, (TicketStateResponse) result);
                    }
                };
            }
        };
    }

    @Override
    @NonNull
    public View onCreateContentView(final LayoutInflater inflater, @Nullable final View headerView,
                                    @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // A single adapter item draws all row types, told apart by viewType.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                new TicketInfoAdapterItem(mFragment, adapterDataHolder, clickEventController)
        }, null);
    }

    @Override
    @Nullable
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected Object inflateObject(@NonNull final InflateType inflateType, @NonNull final View root, @Nullable final TicketStateResponse data) {
        switch (inflateType) {
            case TOOLBAR: {
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_TEXT);
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
                    // The right text shows the shop label; the click controller opens the shop for
                    // toolbar_right_text_btn.
                    ToolbarHelper.setText(toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.navi_shop));
                }

                return toolbarLayout;
            }

            default: {
                return null;
            }
        }
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        // No list metadata is supplied for this screen.
        return null;
    }

    /**
     * No separate empty view is shown; the ticket state rows stand in for it.
     */
    @Override
    public void showEmptyView() {

    }

    @Override
    public void onViewCreated(final Context context, final View rootView, final Bundle savedInstanceState) {
        super.onViewCreated(context, rootView, savedInstanceState);

        // The purchase plugin is set up once the view exists, before any cancel or purchase click
        // can use it.
        PurchaseManager.getInstance().initializePlugin();
    }

    @Override
    public boolean isSupportBackKey() {
        // Back key presses are left to the default handling.
        return false;
    }

    @Override
    @Nullable
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public CharSequence getTitle(@NonNull final TitleType titleType) {
        switch(titleType) {
            case TOOLBAR:
                // Only the toolbar title is given; other title types get null.
                return ResourceHelper.getString(R.string.navi_ticketinfo);

            default:
                return null;
        }
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        // The start request is skipped when an active ticket is available, the same case in which
        // onStart's operatePlayback sends command 3, which the listener answers by re-requesting.
        if (UserManager.getInstance().isAvailableActiveTicket()) {
            return false;
        }

        return true;
    }

    /**
     * Sends the ticket update command to playback while an active ticket is available.
     */
    private void operatePlayback() {
        final UserManager userManager = UserManager.getInstance();

        if (userManager.isAvailableActiveTicket()) {
            final PlaybackUserInterfaceManager playbackUserInterfaceManager = PlaybackUserInterfaceManager.getInstance();
            playbackUserInterfaceManager.operate(0, String.valueOf(3), "");
        }
    }

    /**
     * check if the displayed ticket is a cancellable SBPS subscription
     */
    private boolean isCancellableSubscription(TicketState ticketState) {
        // A null state or no displayed ticket means nothing to cancel.
        if (ticketState == null) {
            return false;
        }

        ActiveTicket activeTicket = ticketState.displayMyTicket;
        if (activeTicket == null) {
            return false;
        }

        // Same test as for upcoming tickets, except the displayed ticket must be marked as a
        // subscription instead of being inactive.
        return ticketState.onSubscription && activeTicket.subscription
                && StoreType.SBPS.type.equals(activeTicket.storeType)
                && !TextUtils.isEmpty(ticketState.currentSubscriptionTicketId)
                && ticketState.currentSubscriptionTicketId.equals(activeTicket.id);

    }
}
