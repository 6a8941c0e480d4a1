/*
 * Runs one HTTP API request on the network executor and reports the outcome through the dispatch
 * hooks inherited from DataAccess. operateInternal sends the request with GoogleHttpClient, and
 * ResponseHandler parses the body with Gson, stamps the ETag, and turns a server error payload
 * into an ApiResponseException. A caught failure is classified by ErrorType. An expired LINE
 * access token leads to one token refresh and a single retry on the same executor, logout-type
 * errors can request a logout, and network or unknown errors can show a toast. On the normal path
 * the listener gets dispatchTry, then result or fail, then dispatchFinally, with
 * GoogleHttpClient.flush between the last two.
 */
package com.linecorp.linemusic.android.io.http.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpResponse;
import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.ActivityResponsable;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.Responsable;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.framework.account.LineLoginHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.GsonHelper;
import com.linecorp.linemusic.android.helper.LogoutHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.AccessCancelException;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.http.Cancelable;
import com.linecorp.linemusic.android.io.http.GoogleHttpClient;
import com.linecorp.linemusic.android.io.http.HttpClientInterface;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.ServerError;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;

import java.io.InputStream;
import java.util.concurrent.Executor;

/**
 * T must be a Response so that the handler can read its result and error fields and set its etag.
 */
public class ApiAccess<T extends Response<?>> extends DataAccess<T> {

    public static final String TAG = "ApiAccess";

    /**
     * Requests run on the shared network pool, and the token-refresh retry is queued on this same
     * executor.
     */
    @Override
    public Executor executor() {
        return ExecutorPool.NETWORK;
    }

    @Override
    public void operate(
        DataParam dataParam,
        DataProvider.OnResultListener<T> listener,
        DataProvider.OnCancelListener cancelListener)
    {
        // Public calls are always first attempts, so a token refresh and retry is still allowed
        // for them.
        operateInternal(dataParam, listener, cancelListener, false);
    }

