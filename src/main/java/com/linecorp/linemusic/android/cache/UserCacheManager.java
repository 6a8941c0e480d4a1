/*
 * Singleton manager that downloads tracks into the user cache and picks one of two download paths
 * per track. When isPurchasedMusic() holds, it builds AAC access and parameters that carry the
 * file name and purchase result; otherwise it builds HLS ones. makeCache records the running job's
 * key as the in-progress track, and onFinally clears it. onDownloaded fetches the album cover and
 * the artist thumbnails, using the play info kept in mPlayInfoCacheMap. Deletions always run over
 * both cache types, 5 and 1.
 */
package com.linecorp.linemusic.android.cache;

import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.app.OnProduce;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.http.aac.AacAccess;
import com.linecorp.linemusic.android.io.http.aac.AacParam;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.http.hls.HlsAccess;
import com.linecorp.linemusic.android.io.http.hls.HlsParam;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoCache;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 재생 정보 다운로드 관리 클래스
 */
public class UserCacheManager extends AbstractUserCacheManager {
    public static final String TAG = "UserCacheManager";

    private OnEventCallback eventCallback;

    /**
     * Key of the download in progress: set after makeCache hands off to the base class and cleared
     * in onFinally. It is volatile so that callers of getProgressTrackId on other threads see the
     * latest write without locking.
     */
    private volatile String progressTrackId;

    /**
     * Holder idiom: the class loader creates INSTANCE once, on the first call to getInstance, with
     * no explicit locking.
     */
    static final class InstanceHolder {
        static final UserCacheManager INSTANCE = new UserCacheManager();
    }

    public static UserCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 생성자
     */
    private UserCacheManager() {
        super();
    }

    public void setOnEventCallback(OnEventCallback l) {
        this.eventCallback = l;
    }

    /**
     * Returns a new access object on each call, both with the CACHE executor type. This choice,
     * getDataParam and getCacheType all branch on isPurchasedMusic(), so the access, parameters
     * and cache type of one download agree.
     */
    @Override
    public DataAccess getDataAccess() {
        return (isPurchasedMusic() ?
                new AacAccess(AacAccess.ExecutorType.CACHE) :
                new HlsAccess(HlsAccess.ExecutorType.CACHE));
    }

    /**
     * The purchased branch adds the music title as file name and the purchase result as info. The
     * HLS branch passes getCacheType() and no file name. Both register the callback as the
     * progress listener and write to destination.
     */
    @Override
    public DataParam getDataParam(final String trackId, final String path,
                                  final Map<String, String> headers, final String destination,
                                  final AbstractCacheManager.OnCallback callback) {

        return (isPurchasedMusic() ?
                new AacParam.Builder(trackId, path)// path Url
                        .setHeaders(headers)
                        .setOutputPath(destination)
                        .setFileName(getMusicTitle())
                        .setOnProgressListener(callback)
                        .setInfo(getPurchaseResult())
                        .create() :
                new HlsParam.Builder((short) 0, getCacheType(), trackId, path)
                        .setHeaders(headers)
                        .setOutputPath(destination)
                        .setOnProgressListener(callback)
                        .create());
    }

    /**
     * The format code comes from the saved bit-rate setting, so the play info requested for a
     * track depends on that setting at request time.
     */
    @Override
    protected ApiParam getApiParam(final String trackId) {
        final String formatCode = SettingsManager.getSaveBitRateCode();
        return new ApiParam.Builder(ApiRaw.GET_PLAYINFOCACHE)
                .setPath(trackId, formatCode)
                .setAllErrorSkip(true)
                .create();
    }

    /**
     * Returns 5 for purchased music and 1 otherwise. deleteCacheAll and asyncDeleteCache use the
     * same two literals, so any new type has to be added there as well.
     */
    @Override
    public int getCacheType() {
        return (isPurchasedMusic() ? 5 : 1);
    }

    /**
     * trackId doubles as the key into mPlayInfoCacheMap that downloadThumbnail looks up.
     */
    @Override
    public void onDownloaded(final String trackId, final String destination) {
        // 앨범, 아티스트 이미지를 다운로드 한다.
        downloadThumbnail(trackId);

    }

    /**
     * Clears the progress key before the base cleanup runs, so getProgressTrackId already returns
     * null while super.onFinally proceeds.
     */
    @Override
    protected void onFinally(final String cacheKey) {
        this.progressTrackId = null;
        super.onFinally(cacheKey);
    }

    @Override
    protected OnEventCallback getEventCallback() {
        return eventCallback;
    }

