/*
 * Drives a two-tab ticket screen, one page for the current ticket and one for its history, and
 * shows the user's active ticket in the toolbar above both. When the API returns a
 * TicketStateResponse, onWorksApi stores the displayed ticket in activeTicket and calls
 * notifyDecoratorDataSetChanged. That method redraws the toolbar by consumption type: timed
 * tickets show remaining time and expiry, unlimited tickets show expiry, and other types are
 * cleared. A playback listener is registered in onStart and removed in onStop. While registered,
 * it re-requests the API on foreground start or on operation 3, and redraws the toolbar on each
 * position update so the remaining time keeps changing. The toolbar is built lazily in
 * inflateObject and must exist before any redraw runs.
 */
package com.linecorp.linemusic.android.contents.ticket;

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
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.shop.ShopFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.TicketInfoTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.TicketRemainTimeManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;
import com.linecorp.linemusic.android.model.ticket.ConsumptionType;
import com.linecorp.linemusic.android.model.ticket.StoreType;
import com.linecorp.linemusic.android.model.ticket.TicketState;
import com.linecorp.linemusic.android.model.ticket.TicketStateResponse;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;
import com.linecorp.linemusic.android.util.MessageUtils;

public class TicketInfoPagerModelViewController extends AbstractPagerModelViewController<NullResponse> {

    public static final int INDEX_INFO = 0;

    public static final int INDEX_HISTORY = 1;

    public static final int PAGE_COUNT = 2;

    private TicketInfoTabToolbarLayout toolbarLayout;

    private ActiveTicket activeTicket;

    private boolean fromFamilyPlan = false;

    /**
     * Only active between onStart and onStop, since it is added and removed there.
     */
    private final OnPlaybackUpdateListener playbackUpdateListener = new SimpleOnPlaybackUpdateListener() {
        @Override
        public void onStartForeground() {
            super.onStartForeground();

            dispatchRequestApi(true);
        }

        @Override
        public void onPosition(int position) {
            super.onPosition(position);

            // Skips the redraw while no ticket is known; each position tick otherwise refreshes
            // the remaining-time text.
            final ActiveTicket activeTicket = TicketInfoPagerModelViewController.this.activeTicket;
            if (null == activeTicket) {
                return;
            }

            notifyDecoratorDataSetChanged();
        }

        @Override
        public void onOperate(String operation, String message) {
            super.onOperate(operation, message);

            // 숫자가 아닌 경우는 패스.
            if (false == TextUtils.isDigitsOnly(operation)) {
                return;
            }

            // Only operation 3 forces a new API request; every other numeric value is ignored.
            switch (Integer.valueOf(operation)) {
                case 3 :
                    dispatchRequestApi(true);
                    break;
            }
        }
    };

