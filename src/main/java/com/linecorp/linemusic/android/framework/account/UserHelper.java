/*
 * Static entry points for account-related server calls and Firebase push-token handling. Most
 * methods build an ApiParam for one ApiRaw endpoint and wrap the caller's callback in a
 * SimpleOnResultListener. That listener checks the response type and its result field, and the
 * pair goes to DataProvider.query. Profile and student results are also written into the
 * UserManager singleton, and the profile updates FreePlayManager as well. The FCM methods check
 * Google Play services first, then read or clear the stored FCM id without any ApiParam. In most
 * methods the caller sees onTry first, then one of onSuccess, onFail or onCancel, then onFinally.
 */
package com.linecorp.linemusic.android.framework.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ActivityResponsable;
import com.linecorp.linemusic.android.app.OnCallback;
import com.linecorp.linemusic.android.app.OnWorks;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.contents.freeplay.FreePlayManager;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.AccountResponse;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.SimpleValueResponse;
import com.linecorp.linemusic.android.model.user.UserProfile;
import com.linecorp.linemusic.android.model.user.UserProfileResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state; every method is static, and results that must outlive a call are stored
 * in the UserManager or FreePlayManager singletons.
 */
public final class UserHelper{
    public static final String TAG = "UserHelper";

    /**
     * Fetches the profile and stores it in UserManager before reporting success, so a caller
     * reading UserManager inside onSuccess already sees the new profile. usingCache is passed to
     * the builder's setIsHandleLogoutError flag and is not read anywhere else here.
     */
    public static void requestProfile(@Nullable final FragmentActivity act, final boolean usingCache, @Nullable final OnCallback<UserProfile> callback) {
        if (callback != null) {
            // onTry is posted through MainThreadExecutor rather than called inline. The
            // ActivityResponsable wraps act when one is given, and null is passed when there is
            // none.
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {
                    callback.onTry();
                }
            }, act == null? null: new ActivityResponsable(act));
        }
        // The retry error types are registered with the builder's skip-show-error list, so those
        // errors are handed to it separately from other API errors.
        ApiParam param = new ApiParam.Builder(ApiRaw.GET_PROFILE)
                .setActivity(act)
                .addSkipShowApiError(ErrorType.sRetryErrorTypes)
                .setIsHandleLogoutError(usingCache)
                .create();
        // Unlike the other request methods, this listener is built even when callback is null, so
        // a fetch with no callback still updates the free-play state and the stored profile.
        SimpleOnResultListener resultListener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, Object response) {
                final Object result = response;
                // A null response also fails this instanceof test, so it is reported as a
                // ClassCastException rather than a NullPointerException.
                if (!(result instanceof UserProfileResponse)) {
                    if (callback != null) {
                        callback.onFail(new ClassCastException());
                    }
                    return;
                }

                final UserProfile profile = ((UserProfileResponse) result).result;

                if (profile == null) {
                    if (callback != null) {
                        callback.onFail(new NullPointerException());
                    }
                    return;
                }

                // free play availability
                FreePlayManager freePlayManager = FreePlayManager.getInstance();
                // A profile that allows free play asks the manager to refresh its state, passing
                // null for its argument. Otherwise free play is switched off directly, so a stale
                // activated flag cannot survive a profile that no longer allows it.
                if(profile.freePlayAvailable){
                    freePlayManager.updateFreePlayState(null);
                } else {
                    freePlayManager.setActivated(false);
                }
                UserManager.getInstance().putUserProfile(profile);

                if (callback != null) {
                    callback.onSuccess(profile);
                }
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }

            @Override
            public void onFinally(DataParam dataParam) {
                if (callback != null) {
                    callback.onFinally();
                }
            }
        };

        ApiAccess access = new ApiAccess();
        // No ProgressParam is given here, unlike registerStudent.
        DataProvider.query(access, param, resultListener);
    }

    /**
     * Asks the server to confirm student status and, on a true result, records the confirmation in
     * UserManager.
     */
    public static void registerStudent(FragmentActivity act, final OnCallback<Boolean> callback) {
        if (callback != null) {
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {
                    callback.onTry();
                }
            }, act == null? null: new ActivityResponsable(act));
        }
        ApiParam param = new ApiParam.Builder(ApiRaw.PUT_STUDENT)
                .setActivity(act)
                .create();
        // With no callback the request is still sent, but its result is ignored and UserManager is
        // not updated, because the update happens only inside this listener.
        SimpleOnResultListener resultListener = callback == null? null: new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, Object response) {
                final Object result = response;
                // Each rejection uses a different exception type so the caller can tell the cases
                // apart: wrong type gives ClassCastException, a missing value gives
                // NullPointerException, and false gives IllegalStateException.
                if (!(result instanceof BooleanResponse)) {
                    callback.onFail(new ClassCastException());
                    return;
                }

                final Boolean success = ((BooleanResponse) result).result;

                if (success == null) {
                    callback.onFail(new NullPointerException());
                    return;
                }

                if (!success) {
                    callback.onFail(new IllegalStateException());
                    return;
                }

                // success is always true at this point, because null and false returned above.
                UserManager.getInstance().updateStudentConfirmed(success);

                callback.onSuccess(success);
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception error) {
                callback.onFail(error);
            }

            @Override
            public void onFinally(DataParam dataParam) {
                callback.onFinally();
            }
        };

        // Only this method passes a ProgressParam, built from act with the MusicDialogTheme style,
        // to the five-argument query.
        DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(act, null, false, R.style.MusicDialogTheme);

        ApiAccess access = new ApiAccess();

        DataProvider.query(access, param, resultListener, progressParam, null);
    }

    /**
     * Sends pushId as the path of the PUT_DEVICE request. OnWorks receives onSuccess or onFail
     * only; no onTry is posted and onFinally is not overridden here.
     */
    public static void registerDevice(FragmentActivity act, String pushId, @Nullable final OnWorks<Boolean> callback){
        ApiParam param = new ApiParam.Builder(ApiRaw.PUT_DEVICE)
                .setActivity(act)
                .addSkipShowApiError(ErrorType.sRetryErrorTypes)
                .setPath(pushId)
                .create();
        // A null callback gives a null listener, so the device is registered but nothing observes
        // the outcome.
        SimpleOnResultListener resultListener = callback == null? null: new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, Object response) {
                final Object result = response;
                if (!(result instanceof BooleanResponse)) {
                    callback.onFail(new ClassCastException());
                    return;
                }
                final Boolean success = ((BooleanResponse) result).result;
                if (success == null) {
                    callback.onFail(new NullPointerException());
                    return;
                }
                if (!success) {
                    callback.onFail(new IllegalStateException());
                    return;
                }

                callback.onSuccess(success);
            }
            @Override
            public void onFail(DataParam dataParam, @NonNull Exception error) {
                callback.onFail(error);
            }
        };
        ApiAccess access = new ApiAccess();

        DataProvider.query(access, param, resultListener);
    }

    /**
     * Reads the current Firebase instance-id token, saves it as the FCM id in UserManager, and
     * hands it to the callback.
     */
    public static void registerFcm(final Context context, final OnCallback<String> callback) {
        // A null context returns before onTry, so the callback receives no calls at all, not even
        // onFinally.
        if (context == null) {
            return;
        }
        if (callback != null) {
            // No activity is available here, so the responder argument is null.
            MainThreadExecutor.dispatchRunnableOnHandler(
                    new Runnable() {
                        @Override
                        public void run() {
                            callback.onTry();
                        }
                    }, null);
        }
        // When Play services are missing, the failure and onFinally are posted together after
        // onTry. The IllegalStateException carries the Play services error string as its message.
        if (!isPlayServicesAvailable(context)) {
            final String errorMessage = getGooglePlayServicesErrorMessage(context);

            JavaUtils.log(TAG, "registerFcm().Runnable.run() - googlePlayServicesAvailable is not available. {0}", errorMessage);

            if (callback != null) {
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(new IllegalStateException(errorMessage));
                        callback.onFinally();
                    }
                }, null);
            }
            return;
        }

        // The three listeners are registered without an executor, so the Tasks library runs them
        // on the main thread. Each path ends with onFinally, so exactly one of onSuccess, onFail
        // or onCancel comes before it.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handleInstanceIdResult((InstanceIdResult) o);
                    }
                    public void handleInstanceIdResult(InstanceIdResult task) {
                        String token = task.getToken();
                        // The token is stored before the callback runs, so UserManager already
                        // holds it inside onSuccess.
                        UserManager.getInstance().putFcmId(token);

                        if (callback != null) {
                            callback.onSuccess(token);
                            callback.onFinally();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (callback != null) {
                            callback.onFail(e);
                            callback.onFinally();
                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        // Cancellation is reported through onCancel instead of onFail.
                        if (callback != null) {
                            callback.onCancel();
                            callback.onFinally();
                        }
                    }
                });
    }

    /**
     * Clears the locally stored FCM id after the same Play services check as registerFcm. No
     * server request is made.
     */
    public static void unregisterFcm(final Context context, final OnCallback<Void> callback) {
        // As in registerFcm, a null context skips every callback.
        if (context == null) {
            return;
        }
        if (callback != null) {
            MainThreadExecutor.dispatchRunnableOnHandler(
                    new Runnable() {
                        @Override
                        public void run() {
                            callback.onTry();
                        }
                    }, null);
        }

        if (!isPlayServicesAvailable(context)) {
            final String errorMessage = getGooglePlayServicesErrorMessage(context);

            JavaUtils.log(TAG, "unregisterFcm().Runnable.run() - googlePlayServicesAvailable is not available. {0}", errorMessage);

            if (callback != null) {
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(new IllegalStateException(errorMessage));
                        callback.onFinally();
                    }
                }, null);
            }
            return;
        }
        // The id is removed only after the Play services check passes. clearFcmRegistrationId
        // removes it without that check.
        UserManager.getInstance().removeFcmId();

        if (callback != null) {
            // The result is posted after onTry through the same executor, with null as the success
            // value to fit the Void type.
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                    callback.onFinally();
                }
            }, null);
        }
    }

    private static boolean isPlayServicesAvailable(Context ctx) {
        // Any error raised by the availability check counts as unavailable.
        boolean bolResult = false;
        try {
            // Any result code other than SUCCESS, including codes for updates or disabled
            // services, makes this false.
            bolResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS;
        } catch (Exception exUnknown) {
            JavaUtils.eat(exUnknown);
        }
        return bolResult;
    }

    /**
     * Returns null for a null context or when Play services report SUCCESS; otherwise it returns
     * the library's error string for the current code. It is public so callers can show the same
     * text the FCM methods log.
     */
    public static String getGooglePlayServicesErrorMessage(Context context) {
        if (context == null) {
            return null;
        }
        // Unlike isPlayServicesAvailable, this call is not wrapped in a try block.
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        } else {
            return GoogleApiAvailability.getInstance().getErrorString(errorCode);
        }
    }

    /**
     * Removes the stored FCM id without any Play services check or callback.
     */
    public static void clearFcmRegistrationId() {
        UserManager.getInstance().removeFcmId();
    }


    /**
     * Register push notification setting.
     * @param act activity bound to the request.
     * @param deviceToken Firebase Cloud Messaging token
     * @param ticket receive ticket notification
     * @param event receive event notification
     * @param my receive my notification
     * @param callback result callback
     */
    public static void registerPush(FragmentActivity act, String deviceToken, boolean ticket, boolean event, boolean my, OnCallback<Boolean> callback) {
        // An empty or null token returns before onTry, so the callback gets no calls.
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }
        if (callback != null) {
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {
                    callback.onTry();
                }
            }, act == null? null: new ActivityResponsable(act));
        }
        // The server takes "disabled" flags, so each boolean is inverted and sent as a string. For
        // example, ticket=true, event=false, my=true gives ticketDisabled "false", eventDisabled
        // "true" and myDisabled "false".
        Map map = new HashMap<>();
        map.put("deviceToken", deviceToken);
        map.put("ticketDisabled", (ticket? Boolean.FALSE: Boolean.TRUE).toString());
        map.put("eventDisabled", (event? Boolean.FALSE: Boolean.TRUE).toString());
        map.put("myDisabled", (my? Boolean.FALSE: Boolean.TRUE).toString());
        // The flag map is sent as the request content of a POST_PUSH request.
        ApiParam param = new ApiParam.Builder(ApiRaw.POST_PUSH)
                .setActivity(act)
                .addSkipShowApiError(ErrorType.sRetryErrorTypes)
                .setContent(map)
                .create();

        // Applies the same type, null and false checks as registerStudent, but stores nothing on
        // success.
        SimpleOnResultListener l = callback == null? null: new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, Object response) {
                final Object result = response;
                if (!(result instanceof BooleanResponse)) {
                    callback.onFail(new ClassCastException());
                    return;
                }
                final Boolean success = ((BooleanResponse) result).result;
                if (success == null) {
                    callback.onFail(new NullPointerException());
                    return;
                }
                if (!success) {
                    callback.onFail(new IllegalStateException());
                    return;
                }
                callback.onSuccess(success);
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception error) {
                callback.onFail(error);
            }

            @Override
            public void onFinally(DataParam dataParam) {
                callback.onFinally();
            }

        };

        ApiAccess access = new ApiAccess();

        DataProvider.query(access, param, l);

    }

    /**
     * Unregister push notification setting.
     * @param act activity bound to the request.
     * @param callback result callback.
     */
    public static void unregisterPush(FragmentActivity act, OnCallback<Boolean> callback) {
        if (callback != null) {
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {
                    callback.onTry();
                }
            }, act == null? null: new ActivityResponsable(act));
        }
        // DELETE_PUSH carries no content and no token; the request is identified only through the
        // builder and act.
        ApiParam param = new ApiParam.Builder(ApiRaw.DELETE_PUSH)
                .setActivity(act)
                .addSkipShowApiError(ErrorType.sRetryErrorTypes)
                .create();

        SimpleOnResultListener l = callback == null? null: new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, Object response) {
                final Object result = response;
                if (!(result instanceof BooleanResponse)) {
                    callback.onFail(new ClassCastException());
                    return;
                }
                final Boolean success = ((BooleanResponse) result).result;
                if (success == null) {
                    callback.onFail(new NullPointerException());
                    return;
                }
                if (!success) {
                    callback.onFail(new IllegalStateException());
                    return;
                }
                callback.onSuccess(success);
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception error) {
                callback.onFail(error);
            }

            @Override
            public void onFinally(DataParam dataParam) {
                callback.onFinally();
            }

        };

        ApiAccess access = new ApiAccess();

        DataProvider.query(access, param, l);

    }

    /**
     * Chooses the endpoint from enabled: true sends POST_SHARE_BGM_N_MELODY and false sends
     * DELETE_SHARE_BGM_N_MELODY. No activity is attached to either.
     */
    public static void setPrivacy(boolean enabled,
                                  final OnCallback<BooleanResponse> callback) {

        // Both branches build a bare ApiParam with no activity and no skipped error types.
        ApiParam param = (enabled?
                new ApiParam.Builder(ApiRaw.POST_SHARE_BGM_N_MELODY).create():
                new ApiParam.Builder(ApiRaw.DELETE_SHARE_BGM_N_MELODY).create());

        // With a null callback no listener is passed, so nothing is cast or reported.
        SimpleOnResultListener resultListener = callback == null? null: new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, @Nullable Object response) {
                handleResponse(dataParam, (BooleanResponse) response);
            }

            // Here onTry arrives through the listener's own onTry rather than being posted up
            // front, so it fires when DataProvider calls it.
            @Override
            public void onTry(DataParam param) {
                super.onTry(param);
                callback.onTry();
            }

            // The super calls keep the base listener's handling in step before the caller is told.
            public void handleResponse(DataParam param, @Nullable BooleanResponse response){
                super.onResult(param, response);

                // A null response, a null result and a false result are all reported as the same
                // NullPointerException, so the caller cannot tell them apart.
                if (response == null || response.result == null || !response.result) {
                    callback.onFail(new NullPointerException());
                } else {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception error) {
                super.onFail(dataParam, error);
                callback.onFail(error);
            }

            @Override
            public void onFinally(DataParam dataParam) {
                super.onFinally(dataParam);
                callback.onFinally();
            }
        };

        ApiAccess access = new ApiAccess();
        DataProvider.query(access, param, resultListener, null, null);
    }


    /**
     * Fetches the user's email and forwards the typed response to callback only when it holds a
     * non-empty value.
     */
    public static void getUserEmail(final DataProvider.OnResultListener<SimpleValueResponse> callback) {
        ApiParam param = new ApiParam.Builder(ApiRaw.GET_EMAIL).create();

        // The listener is built even with a null callback, and each forward to callback checks for
        // null.
        SimpleOnResultListener resultListener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, @Nullable Object response) {
                handleResponse(dataParam, (SimpleValueResponse) response);
            }

            public void handleResponse(DataParam param, @Nullable SimpleValueResponse response){
                super.onResult(param, response);

                // An empty string counts as invalid. Such a response goes to this listener's own
                // onFail, so the callback receives onFail with "Invalid result" instead of
                // onResult, followed by onFinally.
                if (response == null || response.result == null || TextUtils.isEmpty(response.result.value)) {
                    onFail(param, new NullPointerException("Invalid result"));
                } else {
                    if (callback != null) {
                        callback.onResult(param, response);
                    }
                }
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception error) {
                super.onFail(dataParam, error);
                if (callback != null) {
                    callback.onFail(dataParam, error);
                }
            }

            @Override
            public void onFinally(DataParam dataParam) {
                super.onFinally(dataParam);
                if (callback != null) {
                    callback.onFinally(dataParam);
                }
            }
        };

        ApiAccess access = new ApiAccess();
        DataProvider.query(access, param, resultListener, null, null);
    }

    /**
     * Fetches account data and passes the typed response to callback when its result is non-null.
     */
    public static void getAccount(final DataProvider.OnResultListener<AccountResponse> callback) {
        ApiParam param = new ApiParam.Builder(ApiRaw.GET_ACCOUNT).create();

        SimpleOnResultListener resultListener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, @Nullable Object response) {
                handleResponse(dataParam, (AccountResponse) response);
            }

            public void handleResponse(DataParam param, @Nullable AccountResponse response){
                super.onResult(param, response);

                // Only a null response or a null result is rejected here; the fields inside result
                // are not checked. A rejected response goes through this listener's onFail with
                // "Null result".
                if (response == null || response.result == null) {
                    onFail(param, new NullPointerException("Null result"));
                } else {
                    if (callback != null) {
                        callback.onResult(param, response);
                    }
                }
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception error) {
                super.onFail(dataParam, error);
                if (callback != null) {
                    callback.onFail(dataParam, error);
                }
            }

            @Override
            public void onFinally(DataParam dataParam) {
                super.onFinally(dataParam);
                if (callback != null) {
                    callback.onFinally(dataParam);
                }
            }
        };

        ApiAccess access = new ApiAccess();
        // No ProgressParam or final argument is given, so the call uses the same null defaults as
        // setPrivacy and getUserEmail.
        DataProvider.query(access, param, resultListener, null, null);
    }
}
