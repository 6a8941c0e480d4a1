/*
 * Singleton cache manager for temporarily stored user tracks that chooses its download path from
 * isPurchasedMusic(). When that is true it uses AAC access and parameters with cache type 6;
 * otherwise it uses HLS with cache type 4. It reports false for play info checks and metadata
 * saving and supplies no event callback. Once a track is downloaded, it drops that track's entry
 * from the play info map.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.http.aac.AacAccess;
import com.linecorp.linemusic.android.io.http.aac.AacParam;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.http.hls.HlsAccess;
import com.linecorp.linemusic.android.io.http.hls.HlsParam;

import java.util.Map;

/**
 * 임시로 저장된 사용자 영역에 해당하는 파일을 관리한다.<br>
 */
public class TempUserCacheManager extends AbstractUserCacheManager {

    public static final String TAG = "TempCacheManager";

    /**
     * The holder class defers creating INSTANCE until getInstance first touches it, and class
     * initialization makes that creation happen once across threads.
     */
    private static final class InstanceHolder {
        private static final TempUserCacheManager INSTANCE = new TempUserCacheManager();
    }

    public static TempUserCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private TempUserCacheManager() {
        super();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public DataAccess getDataAccess() {
        // Returns a new access object on each call, so the choice follows the current value of
        // isPurchasedMusic().
        return isPurchasedMusic() ? new AacAccess(AacAccess.ExecutorType.TEMP_CACHE)
                : new HlsAccess(HlsAccess.ExecutorType.TEMP_CACHE);
    }

    @Override
    public DataParam getDataParam(String url,
            String type,
            Map<String, String> headers,
            String outFilePath,
            AbstractCacheManager.OnCallback l) {
        return isPurchasedMusic() ? new AacParam.Builder(url, type)
                .setHeaders(headers).setOutputPath(outFilePath)
                .setOnProgressListener(l).create()
                : new HlsParam.Builder((short) 0, getCacheType(), url, type)
                        .setHeaders(headers).setOutputPath(outFilePath)
                        .setOnProgressListener(l).create();
    }

    @Override
    protected boolean checkPlayInfoTrack() {
        return false;
    }

    @Override
    protected boolean isSaveMeta() {
        return false;
    }

    @Override
    protected ApiParam getApiParam(String trackId) {
        // The path holds the track id followed by the save bit rate code, which is read from
        // SettingsManager each time this is called.
        String quality = SettingsManager.getSaveBitRateCode();

        return new ApiParam.Builder(ApiRaw.GET_PLAYINFOCACHE)
                .setPath(trackId, quality)
                .setAllErrorSkip(true)
                .create();
    }

    @Override
    protected OnEventCallback getEventCallback() {
        return null;
    }

    @Override
    public int getCacheType() {
        return isPurchasedMusic() ? 6 : 4;
    }

    /**
     * Removes the play info entry stored under cacheKey once its file is downloaded.
     */
    @Override
    public void onDownloaded(String cacheKey, String cachePath) {
        mPlayInfoCacheMap.remove(cacheKey);
    }

    /**
     * Runs onDeleteCacheAll first, then clears both cache types regardless of isPurchasedMusic().
     * The |= lets both deletes run and returns true if either reported true.
     */
    @Override
    public boolean deleteCacheAll() {
        onDeleteCacheAll();

        boolean result = deleteCacheAll(6);
        result |= deleteCacheAll(4);

        return result;
    }
}
