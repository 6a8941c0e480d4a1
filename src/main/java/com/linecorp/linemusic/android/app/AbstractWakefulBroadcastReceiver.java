package com.linecorp.linemusic.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.linecorp.linemusic.android.framework.ConfigurationLoader;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * Subclasses decide with isHandle whether to forward a broadcast and name the target service;
 * onReceive is final so the forwarding order cannot be changed.
 */
public abstract class AbstractWakefulBroadcastReceiver extends WakefulBroadcastReceiver {

    public static final String TAG = "AbstractWakefulBroadcastReceiver";

    /**
     * Called on {@link #onReceive(android.content.Context, android.content.Intent)} to check if
     * this broadcast receiver should handle this intent.
     *
     * @param context The context
     * @param intent  The intent
     * @return True if this broadcast receiver should handle this intent
     */
    public abstract boolean isHandle(Context context, Intent intent);

    /**
     * @return The service class to receive this broadcast
     */
    public abstract Class<?> getServiceClass();

    /**
     * Receives the broadcast request.
     *
     * @param context The context
     * @param intent  The intent
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Check configuration
        ConfigurationLoader.tryAwaitLoading();

        // The configuration wait above runs first, so subclasses can rely on it inside isHandle
        // and getServiceClass.
        boolean isHandle = isHandle(context, intent);
        JavaUtils.log(TAG, "onReceive() {0}, isHandle {1}, {2}", toString(),
                Boolean.valueOf(isHandle), intent == null ? "" : intent.toString());
        if (isHandle) {
            // The service is started as a wakeful service so the device stays awake until the
            // service releases the wake lock; the original intent is carried into an explicit
            // intent for getServiceClass.
            startWakefulService(context, IntentHelper.buildExplicit(getServiceClass(), intent));
            // Result codes only apply to ordered broadcasts; setting one on a normal broadcast is
            // not allowed.
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        }
    }
}
