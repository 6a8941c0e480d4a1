/*
 * Turns a push message into a system notification. It parses a NotificationMessage from the JSON
 * in the 'content' extra, then acts on the GCM message type. A DELETED message clears the local
 * FCM id. A MESSAGE is shown only when push is enabled and its registration id matches the stored
 * one; otherwise it runs the full cleanup in GcmEventIntentService. handled becomes true only
 * after a notification is shown.
 */
package com.linecorp.linemusic.android.framework.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.reflect.TypeToken;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractIntentService;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.GsonHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.push.NotificationMessage;
import com.linecorp.linemusic.android.util.JavaUtils;

public class GcmMessageIntentService extends AbstractIntentService {
    public static final String GCM_TAG = "GcmMessageIntentService";

    private boolean handled;

    public GcmMessageIntentService() {
        super(GCM_TAG);
    }

    @Override
    protected void handleIntent(Intent intent) {
        JavaUtils.log("AbstractIntentService", "GcmMessageIntentService.handleIntent() - intent: {0}", intent);

        // Reset for each intent, so an intent that does not reach showNotification reports false
        // from isCompleteWhenOnHandleIntent.
        this.handled = false;

        UserManager um = UserManager.getInstance();

        NotificationMessage notificationMessage = getNotificationMessage(intent);

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            JavaUtils.log("AbstractIntentService", "GcmMessageIntentService.handleIntent() - messageType is DELETED.");

            // Prefers the registration id carried in the message and uses the stored id only when
            // no message could be parsed; a parsed message without an id gives null, which skips
            // the server unregister.
            String registrationId = (notificationMessage != null) ? notificationMessage.registrationId:um.getRegistrationId();
            // complete is false here: only the local FCM id is cleared and the intent is
            // completed, with no FCM unregister.
            GcmEventIntentService.cleanupPush(this, intent, registrationId, false);
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            JavaUtils.log("AbstractIntentService", "GcmMessageIntentService.handleIntent() - messageType is MESSAGE.");

            String registrationId = (notificationMessage != null) ? notificationMessage.registrationId:um.getRegistrationId();
            if (!GcmEventIntentService.isEnableGcm()) {
                GcmEventIntentService.cleanupPush(this, intent, registrationId, true);
                return;
            }

            if (!isValidRegistration(notificationMessage)) {
                // Registration id does not match: clean up without showing a notification
                GcmEventIntentService.cleanupPush(this, intent, registrationId, true);
                return;
            }

            showNotification(notificationMessage);

            // Message types other than DELETED and MESSAGE fall through without any action, and
            // handled stays false.
            this.handled = true;
        }
    }

    @Override
    protected boolean isCompleteWhenOnHandleIntent() {
        return this.handled;
    }

    /**
     * Returns null for a null intent, empty extras, a missing or empty 'content' string, or JSON
     * that fails to parse.
     */
    private NotificationMessage getNotificationMessage(Intent intent) {
        JavaUtils.log("AbstractIntentService", "GcmMessageIntentService.getNotificationMessage() - intent: {0}", intent);

        if (intent == null) {
            return null;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.isEmpty()) {
            return null;
        }

        String content = bundle.getString("content");
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        TypeToken<NotificationMessage> token = TypeToken.get(NotificationMessage.class);
        NotificationMessage notificationMessage = null;

        try {
            notificationMessage = GsonHelper.valueOf(content, token, null);
        } catch (Exception e) {
            JavaUtils.eat(e);
            return null;
        }

        return notificationMessage;
    }

    /**
     * Valid only when the message has a non-empty registration id equal to the stored one. For
     * example, message 'x1' with stored 'x1' passes, while a stored null fails because
     * equals(null) is false.
     */
    private boolean isValidRegistration(NotificationMessage notificationMessage) {
        JavaUtils.log("AbstractIntentService", "GcmMessageIntentService.isValidRegistrationId() - notificationMessage: {0}", notificationMessage);

        if (notificationMessage == null) {
            return false;
        }

        String notificationRegistrationId = notificationMessage.registrationId;
        String localRegistrationId = UserManager.getInstance().getRegistrationId();

        JavaUtils.log("AbstractIntentService", "GcmMessageIntentService.isValidRegistrationId() - notificationRegistrationId: {0}, localRegistrationId: {1}", notificationRegistrationId, localRegistrationId);

        if (TextUtils.isEmpty(notificationRegistrationId) || !notificationRegistrationId.equals(localRegistrationId)) {
            return false;
        }

        return true;
    }

    private void showNotification(NotificationMessage notificationMessage) {
        JavaUtils.log("AbstractIntentService", "GcmMessageIntentService.handleMessage() - notificationMessage: {0}", notificationMessage);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // A message with no link opens the default screen with an empty Uri.
        Uri uri = (notificationMessage.link != null) ? Uri.parse(notificationMessage.link) : Uri.EMPTY;
        Intent intent = IntentHelper.buildDefaultExplicit(Intent.ACTION_VIEW, uri);

        // A random id between 100 and 1073741822. It is used both as the notification's id and as
        // the 'notificationId' extra, so the screen that opens can tell which notification was
        // tapped.
        int id = JavaUtils.getRandom(100, 1073741822);

        intent.putExtra("notificationId", id);

        // Request code 8003 is the same for every message. FLAG_UPDATE_CURRENT puts this intent's
        // extras into any existing PendingIntent that matches it.
        PendingIntent pendingIntent = PendingIntent.getActivity(GcmMessageIntentService.this, 8003, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long when = System.currentTimeMillis();
        String title = getString(R.string.app_name);
        String text = notificationMessage.content;

        Notification notification = buildNotification(when, title, text, R.drawable.ic_stat_gcm, pendingIntent);

        notificationManager.notify(id, notification);
    }

    /**
     * The primary color serves as both the notification color and the LED color, with the LED on
     * and off times read from integer resources. Auto-cancel removes the notification when it is
     * tapped.
     */
    private Notification buildNotification(long when, String title, String text, int smallIcon, PendingIntent pendingIntent) {
        int lightColor = getResources().getColor(R.color.m_color_primary);
        int lightOnMs = ResourceHelper.getInteger(R.integer.notification_gcm_on);
        int lightOffMs = ResourceHelper.getInteger(R.integer.notification_gcm_off);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder
            .setWhen(when)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(pendingIntent)
            .setTicker(text)
            .setSmallIcon(smallIcon)
            .setColor(lightColor)
            .setLights(lightColor, lightOnMs, lightOffMs)
            .setAutoCancel(true);

        return builder.build();
    }
}
