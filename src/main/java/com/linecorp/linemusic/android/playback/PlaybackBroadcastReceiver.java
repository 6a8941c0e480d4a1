/*
 * Forwards playback control broadcasts to a service as explicit intents. The target class comes
 * from the "plyabackBrocastTargetClass" extra, and only the eight listed playback actions are
 * passed on, started through MusicLibrary.startServiceSafely.
 */
package com.linecorp.linemusic.android.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.helper.IntentHelper;

import java.io.Serializable;

public class PlaybackBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Serializable targetClassExtra = intent.getSerializableExtra("plyabackBrocastTargetClass");
        String action = intent.getAction();

        // A broadcast is dropped when the extra is not a Class or the action is null. Actions
        // outside the list are also ignored.
        if (!(targetClassExtra instanceof Class) || action == null) {
            return;
        }

        Class brocastTargetClz = (Class) targetClassExtra;

        if (action.equals(Constants.ACTION_PLAYBACK_PLAY)
                || action.equals(Constants.ACTION_PLAYBACK_PAUSE)
                || action.equals(Constants.ACTION_PLAYBACK_PREVIOUS)
                || action.equals(Constants.ACTION_PLAYBACK_NEXT)
                || action.equals(Constants.ACTION_PLAYBACK_REPEAT)
                || action.equals(Constants.ACTION_PLAYBACK_SHUFFLE)
                || action.equals(Constants.ACTION_PLAYBACK_PERFORM)
                || action.equals(Constants.ACTION_PLAYBACK_CLOSE)) {

            MusicLibrary.startServiceSafely(context, IntentHelper.buildExplicit(brocastTargetClz, action));
        }
    }
}
