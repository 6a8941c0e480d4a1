/*
 * Performs one blocking request and turns every outcome into a NoticeApiResultPack, so getData
 * never throws. setJsonHandler must be called first: without a handler, the handle call fails
 * inside the try and comes back as the pack's error. Headers come from LineNoticeConfig at the
 * moment of each call.
 */
package jp.quatenex.common.android.notice.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;

/**
 * Fetches one API address with GET and hands the body to its JSON handler. Runs on the caller's
 * thread.
 */
public class LineNoticeGetter<T> {
    /**
     * Applied separately to connecting and to reading, so one call can run past 15 seconds in
     * total.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private NoticeJsonHandler<T> jsonHandler;

    public void setJsonHandler(NoticeJsonHandler<T> jsonHandler) {
        this.jsonHandler = jsonHandler;
    }

    /**
     * A status other than 200, a network error or an answer the handler rejects comes back as the
     * pack's error.
     */
    public NoticeApiResultPack<T> getData(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            // Optional headers are sent only when the matching setting is non-null.
            if (LineNoticeConfig.getLanguage() != null) {
                connection.setRequestProperty("Accept-Language", LineNoticeConfig.getLanguage());
            }
            if (LineNoticeConfig.getUserId() != null) {
                connection.setRequestProperty("X-Notice-User", LineNoticeConfig.getUserId());
            }
            // This call sends the request and waits for the status.
            int status = connection.getResponseCode();
            // Any status but 200, including other 2xx codes, is a failure, and its body is not
            // read.
            if (status != HttpURLConnection.HTTP_OK) {
                return new NoticeApiResultPack<T>(new IOException("HTTP " + status + " from " + url));
            }
            String body = read(connection.getInputStream());
            // A JSONException from the handler falls to the catch below and becomes the error.
            return new NoticeApiResultPack<T>(jsonHandler.handle(body));
        } catch (Exception e) {
            return new NoticeApiResultPack<T>(e);
        } finally {
            if (connection != null) {
                // Runs on every path, including the early non-200 return.
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the whole body in 4 KB chunks and always decodes it as UTF-8, whatever charset the
     * server names; the stream is closed even when a read fails.
     */
    private static String read(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
