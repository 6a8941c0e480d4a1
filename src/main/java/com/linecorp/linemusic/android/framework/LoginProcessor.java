/*
 * Runs one post-login step at a time, chosen by the Action given to performAction, and reports how
 * it ends through an optional OnCallback. Each step hands its work to another component
 * (configuration loader, migration manager, logout helper, user helper). When that component
 * signals completion, the result goes through notifyProgress, notifySuccess or notifyFailure,
 * which post the callback to the main-thread executor. Callers choose the order of actions. The
 * only state kept between calls is a weak reference to the activity, which the profile and device
 * steps pass on.
 */
package com.linecorp.linemusic.android.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.app.OnWorks;
import com.linecorp.linemusic.android.app.SimpleOnCallback;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;
import com.linecorp.linemusic.android.framework.account.DeviceIdManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.LogoutHelper;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.user.UserProfile;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.lang.ref.WeakReference;

/**
 * The responsibility of this class is to take a series of action for specified action.
 *
 */
public class LoginProcessor {
    public static final String TAG = "LoginProcessor";

    protected final String      IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    private final WeakReference<FragmentActivity> activityRef;

    public LoginProcessor(FragmentActivity activity){
        // A null activity is rejected at construction, so the weak reference always starts with a
        // referent; later reads may still return null.
        if (activity == null) {
            throw new RuntimeException();
        }
        this.activityRef = new WeakReference<>(activity);
    }

    private FragmentActivity getActivity() {
        if (activityRef.isEnqueued()) {
            activityRef.clear();
        }
        // Callers must tolerate null here once the activity has been collected or disposal has
        // run.
        return activityRef.get();
    }

    /**
     * Perform specified action after login
     * @param action specified action
     * @param callback the listener related with operation doing
     */
    public void performAction(@NonNull Action action,@Nullable final OnCallback callback){
        // Every case returns at once and completion arrives later through the callback. A null
        // action throws NullPointerException from the enum switch.
        switch (action){
            case CONFIGURATION:
                requestConfiguration(callback);
                break;
            case MIGRATION:
                requestMigration(callback);
                break;
            case CLEAR_GARBAGE:
                clearPreviousUser(callback);
                break;
            case FETCH_PROFILE:
                fetchProfile(callback);
                break;
            case REGISTER_DEVICE_ID:
                registerDevice(callback);
                break;
        }
    }

    /**
     * Clears the held activity reference
     */
    public void disposal(){
        // After this, fetchProfile and registerDevice hand a null activity to UserHelper.
        activityRef.clear();
    }

    private void requestConfiguration(final OnCallback callback){
        // atLoaded runs on a worker thread. The listener removes itself before notifying, so a
        // later load does not report CONFIGURATION to this callback again.
        ConfigurationLoader.addOnLoadedListener(new ConfigurationLoader.OnLoadedListener() {
            @WorkerThread
            @Override
            public void atLoaded() {
                ConfigurationLoader.removeOnLoadedListener(this);
                notifySuccess(callback, Action.CONFIGURATION);
            }
        });
    }

    private void requestMigration(final OnCallback callback){
        // All migration calls share one Runnable, so they run in the written order and success is
        // posted only after the last one returns.
        WorkThreadExecutor.dispatchRunnableOnSerialExecutorIfNeeded(new Runnable() {
            @Override
            public void run() {
                MigrationManager migrationManager = MigrationManager.getInstance();

                // Request migration of previous data and preferences
                migrationManager.requestMigration();
                migrationManager.requestMigrationPreferences();

                // Migrate user cache and secret playlists
                MigrationManager.OnCallback c = new MigrationManager.OnCallback() {
                    @Override
                    public void onPrepare() {
                        notifyProgress(callback,ProgressEvent.START_MIGRATION);
                    }
                };
                migrationManager.performMigrationUserCacheDB(c);
                migrationManager.performMigrationUserCacheSearch(c);
                migrationManager.performMigrationSecretPlaylistToNormal(c);
                // This step has no failure path: MIGRATION success follows the last migration
                // call.
                notifySuccess(callback, Action.MIGRATION);
            }
        },null);
    }

