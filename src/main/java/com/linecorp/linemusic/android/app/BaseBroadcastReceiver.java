/*
 * Broadcast receiver whose onReceive only calls ConfigurationLoader.tryAwaitLoading, giving
 * subclasses that call super first that configuration wait before their own handling.
 */
package com.linecorp.linemusic.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linemusic.android.framework.ConfigurationLoader;

public class BaseBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "BaseBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Check configuration
        ConfigurationLoader.tryAwaitLoading();
    }
}
