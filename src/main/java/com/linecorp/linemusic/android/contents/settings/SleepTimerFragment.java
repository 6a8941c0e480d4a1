/*
 * Lets the user pick a sleep timer of off, 5, 10, 15, 30, 45 or 60 minutes, and schedules a
 * broadcast that stops music when the time is up. Clicks on any option row or radio button go to
 * one shared click controller, which maps the view id to minutes. Off is applied at once; any
 * other choice first needs confirmation in an alert dialog. Applying a choice replaces any pending
 * alarm, saves the minutes through SettingsManager and redraws the radio buttons. The radio
 * buttons are also redrawn from the saved minutes on every start.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.AlarmBroadcastReceiver;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * Screen pushed onto the activity's fragment stack by startFragment; it keeps no timer state of
 * its own beyond the views and a flag that guards against opening two dialogs.
 */
public class SleepTimerFragment extends AbstractFragment {
    public static final int HOUR_OF_MIN = 60;
    public static final String TAG = "SleepTimerFragment";

    /**
     * Index order matches the option rows from off to 60 minutes, and the click mapping, info
     * texts and radio refresh all index into this array; index 0 (zero minutes) means the timer is
     * off.
     */
    private static final int[] timerMinuteOptions = new int[]{
            0, 5, 10, 15, 30, 45, HOUR_OF_MIN};

    private ViewGroup timerOffItem;
    private ImageView timerOffButton;
    private ViewGroup timer5Item;
    private ImageView timer5Button;
    private ViewGroup timer10Item;
    private ImageView timer10Button;
    private ViewGroup timer15Item;
    private ImageView timer15Button;
    private ViewGroup timer30Item;
    private ImageView timer30Button;
    private ViewGroup timer45Item;
    private ImageView timer45Button;
    private ViewGroup timer60Item;
    private ImageView timer60Button;
    /**
     * True while no confirmation dialog is open; it is cleared just before a dialog is built and
     * set again on cancel, OK or dismiss, so rapid repeated clicks open only one dialog.
     */
    private boolean dialogShowing = true;

