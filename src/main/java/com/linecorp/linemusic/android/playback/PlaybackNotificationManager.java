/*
 * Builds the playback notification and shows it, either as the playback service's foreground
 * notification or as a normal notification. Callbacks from AbstractPlaybackUIManager (start and
 * stop of foreground, status changes, restore and release) all go through buildNotification. It
 * reads mLastMusicMetadata and uses a MediaStyle builder on Lollipop and later, or a RemoteViews
 * layout on older devices. Every post, pin and cancel uses the same id 1073741823, so each new
 * notification replaces the last one and a single cancel removes it. The session token must be set
 * through updateMediaSessionToken before a build for the notification to be linked to the media
 * session; onRelease clears it.
 */
package com.linecorp.linemusic.android.playback;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.android.playback.service.PlaybackManagerStatus;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

public class PlaybackNotificationManager extends AbstractPlaybackUIManager {
    public static final String TAG = "PlaybackNotificationManager";

    /**
     * Holder-class singleton: the instance is created on the first getInstance call, and the JVM's
     * class initialisation makes that creation happen only once.
     */
    static final class PlaybackNotificationManagerHolder {
        static final PlaybackNotificationManager instance = new PlaybackNotificationManager();
    }

    public static PlaybackNotificationManager getInstance() {
        return PlaybackNotificationManager.PlaybackNotificationManagerHolder.instance;
    }

    /**
     * Stays null until updateMediaSessionToken is called and is set back to null by onRelease;
     * while it is null, MediaStyle is built without a session.
     */
    private MediaSessionCompat.Token mediaSessionToken;

    /**
     * Indexes into the actions in the order buildLollipopNotification adds them (0 previous, 1
     * play/pause, 2 next); if that order changes, these must change with it.
     */
    private static final int[] compactPrevNextActionIndices = new int[] {1, 2};
    /**
     * Used when only the play/pause action is added, so index 0 is that single action.
     */
    private static final int[] compactPlayPauseActionIndices = new int[] {0};

    private PlaybackNotificationManager() {}

    @Override
    public void onRestore(boolean ableToPause) {
        JavaUtils.log(TAG, "onRestore({0}) - ableToPause: {1}", IDENTITY_HASHCODE, ableToPause);

        // Posts the notification directly instead of pinning it as foreground; with no metadata
        // the build returns null and nothing is shown.
        Notification notification = buildNotification(ableToPause);
        if (notification == null) {
            return;
        }

        NotificationManagerCompat.from(mPlaybackManager.getContext())
                .notify(1073741823, notification);
    }

    @Override
    public void onRelease() {
        // The notification is cancelled and the service leaves foreground with its notification
        // removed; the thumbnail and token are then dropped, so a later build starts without a
        // session link.
        NotificationManagerCompat.from(mPlaybackManager.getContext()).cancel(1073741823);
        AbstractPlaybackService.dispatchStopForeground(true);
        releaseAlbumThumbnail();
        mediaSessionToken = null;
    }

    public void updateMediaSessionToken(final MediaSessionCompat.Token token) {
        mediaSessionToken = token;
    }

    @Override
    protected void onStartForeground(boolean ableToPause) {
        showNotification(ableToPause);
    }

    @Override
    protected void onStopForeground() {
        updateNotificationOnStop();
    }

    @Override
    protected void onPlaybackStatusChanged(boolean ableToPause) {
        showNotification(ableToPause);
    }

    private void showNotification(boolean ableToPause) {
        // ONCE mode forces the playing layout. For example, mode ONCE with ableToPause false still
        // builds with true, giving an ongoing notification with a pause button.
        Notification notification = buildNotification(
                PlaybackManagerStatus.getInstance().getNotificationMode() == PlaybackManagerStatus.NotificationMode.ONCE || ableToPause);
        if (notification == null) {
            return;
        }

        // Pinning attaches the notification to the active playback service under the shared id, so
        // it acts as the foreground notification.
        AbstractPlaybackService.pinLastActiveInstance(1073741823, notification);
    }

    private void updateNotificationOnStop() {
        final PlaybackManagerStatus.NotificationMode notificationMode = PlaybackManagerStatus.getInstance().getNotificationMode();
        switch (notificationMode) {
            case ALWAYS: {
                // In ALWAYS mode the service leaves foreground but keeps its notification (false).
                // That notification is then reposted as non-ongoing with a play button, so the
                // user can swipe it away. If the build returns null, the earlier notification is
                // left as it was.
                AbstractPlaybackService.dispatchStopForeground(false);

                Notification notification = buildNotification(false);
                if (notification == null) {
                    return;
                }

                NotificationManagerCompat.from(mPlaybackManager.getContext()).notify(1073741823, notification);
                break;
            }
            default: {
                // Every other mode leaves foreground and removes the notification together with
                // it.
                AbstractPlaybackService.dispatchStopForeground(true);
            }
        }
    }

    @Override
    protected int getTagHashCode() {
        return TAG.hashCode();
    }

