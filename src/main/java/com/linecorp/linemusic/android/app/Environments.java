/*
 * Holds process-wide runtime settings as static fields: boolean flags, API host strings read from
 * the manifest at class load, and user-agent strings that start empty. Every mutable field is
 * volatile, so a write on one thread is seen by reads on others. On first load, a static block
 * registers four notification channels on API 26 and later. BuildType resolves and caches the
 * manifest's build type, and toInfoString joins every field into one string for logging.
 */
package com.linecorp.linemusic.android.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;

public class Environments {
    public static final String TAG = "Environments";

    /**
     * A compile-time constant, so code guarded by it folds at compile time; changing it needs a
     * rebuild, unlike the volatile flags below.
     */
    public static final boolean D = false ;

    /**
     * volatile makes single reads and writes visible across threads, but read-then-write updates
     * are not atomic.
     */
    public static volatile boolean D_D = false;
    public static volatile boolean T_A = false;
    public static volatile boolean T_G = false;
    public static volatile boolean T_T = false;
    public static volatile boolean T_P = false;
    public static volatile boolean T_P_I = false;
    public static volatile boolean T_P_L = false;

    public static volatile boolean I_I = false;
    public static volatile boolean L_I = false;

    public static volatile boolean M_I = false;

    @Deprecated
    public static volatile int L_P = 0;

    /**
     * Each host is read from the manifest once, during class initialization; later assignments
     * override it for the rest of the process.
     */
    public static volatile String A_H = ManifestHelper.getApi();
    public static volatile String B_H = ManifestHelper.getApiBilling();
    public static volatile String B_C_H = ManifestHelper.getApiBillingConfirm();
    public static volatile String S_H = ManifestHelper.getApiBillingSBPSEntry();
    public static volatile boolean B_F = false;
    public static volatile boolean B_L_D = false;
    public static volatile String S_V_H = ManifestHelper.getApiSponsorVerification();
    public static volatile String P_D_H = ManifestHelper.getPurchaseMusicDownload();
    public static volatile String M_T_H = ManifestHelper.getMyTaste();

    public static volatile String U_A = "";
    public static volatile String U_A_L = "";
    public static volatile String U_A_C = "";

    public static volatile boolean LOADED = false;

    /* Notification Channel ID */
    public static final String PLAYBACK_HEAD_UP_NOTIFICATION_CHANNEL_ID = "playbackHeadUpNotificationChannelId";
    /**
     * These are the IDs the static block registers; on API 26 and later a notification is posted
     * to a channel named by one of them.
     */
    public static final String PLAYBACK_NOTIFICATION_CHANNEL_ID = "PlaybackNotificationManager";
    public static final String FOREGROUND_NOTIFICATION_CHANNEL_ID = "foregroundNotificationChannelId";
    public static final String PUSH_NOTIFICATION_CHANNEL_ID = "FcmMessageService";

    static {
        // NotificationChannel and createNotificationChannel exist only from API 26, so older
        // devices skip channel setup entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = MusicApplication.getContext();
            NotificationManager notificationManager = null;

            // If the application context is still null when this class loads, no channels are
            // created, and a static block never runs again to retry.
            if (context != null) {
                notificationManager = context.getSystemService(NotificationManager.class);
            }

            if (notificationManager != null) {
                // Creating a channel that already exists with the same values does nothing, so
                // registering on every process start is harmless.
                notificationManager.createNotificationChannel(
                        new NotificationChannel(
                                PLAYBACK_NOTIFICATION_CHANNEL_ID,
                                "Playback",
                                NotificationManager.IMPORTANCE_LOW)
                );

                // High importance lets this channel show heads-up notifications.
                final NotificationChannel headUpChannel = new NotificationChannel(
                        PLAYBACK_HEAD_UP_NOTIFICATION_CHANNEL_ID,
                        "HeadUpPlayback",
                        NotificationManager.IMPORTANCE_HIGH);

                // Sound and vibration pattern are cleared before creation because a channel's
                // sound cannot be changed by the app once it is registered.
                headUpChannel.setSound(null, null);
                headUpChannel.setVibrationPattern(null);

                notificationManager.createNotificationChannel(headUpChannel);

                // The push channel's visible name comes from the app_name string resource.
                notificationManager.createNotificationChannel(
                        new NotificationChannel(PUSH_NOTIFICATION_CHANNEL_ID,
                                ResourceHelper.getString(R.string.app_name),
                                NotificationManager.IMPORTANCE_DEFAULT));

                // Minimum importance keeps notifications on this channel as unobtrusive as
                // possible.
                notificationManager.createNotificationChannel(
                        new NotificationChannel(FOREGROUND_NOTIFICATION_CHANNEL_ID,
                                "Foreground",
                                NotificationManager.IMPORTANCE_MIN));
            }
        }
    }

    /**
     * Build types matched case-insensitively against the manifest's build type string through each
     * constant's code.
     */
    public enum BuildType {
        UNKNOWN(""),
        DEBUG("Debug"),
        RC("RC"),
        RELEASE("Release");

        public String code;

        BuildType(String code) {
            this.code = code;
        }

        /**
         * Stays null until get() finds a result; a manifest value that matches no constant leaves
         * it null.
         */
        private static BuildType cachedType;

        static {
            cachedType = null;
        }

        /**
         * Returns the cached result when there is one, otherwise reads the manifest and caches. A
         * null or empty value yields UNKNOWN; "release" or "RELEASE" yields RELEASE; an unmatched
         * value such as "beta" returns null and is looked up again on the next call.
         */
        public static BuildType get() {
            if (cachedType != null) {
                return cachedType;
            }

            String buildType = ManifestHelper.getBuildType();

            if (!TextUtils.isEmpty(buildType)) {

                // UNKNOWN's empty code can never equal a non-empty string, so this loop only ever
                // picks DEBUG, RC or RELEASE.
                for (BuildType type : BuildType.values()) {

                    if (buildType.equalsIgnoreCase(type.code)) {
                        cachedType = type;
                        break;
                    }
                }
            } else {
                cachedType = UNKNOWN;
            }

            return cachedType;
        }
    }

    /**
     * Each volatile field is read separately while the string is built, so a concurrent write can
     * show up partway through.
     */
    public static String toInfoString() {
        return "Environments{" +
                ", D=" + D +
                ", D_D=" + D_D +
                ", T_A=" + T_A +
                ", T_G=" + T_G +
                ", T_T=" + T_T +
                ", T_P=" + T_P +
                ", T_P_I=" + T_P_I +
                ", T_P_L=" + T_P_L +
                ", I_I=" + I_I +
                ", L_I=" + L_I +
                ", M_I=" + M_I +
                ", L_P=" + L_P +
                ", A_H='" + A_H + '\'' +
                ", B_H='" + B_H + '\'' +
                ", B_C_H='" + B_C_H + '\'' +
                ", S_H='" + S_H + '\'' +
                ", B_F='" + B_F + '\'' +
                ", B_L_D='" + B_L_D + '\'' +
                ", S_V_H='" + S_V_H + '\'' +
                ", P_D_H='" + P_D_H + '\'' +
                ", M_T_H='" + M_T_H + '\'' +
                ", U_A='" + U_A + '\'' +
                ", U_A_L='" + U_A_L + '\'' +
                ", U_A_C='" + U_A_C + '\'' +
                ", LOADED='" + LOADED + '\'' +
                '}';
    }
}
