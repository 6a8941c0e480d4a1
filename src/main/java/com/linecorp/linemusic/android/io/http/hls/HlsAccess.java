/*
 * Downloads a whole HLS track into a local folder, driven by operate on the executor picked at
 * construction. downloadAll2 first fetches and parses the playlist through download3, which sends
 * a GET with GoogleHttpClient and lets ResponseHandler turn the body into a result based on the
 * param's fileType. It then fetches the optional ID file through CustomSchemeConsumer and writes
 * it with writeStreamToFile, then fetches each segment with copyToFile. Cookies from the playlist
 * and segment responses are carried into later segment requests, and progress and cancellation are
 * checked after each step. Stream and parse errors are mapped to ErrorType codes by
 * translateError, and any failure ends in postOnFail.
 */
package com.linecorp.linemusic.android.io.http.hls;

import android.text.TextUtils;

import com.google.api.client.http.HttpResponse;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.framework.account.DeviceIdManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.io.AccessCancelException;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.InternalResponseException;
import com.linecorp.linemusic.android.io.http.Cancelable;
import com.linecorp.linemusic.android.io.http.GoogleHttpClient;
import com.linecorp.linemusic.android.io.http.HttpClientInterface;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.M3u8;
import com.linecorp.linemusic.android.playback.player.CustomSchemeConsumer;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.PixelUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

public class HlsAccess extends DataAccess {
    public static final String TAG = "HlsAccess";
    /**
     * Defaults to the CACHE pool and keeps it when the constructor receives a null type.
     */
    private Executor threadExecutor = ExecutorPool.CACHE;

    /**
     * Maps each constant to one ExecutorPool executor so callers can choose the pool without
     * touching ExecutorPool directly.
     */
    public enum ExecutorType {
        CACHE {
            @Override
            Executor getExecutor() {
                return ExecutorPool.CACHE;
            }
        },

        TEMP_CACHE {
            @Override
            Executor getExecutor() {
                return ExecutorPool.TEMP_CACHE;
            }
        };

        abstract Executor getExecutor();
    }

    public HlsAccess(HlsAccess.ExecutorType type) {
        if (type != null) {
            this.threadExecutor = type.getExecutor();
        }
    }

    @Override
    public Executor executor() {
        return this.threadExecutor;
    }

    /**
     * Callback order is fixed: postOnTry, then exactly one of postOnResult or postOnFail, then
     * postOnFinally. Every exception is caught here, so callers learn of failures only through
     * postOnFail.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void operate(DataParam param, DataProvider.OnResultListener callback,
            DataProvider.OnCancelListener cancelCallback) {

        if (!(param instanceof HlsParam)) {
            throw new IllegalArgumentException();
        }

        JavaUtils.beginTrace(getClass(), "operate");

        HlsParam args = (HlsParam) param;
        postOnTry(callback, args);

        Boolean result = null;
        Exception error = null;

        try {
            // Only FILE_HLS_CACHE_ALL does any work; any other fileType leaves result null and is
            // reported as INTERNAL_DOWNLOAD_ERROR.
            if (args.fileType == HlsParam.FILE_HLS_CACHE_ALL) {
                result = downloadAll2(args, cancelCallback);

            }

            // Cancellation is checked again after the download, so a cancel that lands during the
            // last step is reported as AccessCancelException and not as a result.
            if (this.notCanceled(cancelCallback)) {
                if (result == null) {
                    throw new InternalResponseException(ErrorType.INTERNAL_DOWNLOAD_ERROR.code);
                }

            } else {
                result = null;
                throw new AccessCancelException("HlsAccess canceled.");
            }

        } catch (Exception e) {
            error = e;
            result = null;
            JavaUtils.eat(e);

        } finally {
            JavaUtils.endTrace();
        }


        if (result != null) {
            postOnResult(callback, result, args);

        } else {
            postOnFail(callback, error, args);
        }

        postOnFinally(callback, args);
    }

    /**
     * Flushes the shared HTTP client before the base class delivers the final callback.
     */
    @Override
    public void postOnFinally(DataProvider.OnResultListener callback, DataParam param) {
        GoogleHttpClient.flush();
        super.postOnFinally(callback, param);
    }

    private boolean notCanceled(DataProvider.OnCancelListener cancelListener) {
        return !isCanceled(cancelListener);
    }