    /**
     * isRefreshTokenRetrying is true only for the single rerun after a token refresh. That rerun
     * skips dispatchTry, because the listener already got it on the first attempt, and it cannot
     * start a second refresh, so an expired token cannot loop.
     */
    final private void operateInternal(
        DataParam dataParam,
        final DataProvider.OnResultListener<T> listener,
        final DataProvider.OnCancelListener cancelListener,
        final boolean isRefreshTokenRetrying)
    {
        // Only ApiParam carries the HttpParam and Gson type needed here, so any other DataParam is
        // rejected before tracing begins.
        if (!(dataParam instanceof ApiParam)) {
            throw new IllegalArgumentException();
        }

        JavaUtils.beginTrace(getClass(), "operate");

        ApiParam param = (ApiParam) dataParam;
        HttpClientInterface.HttpParam httpParam = param.httpParam;
        httpParam.acquireCertificateData = true;

        if (!isRefreshTokenRetrying) {
            dispatchTry(param, listener);
        }

        //╔═════════════════════════════════════
        //║ execute
        //╚═════════════════════════════════════
        T response = null;
        // If send returns null without throwing, both response and exception stay null, and the
        // listener gets a fail with a null exception.
        Exception exception = null;
        try
        {
            //─────────────────────────────
            // send

            Cancelable cancelable;
            // The retry passes a null cancelListener, so a retried request gets no Cancelable.
            if (cancelListener != null) {
                cancelable = () -> cancelListener.isCanceled();
            } else {
                cancelable = null;
            }

            // ResponseHandler parses the body and throws ApiResponseException when the server
            // replies with an error. Whatever is thrown ends up in the catch below.
            response = (T) GoogleHttpClient.getInstance().send(
                param.httpParam,
                new ResponseHandler<>(param),
                cancelable);

            //------------------------------------
            // On cancel

            // if page was closed, request will be failed
            if (isCanceled(cancelListener) || isInvalid(param))
            {
                // A reply that arrives after cancellation, or after its activity or fragment
                // stopped being available, is turned into a failure by throwing here.
                JavaUtils.print(TAG, "AccessCancelException: " + param.httpParam.url);
                throw new AccessCancelException("ApiAccess canceled.");
            }
        }
        catch (Exception e)
        {
            // This reset matters in the cancel case. response was assigned before
            // AccessCancelException was thrown, and clearing it routes the call to dispatchFail
            // instead of dispatchResult.
            response = null;
            exception = e;

            // The error type chooses the recovery that follows: token refresh, logout, or a toast.
            final ErrorType errorType = ExceptionHelper.getErrorType(exception);

            switch (errorType)
            {
                // On a first attempt, an expired LINE token hands control to refreshTokenAndRetry
                // and returns at once, skipping the dispatches below. The refresh callback later
                // either reruns the request or dispatches fail and finally itself.
                case USER_LINE_API_USER_ACCESS_TOKEN_EXPIRED:
                    if (!isRefreshTokenRetrying) {
                        refreshTokenAndRetry(param, listener, exception);
                        return;
                    }
                    // On the retry itself, an expired token is handled like any other failure.
                    break;
            }

            // A logout is requested only when the caller left isHandleLogoutErrors on, which is
            // the Builder default.
            if (param.isHandleLogoutErrors && ErrorType.isNeedLogout(errorType)) {
                logout(param, errorType);
            }
            // Network and unknown errors are toasted only when the caller opted in. The toast is
            // bound to the activity if one is set, else to the fragment, else to a null
            // Responsable.
            if (param.isShowUnknownAndNetworkException) {
                switch (errorType)
                {
                    case NETWORK_ERROR:
                    case UNKNOWN:
                        Responsable responsable = null;
                        if (param.activity != null) {
                            responsable = new ActivityResponsable(param.activity);
                        } else if (param.fragment != null) {
                            responsable = new FragmentResponsable(param.fragment);
                        }
                        // The toast is posted to the main thread because this code runs on the
                        // network executor.
                        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.show(errorType.getMessage());
                            }
                        }, responsable);
                        break;
                }
            }

            // The exception is not rethrown. It reaches the caller only through dispatchFail
            // below.
            JavaUtils.log(TAG, "operateInternal() - exception: {0}, param: {1}", exception, param);
            JavaUtils.eat(exception);
        }
        finally
        {
            // This also runs on the early return for a token refresh, so the beginTrace above is
            // always matched.
            JavaUtils.endTrace();
        }

        //╔═════════════════════════════════════
        //║ to listener
        //╚═════════════════════════════════════
        if (response != null) {
            dispatchResult(param, listener, response);
        } else {
            dispatchFail(param, listener, exception);
        }

        GoogleHttpClient.flush();

        // Only attempts that reach this point dispatch finally here. On the refresh path, finally
        // comes from onFail or from the rerun operateInternal.
        dispatchFinally(param, listener);
    }

    /**
     * Refreshes the LINE access token using a Context taken from the param. On success it stores
     * the new token and reruns the request on the network executor; on failure it reports the
     * original expired-token exception.
     */
    private void refreshTokenAndRetry(final ApiParam apiParam, final DataProvider.OnResultListener<T> listener, final Exception exception) {
        LineLoginHelper.refreshAccessToken(resolveContext(apiParam), new LineLoginHelper.Callback() {
            @Override
            public void onResult(Object result) {
                // The callback result is cast to LineAccessToken, so the helper must deliver that
                // type on success.
                saveTokenAndRetry((LineAccessToken) result);
            }

            public void saveTokenAndRetry(LineAccessToken lineToken) {
                UserManager.getInstance().putAccessToken(lineToken.getAccessToken());
                Executor executor = ApiAccess.this.executor();
                if (executor == null) {
                    return;
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The rerun has no cancel listener and is flagged as a retry, so neither
                        // dispatchTry nor another refresh happens.
                        operateInternal(apiParam, listener, null, true);
                    }
                });
            }

            @Override
            public void onFail(LineApiError apiError) {
                // The listener gets the original exception from the first attempt, not the
                // LineApiError from the refresh.
                dispatchFail(apiParam, listener, exception);
                dispatchFinally(apiParam, listener);
                ErrorType errorType = ExceptionHelper.getErrorType(exception);
                if (ErrorType.isNeedLogout(errorType)) {
                    logout(apiParam, errorType);
                }
            }
        });
    }

    @Override
    public boolean isInvalid(DataParam dataParam)
    {
        // This cast throws ClassCastException for a DataParam that is not an ApiParam.
        ApiParam param = (ApiParam) dataParam;

        // A request becomes invalid once its fragment or activity reports itself unavailable. A
        // param with neither is never invalid.
        if (param.fragment != null && !new FragmentResponsable(param.fragment).isAvailable()) {
            return true;
        }
        if (param.activity != null && !new ActivityResponsable(param.activity).isAvailable()) {
            return true;
        }
        return false;
    }

    private void logout(ApiParam param, ErrorType errorType) {
        Context context = resolveContext(param);
        LogoutHelper.requestLogout(context, errorType);
    }

    /**
     * Picks the activity first, then the fragment's context, then the application context. A null
     * param, or one with neither, gets the application context.
     */
    @NonNull
    private Context resolveContext(ApiParam param) {
        if (null == param) {
            return MusicApplication.getContext();
        } else if (param.activity != null) {
            return param.activity;
        } else if (param.fragment != null) {
            return param.fragment.getContext();
        }
        return MusicApplication.getContext();
    }

    //╔═════════════════════════════════════════
    //║ SUB_CLASSES
    //╚═════════════════════════════════════════
    static class ResponseHandler<T extends Response<?>> implements HttpClientInterface.OnHttpResponseListener
    {
        final ApiParam param;

        /**
         * Tags the log lines of one handler so that lines from the same request can be matched.
         */
        final String identityHash = JavaUtils.getIdentityHashCode(this);

        ResponseHandler(@NonNull ApiParam param)
        {
            this.param = param;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object onResponse(Object httpResponse) throws Exception
        {
            // Any object that is not a google-http-client HttpResponse yields null, which
            // operateInternal treats as no response.
            if (!(httpResponse instanceof HttpResponse)) {
                return null;
            }

            //========================================
            // extract data

            HttpResponse response = (HttpResponse) httpResponse;

            // The ETag is kept only when Cache-Control is exactly no-cache or no-store, ignoring
            // case. For example, "no-cache" keeps the header's ETag, while "max-age=60" or
            // "no-cache, private" leaves the empty string.
            String eTag = "";
            HttpHeaders headers = response.getHeaders();
            if (headers != null)
            {
                String cacheControl = headers.getCacheControl();
                if ("no-cache".equalsIgnoreCase(cacheControl)
                    || "no-store".equalsIgnoreCase(cacheControl))
                {
                    eTag = headers.getETag();
                }
            }

            JavaUtils.log(TAG, "onResponse({0}) - url: {1}, eTag: {2}, gsonTypeToken: {3}",
                identityHash, param.httpParam.url, eTag, param.gsonTypeToken);

            //========================================
            // parse

            long token = System.currentTimeMillis();

            // The body stream goes straight to Gson. Any factories in the list are applied on top
            // of the type token.
            InputStream is = response.getContent();

            JavaUtils.beginTrace(getClass(),
                "parse" + (param.gsonTypeAdapterFactoryList == null ? ":typeToken" : ":typeToken+typeAdapter"));
            T result = (T) GsonHelper.valueOf(is, param.gsonTypeToken,
                                              param.gsonTypeAdapterFactoryList);
            JavaUtils.endTrace();

            JavaUtils.log(TAG, "onResponse({0}) - parsing: {1,number,#} ms",
                identityHash, (System.currentTimeMillis() - token));

            // Parsing can yield null, and checkResponse then raises an UNKNOWN
            // ApiResponseException.
            if (result != null) {
                result.etag = eTag;
            }

            //========================================
            // check error

            checkResponse(result);

            return result;
        }

        /**
         * A response passes only when its result field is set. A null response becomes an UNKNOWN
         * ApiResponseException, and one with neither result nor error becomes a bare
         * RuntimeException. One with an error is logged, possibly toasted, and thrown as an
         * ApiResponseException carrying the server's code and message.
         */
        private void checkResponse(T response) throws Exception
        {
            if (response == null) {
                throw new ApiResponseException(
                    ErrorType.UNKNOWN.code, ErrorType.UNKNOWN.getMessage());
            } else if (response.result != null) {
                return;
            } else if (response.error == null) {
                throw new RuntimeException();
            }

            //========================================
            final ServerError error = response.error;

            JavaUtils.log(TAG,
                "checkErrorToRaiseException() - method: {0}, url: {1}, error: {2}",
                param.httpParam.httpMethod, param.httpParam.url, error);

            final ApiResponseException exception = new ApiResponseException(
                error.errorCode, error.errorMessage);

            //----------------------------------------
            // Resolve error type

            boolean toast = true;

            // For any type other than NETWORK_ERROR or UNKNOWN, a non-empty server message is
            // stored on the ErrorType value through setMessage.
            ErrorType errorType = ErrorType.typeOf(error.errorCode);
            switch (errorType)
            {
                case NETWORK_ERROR:
                case UNKNOWN:
                    break;
                default:
                    // the server's error message replaces the default one
                    if (!TextUtils.isEmpty(error.errorMessage)) {
                        errorType.setMessage(error.errorMessage);
                    }
                    break;
            }

            //----------------------------------------
            // Check to ignore

            if (param.isAllErrorsSkip) {
                // isAllErrorsSkip suppresses the toast for every error, but the exception is still
                // thrown.
                JavaUtils.log(TAG, "checkErrorToRaiseException({0}) - ignored all error", identityHash);
                toast = false;
            } else if (param.skipShowApiErrors != null && param.skipShowApiErrors.size() > 0) {
                // With a non-empty skip list, both listed types and logout types go untoasted.
                // With a null or empty list, a logout error is toasted like any other.
                if (param.skipShowApiErrors.contains(errorType) || ErrorType.isNeedLogout(errorType)) {
                    JavaUtils.log(TAG, "checkErrorToRaiseException({0}) - skip errorType: {1}", identityHash, errorType);
                    toast = false;
                }
            }

            if (toast)
            {
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show(exception);
                    }
                }, null);
            }

            // The exception is thrown whether or not a toast was shown, so every server error
            // reaches the fail path in operateInternal.
            throw exception;
        }

    }

}