    @Override
    protected int getAlbumThumbnailMaxSize() {
        final Resources resources = mPlaybackManager.getResources();
        if (AppUtils.isLollipopOrHigher()) {
            // Lollipop and later allow a thumbnail four times the larger large-icon side; for
            // example, a 64 px icon gives 256 px. Older devices use the app's own fixed dimension.
            return 4 * Math.max(
                    resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                    resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
        } else {
            return resources.getDimensionPixelSize(R.dimen.notification_album_thumbnail_size);
        }
    }

    @Nullable
    @SuppressWarnings("deprecation")
    private Notification buildNotification(boolean ableToPause) {
        JavaUtils.log(TAG, "buildNotification() - ableToPause: {0}", ableToPause);

        // Reads the shared field once into a local, so one build uses one consistent metadata
        // object; with null metadata every caller skips posting.
        final MusicLibrary.MusicMetadata musicMetadata = mLastMusicMetadata;
        if (musicMetadata == null) {
            JavaUtils.log(TAG, "buildNotification() - musicMetadata is null");
            return null;
        }

        // Null or empty strings are turned into "", so the builders never get a null title or
        // thumbnail URL.
        final String trackTitle = !TextUtils.isEmpty(musicMetadata.trackTitle) ? musicMetadata.trackTitle : "";
        final String trackArtistNames = musicMetadata.getTrackArtistNames();
        final String albumThumbnailUrl = (musicMetadata.album != null && !TextUtils.isEmpty(musicMetadata.album.thumbnailUrl))
                ? musicMetadata.album.thumbnailUrl : "";

        // Streamed tracks that have an album read their thumbnail from the album's user cache
        // path. Local music, or a track with no album, passes the thumbnail URL itself as the
        // path.
        String cachePath = (!musicMetadata.isLocalMusic && musicMetadata.album != null)
                ? CacheHelper.getUserCacheAlbumThumbPath(musicMetadata.album.id)
                : albumThumbnailUrl;
        // The cache helper's result may be null, so it is replaced by "" before loadBitmapIfNeeded
        // sees it.
        cachePath = (cachePath != null) ? cachePath : "";

        final Notification notification =
                AppUtils.isLollipopOrHigher() ? buildLollipopNotification(trackTitle, trackArtistNames, ableToPause, albumThumbnailUrl, cachePath)
                                              : buildLegacyNotification(trackTitle, trackArtistNames, ableToPause, albumThumbnailUrl, cachePath);
        JavaUtils.log(TAG, "buildNotification() - notification: {0}", notification);

        return notification;
    }

    /**
     * Generates a notification using android.support.v4.app.NotificationCompat with MediaStyle.
     */
    @TargetApi(21)
    private Notification buildLollipopNotification(String trackTitle, String trackArtist, boolean ableToPause, String albumThumbnailUrl, String cachePath) {
        /* Basic notification configuration */
        final PlaybackManagerStatus.StatusUpdateMode statusUpdateMode = PlaybackManagerStatus.getInstance().getStatusUpdateMode();
        // LINE_SUPPORT mode changes the channel, raises the priority, clears sound and vibration
        // and leaves out the content intent; all other modes take the plain path.
        final boolean isLineSupport = (statusUpdateMode == PlaybackManagerStatus.StatusUpdateMode.LINE_SUPPORT);

        final Context context = mPlaybackManager.getContext();
        // On Android 8 and later, these ids must match channels registered with the system, or the
        // notification is not shown.
        final String channelId = isLineSupport ? "playbackHeadUpNotificationChannelId" : "PlaybackNotificationManager";

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_TRANSPORT)
                .setShowWhen(false)
                .setSmallIcon(R.drawable.ic_stat_playback)
                .setContentTitle(trackTitle)
                .setContentText(trackArtist)
                .setAutoCancel(false)
                .setOngoing(ableToPause);

        /* Advanced notification configuration */
        if (isLineSupport) {
            // These calls only run in LINE_SUPPORT mode.
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setSound(null);
            builder.setVibrate(null);
        }

        switch (statusUpdateMode) {
            case LINE_SUPPORT: {
                break;
            }

            default: {
                // Only modes other than LINE_SUPPORT get a tap action; it opens the player through
                // PlaybackNotificationBroadcastReceiver.
                builder.setContentIntent(generateLaunchPlayerPendingIntent(context, PlaybackNotificationBroadcastReceiver.class));
                break;
            }
        }

        /* MediaStyle notification configuration*/
        // The sub text is set only below N.
        if (!AppUtils.isNougatOrHigher()) {
            // Below Nougat, the sub text shows the app name.
            builder.setSubText(ResourceHelper.getString(R.string.app_name));
        }

        final MediaStyle mediaStyle = new MediaStyle();

        if (isShowPrevNextButton()) {
            // Actions are previous, play/pause and next; the compact view shows play/pause and next
            builder.addAction(R.drawable.icon84_prev_status_selector, "", generatePrevPendingIntent(context));

            // While playing, the middle action pauses; otherwise it starts playback through the
            // perform intent.
            if (ableToPause) {
                builder.addAction(R.drawable.icon85_status_selector, "", generatePausePendingIntent(context));
            } else {
                builder.addAction(R.drawable.icon86_status_selector, "", generatePerformPendingIntent(context));
            }

            builder.addAction(R.drawable.icon84_status_selector, "", generateNextPendingIntent(context));
            mediaStyle.setShowActionsInCompactView(compactPrevNextActionIndices);
        } else {
            if (ableToPause) {
                builder.addAction(R.drawable.icon85_status_selector, "", generatePausePendingIntent(context));
            } else {
                builder.addAction(R.drawable.icon86_status_selector, "", generatePerformPendingIntent(context));
            }

            mediaStyle.setShowActionsInCompactView(compactPlayPauseActionIndices);
        }

        // Without a token, the style is applied with no media session link.
        if (mediaSessionToken != null) {
            mediaStyle.setMediaSession(mediaSessionToken);
        }

        builder.setStyle(mediaStyle);

        /* Album thumbnail configuration */
        final Bitmap bitmap = loadBitmapIfNeeded(albumThumbnailUrl, cachePath);
        // With no loaded bitmap, the icon78 drawable is used as the large icon. This only works
        // when it resolves to a BitmapDrawable; otherwise no large icon is set.
        if (bitmap == null) {
            final Resources resources = mPlaybackManager.getResources();
            final Drawable drawable = resources.getDrawable(R.drawable.icon78, context.getTheme());
            if (drawable instanceof BitmapDrawable) {
                builder.setLargeIcon(((BitmapDrawable) drawable).getBitmap());
            }
        } else {
            builder.setLargeIcon(bitmap);
        }

        return builder.build();
    }