    /**
     * Returns true only after every step succeeds and null on any failure or cancel; it never
     * returns false, which is why operate tests only for null.
     */
    private Boolean downloadAll2(HlsParam param, DataProvider.OnCancelListener cancelListener) throws Exception {
        if (!this.notCanceled(cancelListener)) {
            return null;
        }

        DataProvider.OnProgressListener progressListener = param.onProgressListener;
        if (progressListener != null) {
            // Reports 0/0 first because the total is unknown until the playlist is parsed.
            progressListener.onChange(param.musicId, 0, 0);
        }

        boolean success = true;
        int curIndex = 0;
        int endIndex = 0;

        // 1. download M3U8 file.

        String cookies = null;
        String M3U8Path = param.outputPath + File.separator + Constants.M3U8_LOCAL_FILE;

        // The playlist request drops cookies and headers and writes to M3U8Path; that path is also
        // handed to the playlist parser.
        HlsParam nextParam = new HlsParam.Builder(param, HlsParam.FILE_M3U8)
                .setCookies(null)
                .setHeaders(null)
                .setOutputPath(M3U8Path)
                .create();

        DownloadResult result = this.download3(nextParam, cancelListener);

        // The result must carry a parsed M3u8; cookies from this response seed the first segment
        // request.
        if (result != null && result.success && (result.content instanceof M3u8)) {
            cookies = result.cookies;
        } else {
            JavaUtils.log(TAG, "downloadAll() - failure. musicId: {0}, path: {1}", param.musicId, M3U8Path);
            return null;
        }

        M3u8 m3u8 = (M3u8) result.content;
        // Counts the playlist, the optional ID file and each segment. For example, a playlist with
        // an idUri and 10 segments gives 12 steps, reported as 1/12, 2/12 and so on up to 12/12.
        endIndex = 1
                + (TextUtils.isEmpty(m3u8.idUri)?0:1)
                + m3u8.tsList.size();

        curIndex++;
        if (progressListener != null) {
            progressListener.onChange(param.musicId, curIndex, endIndex);
        }
        if (!this.notCanceled(cancelListener)) {
            JavaUtils.log(TAG, "downloadAll() - cancel. musicId: {0}", param.musicId);
            return null;
        }

        String headUri = "";
        // headUri is the url up to, but not including, its last separator, for example
        // "a/b/index.m3u8" gives "a/b". Relative ID and segment names are appended to it; a url
        // with no separator leaves it empty.
        int index = param.url.lastIndexOf(java.io.File.separator);
        if (-1 != index) {
            headUri = (param.url).substring(0, index);
        }

        // 2. download ID file.

        if (!TextUtils.isEmpty(m3u8.idUri)) {
            String idUri = "";
            // The custom scheme is rewritten to https, absolute http or https URIs are used as
            // they are, and anything else is resolved against headUri.
            if(m3u8.idUri.startsWith("linemusickey://")) {
                idUri = m3u8.idUri.replaceFirst("linemusickey://", "https://");
            } else if(m3u8.idUri.startsWith("https://")||m3u8.idUri.startsWith("http://")) {
                idUri = m3u8.idUri;
            } else {
                idUri = headUri + File.separator + m3u8.idUri;
            }
            String idPath = param.outputPath + File.separator + Constants.M3U8_ID_FILE;

            // The ID file uses the caller's original headers, not the nulled ones, and bypasses
            // download3, so its cookies never reach the segment requests. A null body fails the
            // whole download.
            byte[] byteResponse = new CustomSchemeConsumer().getByteResponse(idUri, param.headers);
            if(byteResponse != null){
                success = HlsAccess.writeStreamToFile(new ByteArrayInputStream(byteResponse), idPath, param.musicId);
            } else {
                success = false;
            }

            if (!success) {
                JavaUtils.log(TAG, "downloadAll() - failure. musicId: {0}, path: {1}", param.musicId, idPath);
                return null;
            }

            curIndex++;
            if (progressListener != null) {
                progressListener.onChange(param.musicId, curIndex, endIndex);
            }
            if (!this.notCanceled(cancelListener)) {
                JavaUtils.log(TAG, "downloadAll() - cancel. musicId: {0}", param.musicId);
                return null;
            }
        }

        // 3. download segment(TS) files

        if (m3u8.tsList == null || m3u8.tsList.size() <= 0) {
            JavaUtils.print(TAG, "downloadAll() - no TS in m3u8. musicId: {0}, path: {1}", param.musicId, M3U8Path);
            return null;
        }

        // One param is reused and mutated for every segment; its cookies are reset each pass to
        // the latest value.
        nextParam = new HlsParam.Builder(param, HlsParam.FILE_TS)
                .setCookies(cookies)
                .setHeaders(null)
                .create();

        List<String> tsList = m3u8.tsList;
        int size = tsList.size();

        String segment = null;
        for (int i = 0; i < size; i++) {
            segment = tsList.get(i);
            nextParam.cookies = cookies;
            if (segment.startsWith("http://") || segment.startsWith("https://")) {
                nextParam.url = segment;
            } else {
                nextParam.url = headUri + File.separator + segment;
            }
            nextParam.outputPath = param.outputPath + File.separator + segment;
            // Rejects segment names that resolve outside outputPath, such as "../x.ts".
            if (!isInsideFolder(param.outputPath, nextParam.outputPath)) {
                JavaUtils.log(TAG, "downloadAll() - " +
                        "invalid segment. musicId: {0}, path: {1}", param.musicId, nextParam.outputPath);
                return null;
            }

            // a segment counts as complete only if the following one was already started
            boolean exists = false;
            // The last segment has no successor, so whenever it already exists it is deleted and
            // fetched again. Any other existing segment without a started successor is treated as
            // partial and deleted before downloading.
            File file = new File(nextParam.outputPath);
            if (file.exists()) {
                if (i+1 < size) {
                    String skipFileName = tsList.get(i+1);
                    String skipFilePath = param.outputPath + File.separator + skipFileName;
                    if (new File(skipFilePath).exists()) {
                        exists = true;
                        JavaUtils.log(TAG, "downloadAll() - exists. musicId: {0}, path: {1}", param.musicId, nextParam.outputPath);
                    }
                }
                if (!exists) {
                    file.delete();
                }
            }

            if (!exists) {
                result = this.download3(nextParam, cancelListener);
                if (result == null || !result.success) {
                    JavaUtils.log(TAG, "downloadAll() -" +
                            "failure. musicId: {0}, path: {1}", param.musicId, nextParam.outputPath);
                    return null;

                } else {
                    // Cookies are replaced only when a response sets non-empty ones, so earlier
                    // cookies stay in use otherwise.
                    if (!TextUtils.isEmpty(result.cookies)) {
                        cookies = result.cookies;
                    }
                }
            }

            // Skipped segments still advance the counter, so a completed run always ends with
            // curIndex equal to endIndex.
            curIndex++;
            if (progressListener != null) {
                progressListener.onChange(param.musicId, curIndex, endIndex);
            }
            if (!this.notCanceled(cancelListener)) {
                JavaUtils.log(TAG, "downloadAll - cancel. musicId: {0}", param.musicId);
                return null;
            }
        }

        JavaUtils.log(TAG, "downloadAll() - completed. musicId: {0}, cur/max: {1}/{2}", param.musicId, curIndex, endIndex);
        return true;
    }

