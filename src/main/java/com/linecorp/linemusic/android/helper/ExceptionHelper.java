/*
 * Classifies thrown errors and turns them into user-facing messages and log lines. getErrorType
 * maps a ResponseException's code through ErrorType.typeOf, and otherwise separates network
 * IOExceptions from everything else. getMessage picks the server message, the error type's
 * message, or a generic string resource, in that order, and logs details along the way.
 * handlePlayInfoExceptionIfNeeded uses the error type to choose which numbered message to send
 * through InterprocessReceiver. buildLogMessage formats the code and text pairs used by all the
 * logging paths.
 */
package com.linecorp.linemusic.android.helper;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.api.client.http.HttpResponseException;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.UserCacheManager;
import com.linecorp.linemusic.android.framework.InterprocessReceiver;
import com.linecorp.linemusic.android.io.ResponseException;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.IOException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import jp.quatenex.common.android.billing.BillingError;

public final class ExceptionHelper {
    public static final String TAG = "ExceptionHelper";

    /**
     * IOException에서 발생한 것 중 네트워크 관련된 것을 구분한다.
     *
     * @param exception IOException
     * @return IOException이 발생한 원인이 네트워크 인 경우 true, 그 외의 경우 false
     */
    public static boolean isIOExceptionFromNetwork(final Throwable exception) {

        // A null input or any non-IOException is never treated as a network error.
        if (exception == null) {
            return false;
        }

        if (!(exception instanceof IOException)) {
            return false;
        }

        // Only the listed subtypes count as network errors; any other IOException, such as an
        // EOFException, returns false. HttpResponseException is itself an IOException, so an HTTP
        // status failure also counts as network.
        if (exception instanceof SocketException) {
            return true;
        }

        if (exception instanceof UnknownHostException) {
            return true;
        }

        if (exception instanceof SocketTimeoutException) {
            return true;
        }

        if (exception instanceof HttpResponseException) {
            return true;
        }

        if (exception instanceof SSLException) {
            return true;
        }

        if (exception instanceof HttpRetryException) {
            return true;
        }

        if (exception instanceof MalformedURLException) {
            return true;
        }

        return false;
    }

    /**
     * @see ErrorType#typeOf(String)
     */
    @NonNull
    public static ErrorType getErrorType(final Throwable exception) {

        // A ResponseException takes precedence over the network check; a null input falls through
        // to UNKNOWN.
        if (!(exception instanceof ResponseException)) {
            if (isIOExceptionFromNetwork(exception)) {
                return ErrorType.NETWORK_ERROR;
            }

            return ErrorType.UNKNOWN;
        }

        // Cast to ResponseException.
        final ResponseException responseEx = (ResponseException) exception;
        final String errorCode = responseEx.getCode();

        // Whatever ErrorType.typeOf returns for the server code is passed back unchanged.
        final ErrorType type = ErrorType.typeOf(errorCode);
        return type;
    }

    /**
     * For a ResponseException, the message comes from the exception, then from its ErrorType, then
     * from the generic temporary-error string. Network IOExceptions get the network error string,
     * and other throwables get the generic string.
     */
    public static String getMessage(final Throwable exception) {

        String message;
        if (exception instanceof ResponseException) {
            // Cast to ResponseException.
            final ResponseException responseEx = (ResponseException) exception;
            final String errorCode = responseEx.getCode();

            message = responseEx.getMessage();

            if (TextUtils.isEmpty(message)) {
                message = getErrorType(responseEx).getMessage();

                if (TextUtils.isEmpty(message)) {
                    // Show a default error message.
                    message = ResourceHelper.getString(R.string.toast_error_temporary);
                }
            }

            // Logs the server code together with the message finally chosen, not only the raw
            // exception text.
            JavaUtils.print(TAG, buildLogMessage(errorCode, message));
        } else if (isIOExceptionFromNetwork(exception)) {
            message = ResourceHelper.getString(R.string.error_network);
            logExceptionDetails(exception);
        } else {
            message = ResourceHelper.getString(R.string.toast_error_temporary);
            logExceptionDetails(exception);
        }

        return message;
    }

