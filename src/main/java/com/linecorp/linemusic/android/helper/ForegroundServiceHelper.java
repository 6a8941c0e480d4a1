/*
 * Builds the notification that a service started on Android Oreo or later posts when it runs in
 * the foreground. Returns null for a null intent, on older platform versions, or when the intent
 * carries startedForegroundService set to false. An intent without that extra is treated as
 * started in the foreground. Tapping the notification opens the app's page in system settings.
 */
package com.linecorp.linemusic.android.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.util.AppUtils;

public final class ForegroundServiceHelper {

    /**
     * context must be usable whenever a notification is built. With FLAG_UPDATE_CURRENT, an
     * existing PendingIntent with the same request code and intent is updated rather than
     * duplicated.
     */
    public static Notification generateForegroundNotificationIfNeeded(Context context, Intent intent, int pendingIntentRequestCode) {
        Notification foregroundNotification = null;

        if (intent == null) {
            return foregroundNotification;
        }

        if (!AppUtils.isOreoOrHigher()) {
            return foregroundNotification;
        }

        boolean needToCreateForegroundNotification = false;
        // A missing extra counts as true, so only an explicit false skips the notification.
        if (intent.hasExtra("startedForegroundService")) {
            boolean startedForegroundService = intent.getBooleanExtra("startedForegroundService", false);
            if (startedForegroundService) {
                needToCreateForegroundNotification = true;
            }
        } else {
            // startedForegroundService 값이 intent에 담겨있지 않음
            needToCreateForegroundNotification = true;
        }

        if (needToCreateForegroundNotification) {
            // 앱 권한 설정 보기 (앱 정보에서도 이동)
            Intent notificationIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", AppUtils.getPackageName(), null));

            PendingIntent pendingIntent = PendingIntent.getActivity(context, pendingIntentRequestCode,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // On Oreo and later a notification is shown only on an existing channel, so the
            // channel with this id must be created before this notification is posted.
            foregroundNotification = new NotificationCompat.Builder(context, "foregroundNotificationChannelId")
                    .setContentTitle(ResourceHelper.getString(R.string.noti_message_musicrunning))
                    .setContentText(ResourceHelper.getString(R.string.noti_submessage_musicrunning_))
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_stat_playback)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setOngoing(false)
                    .build();
        }

        return foregroundNotification;
    }
}
