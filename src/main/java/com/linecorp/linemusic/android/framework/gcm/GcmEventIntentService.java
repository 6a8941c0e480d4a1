/*
 * Keeps the device's push registration in step with the user's login and notification settings.
 * For each intent, handleIntent either unregisters everything because push is disabled, resends
 * the push settings with the stored registration id, or first gets a new FCM id and then registers
 * it with the server. The work ends in asynchronous callbacks, and each path calls
 * WakefulBroadcastReceiver.completeWakefulIntent from its last callback, which releases the wake
 * lock taken for the intent. cleanupPush is also called by GcmMessageIntentService.
 */
package com.linecorp.linemusic.android.framework.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.AbstractIntentService;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.SimpleOnCallback;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.LogoutHelper;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.JavaUtils;

public class GcmEventIntentService extends AbstractIntentService {
    public static final String PACKAGE_REPLACED_TAG = "AbstractIntentServiceGcmEventIntentService";
    private boolean completeWhenHandled;

    public GcmEventIntentService() {
        super("AbstractIntentServiceGcmEventIntentService");
    }

    /**
     * Push is enabled only while UserManager reports a logged-on user and the 'all notifications'
     * setting is on.
     */
    public static boolean isEnableGcm() {
        JavaUtils.log("AbstractIntentService", "GcmEventIntentService.isEnableGcm()");

        UserManager um = UserManager.getInstance();
        if (!um.isLogon()) {
            return false;
        }

        return SettingsManager.isSupportPushAllNotification();
    }

    /**
     * Unregisters push on the server only when a registration id exists; an empty id goes straight
     * to the local step. The local step runs in onFinally, so it happens whether the server call
     * succeeds or fails.
     */
    public static void cleanupPush(final Context context, final Intent intent, final String registrationId, final boolean complete) {
        JavaUtils.log("AbstractIntentService", "GcmEventIntentService.cleanupPush() - context: {0}", context);

        if (TextUtils.isEmpty(registrationId)) {
            cleanupPushOrComplete(context, intent, complete);
            return;
        }

        UserHelper.unregisterPush(null, new SimpleOnCallback<Boolean>(null) {
            @Override
            public void onFinally() {
                super.onFinally();
                cleanupPushOrComplete(context, intent, complete);
            }
        });
    }

    /**
     * With complete true, also unregisters from FCM and completes the intent once that finishes.
     * With complete false, it only clears the stored FCM registration id and completes the intent
     * at once.
     */
    private static void cleanupPushOrComplete(Context context, Intent intent, boolean complete) {
        if (complete) {
            cleanupGcm(context, intent);
            return;
        }

        UserHelper.clearFcmRegistrationId();

        if (intent != null) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private static void cleanupGcm(final Context context, final Intent intent) {
        JavaUtils.log("AbstractIntentService", "GcmEventIntentService.cleanupGcm() - context: {0}", context);

        UserHelper.unregisterFcm(context, new SimpleOnCallback<Void>(null) {
            @Override
            public void onFinally() {
                super.onFinally();

                if (intent != null) {
                    WakefulBroadcastReceiver.completeWakefulIntent(intent);
                }
            }
        });
    }

    @Override
    protected void handleIntent(final Intent intent) {
        JavaUtils.log("AbstractIntentService", "GcmEventIntentService.handleIntent() - intent: {0}", intent);

        if (intent == null) {
            return;
        }

        if (Environments.D) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Reading any key makes the Bundle unparcel its data, so the log line below prints
                // the actual extras.
                bundle.getBoolean("dummy");
            }

            JavaUtils.log("AbstractIntentService", "GcmEventIntentService.handleIntent() - bundle: {0}", bundle);
        }

        // Reset before any callback starts, so isCompleteWhenOnHandleIntent reports false for
        // every intent handled here; the callbacks complete the wakeful intent themselves.
        completeWhenHandled = false;

        String registrationId = UserManager.getInstance().getRegistrationId();
        if (!isEnableGcm()) {
            cleanupPush(this, intent, registrationId, true);
        } else if (isValidationIntent(intent)) {
            if (TextUtils.isEmpty(registrationId)) {
                registerGcmForPush(this, intent);
                return;
            }

            registerPushTokens(intent, registrationId);
        } else {
            registerGcmForPush(this, intent);
        }
    }

    /**
     * On success, the new FCM id goes to registerPushTokens, which completes the intent. On
     * failure, the intent is completed here, because registerPushTokens will never run.
     */
    private void registerGcmForPush(Context context, final Intent intent) {
        UserHelper.registerFcm(context, new SimpleOnCallback<String>(null) {
            @Override
            public void onSuccess(String stringId) {
                handleRegistrationId(stringId);
            }

            public void handleRegistrationId(String registrationId) {
                super.onSuccess(registrationId);
                registerPushTokens(intent, registrationId);
            }

            @Override
            public void onFail(@NonNull Throwable e) {
                super.onFail(e);

                if (intent != null) {
                    WakefulBroadcastReceiver.completeWakefulIntent(intent);
                }
            }
        });
    }

    /**
     * Sends the registration id and the ticket, event and personal notification settings to the
     * server. A failure whose error type calls for logout logs the user out silently, and
     * onFinally completes the intent in every case.
     */
    private void registerPushTokens(final Intent intent, String registrationId) {
        UserManager um = UserManager.getInstance();

        UserHelper.registerPush(null, registrationId,
            SettingsManager.isSupportPushTicketNotification(),
            SettingsManager.isSupportPushEventNotification(),
            SettingsManager.isSupportPushMyNotification(),
            new SimpleOnCallback<Boolean>(null) {
                @Override
                public void onFail(@NonNull Throwable e) {
                    super.onFail(e);

                    if (ErrorType.isNeedLogout(ExceptionHelper.getErrorType(e))) {
                        LogoutHelper.logoutSilent(GcmEventIntentService.this);
                    }
                }

                @Override
                public void onFinally() {
                    super.onFinally();

                    if (intent != null) {
                        WakefulBroadcastReceiver.completeWakefulIntent(intent);
                    }
                }
            }
        );
    }

    private boolean isValidationIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        if (!(Constants.ACTION_VALIDATION.equals(action))) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean isCompleteWhenOnHandleIntent() {
        return this.completeWhenHandled;
    }
}
