package com.linecorp.linemusic.android.playback.drm;

import android.net.Uri;
import android.text.TextUtils;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.linecorp.linemusic.android.io.http.HttpRequestFactoryManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Plain HTTP calls of the DRM plugins: sends one request with the given headers and reads the raw
 * bytes of the answer.
 */
final class HttpClient {

    private HttpClient() {
    }

    /**
     * Sends a request to uri (resolved against baseUrl when uri has no scheme), with each entry of
     * headers as a request header; body, when not null, is sent as the request content. Returns
     * the response, whatever its status code.
     */
    static HttpResponse send(String baseUrl, Uri uri, String method, Map<String, String> headers, byte[] body) throws IOException {
        String url = uri != null ? uri.toString() : null;
        // A relative uri resolves against baseUrl; a null uri resolves to baseUrl with nothing
        // appended.
        if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
            url = Uri.withAppendedPath(Uri.parse(baseUrl), url != null ? url : "").toString();
        }

        // The check is case-sensitive, so only a lowercase "https" prefix gets the secure factory.
        final boolean secure = url.startsWith("https");
        final HttpRequest request = HttpRequestFactoryManager.getInstance().getHttpRequestFactory(secure)
                .buildRequest(method, new GenericUrl(url), body != null ? new ByteArrayContent(null, body) : null);

        final HttpHeaders requestHeaders = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Entries with a null key or value are skipped; others replace any header of the
                // same name already on the request.
                if (header.getKey() != null && header.getValue() != null) {
                    requestHeaders.set(header.getKey(), header.getValue());
                }
            }
        }
        // Error statuses come back as a response instead of an exception, so the caller can read
        // the status code.
        request.setThrowExceptionOnExecuteError(false);
        return request.execute();
    }

    /**
     * Reads up to length bytes of the response content into buffer from offset and closes the
     * response; returns the count read, or -1 when there is no content.
     */
    static int readRawData(HttpResponse response, byte[] buffer, int offset, int length) throws IOException {
        try {
            final InputStream in = response.getContent();
            if (in == null) {
                return -1;
            }

            int total = 0;
            int read;
            // Stops when length bytes are read or the stream ends; the rest of the content is
            // never read.
            while (total < length && (read = in.read(buffer, offset + total, length - total)) > 0) {
                total += read;
            }
            // Empty content gives -1, the same as no content; 0 is never returned.
            return total == 0 ? -1 : total;
        } finally {
            // Disconnects on every path, so the response cannot be read again after this call.
            response.disconnect();
        }
    }
}
