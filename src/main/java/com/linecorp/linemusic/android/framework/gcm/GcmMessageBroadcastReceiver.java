package com.linecorp.linemusic.android.framework.gcm;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linemusic.android.app.AbstractWakefulBroadcastReceiver;

/**
 * Accepts every non-null intent and passes it to GcmMessageIntentService.
 */
public class GcmMessageBroadcastReceiver extends AbstractWakefulBroadcastReceiver {
    @Override
    public boolean isHandle(Context context, Intent intent) {
        return (intent != null);
    }

    @Override
    public Class<?> getServiceClass() {
        return GcmMessageIntentService.class;
    }
}
