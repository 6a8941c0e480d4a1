/*
 * Handles an alarm broadcast. It first waits for the app configuration to load and returns at once
 * unless a user is logged in. When the intent's stop-music flag is true, it stops playback, resets
 * the sleep-timer setting to 0 and saves it, then sends the timer-off action as a local broadcast.
 */
package com.linecorp.linemusic.android.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.util.JavaUtils;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "AlarmBroadcastReceiver";
    public static final String PARAM_STOPMUSIC = "paramStopMusic";

    public AlarmBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        JavaUtils.log(TAG, "onReceive() - intent: {0}", intent);
        // Blocks for up to the loader's 4500 ms limit so that the user manager has been prepared
        // before the login check.
        ConfigurationLoader.tryAwaitLoading();

        UserManager userManager = UserManager.getInstance();

        /** Not login */
        if (!userManager.isLogon()) {
            JavaUtils.log(TAG, "onReceive() - not login");
            return;
        }

        /** Stop playback */
        boolean shouldStopMusic = intent.getBooleanExtra(PARAM_STOPMUSIC, false);
        // An intent without the extra reads as false, and nothing further happens.
        if (shouldStopMusic) {
            PlaybackUserInterfaceManager.getInstance().disposal(0);
            SettingsManager settingsManager = SettingsManager.getInstance();
            // The setting is set to 0 and saved before the broadcast, so any receiver that reads
            // settings already sees the timer off.
            settingsManager.get().SLEEP_TIMER.set(0);
            settingsManager.save();
            Intent timerIntent = new Intent(Constants.ACTION_SETTING_TIMER_OFF);
            LocalBroadcastManager.getInstance(context).sendBroadcast(timerIntent);
        }
    }
}
