/*
 * Turns the notification's "fullPlayer" broadcast into a view intent for the music URI of the same
 * name and starts the full player screen with it.
 */
package com.linecorp.linemusic.android.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linemusic.android.helper.ActivityStartHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

/**
 * Opens the full player when the playback notification is tapped; the notification's intent
 * carries the action "fullPlayer".
 */
public class PlaybackNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and any other action are ignored.
        if (intent == null || !"fullPlayer".equals(intent.getAction())) {
            return;
        }

        Intent viewIntent = ActivityStartHelper.buildLauncherViewIntent(MessageUtils.getMusicUri("fullPlayer"));
        // A receiver's context is not an Activity, so the new activity needs a new task.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(viewIntent);
        } catch (Exception e) {
            // If the launch fails, the failure is swallowed and the tap does nothing.
            JavaUtils.eat(e);
        }
    }
}
