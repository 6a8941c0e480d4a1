/*
 * Wraps LINE SDK login, logout and access-token refresh. performLogin starts the SDK login screen
 * with REQUEST_CODE, and the host activity then passes the returned intent to
 * dispatchOnActivityResult, which turns the SDK result into a LoginModel carrying either a token
 * and user id or a localized failure message. Logout and refresh make the SDK client call on
 * ExecutorPool.NETWORK when invoked from the main thread, or inline otherwise, and report the
 * outcome to a Callback through MainThreadExecutor. The class keeps no state between calls; each
 * API call builds a fresh client from the manifest channel id.
 */
package com.linecorp.linemusic.android.framework.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.helper.NeloHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.Serializable;

public final class LineLoginHelper {

    /*********************************************************************************************
     * Interface
     ********************************************************************************************/

    public interface LoginModel {

        /**
         * True only when buildLoginModel found both a non-empty access token and a non-empty user
         * id; callers should read the token and id only in that case, because every failure model
         * holds null for both.
         */
        boolean isSuccess();

        /**
         * @return The LINE access token
         */
        @NonNull String getAccessToken();

        /**
         * @return The LINE user id
         */
        @NonNull String getId();

        /**
         * Holds a localized message from string resources on failure; on success the model is
         * built with null here.
         */
        @NonNull String getExceptionMessage();

    }

    /**
     * Results and errors reach the callback through
     * MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded rather than directly on the worker
     * thread.
     */
    public interface Callback<T> {

        void onResult(T result);

        /**
         * Receives the SDK response's error data whenever the logout or refresh response reports
         * no success.
         */
        void onFail(LineApiError error);

    }

    /*********************************************************************************************
     * Enum
     ********************************************************************************************/

    public enum Method {

        /**
         * A2A selects the SDK's default login intent; ACCOUNT selects the intent that skips
         * authentication through the LINE app.
         */
        A2A, ACCOUNT

    }

    /*********************************************************************************************
     * Constants
     ********************************************************************************************/

    public static final String TAG = "LineLoginHelper";

    /**
     * The host activity must match this code in onActivityResult before handing the data to
     * dispatchOnActivityResult.
     */
    public static final int REQUEST_CODE = 9900;

    /*********************************************************************************************
     * Public
     ********************************************************************************************/