    /**
     * Compares canonical paths against the folder plus a trailing separator, so "/d/abc2/x" does
     * not match folder "/d/abc". The folder itself also does not match.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Sends a GET without the channel token and wraps the cancel listener so the client can stop
     * mid-transfer. Returns null when the handler produces anything other than a DownloadResult.
     */
    private DownloadResult download3(HlsParam param, DataProvider.OnCancelListener cancelListener) throws Exception {
        JavaUtils.log(TAG, "download() - url: " + param.url);

        HttpClientInterface.HttpParam httpParam = new HttpClientInterface.HttpParam();
        httpParam.useChannelToken = false;
        httpParam.useDeviceId = param.useDeviceId;
        httpParam.httpMethod = HlsParam.httpMethod;
        httpParam.url = param.url;
        httpParam.cookies = param.cookies;
        httpParam.headers = param.headers;

        Cancelable cancelable = null;
        if (cancelListener != null) {
            cancelable = new Cancelable() {
                @Override
                public boolean isCanceled() {
                    return cancelListener.isCanceled();
                }
            };
        }

        Object result = GoogleHttpClient.getInstance().send(httpParam, new HlsAccess.ResponseHandler(param), cancelable);
        if (result instanceof DownloadResult) {
            return (DownloadResult) result;
        }
        return null;
    }

    /**
     * Collects Set-Cookie values into the result, then handles the body according to fileType. An
     * unmatched fileType returns a result with success false.
     */
    static class ResponseHandler implements HttpClientInterface.OnHttpResponseListener {
        final HlsParam param;