    /**
     * Shared listener for the toolbar and for every option row and radio button, so both views of
     * an option end in the same handling.
     */
    private final BasicClickEventController<Null> clickController =
            new BasicClickEventController.SimpleBasicClickEventController() {

            @Override
            public void onOtherwiseClick(
                    View viewClicked, int viewId, int position,
                    BaseModel data, boolean isAbuse) {
                // Narrows the generic model to Null, since this screen binds no data to its views.
                handleClick(viewClicked, viewId, position, (Null) data, isAbuse);
            }

            protected void handleClick(
                final View viewClicked, int viewId, int position,
                Null data, boolean isAbuse) {
                    super.onOtherwiseClick(viewClicked, viewId, position, data, isAbuse);
                    // Abuse-flagged clicks still get the base handling but change no timer.
                    if (isAbuse) {
                        return;
                    }

                    // Both the item row id and the button id of an option give the same minutes.
                    final int minutes = minutesForViewId(viewId);
                    // Off needs no confirmation: applyTimer(0) only cancels the pending alarm and
                    // saves zero.
                    if (minutes == 0) {
                        applyTimer(minutes);
                        return;
                    }

                    if (!dialogShowing) {
                        return;
                    }

                    dialogShowing = false;

                    // Integer division picks the message: 60 gives hour 1 and the hour text, while
                    // 45 gives 0 and the minute text with 45.
                    int hour = minutes / HOUR_OF_MIN;
                    String message = (hour > 0) ? MessageUtils.format(SleepTimerFragment.this.getString(R.string.alert_message_setting_timer_hour), hour) : MessageUtils.format(SleepTimerFragment.this.getString(R.string.alert_message_setting_timer_min), minutes);
                FragmentActivity fa = SleepTimerFragment.this.getActivity();
                if (fa == null) {
                    return;
                }

                AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(fa)
                        .setType(0)
                        .setTitle(R.string.setting_sleep_timer).setMessage(message)
                        .setNegativeButton(R.string.cancel, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                dialogShowing = true;
                            }
                        }).setPositiveButton(R.string.alert_ok_setting_timer, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                dialogShowing = true;

                                applyTimer(minutes);
                                Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) SleepTimerFragment.this.getActivity();
                                // Pops only if this fragment is still the top of the stack (index
                                // count - 1), so confirming after another screen was pushed leaves
                                // that screen alone.
                                if (AppHelper.getStackFragment(stackable, AppHelper.getStackCount(stackable) - 1)
                                        == SleepTimerFragment.this) {
                                    AppHelper.popStack(stackable, false);
                                }
                            }
                        }).create();

                // Dismissal by any path, such as back or outside touch, also resets the flag, so
                // the next click can open a dialog again.
                if (dialog != null) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = true;
                        }
                    });
                    dialog.show(fa);
                }
            }

            // Each call also sends an analytics event, so it must run once per click; any unknown
            // id falls back to off and is logged as off.
            private int minutesForViewId(int viewId) {
                switch (viewId) {
                    case R.id.timer_off_button:
                    case R.id.timer_off_item:
                        analysisHelper.sendEvent("v3_Off");
                        return timerMinuteOptions[0];
                    case R.id.timer_5_button:
                    case R.id.timer_5_item:
                        analysisHelper.sendEvent("v3_5min");
                        return timerMinuteOptions[1];
                    case R.id.timer_10_button:
                    case R.id.timer_10_item:
                        analysisHelper.sendEvent("v3_10min");
                        return timerMinuteOptions[2];
                    case R.id.timer_15_button:
                    case R.id.timer_15_item:
                        analysisHelper.sendEvent("v3_15min");
                        return timerMinuteOptions[3];
                    case R.id.timer_30_button:
                    case R.id.timer_30_item:
                        analysisHelper.sendEvent("v3_30min");
                        return timerMinuteOptions[4];
                    case R.id.timer_45_button:
                    case R.id.timer_45_item:
                        analysisHelper.sendEvent("v3_45min");
                        return timerMinuteOptions[5];
                    case R.id.timer_60_button:
                    case R.id.timer_60_item:
                        analysisHelper.sendEvent("v3_60min");
                        return timerMinuteOptions[6];
                    default:
                        analysisHelper.sendEvent("v3_Off");
                        return timerMinuteOptions[0];
                }
            }

            // Order matters: the alarm is rescheduled before the minutes are saved, and the radio
            // views are touched only if the fragment is still attached and alive, because this can
            // run from a dialog callback after the screen has gone.
            private void applyTimer(int minutes)                                            {
                // The minutes are saved and shown only when scheduling reports success.
                if (!scheduleSleepAlarm(minutes)) return;

                SettingsManager.setSleepTime(minutes);

                if (SleepTimerFragment.this.getActivity() == null || SleepTimerFragment.this.isFragmentDestroyed()) {
                    return;
                }

                refreshRadioStates(minutes);
            }

            // Uses the application context, not the fragment's, so scheduling still works when
            // called after the fragment is detached.
            @SuppressLint("NewApi")
            private boolean scheduleSleepAlarm(int minutes) {
                Context context = MusicApplication.getContext();
                AlarmManager alarmManager =
                        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The explicit intent, the request code 8005 and FLAG_UPDATE_CURRENT are the same
                // on every call, so the PendingIntent matches the one from an earlier call.
                Intent intent = IntentHelper.buildExplicit(AlarmBroadcastReceiver.class);
                intent.putExtra("paramStopMusic", true);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, 8005,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Cancelling first means a new choice replaces the old alarm rather than adding a
                // second one, and zero minutes leaves no alarm at all.
                alarmManager.cancel(pendingIntent);

                if (minutes > 0) {
                    // Minutes to milliseconds, for example 15 * 60 * 1000 = 900000 ms from now;
                    // the largest option, 60, gives 3600000, which fits in an int.
                    long time = System.currentTimeMillis() + (minutes * 60 * 1000);
                    // From KitKat on, AlarmManager.set may deliver late, so setExact is used to
                    // stop music on time; RTC uses wall-clock time and does not wake a sleeping
                    // device.
                    if (AppUtils.isKitkatOrHigher()) {
                        alarmManager.setExact(
                                AlarmManager.RTC, time, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
                    }
                }

                return true;
            }
        };

    /**
     * Read only when a click arrives, so it is set by the time the controller, declared above it,
     * uses it; restoreParam gives it the screen name category.
     */
    private AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();

    /**
     * Does nothing if the activity cannot hold stacked fragments; the screen name put in the
     * bundle is read back by restoreParam.
     */
    public static void startFragment(FragmentActivity activity) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;

        Bundle bundle = new Bundle();
        bundle.putSerializable("screenName", new AnalysisManager.ScreenName(
                "v3_Settings_SleepTimer"));
        AppHelper.pushStack(stackable, TAG, SleepTimerFragment.class, bundle, null);
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
    return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
    return null;
    }

    @Nullable
    @Override
    public View onGenerateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both the item row and the radio button of each option get the click controller, and the
        // info text of each row is filled from the same option array.
        View view = inflater.inflate(R.layout.v3_sleep_timer_fragment, container, false); // 최상위 view 전달

        GeneralToolbarLayout toolbar = (GeneralToolbarLayout) view.findViewById(R.id.toolbar);
        toolbar.setLineColor(ResourceHelper.getColor(R.color.v3_com07));
        toolbar.setOverlapped(true);
        // The toolbar back button also routes through clickController.
        ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbar, clickController);
        ToolbarHelper.setText(toolbar, Toolbar.Target.TITLE, ResourceHelper.getString(R.string.navi_sleep_timer));

        this.timerOffItem = (ViewGroup) view.findViewById(R.id.timer_off_item);
        this.timerOffItem.setOnClickListener(clickController);
        this.timerOffButton= (ImageView) view.findViewById(R.id.timer_off_button);
        this.timerOffButton.setOnClickListener(clickController);

        // Format strings for the info texts: the minute text is used for options 5 to 45, and the
        // hour text for 60.
        String minuteText = getString(R.string.setting_sleep_timer_min_info);
        String hourText = getString(R.string.setting_sleep_timer_hour_info);

        this.timer5Item = (ViewGroup) view.findViewById(R.id.timer_5_item);
        this.timer5Item.setOnClickListener(clickController);
        this.timer5Button= (ImageView) view.findViewById(R.id.timer_5_button);
        this.timer5Button.setOnClickListener(clickController);
        TextView timer5Info = (TextView) view.findViewById(R.id.timer_5_info);
        timer5Info.setText(MessageUtils.format(minuteText, timerMinuteOptions[1]));

        this.timer10Item = (ViewGroup) view.findViewById(R.id.timer_10_item);
        this.timer10Item.setOnClickListener(clickController);
        this.timer10Button= (ImageView) view.findViewById(R.id.timer_10_button);
        this.timer10Button.setOnClickListener(clickController);
        TextView timer10Info = (TextView) view.findViewById(R.id.timer_10_info);
        timer10Info.setText(MessageUtils.format(minuteText, timerMinuteOptions[2]));

        this.timer15Item = (ViewGroup) view.findViewById(R.id.timer_15_item);
        this.timer15Item.setOnClickListener(clickController);
        this.timer15Button= (ImageView) view.findViewById(R.id.timer_15_button);
        this.timer15Button.setOnClickListener(clickController);
        TextView timer15Info = (TextView) view.findViewById(R.id.timer_15_info);
        timer15Info.setText(MessageUtils.format(minuteText, timerMinuteOptions[3]));

        this.timer30Item = (ViewGroup) view.findViewById(R.id.timer_30_item);
        this.timer30Item.setOnClickListener(clickController);
        this.timer30Button= (ImageView) view.findViewById(R.id.timer_30_button);
        this.timer30Button.setOnClickListener(clickController);
        TextView timer30Info = (TextView) view.findViewById(R.id.timer_30_info);
        timer30Info.setText(MessageUtils.format(minuteText, timerMinuteOptions[4]));

        this.timer45Item = (ViewGroup) view.findViewById(R.id.timer_45_item);
        this.timer45Item.setOnClickListener(clickController);
        this.timer45Button= (ImageView) view.findViewById(R.id.timer_45_button);
        this.timer45Button.setOnClickListener(clickController);
        TextView timer45Info = (TextView) view.findViewById(R.id.timer_45_info);
        timer45Info.setText(MessageUtils.format(minuteText, timerMinuteOptions[5]));

        this.timer60Item = (ViewGroup) view.findViewById(R.id.timer_60_item);
        this.timer60Item.setOnClickListener(clickController);
        this.timer60Button= (ImageView) view.findViewById(R.id.timer_60_button);
        this.timer60Button.setOnClickListener(clickController);
        TextView timer60Info = (TextView) view.findViewById(R.id.timer_60_info);
        // Dividing 60 by itself gives 1, so the last row reads as one hour through the hour
        // format.
        timer60Info.setText(MessageUtils.format(hourText, (timerMinuteOptions[6] / timerMinuteOptions[6])));

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 컨트롤러의 준비를 시작한다.
        this.clickController.prepare(this, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start so the selected radio button follows the saved minutes, including
        // changes made while the screen was hidden.
        refreshRadioStates(SettingsManager.getSleepTime());
    }

    @Override
    public void restoreParam(@NonNull Bundle argument) {
        // Reads back the screen name put in the bundle by startFragment, so analytics events from
        // this screen carry that category.
        AnalysisManager.ScreenName screenName =
                (AnalysisManager.ScreenName) argument.getSerializable("screenName");
        analysisHelper.setCategory(screenName);
    }

    /**
     * Needs the views from onGenerateView to exist. Each button is selected only when minutes
     * equals its option, so at most one is selected; a saved value that matches no option, such as
     * 20, leaves all of them unselected.
     */
    private void refreshRadioStates(int minutes) {
        Resources res = getResources();
        ViewUtils.switchImageViewStateDrawable(
                this.timerOffButton, res, R.drawable.v3_radio_selector,
                (minutes == timerMinuteOptions[0]));
        ViewUtils.switchImageViewStateDrawable(
                this.timer5Button, res, R.drawable.v3_radio_selector,
                (minutes == timerMinuteOptions[1]));
        ViewUtils.switchImageViewStateDrawable(
                this.timer10Button, res, R.drawable.v3_radio_selector,
                (minutes == timerMinuteOptions[2]));
        ViewUtils.switchImageViewStateDrawable(
                this.timer15Button, res, R.drawable.v3_radio_selector,
                (minutes == timerMinuteOptions[3]));
        ViewUtils.switchImageViewStateDrawable(
                this.timer30Button, res, R.drawable.v3_radio_selector,
                (minutes == timerMinuteOptions[4]));
        ViewUtils.switchImageViewStateDrawable(
                this.timer45Button, res, R.drawable.v3_radio_selector,
                (minutes == timerMinuteOptions[5]));
        ViewUtils.switchImageViewStateDrawable(
                this.timer60Button, res, R.drawable.v3_radio_selector,
                (minutes == timerMinuteOptions[6]));
    }
}