    /**
     * Handles the toolbar's right text button and the cancel button that updateCancelButton
     * attaches to the toolbar.
     */
    private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, BaseModel item, boolean longClick) {
            handleOtherwiseClick(view, viewId, position, (Null) item, longClick);
        }

        protected void handleOtherwiseClick(View view, int viewId, int position, Null item, boolean longClick) {
            super.onOtherwiseClick(view, viewId, position, item, longClick);

            // Long clicks still reach the superclass handler but trigger neither the shop nor the
            // cancellation.
            if (longClick) {
                return;
            }

            final FragmentActivity activity = TicketInfoPagerModelViewController.this.getActivity();
            switch (viewId) {
                case R.id.toolbar_right_text_btn :
                    AnalysisManager.event("v3_TicketInfo", "v3_Shop");
                    ShopFragment.startFragment(activity);
                    break;

                case R.id.ticketinfo_cancel_button :
                    // The analytics event is logged before the null check, so a tap with no ticket
                    // is still counted.
                    AnalysisManager.event("v3_TicketInfo", "v3_SubscriptionCancel");

                    if (null == activeTicket) {
                        return;
                    }

                    // The ticket's store type decides which cancellation flow PurchaseHelper runs.
                    PurchaseHelper.performCancelSubscription(TicketInfoPagerModelViewController.this.mFragment, StoreType.typeOf(activeTicket.storeType));
                    break;
            }
        }
    };

    /**
     * 생성자.
     */
    public TicketInfoPagerModelViewController() {
        super(false);
    }

    /**
     * 파라미터 설정 처리.
     * @param bundle 데이터 묶음
     */
    @Override
    public void onRestoreParam(@NonNull final Bundle bundle) {
        super.onRestoreParam(bundle);
        // Read under the same key that getPage writes, so the flag reaches both tab fragments; it
        // defaults to false when absent.
        fromFamilyPlan = bundle.getBoolean("fromFamilyPlanManagement", false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // 구독정보 확인.
        PurchaseHelper.validateIABSubscription();

        PlaybackUserInterfaceManager.getInstance().addOnPlaybackUpdateListener(playbackUpdateListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        PlaybackUserInterfaceManager.getInstance().removeOnPlaybackUpdateListener(playbackUpdateListener);
    }

    @Override
    public int getPageCount() {
        return PAGE_COUNT;
    }

    /**
     * 백키 핸들링 수행 여부를 반환한다.
     * @return 백키 핸들링 수행 여부
     */
    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    public Fragment getPage(int index) {

        final Bundle bundle = new Bundle();
        // A fresh bundle is built for each page, and both pages get the same family-plan flag.
        bundle.putBoolean("fromFamilyPlanManagement", fromFamilyPlan);

        switch (index) {
            case INDEX_INFO :
                return Fragment.instantiate(mContext, TicketInfoMyTabFragment.class.getName(), bundle);

            case INDEX_HISTORY :
                return Fragment.instantiate(mContext, TicketInfoHistoryTabFragment.class.getName(), bundle);

            default :
                // Any index other than 0 or 1 is a programming error, since the page count is
                // fixed at 2.
                throw new IllegalStateException();
        }
    }

    @Override
    @Nullable
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public void showEmptyView() {
        // nop
    }

    @Override
    protected String getPageTitle(int index) {
        switch (index) {
            case INDEX_INFO :
                return ResourceHelper.getString(R.string.tab_ticket);

            case INDEX_HISTORY :
                return ResourceHelper.getString(R.string.tab_ticket_history);

            default :
                throw new IllegalStateException();
        }
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View contentsView, NullResponse response) {
        switch (type) {
            case TOOLBAR :
                // The toolbar is created once and reused, so later calls keep its state, including
                // ticket text and cancel button.
                if (null == toolbarLayout) {
                    toolbarLayout = new TicketInfoTabToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_TEXT);
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
                    ToolbarHelper.setText(toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.navi_shop));
                }

                // Only the TOOLBAR type produces a view; every other inflate type gets null.
                return toolbarLayout;
        }

        return null;
    }

    @Override
    public void onViewCreated(Context context, View contentView, Bundle savedInstanceState) {
        super.onViewCreated(context, contentView, savedInstanceState);

        // IAP Plugin 초기화.
        PurchaseManager.getInstance().initializePlugin();
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        switch (type) {
            case TOOLBAR :
                return ResourceHelper.getString(R.string.navi_ticketinfo);
        }

        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void notifyDecoratorDataSetChanged() {
        super.notifyDecoratorDataSetChanged();

        // Assumes toolbarLayout is already inflated, because it is dereferenced without a check in
        // both branches.
        if (null != activeTicket) {
            toolbarLayout.setHeightByContents(true);

            final ConsumptionType consumptionType = ConsumptionType.typeOf(activeTicket.consumptionType);
            updateByConsumptionType(consumptionType);
        } else {
            toolbarLayout.setHeightByContents(false);
        }

        // Marks the layer view to be laid out again on the next pass, so the toolbar's new content
        // height is applied.
        mLayerViewLayout.forceLayout();
    }

    //=========================================================================
    // 소비 타입.
    //=========================================================================

    /**
     * 소비 타입에 따른 티켓 정보를 업데이트한다.
     * @param type 소비 타입
     */
    private void updateByConsumptionType(final ConsumptionType type) {
        // The raw consumptionType from the ticket is mapped by ConsumptionType.typeOf; any type
        // other than TIMED or UNLIMITED clears the toolbar.
        switch (type) {
            case TIMED:
                updateHourlyTicketInfo();
                break;

            case UNLIMITED:
                updateDailyTicketInfo();
                break;

            default:
                resetTicketInfo();
                break;
        }
    }

    /**
     * 시간권 정보를 업데이트한다.
     */
    private void updateHourlyTicketInfo() {
        final String title = ResourceHelper.getString(R.string.ticket_hourly_header);

        long remainSeconds = TicketRemainTimeManager.getInstance().getRemainTime();
        // A negative remaining time is clamped to zero, so the text shows zeros instead of
        // negative numbers.
        if (remainSeconds < 0) {
            remainSeconds = 0;
        }

        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds; 125 seconds gives 0 hours,
        // 2 minutes and 5 seconds.
        final long hours = remainSeconds / 3600L;
        final long minutes = (remainSeconds % 3600L) / 60L;
        final long seconds = remainSeconds % 60L;

        String remainTime;
        // With at least one hour left, the text shows hours and minutes (3725 seconds gives 1 and
        // 2). Below an hour it shows minutes and seconds (125 seconds gives 2 and 5).
        if (1 <= hours) {
            remainTime = MessageUtils.format(ResourceHelper.getString(R.string.ticket_hourly_content_hour), hours, minutes);
        }
        else {
            remainTime = MessageUtils.format(ResourceHelper.getString(R.string.ticket_hourly_content_minute), minutes, seconds);
        }

        final String date = LocalDateHelper.yyyymdhhmm(activeTicket.expiredDate);

        toolbarLayout.setTicketInfo(title, remainTime, date);

        updateCancelButton();
    }

    /**
     * 기간권 정보를 업데이트한다.
     */
    private void updateDailyTicketInfo() {
        final String title = ResourceHelper.getString(R.string.ticket_daily_header);
        final String date = LocalDateHelper.yyyymdhhmm(activeTicket.expiredDate);

        // Unlimited tickets show only the expiry date in the second slot, and the third slot is
        // left null.
        toolbarLayout.setTicketInfo(title, date, null);

        updateCancelButton();
    }

    /**
     * 티켓 정보를 리셋시킨다.
     */
    private void resetTicketInfo() {
        // Shrinks the toolbar, clears all three text slots, removes its click listener and hides
        // the cancel button.
        toolbarLayout.setHeightByContents(false);
        toolbarLayout.setTicketInfo(null, null, null);
        toolbarLayout.applyOnClickListener(null);
        toolbarLayout.hideCancelButton();
    }

    /**
     * 구독 취소 버튼을 업데이트한다.
     */
    private void updateCancelButton() {
        // The cancel button is shown only when all three hold: the user is subscribed, the ticket
        // is a subscription, and its store type matches SBPS.
        boolean visible = UserManager.getInstance().isOnSubscription() && activeTicket.subscription
                && StoreType.SBPS.type.equals(activeTicket.storeType);
        if (visible) {
            toolbarLayout.setCancelButton(ResourceHelper.getString(R.string.ticket_regular_footer), clickEventController);
        } else {
            toolbarLayout.hideCancelButton();
        }
    }

    //=========================================================================
    // API 이벤트.
    //=========================================================================

    @Override
    public <U> void onWorksApi(U response) {
        super.onWorksApi(response);

        // 티켓 정보 설정.
        if (response instanceof TicketStateResponse) {
            final TicketStateResponse ticketStateResponse = (TicketStateResponse) response;

            final TicketState ticketState = ticketStateResponse.result;
            // A response with a null result clears the ticket, so the toolbar collapses on the
            // next redraw.
            activeTicket = null == ticketState ? null : ticketState.displayMyTicket;
        }

        // Runs for every response, so other response types redraw with the ticket left unchanged.
        notifyDecoratorDataSetChanged();
    }
    
}
