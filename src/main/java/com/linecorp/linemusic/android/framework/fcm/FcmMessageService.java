/*
 * Handles FCM token refreshes and incoming data messages. A new token triggers a validation
 * broadcast to FcmEventBroadcastReceiver, and FcmEventIntentService then re-registers. An incoming
 * message is parsed from the JSON under its "content" data key. It is shown as a notification only
 * when push is enabled and its registration id equals the locally stored one. Otherwise a cleanup
 * broadcast carrying the message's registration id is sent. Each message holds a system lock from
 * arrival until its notification is posted or its image download fails. Messages with an image URL
 * are posted asynchronously after the download.
 */
package com.linecorp.linemusic.android.framework.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.OnProduce;
import com.linecorp.linemusic.android.app.SystemLock;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.GsonHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.push.NotificationMessage;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.ImageUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.io.File;
import java.util.Map;

public class FcmMessageService extends FirebaseMessagingService {

    public static final String TAG = "FcmMessageService";

    /**
     * This is the extra key under which the random notification id travels in the intent opened
     * from the notification.
     */
    public static final String PARAM_NOTIFICATION_ID = "notificationId";

    /**
     * The lock pattern matches FcmEventIntentService. Ids are unique per service instance, and
     * release is guarded by the same monitor.
     */
    private final SparseArray<SystemLock> lockMap = new SparseArray<>();
    private int requestCounter = 0;

    private int acquireLockId() {
        synchronized (lockMap) {
            int requestId = requestCounter++;

            String lockName = TAG + requestId;
            SystemLock lock = new SystemLock(lockName);
            lock.acquireLock();

            lockMap.put(requestId, lock);
            return requestId;
        }
    }

    private void releaseLock(int lockId) {
        synchronized (lockMap) {
            SystemLock lock = lockMap.get(lockId);
            if (lock == null) {
                return;
            }

            lock.releaseLock();
            lockMap.remove(lockId);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The explicit component makes sure the broadcast reaches only this app's receiver.
        Intent intent = IntentHelper.buildExplicit(new ComponentName(getPackageName(), FcmEventBroadcastReceiver.class.getName()));
        intent.setAction(Constants.ACTION_VALIDATION);
        sendBroadcast(intent);
    }

    private void sendCleanupPushBroadcast(String registrationId) {
        Intent intent = IntentHelper.buildExplicit(new ComponentName(getPackageName(), FcmEventBroadcastReceiver.class.getName()));
        intent.setAction(Constants.ACTION_CLEANUP_PUSH);
        intent.putExtra(Constants.PARAM_REGISTRATION_ID, registrationId);
        sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        if (message == null) {
            return;
        }

        // The lock is taken before any early exit. Every branch below either releases it or hands
        // it to showNotification.
        int lockId = acquireLockId();

        String registrationId;
        NotificationMessage notificationMessage = parseNotificationMessage(message);
        if (notificationMessage != null) {
            registrationId = notificationMessage.registrationId;
        } else {
            registrationId = UserManager.getInstance().getRegistrationId();
        }

        if (!FcmEventIntentService.isEnableFcm()) {
            sendCleanupPushBroadcast(registrationId);
            releaseLock(lockId);
            return;
        }

        // A null message fails this check, so unparseable messages also lead to cleanup.
        if (isValidRegistrationId(notificationMessage)) {
             // The boolean result is not used. When an image download is pending it returns false,
             // and the download callbacks release the lock instead.
             showNotification(lockId, notificationMessage);
        } else {
            sendCleanupPushBroadcast(registrationId);
            releaseLock(lockId);
        }
    }

    private NotificationMessage parseNotificationMessage(RemoteMessage message) {
        if (message == null) {
            return null;
        }

        Map<String, String> messageMap = message.getData();
        if (messageMap == null || messageMap.isEmpty()) {
            return null;
        }

        // Only the "content" entry is parsed. A missing or empty entry, like a JSON parse
        // exception, yields null.
        String messageJson = messageMap.get("content");
        if (TextUtils.isEmpty(messageJson)) {
            return null;
        }

        TypeToken<NotificationMessage> type = TypeToken.get(NotificationMessage.class);
        NotificationMessage notificationMessage = null;
        try {
            notificationMessage = (NotificationMessage) GsonHelper.valueOf(messageJson, type, null);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return notificationMessage;
    }

    private boolean isValidRegistrationId(NotificationMessage notificationMessage) {
        JavaUtils.log(TAG, "FcmMessageService.isValidRegistrationId() - notificationMessage: {0}", notificationMessage);

        if (notificationMessage == null) {
            return false;
        }

        String notificationRegistrationId = notificationMessage.registrationId;
        String localRegistrationId = UserManager.getInstance().getRegistrationId();
        JavaUtils.log(TAG, "FcmMessageService.isValidRegistrationId() - notificationRegistrationId: {0}, localRegistrationId: {1}", notificationRegistrationId, localRegistrationId);

        // If the message has "abc" and the stored id is "abc", the result is true. A null stored
        // id makes equals return false, and an empty message id fails before equals is reached.
        boolean valid = !TextUtils.isEmpty(notificationRegistrationId);
        valid  = valid && notificationRegistrationId.equals(localRegistrationId);

        return valid;
    }

    private boolean showNotification(int lockId, NotificationMessage notificationMessage) {
        JavaUtils.log(TAG, "FcmMessageIntentService.handleMessage() - notificationMessage: {0}", notificationMessage);

        // A message with no link opens the default screen with an empty Uri.
        Uri uri = (notificationMessage.link != null) ? Uri.parse(notificationMessage.link) : Uri.EMPTY;
        Intent intent = IntentHelper.buildDefaultExplicit(Intent.ACTION_VIEW, uri);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and
        // delivers the intent through onNewIntent. NEW_TASK lets the activity start from outside
        // an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A fresh random id per message keeps separate notifications from replacing one another,
        // except when two draws collide.
        int notificationId = JavaUtils.getRandom(100, 1073741822);
        intent.putExtra(PARAM_NOTIFICATION_ID, notificationId);

        int requestCode = 8003;
        // The request code is fixed, so intents that match by action, data and component share one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the newest notification
        // id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long when = System.currentTimeMillis();
        String title = ResourceHelper.getString(R.string.app_name);
        String content = notificationMessage.content;

        int smallIconRes = R.drawable.ic_stat_gcm;
        // The large icon resource depends on the message type. It is used only when no image URL
        // is present.
        int largeIconRes = notificationMessage.getType().drawableResId;
        Notification notification = buildNotification(lockId, notificationId, when, title, content, smallIconRes, largeIconRes, notificationMessage.obsUrl, pendingIntent);
        return notifyAndRelease(lockId, notificationId, notification);
    }

    /**
     * A null notification means the image path is still running. The lock is kept for that path,
     * and false is returned.
     */
    private boolean notifyAndRelease(int lockId, int notificationId, Notification notification) {
        if (notification == null) {
            return false;
        }

        // The lock is released before posting. Posting does not depend on it being held.
        releaseLock(lockId);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);

        return true;
    }

    private Notification buildNotification(int lockId, int notificationId, long when, String title, String content, int smallIconRes, int largeIconRes,
                                           String imageUrl, PendingIntent pendingIntent) {
        // The LED colour and the on and off durations in milliseconds come from resources.
        int argb = ResourceHelper.getColor(R.color.m_color_primary);
        int onMs = ResourceHelper.getInteger(R.integer.notification_fcm_on);
        int offMs = ResourceHelper.getInteger(R.integer.notification_fcm_off);

        // The tag doubles as the notification channel id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG)
                .setWhen(when)
                .setSmallIcon(smallIconRes)
                .setLights(argb, onMs, offMs)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(pendingIntent)
                .setTicker(content)
                .setAutoCancel(true);

        // The title is set only below Nougat. From Nougat on, the system header already shows the
        // app name.
        if (!AppUtils.isNougatOrHigher()) {
            builder.setContentTitle(title);
        }

        if (AppUtils.isLollipopOrHigher()) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        }

        // Without an image URL the notification is built at once. Otherwise null is returned, and
        // the download callbacks post it later.
        if (TextUtils.isEmpty(imageUrl)) {
            return attachIconAndBuild(builder, largeIconRes);
        }

        loadLargeIconAndNotify(lockId, notificationId, builder, imageUrl);
        return null;
    }

