package com.linecorp.linemusic.android.io.http;

import android.support.annotation.WorkerThread;

import com.linecorp.linemusic.android.app.Environments;

import java.util.Map;

/**
 * A interface for http client to implement.
 */
public interface HttpClientInterface {

    /**
     * Callbacks for monitoring the response.
     */
    interface OnHttpResponseListener {

        /**
         * On response.
         *
         * @param response The response.
         * @return The result depends on the return type of listener.
         */
        @WorkerThread
        Object onResponse(Object response) throws Exception;

    }

    /**
     * A <code>class</code> represents the parameters of http request.
     */
    class HttpParam {

        /**
         * The User-Agent.
         */
        public String ua = Environments.U_A;

        /**
         * Passed on when choosing the http request factory.
         */
        public boolean acquireCertificateData = false;

        /**
         * {@code true} indicates to add the x-lct header to http headers.
         */
        public boolean useChannelToken = true;

        /**
         * {@code true} indicates to add the x-lm-did header to http headers.
         */
        public boolean useDeviceId = true;

        /**
         * {@code true} indicates to add the x-lm-dtk header to http headers.
         */
        public boolean useRegistrationId = false;

        /**
         * Http method, e.g. POST or PUT.
         */
        public String httpMethod;

        /**
         * Request url.
         */
        public String url;

        /**
         * The cookies.
         */
        public String cookies;

        /**
         * The cache-control in HTTP header.
         */
        public String cacheControl;

        /**
         * The etag in HTTP header, this can be set to null.
         */
        public String etag;

        /**
         * The headers to add on request.
         */
        public Map<String, String> headers;

        /**
         * The content type, declared by Content-Type in HTTP header.
         */
        public String contentType;

        /**
         * The content, if not specified, then ignored.
         */
        public Object content;

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            // Every field except acquireCertificateData is printed, including cookies and headers.
            return new StringBuffer("HttpParam{")
                    .append("ua='").append(ua).append('\'')
                    .append(", useChannelToken=").append(useChannelToken)
                    .append(", useDeviceId=").append(useDeviceId)
                    .append(", useRegistrationId=").append(useRegistrationId)
                    .append(", httpMethod='").append(httpMethod).append('\'')
                    .append(", url='").append(url).append('\'')
                    .append(", cookies='").append(cookies).append('\'')
                    .append(", cacheControl='").append(cacheControl).append('\'')
                    .append(", etag='").append(etag).append('\'')
                    .append(", headers=").append(headers)
                    .append(", contentType='").append(contentType).append('\'')
                    .append(", content=").append(content)
                    .append('}')
                    .toString();
        }
    }

    /**
     * Send by http method.
     *
     * @param param      The param for sending.
     * @param listener   A listener.
     * @param cancelable Checked for cancellation.
     */
    Object send(HttpParam param, OnHttpResponseListener listener, Cancelable cancelable) throws Exception;

}
