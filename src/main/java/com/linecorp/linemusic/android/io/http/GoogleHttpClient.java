/*
 * Sends one HTTP request through the Google HTTP client and passes the response to a
 * caller-supplied listener that turns it into a result. send wraps the content, asks createRequest
 * for a configured request, adds headers from buildHeaders, executes it, then releases the
 * response. A Cancelable is checked before and after execution and after the listener, and a
 * cancellation at any of those points makes send return null. Callers share one instance through
 * getInstance.
 */
package com.linecorp.linemusic.android.io.http;

import android.net.TrafficStats;
import android.text.TextUtils;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpIOExceptionHandler;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.linecorp.linemusic.android.framework.account.DeviceIdManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.io.InternalResponseException;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.IOException;
import java.util.Map;

/**
 * A type of {@link HttpClientInterface}, implemented with the Google HTTP client.
 */
public class GoogleHttpClient implements HttpClientInterface {

    public static final String TAG = "GoogleHttpClient";

    /**
     * The holder class is initialized on the first getInstance call, so the client and its
     * response cache are created lazily and exactly once, without explicit locking.
     */
    static final class InstanceHolder {
        static final GoogleHttpClient instance = new GoogleHttpClient();
    }

    private GoogleHttpClient() {
        // HttpResponseCache
        HttpResponseCacheHelper.initialized();
    }

    /**
     * Get instance.
     *
     * @return instance.
     */
    public static GoogleHttpClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Flush cache.
     */
    public static void flush() {
        HttpResponseCacheHelper.flushCache();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public Object send(final HttpParam param, final OnHttpResponseListener listener,
                       final Cancelable cancelable) throws Exception {
        // Content that is already an HttpContent is sent as is; any other non-null object is
        // serialized as JSON with the shared JSON factory.
        final HttpContent httpContent;
        if (null != param.content) {
            if (param.content instanceof HttpContent) {
                httpContent = (HttpContent) param.content;

            } else {
                httpContent = new JsonHttpContent(
                        HttpRequestFactoryManager.getInstance().getJsonFactory(),
                        param.content
                );
            }

        } else {
            httpContent = null;
        }

        final HttpRequest request = createRequest(param, httpContent);
        // A null request means the URL could not be parsed; the caller gets null instead of an
        // exception.
        if (null == request) {
            return null;
        }

        // If it is POST or PUT, retry up to 3 times on any IOException
        if ("POST".equals(param.httpMethod) || "PUT".equals(param.httpMethod)) {
            // Because the handler below returns true for every IOException, a POST or PUT is
            // attempted up to four times in total (one try plus three retries) before the error
            // reaches the caller.
            request.setNumberOfRetries(3);
            request.setIOExceptionHandler(new HttpIOExceptionHandler() {

                @Override
                public boolean handleIOException(HttpRequest request, boolean supportsRetry)
                        throws IOException {
                    return true;
                }

            });

        }

        // Always throw HttpResponseException for non 2xx status
        request.setThrowExceptionOnExecuteError(true);

        // Building headers can throw InternalResponseException when a required token or device id
        // is empty, which aborts the send before any network call.
        final HttpHeaders httpHeaders = buildHeaders(param);
        request.setHeaders(httpHeaders);

        // Canceled
        if (null != cancelable && cancelable.isCanceled()) {
            return null;
        }

        Object result = null;
        HttpResponse response = null;

        try {
            response = request.execute();

            // Canceled
            if (null != cancelable && cancelable.isCanceled()) {
                // Returning here skips the listener, but the finally block still closes and
                // disconnects the response.
                return null;
            }

            // Handle response
            if (null != listener) {
                result = listener.onResponse(response);
            }

            // Canceled
            if (null != cancelable && cancelable.isCanceled()) {
                // The listener has already run, yet its result is dropped so a canceled call never
                // reports data.
                result = null;
            }

            return result;

        } finally {
            if (null != response) {
                // Closing the content stream and disconnecting happen on every path once a
                // response exists, including cancellation and listener exceptions.
                StoreUtils.close(response.getContent());
                try {
                    response.disconnect();
                } catch (IOException e) {
                    JavaUtils.eat(e);
                }
            }

            // Clears any traffic-stats tag on this worker thread so the next request on it is not
            // counted under the same tag.
            TrafficStats.clearThreadStatsTag();
        }
    }

    /**
     * Create request.
     *
     * @param param       http param.
     * @param httpContent http content.
     * @return request.
     * @throws IOException
     */
    private HttpRequest createRequest(HttpParam param, HttpContent httpContent) throws IOException {
        GenericUrl url;
        try {
            url = new GenericUrl(param.url);

        } catch (Exception e) {
            JavaUtils.eat(e);
            // A malformed URL is logged and turned into null rather than thrown.
            url = null;
        }

        if (null == url) {
            return null;
        }

        // The acquireCertificateData flag selects which request factory builds the request.
        final HttpRequestFactory httpRequestFactory = HttpRequestFactoryManager.getInstance()
                .getHttpRequestFactory(param.acquireCertificateData);

        final HttpRequest request = httpRequestFactory.buildRequest(param.httpMethod, url,
                httpContent);

        // 30000 ms gives both connect and read a 30-second limit.
        final int timeout = 30000;
        request.setConnectTimeout(timeout);
        request.setReadTimeout(timeout);

        // Without this, the library appends its own suffix to the User-Agent taken from the param.
        request.setSuppressUserAgentSuffix(true);

        return request;
    }

    /**
     * Build headers.
     *
     * @param param Http param.
     * @return Headers.
     * @throws Exception
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private HttpHeaders buildHeaders(HttpParam param) throws Exception {
        final HttpHeaders httpHeaders = new HttpHeaders();

        // User-Agent
        httpHeaders.setUserAgent(param.ua);

        // Headers
        final UserManager userManager = UserManager.getInstance();

        // x-lct
        if (param.useChannelToken) {
            final String token = userManager.getAccessToken();
            if (TextUtils.isEmpty(token)) {
                // Channel-token requests are refused up front when no access token is stored.
                throw new InternalResponseException(ErrorType.HTTP_EMPTY_ACCESS_TOKEN_ERROR.code);
            }

            httpHeaders.set("x-lct", token);
        }

        // x-lm-did
        if (param.useDeviceId) {
            final String deviceId = DeviceIdManager.getInstance().getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                // Device-id requests likewise fail fast when no device id is available.
                throw new InternalResponseException(ErrorType.HTTP_EMPTY_DEVICE_ID_ERROR.code);
            }

            httpHeaders.set("x-lm-did", deviceId);
        }

        // x-lm-dtk
        if (param.useRegistrationId) {
            // Unlike the two headers above, this one is set without an emptiness check.
            httpHeaders.set("x-lm-dtk", userManager.getRegistrationId());
        }

        // Cookie
        if (!TextUtils.isEmpty(param.cookies)) {
            httpHeaders.setCookie(param.cookies);
        }

        // Cache-Control
        if (!TextUtils.isEmpty(param.cacheControl)) {
            httpHeaders.setCacheControl(param.cacheControl);
        }

        if (!TextUtils.isEmpty(param.contentType)) {
            httpHeaders.setContentType(param.contentType);
        }

        // Custom headers are applied last, so an entry with the same name as a header set above
        // replaces it.
        if (null != param.headers) {
            for (Map.Entry<String, String> entry : param.headers.entrySet()) {
                httpHeaders.set(entry.getKey(), entry.getValue());
            }
        }

        return httpHeaders;
    }

}