        ResponseHandler(HlsParam param) {
            this.param = param;
        }

        @Override
        public Object onResponse(Object response) throws Exception {
            if (!(response instanceof HttpResponse)) {
                return null;
            }

            HttpResponse resp = (HttpResponse) response;

            DownloadResult result = new DownloadResult();
            result.cookies = MessageUtils.buildCookies(resp.getHeaders().getHeaderStringValues("Set-Cookie"));

            switch (param.fileType) {
                case HlsParam.FILE_M3U8: {
                    // A parse exception is rethrown as an error code, so success is false only
                    // when the converter returns null.
                    M3u8 m3u8 = parseM3u8(resp.getContent(), param.outputPath);
                    result.success = (m3u8 != null);
                    result.content = m3u8;
                    break;
                }

                case HlsParam.FILE_ID:
                    result.success = writeStreamToFile(resp.getContent(), param.outputPath, param.musicId);
                    break;

                case HlsParam.FILE_TS: {
                    result.success = copyToFile(resp.getContent(), param.outputPath);
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Carries the cookies, the parsed content (the M3u8 for playlist requests) and the success
     * flag from the response handler back to downloadAll2.
     */
    static class DownloadResult {
        String cookies;
        Object content;
        boolean success;
    }

    private static M3u8 parseM3u8(InputStream is, String cacheAllPath) throws Exception {
        M3u8 m3u8 = null;
        try {
            m3u8 = M3u8Convertor.convert(is, cacheAllPath, Constants.M3U8_ID_FILE);
        } catch (Exception e) {
            translateError(e);
        }
        return m3u8;
    }

    /**
     * The device id joined with the LINE id and musicId are passed to PixelUtils.aos, which wraps
     * the file stream before the copy.
     */
    private static boolean writeStreamToFile(InputStream is, String path, String musicId) throws Exception {
        File file = new File(path);
        DataInputStream dataIn = null;
        DataOutputStream dataOut = null;
        OutputStream out = null;
        try {
            DeviceIdManager deviceIdManager=DeviceIdManager.getInstance();
            UserManager userManager=UserManager.getInstance();
            String id = deviceIdManager.getDeviceId()+userManager.getLineId();
            dataIn = StoreUtils.inputStream(is);
            dataOut = StoreUtils.outputStream(file);
            out=PixelUtils.aos(id + musicId, musicId, dataOut);
            return StoreUtils.copyThrows(dataIn, out);

        } catch (Exception e) {
            translateError(e);
            return false;

        } finally {
            if(out!=null){
                StoreUtils.close(out);
            }else{
                StoreUtils.close(dataOut);
            }
            if(dataIn!=null){
                StoreUtils.close(dataIn);
            }else{
                StoreUtils.close(is);
            }
        }
    }

    /**
     * Copies the body to the file unchanged; stream errors are mapped by translateError.
     */
    private static boolean copyToFile(InputStream is, String path) throws Exception {
        File file = new File(path);
        DataInputStream dataIn = null;
        DataOutputStream dataOut = null;
        try {
            dataIn = StoreUtils.inputStream(is);
            dataOut = StoreUtils.outputStream(file);
            return StoreUtils.copyThrows(dataIn, dataOut);

        } catch (Exception e) {
            translateError(e);
            return false;

        } finally {
            StoreUtils.close(dataOut);
            StoreUtils.close(dataIn);
        }
    }

    /**
     * Always throws. A disk-space error is recognized by an IOException whose message contains
     * both "no" and "space" in any case. A network IOException comes next, and everything else
     * becomes INTERNAL_DOWNLOAD_ERROR.
     */
    private static void translateError(Exception e) throws Exception {
        String msg = e.getMessage();
        JavaUtils.print(TAG, msg);

        if ((e instanceof IOException) && !TextUtils.isEmpty(msg)
                && msg.toLowerCase(Locale.US).contains("no")
                && msg.toLowerCase(Locale.US).contains("space")) {
                throw new InternalResponseException(ErrorType.DISK_NO_SPACE_ERROR.code);
        }

        if (ExceptionHelper.isIOExceptionFromNetwork(e)) {
            throw new InternalResponseException(ErrorType.NETWORK_ERROR.code);
        }

        throw new InternalResponseException(ErrorType.INTERNAL_DOWNLOAD_ERROR.code);
    }
}
