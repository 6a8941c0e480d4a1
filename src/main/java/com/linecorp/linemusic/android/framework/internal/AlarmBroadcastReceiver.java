/*
 * Handles an alarm broadcast that ends sleep-timer playback. If the user is logged on and the
 * intent's PARAM_STOPMUSIC extra is true, it disposes playback, resets SLEEP_TIMER to 0 and saves
 * it, and sends a local broadcast to announce that the timer is off.
 */
package com.linecorp.linemusic.android.framework.internal;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.linecorp.linemusic.android.app.BaseBroadcastReceiver;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.util.JavaUtils;

public class AlarmBroadcastReceiver extends BaseBroadcastReceiver {
    public static final String TAG = "AlarmBroadcastReceiver";
    public static final String PARAM_STOPMUSIC = "paramStopMusic";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        JavaUtils.log(TAG, "onReceive() - intent: " + intent);

        // Broadcasts received while logged out are dropped, and the sleep timer setting is left
        // unchanged.
        if (!UserManager.getInstance().isLogon()) {
            JavaUtils.log(TAG, "onReceive() - not login");
            return;
        }

        // A missing extra reads as false, so an alarm sent without it does nothing beyond logging.
        final boolean isStopMusic = intent.getBooleanExtra(PARAM_STOPMUSIC, false);

        if (isStopMusic) {
            PlaybackUserInterfaceManager.getInstance().disposal(0);
            SettingsManager settingsManager = SettingsManager.getInstance();
            settingsManager.get().SLEEP_TIMER.set(0);
            settingsManager.save();
            // LocalBroadcastManager delivers this only inside the app's own process, so receivers
            // there can update for the cleared timer.
            Intent bIntent = new Intent(Constants.ACTION_SETTING_TIMER_OFF);
            LocalBroadcastManager.getInstance(context).sendBroadcast(bIntent);
        }
    }
}
