/*
 * IntentService base that, for each intent, may promote the service to the foreground with a
 * notification from ForegroundServiceHelper, then hands the intent to the subclass's handleIntent.
 * By default it then calls WakefulBroadcastReceiver.completeWakefulIntent, releasing the wake lock
 * held for that intent. A subclass that finishes its work later returns false from
 * isCompleteWhenOnHandleIntent.
 */
package com.linecorp.linemusic.android.app;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.linecorp.linemusic.android.helper.ForegroundServiceHelper;
import com.linecorp.linemusic.android.util.JavaUtils;

public abstract class AbstractIntentService extends IntentService {
    public static final String TAG = "AbstractIntentService";

    public AbstractIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        JavaUtils.log(TAG, "onHandleIntent() {0}, {1}", this.toString(), intent == null ? "" : intent.toString());

        Notification notification = ForegroundServiceHelper.generateForegroundNotificationIfNeeded(getApplicationContext(), intent, this.hashCode());
        // With no notification the service stays in the background for this intent.
        if (notification != null) {
            startForeground(0x40000000, notification);
        }

        handleIntent(intent);

        if (isCompleteWhenOnHandleIntent()) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    protected abstract void handleIntent(Intent intent);

    protected boolean isCompleteWhenOnHandleIntent() {
        return true;
    }
}
