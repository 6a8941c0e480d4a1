/*
 * Holds the settings for one HlsAccess request. fileType chooses whole-track caching or one of the
 * single-file kinds, and url, cookies and outputPath stay mutable so HlsAccess can rewrite them
 * for each segment. Builder either starts fresh or copies an existing param, optionally with a new
 * fileType, and its setters override fields before create.
 */
package com.linecorp.linemusic.android.io.http.hls;

import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;

import java.util.Map;

public class HlsParam implements DataParam {
    /*
     * #EXT-X-VERSION:6
     * #EXTINF:9.009,
     * file_00000-00001.ts
     * #EXTINF:9.009,
     * file_00001-00002.ts
     * #EXTINF:9.009,
     * file_00002-00003.ts
     * #EXTINF:9.009,
     * file_00003-00004.ts
     */

    public static final short FILE_HLS_CACHE_ALL = 0x000;
    /**
     * These three types select the body handling in HlsAccess.ResponseHandler, while
     * FILE_HLS_CACHE_ALL is the only type operate downloads for.
     */
    public static final short FILE_M3U8 = 0x002;
    public static final short FILE_ID = 0x003;
    public static final short FILE_TS = 0x004;

    /**
     * Every request built from this class uses GET.
     */
    public static final String httpMethod = "GET";

    public final short fileType;
    /**
     * cacheType is copied unchanged through every builder.
     */
    public final int cacheType;
    public final String musicId;

    public boolean useDeviceId;

    public String url;
    public String cookies;
    /**
     * The map reference is shared by params copied through Builder, not duplicated, so changes to
     * it are seen by all copies.
     */
    public final Map<String, String> headers;
    public String outputPath;
    public DataProvider.OnProgressListener onProgressListener;

    /**
     * Protected, so Builder.create is how params are normally made.
     */
    protected HlsParam(short fileType, int cacheType, String musicId, boolean useDeviceId,
            String url, String cookies, Map<String, String> headers, String outputPath,
            DataProvider.OnProgressListener onProgressListener) {
        this.useDeviceId = false;
        this.fileType = fileType;
        this.cacheType = cacheType;
        this.musicId = musicId;

        this.useDeviceId = useDeviceId;
        this.url = url;
        this.cookies = cookies;
        this.headers = headers;
        this.outputPath = outputPath;
        this.onProgressListener = onProgressListener;
    }

    public static class Builder {
        private final short fileType;
        private final int cacheType;
        private final String musicId;

        private boolean useDeviceId;

        private final String url;
        private String cookies;
        private Map<String, String> headers;
        private String outputPath;
        private DataProvider.OnProgressListener onProgressListener;

        /**
         * Makes an exact copy, keeping the source's fileType.
         */
        public Builder(HlsParam param) {
            this.fileType = param.fileType;
            this.cacheType = param.cacheType;
            this.musicId = param.musicId;

            this.useDeviceId = param.useDeviceId;

            this.url = param.url;
            this.cookies = param.cookies;
            this.headers = param.headers;
            this.outputPath = param.outputPath;
            this.onProgressListener = param.onProgressListener;
        }

        /**
         * Copies everything except fileType; HlsAccess uses this to derive the playlist and
         * segment params from the caching request.
         */
        public Builder(HlsParam param, short fileType) {
            this.fileType = fileType;
            this.cacheType = param.cacheType;
            this.musicId = param.musicId;

            this.useDeviceId = param.useDeviceId;

            this.url = param.url;
            this.cookies = param.cookies;
            this.headers = param.headers;
            this.outputPath = param.outputPath;
            this.onProgressListener = param.onProgressListener;
        }

        /**
         * Builds from scratch. useDeviceId stays false because no setter exists for it, and
         * cookies, headers, outputPath and listener stay null until set.
         */
        public Builder(short fileType, int cacheType, String musicId, String url) {
            this.fileType = fileType;
            this.cacheType = cacheType;
            this.musicId = musicId;
            this.url = url;
        }

        public Builder setCookies(String cookies) {
            this.cookies = cookies;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setOutputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public Builder setOnProgressListener(DataProvider.OnProgressListener onProgressListener) {
            this.onProgressListener = onProgressListener;
            return this;
        }

        /**
         * Each call creates a new param from the builder's current values.
         */
        public HlsParam create() {
            return new HlsParam(this.fileType, this.cacheType, this.musicId, this.useDeviceId,
                    this.url, this.cookies, this.headers,
                    this.outputPath, this.onProgressListener);
        }
    }
}