    public static void performLogin(@NonNull FragmentActivity activity, @NonNull Method method) {
        JavaUtils.log(TAG, "performLogin() - activity: {0}, method: {1}", activity, method);

        final String channelId = ManifestHelper.getLineChannelId();

        Intent intent = null;

        // Each enum constant maps to exactly one SDK intent factory, both using the same manifest
        // channel id.
        switch (method) {
            case A2A: {
                intent = LineLoginApi.getLoginIntent(activity, channelId);
                break;
            }
            case ACCOUNT: {
                intent = LineLoginApi.getLoginIntentWithoutLineAppAuth(activity, channelId);
                break;
            }
        }

        JavaUtils.log(TAG, "performLogin() - channelId: {0}, intent: {1}", channelId, intent);

        // The SDK's answer comes back to this activity's onActivityResult under REQUEST_CODE.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @NonNull
    public static LoginModel dispatchOnActivityResult(int resultCode, @NonNull Intent data) {
        // Parsed before the result code is checked so that every failure branch can still log the
        // SDK result.
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

        // Routing: RESULT_OK with SUCCESS builds a model from credential and profile; RESULT_OK
        // with CANCEL or AUTHENTICATION_AGENT_ERROR gives the line-disallowed message; any other
        // response code, or any non-OK result code, gives the default failure message.
        if (resultCode == Activity.RESULT_OK) {
            switch (result.getResponseCode()) {
                case SUCCESS: {
                    // A SUCCESS response code whose result still reports no success is treated as
                    // a default failure, not as a successful login.
                    if (result.isSuccess()) {
                        LineCredential credential = result.getLineCredential();
                        LineProfile profile = result.getLineProfile();

                        return buildLoginModel(credential, profile);
                    } else {
                        logLoginFailure(result);
                        return defaultFailureModel();
                    }
                }
                // Cancelling and an authentication agent error share the same user-facing message.
                case AUTHENTICATION_AGENT_ERROR:
                case CANCEL: {
                    logLoginFailure(result);
                    return lineDisallowedModel();
                }
                default: {
                    logLoginFailure(result);
                    return defaultFailureModel();
                }
            }
        } else {
            // Non-OK activity results only log here and fall through to the default failure model
            // below.
            logLoginFailure(result);
        }

        return defaultFailureModel();
    }

    private static void logLoginFailure(LineLoginResult result) {
        // With no result object there is nothing to log, so the method returns without reporting.
        if (result == null) {
            return;
        }

        NeloHelper.info("login failed", result.toString(), TAG);
    }

    /**
     * Example: a null credential or a credential whose token is null leaves accessTokenString
     * null, and a profile with an empty user id leaves idString empty; either case returns the
     * default failure model, so a success model always has both values non-empty.
     */
    private static LoginModel buildLoginModel(LineCredential credential, LineProfile profile) {
        final LineAccessToken accessToken = credential != null ? credential.getAccessToken() : null;

        String accessTokenString = accessToken != null ? accessToken.getAccessToken() : null;
        String idString = profile != null ? profile.getUserId() : null;

        if (TextUtils.isEmpty(accessTokenString)
                || TextUtils.isEmpty(idString)) {
            return defaultFailureModel();
        }

        // The exception message is null here because the success path never shows one.
        return new LoginModelImpl(true, accessTokenString, idString, null);
    }

    /**
     * The message is looked up from resources on each call, so it follows the current locale.
     */
    private static LoginModel lineDisallowedModel() {
        final String exceptionMessage = ResourceHelper.getString(
                R.string.alert_message_login_fail_for_line_disallowed);

        return new LoginModelImpl(false, null, null, exceptionMessage);
    }

    private static LoginModel defaultFailureModel() {
        final String exceptionMessage = ResourceHelper.getString(
                R.string.alert_message_login_fail_default);

        return new LoginModelImpl(false, null, null, exceptionMessage);
    }

    /*********************************************************************************************
     * Logout
     ********************************************************************************************/

    public static void performLogout(@NonNull final Context context, final Callback<Object> callback) {
        JavaUtils.log(TAG, "performLogout() - context: {0}, callback: {1}", context, callback);

        // The SDK logout call runs synchronously inside this Runnable, so the thread that runs it
        // waits for the network round trip.
        final Runnable r = new Runnable() {

            @Override
            public void run() {
                // A new API client is built for each logout, using the channel id read at call
                // time.
                LineApiResponse<?> response = createApiClient(context).logout();

                if (response.isSuccess()) {
                    dispatchResult(callback, response.getResponseData());
                } else {
                    dispatchError(callback, response.getErrorData());
                }
            }
        };

        // Only a main-thread caller is moved to the network executor; a worker-thread caller
        // blocks until logout finishes, and the callback is still routed through
        // MainThreadExecutor.
        if (JavaUtils.isMainThread()) {
            ExecutorPool.NETWORK.execute(r);
        } else {
            r.run();
        }
    }

    /*********************************************************************************************
     * Refresh AccessToken
     ********************************************************************************************/

    public static void refreshAccessToken(@NonNull final Context context
            , final Callback<LineAccessToken> callback) {
        JavaUtils.log(TAG, "refreshAccessToken() - context: {0}, callback: {1}", context, callback);

        final Runnable r = new Runnable() {

            @Override
            public void run() {
                // On success the refreshed LineAccessToken itself is passed to onResult.
                LineApiResponse<LineAccessToken> response =
                        createApiClient(context).refreshAccessToken();

                if (response.isSuccess()) {
                    dispatchResult(callback, response.getResponseData());
                } else {
                    dispatchError(callback, response.getErrorData());
                }
            }
        };

        // Same threading rule as logout: main-thread callers are offloaded to
        // ExecutorPool.NETWORK, other callers run the refresh inline.
        if (JavaUtils.isMainThread()) {
            ExecutorPool.NETWORK.execute(r);
        } else {
            r.run();
        }
    }

    /*********************************************************************************************
     * Internal
     ********************************************************************************************/

    private static LineApiClient createApiClient(Context context) {
        // The same manifest channel id that performLogin uses, so logout and refresh act on the
        // channel that issued the login.
        final String channelId = ManifestHelper.getLineChannelId();

        JavaUtils.log(TAG, "generateLineApiClient() - context: {0}, channelId: {1}", context, channelId);

        return new LineApiClientBuilder(context, channelId).build();
    }

    private static <T> void dispatchResult(final Callback<T> callback, final T result) {
        // With a null callback the SDK call has still been made; only the notification is dropped.
        if (callback == null) {
            return;
        }

        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {

            @Override
            public void run() {
                callback.onResult(result);
            }
        }, null);
    }

    private static void dispatchError(final Callback<?> callback
            , final LineApiError error) {
        // Mirrors dispatchResult: a null callback silently discards the error.
        if (callback == null) {
            return;
        }

        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {

            @Override
            public void run() {
                callback.onFail(error);
            }
        }, null);
    }

    /*********************************************************************************************
     * Internal Class
     ********************************************************************************************/

    public static final class LoginModelImpl implements LoginModel, Serializable {

        /*****************************************************************************************
         * Constants
         ****************************************************************************************/

        private static final long serialVersionUID = -5238198619616968214L;

        /*****************************************************************************************
         * Fields
         ****************************************************************************************/

        private final boolean success;

        /**
         * Null in every failure model; only buildLoginModel supplies a value, after checking it is
         * non-empty.
         */
        private final String accessToken;

        private final String id;

        private final String exceptionMessage;

        /*****************************************************************************************
         * Instantiation
         ****************************************************************************************/

        private LoginModelImpl(boolean success, String accessToken, String id
                , String exceptionMessage) {
            // The constructor is private, so instances come only from the helper's success and
            // failure factory methods.
            this.success = success;
            this.accessToken = accessToken;
            this.id = id;
            this.exceptionMessage = exceptionMessage;
        }

        /*****************************************************************************************
         * Public Implementation
         ****************************************************************************************/

        @Override
        public boolean isSuccess() {
            return success;
        }

        @NonNull
        @Override
        public String getAccessToken() {
            return accessToken;
        }

        @NonNull
        @Override
        public String getId() {
            return id;
        }

        @NonNull
        @Override
        public String getExceptionMessage() {
            // Returns null for a successful model, since buildLoginModel passes no message.
            return exceptionMessage;
        }

    }

}
