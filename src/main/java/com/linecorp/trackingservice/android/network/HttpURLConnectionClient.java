/*
 * Sends one TrackingServiceNetworkRequest as an HTTP POST and turns the outcome into a
 * TrackingServiceNetworkResponse. post copies the request's timeouts and headers onto the
 * connection and streams the body with a fixed length. It then collects the status, the headers
 * and the body text through readStreamToString. Any exception after the null check is caught and
 * wrapped in an exception response, so only a null request escapes as a thrown exception. The
 * finally block closes the streams and disconnects on every path.
 */
package com.linecorp.trackingservice.android.network;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts tracking requests with HttpURLConnection.
 * Failures are returned as a response holding the exception.
 */
public class HttpURLConnectionClient implements TrackingServiceNetworkClient {

    public HttpURLConnectionClient() { /* nothing happens. */ }

    @Override
    public TrackingServiceNetworkResponse post(TrackingServiceNetworkRequest httpRequest) throws Exception {
        if (httpRequest == null) {
            throw new NullPointerException("httpRequest");
        }
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            // getUrl returns null for a malformed URL, which makes this line throw; like a null
            // body at setFixedLengthStreamingMode, that ends in the exception response below.
            conn = (HttpURLConnection)httpRequest.getUrl().openConnection();
            conn.setConnectTimeout(httpRequest.getConnectTimeout());
            conn.setReadTimeout(httpRequest.getRequestTimeout());
            // setDoOutput must be true before getOutputStream, or the body could not be written.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            Map<String, String> headerFields = httpRequest.getHeaderFields();
            for (String key : headerFields.keySet()) {
                conn.setRequestProperty(key, headerFields.get(key));
            }
            // write HTTP request body
            byte[] httpBodyBytes = httpRequest.getBody();
            // A fixed length lets the connection stream the body instead of buffering it whole,
            // and it must be set before getOutputStream opens the stream.
            conn.setFixedLengthStreamingMode(httpBodyBytes.length);
            os = conn.getOutputStream();
            os.write(httpBodyBytes);
            os.flush();
            // get response
            int statusCode = conn.getResponseCode();
            Map<String, String> responseHeaderFields = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                // Each value is the List's toString, so a single header value becomes e.g.
                // "[text/plain]"; the status line appears under a null key, which HashMap accepts.
                responseHeaderFields.put(entry.getKey(), entry.getValue().toString());
            }
            // For status 400 and above the body is on the error stream, which may be null, since
            // getInputStream would throw there; a null stream gives an empty body.
            InputStream rawStream = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            is = rawStream != null ? new BufferedInputStream(rawStream) : null;
            String responseBody = is != null ? readStreamToString(is) : "";
            return new TrackingServiceNetworkResponse(httpRequest, statusCode, responseHeaderFields, responseBody);
        } catch (Exception e) {
            // In this form the status stays 0 and the headers and body stay null, so isSuccess
            // reports false.
            return new TrackingServiceNetworkResponse(httpRequest, e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore.
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore.
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    // ignore.
                }
            }
        }
    }
    
    /**
     * Reads line by line in CHARSET (UTF-8) and joins the lines with no separator, so "a\nb" comes
     * back as "ab"; an IOException midway returns what was read so far.
     */
    private String readStreamToString(InputStream is) {
        StringBuffer buffer = new StringBuffer();
        BufferedReader rd = null;
        try {
            rd = new BufferedReader(new InputStreamReader(is, CHARSET));
            String line = null;
            while ((line = rd.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            // ignore.
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    // ignore.
                }
            }
        }
        return buffer.toString();
    }
}