    /**
     * The key is recorded only after super.makeCache has returned.
     */
    @Override
    public void makeCache(final String cacheKey, final String categoryType, final String trackId, final AbstractCacheManager.OnCallback processCallback) {
        super.makeCache(cacheKey, categoryType, trackId, processCallback);
        this.progressTrackId = cacheKey;
    }

    /**
     * 현재 다운로드 진행중 아이디 반환
     */
    public String getProgressTrackId() {
        return progressTrackId;
    }

    @Override
    protected boolean checkPlayInfoTrack() {
        return true;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected boolean isSaveMeta() {
        return true;
    }

    /**
     * Fetches the album cover first, never flagged as last, then each artist in list order.
     * Returns at once when no play info is cached for the key. With three artists, indexes 0, 1
     * and 2 are compared against size - 1 = 2, so only the third gets isLastItem true.
     */
    protected void downloadThumbnail(String cacheKey) {
        PlayInfoCache playInfoCache = mPlayInfoCacheMap.get(cacheKey);
        if (playInfoCache == null) {
            return;
        }

        final Image image = playInfoCache.track.coverImage;
        downloadThumbnail(cacheKey, playInfoCache.track.albumId, image, false, false);

        final List<Artist> list = playInfoCache.track.artistList;
        final int size = list.size();
        int index = 0;
        for (final Artist artist : list) {
            final Image artistImage = artist.image;
            final boolean isLastItem = (index == (size - 1));
            downloadThumbnail(cacheKey, artist.id, artistImage, true, isLastItem);
            index++;
        }
    }

    /**
     * Skips when image is null or CacheHelper already reports a stored path for that id, so an
     * album or artist shared by several tracks is fetched once. Otherwise it downloads the image
     * at the maximum user-cache thumbnail size and moves the received file to targetPath in the
     * success callback.
     */
    protected void downloadThumbnail(final String cacheKey, final String thumbnailId, final Image image, final boolean isArtist, final boolean isLastItem) {
        if (image == null) {
            return;
        }

        final String targetPath;
        if (isArtist) {
            targetPath = CacheHelper.getPathFileUserCacheArtistThumb(thumbnailId);
            if (CacheHelper.getUserCacheArtistThumbPath(thumbnailId) != null) {
                return;
            }
            
            StoreUtils.ensurePath(CacheHelper.getPathFileUserCacheAlbumThumb());
            
        } else { // AlbumType!
            targetPath = CacheHelper.getPathFileUserCacheAlbumThumb(thumbnailId);
            if (CacheHelper.getUserCacheAlbumThumbPath(thumbnailId) != null) {
                return;
            }
            
            StoreUtils.ensurePath(CacheHelper.getPathFileUserCacheArtistThumb());
        }

        final String realAlbumUrl = image.getObsUrl(CacheHelper.getMaxSizeUserCacheThumb());
        ImageHelper.downloadImage(realAlbumUrl, new OnProduce<File>() {
            @Override
            public void onSuccess(final File clientFile) {
                final String sourcePath = clientFile.getAbsolutePath();

                // A failed rename is only logged; the play info entry below is still removed when
                // this was the last item.
                if( ! StoreUtils.renameTo( sourcePath, targetPath, true ) )
                    JavaUtils.log( TAG, "downloadThumbnail() - failed rename: {0} to {1}", sourcePath, targetPath );

                // 마지막 썸네일을 받은 뒤 재생 정보 캐시를 정리한다.
                if (isLastItem) {
                    mPlayInfoCacheMap.remove(cacheKey);
                }
            }

            // Failure, attempt and completion callbacks do nothing. After a failed download the
            // play info entry remains in mPlayInfoCacheMap.
            @Override
            public void onFail(@NonNull final Throwable error) {
            }

            @Override
            public void onTry() {
            }

            @Override
            public void onFinally() {
            }
        });
    }

    /**
     * Runs the delete hook first, then clears both cache types. Both deletions run even when the
     * first succeeds, and the result is true if either one returned true.
     */
    @Override
    public boolean deleteCacheAll() {
        onDeleteCacheAll();
        boolean purchaseResult = deleteCacheAll(5);
        boolean streamingResult = deleteCacheAll(1);
        return purchaseResult || streamingResult;
    }

    /**
     * Same pattern for one track: the hook, then an asynchronous delete for each cache type, both
     * with the same deleteMeta flag.
     */
    @Override
    public void asyncDeleteCache(final String trackId, final boolean deleteMeta) {
        onDeleteCache(trackId, deleteMeta);
        asyncDeleteCache(5, trackId, deleteMeta);
        asyncDeleteCache(1, trackId, deleteMeta);
    }
}