    private Notification attachIconAndBuild(NotificationCompat.Builder builder, int largeIcon) {
        // Only a BitmapDrawable can supply a Bitmap, so other drawable types leave the
        // notification without a large icon.
        if (AppUtils.isNougatOrHigher()) {
            Drawable drawable = ViewUtils.getDrawable(largeIcon);
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap);
                }
            }
        }

        return builder.build();
    }

    /**
     * Below Lollipop the size comes from a dimension resource in pixels.
     */
    private int getThumbnailSize() {
        Resources resources = getResources();

        if (AppUtils.isLollipopOrHigher()) {
            // Default album thumbnail size for lollipop or higher
            return 720;
        }

        return resources.getDimensionPixelSize(R.dimen.notification_album_thumbnail_size);
    }

    private void loadLargeIconAndNotify(final int lockId, final int notificationId, final NotificationCompat.Builder builder, final String obsUrl) {
        final int thumbnailSize = getThumbnailSize();
        // The URL asks for a square image of thumbnailSize, for example 720 on Lollipop and later,
        // appended to the message's image URL.
        final String url = obsUrl + ImageUrlBuilder.getPostfix(ImageUrlBuilder.Type.SQUARE, thumbnailSize);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                OnProduce<File> imageOnProduce = new OnProduce<File>() {
                    @Override
                    public void onSuccess(File file) {
                        onImageLoaded(file);
                    }

                    private void onImageLoaded(File file) {
                        // A file that cannot be decoded still produces the notification, just
                        // without a large icon.
                        Bitmap bitmap = ImageUtils.decodeFile(file, thumbnailSize);
                        if (bitmap != null) {
                            builder.setLargeIcon(bitmap);
                        }

                        notifyAndRelease(lockId, notificationId, builder.build());
                    }

                    // On a failed download the lock is released, and no notification is posted for
                    // this message.
                    @Override
                    public void onFail(@NonNull Throwable t) {
                        releaseLock(lockId);
                    }

                    @Override
                    public void onTry() {

                    }

                    @Override
                    public void onFinally() {

                    }
                };

                ImageHelper.downloadImage(url, imageOnProduce);
            }
        };

        // The download is started through MainThreadExecutor rather than directly on the thread
        // that received the message.
        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(runnable, null);
    }

}
