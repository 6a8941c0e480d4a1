/*
 * Shows the settings menu: it wires each row to a shared click controller that logs an analytics
 * event and opens the matching screen, and it fills in status text and badges. Rows are inflated
 * in onGenerateView, which also keeps the views that later callbacks update. Each onStart
 * re-fetches the server settings to fill the coin balance and show or hide the family plan row.
 * Each onStart also runs a badge check whose callback sets the new marks, the push status and the
 * sleep timer text. While resumed, a local broadcast receiver resets the timer text when the timer
 * switches off.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.coin.CoinInfoPagerFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.familyplan.FamilyPlanMemberManagementFragment;
import com.linecorp.linemusic.android.contents.mytaste.MyTasteSummaryFragment;
import com.linecorp.linemusic.android.contents.ticket.TicketInfoFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.AlarmBroadcastReceiver;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.NewBadgeManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.coin.CoinBalance;
import com.linecorp.linemusic.android.model.setting.SettingsVarResponse;
import com.linecorp.linemusic.android.util.MessageUtils;

public class SettingsFragment extends AbstractFragment
{
    public static final String TAG = "SettingsFragment";

    // ===========================================================
    // Static Methods.
    // ===========================================================

    public static void startFragment(FragmentActivity activity)
    {
        if (!(activity instanceof Stackable.StackableAccessible))
        {
            return;
        }

        final Bundle bundle = new Bundle();
        // restoreParam reads this entry back under the same "screenName" key, so both keys must
        // stay in step.
        bundle.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Settings_Main"));

        AppHelper.pushStack((Stackable.StackableAccessible) activity, TAG, SettingsFragment.class, bundle, null);
    }

    // ===========================================================
    // Member Variables.
    // ===========================================================

    private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();

    /**
     * These views are looked up in onGenerateView and stay null until then. The badge callback,
     * the timer receiver and the settings request read them later, and the first two check for
     * null first.
     */
    private TextView pushStatusText;
    private TextView sleepTimerText;
    private ImageView noticeNewMark;
    private ImageView aboutNewMark;
    private TextView myCoinBalanceText;
    private View familyPlanBar;

    /**
     * Every row, arrow and the toolbar back button share this controller. onOtherwiseClick only
     * forwards to handleClick, which runs the base handling first and then navigates.
     */
    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController<Null>()
    {
        @Override
        public void onOtherwiseClick(final View view, int viewId, int position, Null item, boolean isAbuse)
        {
            handleClick(view, viewId, position, item, isAbuse);
        }

        protected void handleClick(View view, int viewId, int position, Null item, boolean isAbuse)
        {
            super.onOtherwiseClick(view, viewId, position, item, isAbuse);

            // Repeated taps stop here, after the base controller, so they do not also open a
            // settings screen.
            if (isAbuse)
            {
                return;
            }

            final FragmentActivity activity = SettingsFragment.this.getActivity();
            // The switch dispatches on the clicked view's id.
            final int id = viewId;

            // Where a row has a separate arrow view, both ids share one case, so tapping the arrow
            // acts like tapping the row. Ids with no case do nothing beyond the base call.
            switch(id)
            {
                case R.id.setting_my_coin_bar:
                {
                    analysisHelper.sendEvent("v3_MyCoin");
                    CoinInfoPagerFragment.startFragment(activity);
                    break;
                }
                case R.id.setting_login_arrow:
                case R.id.setting_login_bar:
                {
                    analysisHelper.sendEvent("v3_Account");
                    AccountFragment.startFragment(activity);
                    break;
                }
                case R.id.setting_ticket_arrow:
                case R.id.setting_ticket_bar:
                {
                    analysisHelper.sendEvent("v3_TicketInfo");
                    TicketInfoFragment.startFragment(activity);
                    break;
                }
                case R.id.setting_push_arrow:
                case R.id.setting_push_bar:
                {
                    analysisHelper.sendEvent("v3_PushNotifications");
                    PushNotificationsFragment.startFragment(activity);
                    break;
                }
                case R.id.setting_friend_arrow:
                case R.id.setting_friend_bar:
                {
                    analysisHelper.sendEvent("v3_InviteLINEFriends");
                    InviteLineFriendsFragment.startFragment(activity);
                    break;
                }
                case R.id.setting_playinglist_arrow:
                case R.id.setting_playinglist_bar:
                {
                    analysisHelper.sendEvent("v3_PlayerSettings");
                    PlayerSettingsFragment.startFragment(activity);
                    break;
                }
                case R.id.setting_timer_bar:
                case R.id.setting_timer_arrow_icon:
                {
                    analysisHelper.sendEvent("v3_SleepTimer");
                    SleepTimerFragment.startFragment(activity);
                    break;
                }
                case R.id.setting_help_arrow:
                case R.id.setting_help_bar:
                {
                    analysisHelper.sendEvent("v3_Help");
                    // Help and Notices set a screen name and open through LineNoticeManager
                    // instead of pushing a fragment onto the stack.
                    AnalysisManager.screenName("v3_Settings_Help");
                    LineNoticeManager.getInstance().startHelp();
                    break;
                }
                case R.id.setting_notice_arrow:
                case R.id.setting_notice_bar:
                {
                    analysisHelper.sendEvent("v3_Notices");
                    AnalysisManager.screenName("v3_Settings_Notices");
                    LineNoticeManager.getInstance().startNotice();
                    break;
                }
                case R.id.setting_about_arrow:
                case R.id.setting_about_bar:
                {
                    analysisHelper.sendEvent("v3_AboutLINEMUSIC");
                    AboutLineMusicFragment.startFragment(activity);
                    break;
                }
                case R.id.setting_purchased_music_bar:
                {
                    analysisHelper.sendEvent("v3_PurchasedMusic");
                    PurchasedMusicFragment.startFragment(activity);
                    break;
                }
                case R.id.setting_mission_stamp_bar:
                {
                    analysisHelper.sendEvent("v3_StampsHistory");
                    MissionStampHistoryFragment.startFragment(activity);
                    break;
                }
                case R.id.setting_my_taste_bar:
                {
                    analysisHelper.sendEvent("v3_MyTaste");
                    MyTasteSummaryFragment.startFragment(activity);
                    break;
                }

                case R.id.setting_family_plan_bar:
                {
                    analysisHelper.sendEvent("v3_FamilyMemberSettings");
                    FamilyPlanMemberManagementFragment.startFragment(activity);
                    break;
                }
            }
        }
    };

    /**
     * Callback for the badge check started in onStart. It refreshes the two new marks, the push
     * status and the sleep timer text together, so these are only as current as the last check.
     */
    private final NewBadgeManager.OnResult badgeResult = new NewBadgeManager.OnResult()
    {
        @Override
        public void onWorks()
        {
            // The check can finish after the fragment has left its activity or been destroyed.
            // Returning here keeps the callback from touching stale views, and from calling
            // getString below without an activity.
            if (SettingsFragment.this.getActivity() == null || isFragmentDestroyed())
            {
                return;
            }

            final NewBadgeManager badgeManager = NewBadgeManager.getInstance();
            boolean newBadge;

            if (noticeNewMark != null)
            {
                // Each mark is shown or hidden from its own badge id: id 1 drives the notice mark
                // and id 2 the about mark.
                newBadge = badgeManager.isNewBadge(1);
                ViewTransitionHelper.setVisibility(noticeNewMark, (newBadge ? View.VISIBLE : View.GONE), null);
            }

            if (aboutNewMark != null)
            {
                newBadge = badgeManager.isNewBadge(2);
                ViewTransitionHelper.setVisibility(aboutNewMark, (newBadge ? View.VISIBLE : View.GONE), null);
            }

            if (pushStatusText != null)
            {
                // The label, the enabled state and the colour all follow one flag: on gives green
                // text, off gives the v3_com03 colour.
                boolean isOn = SettingsManager.isSupportPushAllNotification();
                pushStatusText.setText((isOn ? R.string.on : R.string.off));
                pushStatusText.setEnabled(isOn);
                pushStatusText.setTextColor(ResourceHelper.getColor((isOn ? R.color.default_green : R.color.v3_com03)));
            }

            if (sleepTimerText != null)
            {
                final SettingsManager manager = SettingsManager.getInstance();
                // A stored value of zero or below counts as off. A positive value picks the hour
                // or the minute message.
                final int timer = manager.get().SLEEP_TIMER.get();

                if (timer > 0)
                {
                    // Integer division drops the remainder. For example, 90 gives hour 1 and the
                    // hour message formatted with 1, while 45 gives hour 0 and the minute message
                    // formatted with 45.
                    final int hour = timer / 60;
                    String text;

                    if (hour > 0)
                    {
                        text = ResourceHelper.getString(R.string.setting_sleep_timer_hour_info);
                        text = MessageUtils.format(text, hour);
                    }
                    else
                    {
                        text = getString(R.string.setting_sleep_timer_min_info);
                        text = MessageUtils.format(text, timer);
                    }

                    updateSleepTimerText(text, true);
                }
                else
                {
                    updateSleepTimerText(ResourceHelper.getString(R.string.setting_sleep_timer_off), false);
                }
            }
        }
    };

    /**
     * Callers must make sure sleepTimerText is not null; both callers check this first. The
     * enabled state and the colour follow isOn in the same way as the push status row.
     */
    private void updateSleepTimerText(final String text, final boolean isOn)
    {
        sleepTimerText.setText(text);
        sleepTimerText.setEnabled(isOn);

        if (isOn)
        {
            sleepTimerText.setTextColor(ResourceHelper.getColor(R.color.default_green));
        }
        else
        {
            sleepTimerText.setTextColor(ResourceHelper.getColor(R.color.v3_com03));
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only sees timer-off broadcasts
     * while this screen is in the foreground. It calls the base receiver first, then shows the off
     * text, without reading the stored timer value again.
     */
    private final BroadcastReceiver timerOffReceiver = new AlarmBroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            super.onReceive(context, intent);

            if (sleepTimerText == null)
            {
                return;
            }

            updateSleepTimerText(
                    ResourceHelper.getString(R.string.setting_sleep_timer_off)
                    , false
            );
        }
    };

    /**
     * This fragment supplies no back key dispatcher of its own.
     */
    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener()
    {
        return null;
    }

    /**
     * No extra lifecycle callback is supplied either.
     */
    @Override
    public LifeCycleCallback getLifeCycleCallback()
    {
        return null;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without attaching it to the container; the caller decides where
        // the returned view goes.
        final View view = inflater.inflate(R.layout.v3_settings_fragment, container, false);

        final GeneralToolbarLayout toolbar = (GeneralToolbarLayout) view.findViewById(R.id.toolbar);
        toolbar.setLineColor(ResourceHelper.getColor(R.color.v3_com07));
        toolbar.setOverlapped(true);
        // The toolbar's back button is routed through the same click controller as the rows.
        ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbar, clickController);
        ToolbarHelper.setText(toolbar, Toolbar.Target.TITLE, ResourceHelper.getString(R.string.settings));

        View leftView;

        // Login
        leftView = view.findViewById(R.id.setting_login_bar);
        leftView.setOnClickListener(clickController);
        // The arrow is looked up inside its row, not in the whole layout, so each arrow id must be
        // a descendant of its row. The same holds for the status text and new-mark views below.
        leftView = leftView.findViewById(R.id.setting_login_arrow);
        leftView.setOnClickListener(clickController);

        // Ticket
        leftView = view.findViewById(R.id.setting_ticket_bar);
        leftView.setOnClickListener(clickController);
        leftView = leftView.findViewById(R.id.setting_ticket_arrow);
        leftView.setOnClickListener(clickController);

        // Push
        leftView = view.findViewById(R.id.setting_push_bar);
        leftView.setOnClickListener(clickController);
        // Kept so the badge callback can write the push on/off text into this row.
        pushStatusText = (TextView) leftView.findViewById(R.id.setting_push_selected);
        leftView = leftView.findViewById(R.id.setting_push_arrow);
        leftView.setOnClickListener(clickController);

        // Invite LINE friends
        leftView = view.findViewById(R.id.setting_friend_bar);
        leftView.setOnClickListener(clickController);
        leftView = leftView.findViewById(R.id.setting_friend_arrow);
        leftView.setOnClickListener(clickController);

        // Player
        leftView = view.findViewById(R.id.setting_playinglist_bar);
        leftView.setOnClickListener(clickController);
        leftView = leftView.findViewById(R.id.setting_playinglist_arrow);
        leftView.setOnClickListener(clickController);

        // Sleep Timer
        leftView = view.findViewById(R.id.setting_timer_bar);
        leftView.setOnClickListener(clickController);
        // Kept for the badge callback and the timer-off receiver. The arrow id for this row is
        // setting_timer_arrow_icon, which matches the case in the click switch.
        sleepTimerText = (TextView) leftView.findViewById(R.id.setting_timer_selected);
        leftView = leftView.findViewById(R.id.setting_timer_arrow_icon);
        leftView.setOnClickListener(clickController);

        // Notice
        leftView = view.findViewById(R.id.setting_notice_bar);
        leftView.setOnClickListener(clickController);
        noticeNewMark = (ImageView) leftView.findViewById(R.id.setting_notice_new_mark);
        leftView = leftView.findViewById(R.id.setting_notice_arrow);
        leftView.setOnClickListener(clickController);

        // Help
        leftView = view.findViewById(R.id.setting_help_bar);
        leftView.setOnClickListener(clickController);
        leftView = leftView.findViewById(R.id.setting_help_arrow);
        leftView.setOnClickListener(clickController);

        // About
        leftView = view.findViewById(R.id.setting_about_bar);
        leftView.setOnClickListener(clickController);
        aboutNewMark = (ImageView) leftView.findViewById(R.id.setting_about_new_mark);
        leftView = leftView.findViewById(R.id.setting_about_arrow);
        leftView.setOnClickListener(clickController);

        // Purchased Music
        view.findViewById(R.id.setting_purchased_music_bar).setOnClickListener(clickController);

        // Stamp History
        view.findViewById(R.id.setting_mission_stamp_bar).setOnClickListener(clickController);

        // My Coin
        view.findViewById(R.id.setting_my_coin_bar).setOnClickListener(clickController);

        // My Taste
        view.findViewById(R.id.setting_my_taste_bar).setOnClickListener(clickController);

        // Family Plan Members
        familyPlanBar = view.findViewById(R.id.setting_family_plan_bar);
        // Stored as a field so the settings response can hide or show the row later. Until a
        // response arrives, the row keeps the visibility the layout gives it.
        familyPlanBar.setOnClickListener(clickController);

        // My Coin Balance
        myCoinBalanceText = (TextView) view.findViewById(R.id.setting_my_coin_balance);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The controller is prepared only after the view exists, with this fragment as its owner.
        clickController.prepare(this, null);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // onStart runs on every return to this screen, so the settings request and the badge check
        // are repeated each time, not just once.
        AppHelper.showGnbTab(getActivity());
        loadSettingsVar();

        // Its result arrives through badgeResult, which guards itself against a detached or
        // destroyed fragment.
        NewBadgeManager.getInstance().checkNewBadge(0, badgeResult);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        final IntentFilter intentFilter = new IntentFilter(Constants.ACTION_SETTING_TIMER_OFF);
        // The registration here must be paired with the unregister in onPause. Without it the
        // receiver would stay registered after the screen is paused.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(timerOffReceiver, intentFilter);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(timerOffReceiver);
    }

    @Override
    public void restoreParam(@NonNull final Bundle bundle)
    {
        // Casts the value stored by startFragment. A bundle without the key passes null to
        // setCategory.
        final AnalysisManager.ScreenName screenName = (AnalysisManager.ScreenName) bundle.getSerializable("screenName");
        analysisHelper.setCategory(screenName);
    }

    private void loadSettingsVar()
    {
        // Asks the API for the settings variables; the request is built with no extra parameters.
        final ApiParam param = new ApiParam.Builder(ApiRaw.GET_SETTINGS_VAR).create();

        final SimpleOnResultListener listener = new SimpleOnResultListener()
        {
            @Override
            public void onResult(final DataParam param, @Nullable final Object response)
            {
                // This assumes the response is a SettingsVarResponse or null; any other type would
                // throw a ClassCastException here.
                handleResult(param, (SettingsVarResponse) response);
            }

            public void handleResult(final DataParam param, @Nullable final SettingsVarResponse response)
            {
                super.onResult(param, response);

                // A missing response or result leaves the coin text and the family plan row as
                // they were.
                if (response == null
                        || response.result == null)
                {
                    return;
                }

                CoinBalance myCoinBalance = response.result.myCoinBalance;

                if (myCoinBalance != null)
                {
                    // Shows the balance's total formatted into the setting_mycoin_current string.
                    // A null balance skips this, so any earlier text stays.
                    myCoinBalanceText.setText(ResourceHelper.getString(R.string.setting_mycoin_current,
                            myCoinBalance.total));
                }

                // Each successful response sets the family plan row's visibility from this flag,
                // shown when true and gone when false.
                boolean isFamilyPlan = response.result.familyPlan;
                ViewTransitionHelper.setVisibility(familyPlanBar, (isFamilyPlan ? View.VISIBLE : View.GONE), null);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e)
            {
                // A failure only runs the base handling, so the views keep their last values.
                super.onFail(param, e);
            }
        };

        // Runs the query through ApiAccess with the listener above; the two trailing arguments are
        // passed as null.
        DataProvider.query(new ApiAccess(), param, listener, null, null);
    }
}