    private void clearPreviousUser(final OnCallback callback){
        // The line id is read at call time; the helper's completion runnable reports
        // CLEAR_GARBAGE.
        String lineId = UserManager.getInstance().getLineId();
        LogoutHelper.requestClearPreviousLogonUser(lineId, new Runnable() {
            @Override
            public void run() {
                notifySuccess(callback,Action.CLEAR_GARBAGE);
            }
        });
    }

    private void fetchProfile(final OnCallback callback){
        final SimpleOnCallback userProfileNotifyCallback = new SimpleOnCallback(){
            @Override
            public void onSuccess(Object object){
                // The success payload is cast to UserProfile, so any other type would throw
                // ClassCastException; the profile only triggers the success notification.
                UserProfile profile = (UserProfile)object;
                handleProfile(profile);
            }

            public void handleProfile(UserProfile profile){
                notifySuccess(callback,Action.FETCH_PROFILE);
            }
            @Override
            public void onFail(@NonNull Throwable e) {
                ErrorType errorType = ExceptionHelper.getErrorType(e);
                // A device-id conflict is replaced by DeviceIDConflictException so callers can
                // tell it apart with instanceof; every other error is passed through unchanged.
                switch (errorType){
                    case USER_DEVICE_ID_CONFLICT:
                        notifyFailure(callback, Action.FETCH_PROFILE,new DeviceIDConflictException());
                        break;
                    default:
                        notifyFailure(callback, Action.FETCH_PROFILE,e);
                }

            }
        };

        UserHelper.requestProfile(getActivity(),false,userProfileNotifyCallback);
    }
    private void registerDevice(final OnCallback callback){
        String deviceId = DeviceIdManager.getInstance().getDeviceId();

        OnWorks onWorks = new OnWorks(){
            @Override
            public void onSuccess(Object result){
                // The Boolean is cast but not inspected, so true and false both lead to
                // REGISTER_DEVICE_ID success.
                handleRegistered((Boolean)result);
            }
            public void handleRegistered(Boolean result){
                notifySuccess(callback, Action.REGISTER_DEVICE_ID);
            }

            @Override
            public void onFail(@NonNull Throwable e) {
                notifyFailure(callback, Action.REGISTER_DEVICE_ID,e);
            }
        };

        UserHelper.registerDevice(getActivity(), deviceId,onWorks);
    }

    public enum Action{
        CONFIGURATION,
        MIGRATION,
        CLEAR_GARBAGE,
        FETCH_PROFILE,
        REGISTER_DEVICE_ID,
    }

    public enum ProgressEvent {
        START_MIGRATION
    }

    /**
     * Carries no message or cause; fetchProfile is the only place that creates it.
     */
    public static final class DeviceIDConflictException extends RuntimeException{
        private static final long serialVersionUID = 6706689486689592304L;
    }

    private void notifyProgress(final OnCallback callback,final ProgressEvent event){
        // A null callback is allowed and simply drops the event; the same rule holds in
        // notifySuccess and notifyFailure.
        if(callback == null){
            return;
        }
        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(event);
            }
        }, null);
    }
    private void notifySuccess(final OnCallback callback, final Action action){
        if(callback == null){
            return;
        }
        // Posting through the main-thread executor means onSuccess runs on the main handler even
        // when the step finished on a worker thread, such as atLoaded.
        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(action);
            }
        }, null);
    }

    private void notifyFailure(final OnCallback callback, final Action action, final Throwable exception){
        if(callback == null){
            return;
        }
        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {
            @Override
            public void run() {
                callback.onFail(action, exception);
            }
        }, null);
    }
    /**
     * onProgress is raised only by MIGRATION, and onFail only by FETCH_PROFILE and
     * REGISTER_DEVICE_ID. Every result carries its action, so one callback can serve several
     * performAction calls.
     */
    public interface OnCallback{
        void onProgress(@NonNull ProgressEvent event);
        void onSuccess(@NonNull Action action);
        void onFail(@NonNull Action action, @NonNull Throwable exception);
    }
}
