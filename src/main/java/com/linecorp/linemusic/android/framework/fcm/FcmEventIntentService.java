/*
 * Keeps this device's push registration in step with the user's login and push settings, running
 * each request on the IntentService worker thread. Every handled intent takes a named system lock,
 * stored in lockMap under an increasing id. The asynchronous UserHelper callbacks release that
 * lock by id when their chain finishes. If the user is not logged on, push is turned off, or the
 * action asks for cleanup, the chain unregisters push on the server and then unregisters FCM. A
 * validation action with a stored registration id only re-sends the push settings. Every other
 * case first obtains an FCM registration id and then registers push with it.
 */
package com.linecorp.linemusic.android.framework.fcm;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.SimpleOnCallback;
import com.linecorp.linemusic.android.app.SystemLock;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ForegroundServiceHelper;
import com.linecorp.linemusic.android.helper.LogoutHelper;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.JavaUtils;

public class FcmEventIntentService extends IntentService {

    public static final String TAG = "FcmEventIntentService";

    /**
     * This map keeps each lock reachable between onHandleIntent and the callback that releases it.
     * Access is guarded by synchronizing on the map itself, because callbacks may arrive on other
     * threads.
     */
    private final SparseArray<SystemLock> lockMap = new SparseArray<>();
    /**
     * The counter is changed only inside the lockMap lock, so ids start at 0 and are unique per
     * service instance.
     */
    private int requestCounter = 0;

    public FcmEventIntentService() {
        super(TAG);
    }

    /**
     * Push counts as enabled only when a user is logged on and the all-notifications setting is
     * on. FcmMessageService uses this same check.
     */
    public static boolean isEnableFcm() {
        JavaUtils.log(TAG, "FcmEventIntentService.isEnableFcm()");

        boolean validUser = UserManager.getInstance().isLogon();
        if (!validUser) {
            return false;
        }

        return SettingsManager.isSupportPushAllNotification();
    }

    /**
     * The first call creates and acquires a lock named "FcmEventIntentService0" and returns 0.
     * Callbacks later pass that id to releaseLock.
     */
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

    /**
     * Unknown or already released ids are ignored, so a second release for the same id has no
     * effect.
     */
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
    protected void onHandleIntent(@Nullable Intent intent) {
        JavaUtils.log(TAG, "FcmEventIntentService.handleIntent() - intent: {0}", intent);

        if (intent == null) {
            return;
        }

        int lockId = acquireLockId();

        Context context = getApplicationContext();
        // A notification is produced only when the helper decides one is needed. Without it the
        // service is not promoted to the foreground, while onDestroy calls stopForeground in
        // either case.
        Notification notification = ForegroundServiceHelper.generateForegroundNotificationIfNeeded(context, intent, this.hashCode());
        if (notification != null) {
            startForeground(1073741824, notification);
        }

        UserManager userManager = UserManager.getInstance();
        String registrationId = userManager.getRegistrationId();

        boolean disableFcm = !isEnableFcm() || isCleanupPushAction(intent);
        if (disableFcm) {
            // A registration id carried by the cleanup broadcast takes priority over the stored
            // one. FcmMessageService puts the id of the rejected message there.
            String deregisterId = intent.getStringExtra(Constants.PARAM_REGISTRATION_ID);
            if (deregisterId == null) {
                deregisterId = registrationId;
            }
            // Cleanup from this path always goes on to unregister FCM. The false branch of
            // finishCleanup only clears the local id.
            boolean cleanupFcm = true;
            cleanupPush(this, lockId, deregisterId, cleanupFcm);
            return;
        }

        // The validation action comes from FcmMessageService.onNewToken. With a stored id only the
        // settings are re-registered, and without one a fresh FCM id is fetched first.
        if (isValidationAction(intent)) {
            if (TextUtils.isEmpty(registrationId )) {
                registerFcm(lockId, this);
            } else {
                registerPush(lockId, registrationId);
            }
        } else {
            registerFcm(lockId, this);
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    private void cleanupPush(final Context context, final int lockId, String registrationId, final boolean cleanupFcm) {
        JavaUtils.log(TAG, "FcmEventIntentService.cleanupPush() - context: {0}", context);

        // With no id to unregister, the server call is skipped and cleanup goes straight to its
        // final step.
        if (TextUtils.isEmpty(registrationId)) {
            finishCleanup(context, lockId, cleanupFcm);
            return;
        }

        // The next step runs in onFinally, so FCM cleanup proceeds whether the server unregister
        // succeeds or fails.
        SimpleOnCallback<Boolean> onCallback = new SimpleOnCallback<Boolean>(null) {
            @Override
            public void onFinally() {
                super.onFinally();
                finishCleanup(context, lockId, cleanupFcm);
            }
        };

        UserHelper.unregisterPush(null, onCallback);
    }

    private void finishCleanup(Context context, int lockId, boolean cleanupFcm) {
        if (cleanupFcm) {
            cleanupFcm(context, lockId);
        } else {
            UserHelper.clearFcmRegistrationId();
            releaseLock(lockId);
        }
    }

    /**
     * The lock is released in onFinally once FCM unregistration ends, whatever its outcome.
     */
    private void cleanupFcm(final Context context, final int lockId) {
        JavaUtils.log(TAG, "FcmEventIntentService.cleanupFcm() - context: {0}", context);

        SimpleOnCallback<Void> onCallback = new SimpleOnCallback<Void>(null) {
            @Override
            public void onFinally() {
                super.onFinally();
                releaseLock(lockId);
            }
        };

        UserHelper.unregisterFcm(context, onCallback);
    }

    /**
     * On failure the lock is released here. On success, ownership of the lock passes to
     * registerPush, which releases it when the server call finishes.
     */
    private void registerFcm(final int lockId, Context context) {
        SimpleOnCallback<String> onCallback = new SimpleOnCallback<String>(null) {
            @Override
            public void onSuccess(String registrationId) {
                onFcmRegistered(registrationId);
            }

            private void onFcmRegistered(String registrationId) {
                super.onSuccess(registrationId);
                registerPush(lockId, registrationId);
            }

            @Override
            public void onFail(@NonNull Throwable t) {
                super.onFail(t);
                releaseLock(lockId);
            }
        };

        UserHelper.registerFcm(context, onCallback);
    }

    private void registerPush(final int lockId, String registrationId) {
        // The three category settings are read at call time and sent with the id in one request.
        boolean receiveTicket = SettingsManager.isSupportPushTicketNotification();
        boolean receiveEvent = SettingsManager.isSupportPushEventNotification();
        boolean receiveMy = SettingsManager.isSupportPushMyNotification();

        SimpleOnCallback<Boolean> onCallback = new SimpleOnCallback<Boolean>(null) {
            @Override
            public void onFail(@NonNull Throwable t) {
                super.onFail(t);
                // An error whose type requires logout signs the user out silently. onFinally still
                // releases the lock afterwards.
                if (ErrorType.isNeedLogout(ExceptionHelper.getErrorType(t))) {
                    LogoutHelper.logoutSilent(FcmEventIntentService.this);
                }
            }

            @Override
            public void onFinally() {
                super.onFinally();
                releaseLock(lockId);
            }
        };

        UserHelper.registerPush(null, registrationId, receiveTicket, receiveEvent, receiveMy, onCallback);
    }

    private boolean isCleanupPushAction(Intent intent) {
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        return Constants.ACTION_CLEANUP_PUSH.equals(action);
    }

    private boolean isValidationAction(Intent intent) {
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        return Constants.ACTION_VALIDATION.equals(action);
    }

}