    /**
     * Generates a notification using RemoteViews, for devices below Lollipop.
     */
    private Notification buildLegacyNotification(String trackTitle, String trackArtist, boolean ableToPause, String albumThumbnailUrl, String cachePath) {
        final String packageName = mPlaybackManager.getContext().getPackageName();
        // An empty package name is only logged, and the RemoteViews are still created with it.
        if (TextUtils.isEmpty(packageName)) {
            JavaUtils.print(TAG, "generateNotificationV21Lower() - packageName is empty.");
        }

        RemoteViews convertView = new RemoteViews(packageName, R.layout.v3_statusbar_miniplayer_layout);
        // Setting Title
        convertView.setTextViewText(R.id.status_app_name, ResourceHelper.getString(R.string.app_name));
        // Setting Track Name
        convertView.setTextViewText(R.id.status_track_name, trackTitle);
        // Setting NextSongButton
        convertView.setOnClickPendingIntent(R.id.status_player_next, generateNextPendingIntent(mPlaybackManager.getContext()));
        // The next button's click intent and image are set here, before the visibility check below
        // decides whether the button is shown.
        convertView.setImageViewResource(R.id.status_player_next, R.drawable.icon84_status_selector);
        // Setting PauseSongButton
        if (ableToPause) {
            // The same pause/perform choice as the Lollipop path, applied to the layout's pause
            // view.
            convertView.setOnClickPendingIntent(R.id.status_player_pause, generatePausePendingIntent(mPlaybackManager.getContext()));
            convertView.setImageViewResource(R.id.status_player_pause, R.drawable.icon85_status_selector);
        } else {
            convertView.setOnClickPendingIntent(R.id.status_player_pause, generatePerformPendingIntent(mPlaybackManager.getContext()));
            convertView.setImageViewResource(R.id.status_player_pause, R.drawable.icon86_status_selector);
        }

        // Setting NextSongButton
        if (isShowPrevNextButton()) {
            // Next Button
            convertView.setViewVisibility(R.id.status_player_next, View.VISIBLE);
            convertView.setOnClickPendingIntent(R.id.status_player_next, generateNextPendingIntent(mPlaybackManager.getContext()));
        } else {
            // Next Button
            convertView.setViewVisibility(R.id.status_player_next, View.GONE);
        }

        final Bitmap bitmap = loadBitmapIfNeeded(albumThumbnailUrl, cachePath);
        // Falls back to the icon78 resource when no thumbnail bitmap could be loaded.
        if (bitmap != null) {
            convertView.setImageViewBitmap(R.id.status_album_thumbnail, bitmap);
        } else {
            convertView.setImageViewResource(R.id.status_album_thumbnail, R.drawable.icon78);
        }

        JavaUtils.print(TAG, "generateNotificationV21Lower() - convertView: {0}", convertView);

        // The legacy builder always uses the plain channel id and a current timestamp. Its ticker
        // joins title and artist with a space, for example "Song Artist".
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mPlaybackManager.getContext(), "PlaybackNotificationManager")
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_stat_playback)
                        .setContent(convertView)
                        .setTicker(trackTitle + " " + trackArtist)
                        .setAutoCancel(false)
                        .setOngoing(ableToPause);

        final PlaybackManagerStatus.StatusUpdateMode statusUpdateMode = PlaybackManagerStatus.getInstance().getStatusUpdateMode();
        switch (statusUpdateMode) {
            case LINE_SUPPORT: {
                break;
            }

            default: {
                // The same content-intent rule as the Lollipop path, but using the launch intent
                // overload that takes no receiver class.
                builder.setContentIntent(generateLaunchPlayerPendingIntent(mPlaybackManager.getContext()));
                break;
            }
        }

        return builder.build();
    }
}
