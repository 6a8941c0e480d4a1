/*
 * Receives broadcasts meant for FCM handling and starts FcmEventIntentService with an explicit
 * intent built from the received one. FcmMessageService sends these broadcasts, with either the
 * validation or the cleanup action. A null intent is only logged.
 */
package com.linecorp.linemusic.android.framework.fcm;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linemusic.android.app.AbstractAwaitBroadcastReceiver;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.linecorp.linemusic.android.util.JavaUtils;

public class FcmEventBroadcastReceiver extends AbstractAwaitBroadcastReceiver {

    public static final String TAG = "FcmEventBroadcastReceiver";

    @Override
    public void dispatchIntent(Context context, Intent intent) {
        // The empty string only keeps the log line valid when the intent is null.
        Object intentString = (intent == null) ? "" : intent.toString();
        JavaUtils.log(TAG, "dispatchIntent({0}) -  intent: {1}", toString(), intentString);

        if (intent == null) {
            return;
        }

        Intent startIntent = IntentHelper.buildExplicit(FcmEventIntentService.class, intent);
        MusicLibrary.startServiceSafely(context, startIntent);
    }

}