    public static String getMessage(final BillingError exception) {
        // A null BillingError, or one with an empty statusMessage, yields the generic string; only
        // a non-null error is logged.
        String message = exception == null ? null : exception.statusMessage;

        // If message is empty.
        if (TextUtils.isEmpty(message)) {
            // Get the default error message.
            message = ResourceHelper.getString(R.string.toast_error_temporary);
            if (exception != null) {
                // Because statusMessage is empty here, the log line carries only the status; for
                // example, status 7 logs as "7".
                JavaUtils.print(TAG, buildLogMessage(String.valueOf(exception.status), exception.statusMessage));
            }
        }

        return message;
    }

    /**
     * Covers four cases: text "Not found" with code "404" gives "Not found (404)"; only a code
     * gives "404"; only text gives "Not found"; neither gives "".
     */
    public static String buildLogMessage(final String code, final String text) {
        String logMessage;

        if (TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(code)) {
                logMessage = "";
            } else {
                // ${CODE}
                logMessage = MessageUtils.format("{0}", code);
            }
        } else {
            if (TextUtils.isEmpty(code)) {
                // ${TEXT}
                logMessage = MessageUtils.format("{0}", text);
            } else {
                // ${TEXT} (${CODE})
                logMessage = MessageUtils.format("{0} ({1})", text, code);
            }
        }

        return logMessage;
    }

    private static void logExceptionDetails(final Throwable exception) {
        // Both start empty, so a non-HTTP exception logs only its message, with no code.
        String errorCode = "";
        String errorMessage = "";

        if (exception instanceof HttpResponseException) {
            final HttpResponseException httpEx = (HttpResponseException) exception;
            // HTTP failures log the numeric status as the code, and fall back to the exception
            // message when the status text is empty.
            errorCode = String.valueOf(httpEx.getStatusCode());
            errorMessage = httpEx.getStatusMessage();

            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = httpEx.getMessage();
            }
        } else {
            errorMessage = exception.getMessage();
        }

        JavaUtils.print(TAG, buildLogMessage(errorCode, errorMessage));
    }

    /**
     * Returns true whenever the error type falls into one of the four handled categories, even if
     * isSendServicePROGRESS is false and nothing is sent; it returns false only for other types.
     * The checks run in a fixed order, so a type matching several predicates takes the first
     * matching branch.
     */
    public static boolean handlePlayInfoExceptionIfNeeded(final String musicId, final Exception exception, final boolean isSendServicePROGRESS) {
        JavaUtils.log(TAG, "handlePlayInfoExceptionIfNeeded() - musicId: {0}, exception: {1}, sendOpCode: {2})"
                , musicId, exception, isSendServicePROGRESS);
        boolean isHandled = true;

        ErrorType errorType = getErrorType(exception);
        if (ErrorType.isNeedLogout(errorType)) {
            if (isSendServicePROGRESS) {
                InterprocessReceiver.send(2, getMessage(exception), errorType.code);
            }
        } else if (ErrorType.isNeedUpdateDeviceId(errorType)) {
            if (isSendServicePROGRESS) {
                InterprocessReceiver.send(3, getMessage(exception), errorType.code);
            }
        } else if (ErrorType.isNeedRetry(errorType)) {
            if (isSendServicePROGRESS) {
                InterprocessReceiver.send(6, getMessage(exception), errorType.code);
            }
        } else if (ErrorType.isNeedToDimmed(errorType)) {
            if (isSendServicePROGRESS && !TextUtils.isEmpty(musicId)) {
                // 캐시를 삭제한다.
                UserCacheManager.getInstance().asyncDeleteCache(musicId, true);
                // In the dimmed case, the track's cache is deleted asynchronously and only the
                // music id is sent, with no message. Nothing happens when musicId is empty.
                InterprocessReceiver.send(4, musicId);
            }
        } else {
            isHandled = false;
        }

        return isHandled;
    }
}
