/*
 * Turns a music id into a locally cached track. makeCache sends a play-info query through
 * networkAccess and hands the answer to a PlayInfoCacheResultListener. That listener checks the
 * response, sends metadata to OnEventCallback, and then takes one of three paths: it reports an
 * existing cache, starts a free-track download from the m3u8 URL and key, or, for a purchased
 * track, polls a purchase-download API until a signed URL comes back. Subclasses supply the API
 * parameters, the event callback and two policy flags. The manager keeps only the latest listener
 * live, and purchased, purchaseResult and musicTitle hold whatever the most recent play-info
 * result set.
 */
package com.linecorp.linemusic.android.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.framework.account.DeviceIdManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.io.AccessCancelException;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.InternalResponseException;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoCache;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoCacheResponse;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoResponse;
import com.linecorp.linemusic.android.model.purchase.Purchase;
import com.linecorp.linemusic.android.model.purchase.PurchaseResponse;
import com.linecorp.linemusic.android.model.track.TrackFile;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 사용자 캐시를 사용하는 캐시 매니저들의 추상 클래스입니다.
 */
public abstract class AbstractUserCacheManager extends AbstractCacheManager {

    public static final String TAG = "AbstractUserCacheManager";

    /**
     * Maps a music id to its PlayInfoCache. atResult adds an entry only after every validity check
     * passes and the track is not already on disk; clearPlayInfoMemoryCache empties it.
     */
    protected final Map<String, PlayInfoCache> mPlayInfoCacheMap = new HashMap<>();

    /**
     * 캐시 이벤트들을 처리하는 {@link OnEventCallback}을 반환합니다.
     */
    protected abstract OnEventCallback getEventCallback();

    /**
     * PlayInfoAPI를 호출하는 파라미터를 구성하여 반환합니다.
     */
    protected abstract ApiParam getApiParam(@NonNull String musicId);

    /**
     * playInfoAPI 호출 결과에 트랙 정보가 있어야만 캐시 가능한지 여부를 반환합니다.
     */
    protected abstract boolean checkPlayInfoTrack();

    /**
     * 트랙의 메타 정보를 로컬에 저장할지 여부를 반환합니다.
     */
    protected abstract boolean isSaveMeta();

    /**
     * Listener of the most recent makeCache call. Each new call, and cancelLastDownloadCache,
     * flags the previous listener as canceled, so an older response that arrives late ends in
     * onDownloadCanceled instead of starting a download.
     */
    private PlayInfoCacheResultListener lastListener = null;

    /**
     * These three fields are shared across music ids and overwritten by each play-info result, so
     * they describe the last response processed, not any particular track.
     */
    private boolean purchased = false;
    private Purchase purchaseResult = null;
    private String musicTitle = null;

    /**
     * Both the play-info query and every purchase-download poll go through this access, which runs
     * them on ExecutorPool.NETWORK_SERIAL.
     */
    private final ApiAccess<PlayInfoResponse> networkAccess = new ApiAccess<PlayInfoResponse>() {
        @Override
        public Executor executor() {
            return ExecutorPool.NETWORK_SERIAL;
        }
    };

    /**
     * playinfo 메모리 캐시를 초기화한다.
     */
    public void clearPlayInfoMemoryCache() {
        // Only the in-memory map is emptied; nothing here touches cached files or the event
        // callback.
        mPlayInfoCacheMap.clear();
    }

    public boolean isPurchasedMusic() {
        return purchased;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public Purchase getPurchaseResult() {
        return purchaseResult;
    }

    /**
     * The base class handles the deletion first; the subclass callback is then told whether the id
     * was blocked or simply deleted. If getEventCallback returns null, nothing more happens.
     */
    @Override
    protected void onDeleteCache(String id, boolean blocked) {
        super.onDeleteCache(id, blocked);
        final OnEventCallback callback = getEventCallback();
        if (callback != null) {
            if (blocked) {
                callback.onBlockedUserCache(id);
            }
            else {
                callback.onDeleteUserCache(id);
            }
        }
    }

    @Override
    protected void onDeleteCacheAll() {
        super.onDeleteCacheAll();
        final OnEventCallback callback = getEventCallback();
        if (callback != null) {
            callback.onDeleteAllUserCache();
        }

    }

    /**
     * The second id and the title are ignored; only id1 is used, as the music id.
     */
    @Override
    public void makeCache(String id1, String id2, String title, OnCallback callback) {
        makeCache(id1, callback);
    }

    /**
     * An empty or null id returns silently, and the callback gets no onTry or onFinally at all.
     */
    protected void makeCache(@NonNull String musicId, OnCallback callback) {
        if (TextUtils.isEmpty(musicId)) {
            return;
        }
        ApiParam param = getApiParam(musicId);

        // Setting the cancel flag does not stop the earlier network query. The old listener sees
        // the flag at its next checkpoint and reports cancellation.
        if (lastListener != null) {
            lastListener.setCancel(true);
            lastListener = null;
        }
        lastListener = new PlayInfoCacheResultListener(musicId, callback);
        DataProvider.query(networkAccess, param, lastListener);
    }

    @Override
    public void cancelLastDownloadCache() {
        // The listener is flagged before the base class cancels its own download, so a play-info
        // or purchase response still in flight cannot start a new download afterwards.
        if (lastListener != null) {
            lastListener.setCancel(true);
            lastListener = null;
        }

        super.cancelLastDownloadCache();
    }

    /**
     * Receives deletion and blocking events from the manager, and metadata updates from atResult.
     * The metadata calls are made only when the play-info result carries a track.
     */
    public interface OnEventCallback {

        /**
         * 사용자 캐시가 삭제가 될 때 호출됩니다.
         */
        void onDeleteUserCache(@NonNull String id);

        /**
         * 사용자 캐시가 모두 삭제될 때 호출됩니다.
         */
        void onDeleteAllUserCache();

        /**
         * 사용자 캐시가 차단되었을 때 호출됩니다.
         */
        void onBlockedUserCache(@NonNull String id);

        void onUpdateImage(String albumId, Image coverImage, List<Artist> artistList);

        void onUpdateAlbumNames(String id, String albumArtistNames);

        void onUpdateTrackType(String id, boolean isPurchasedTrack);
    }

    /**
     * playInfo API에 대한 결과를 받는 listener 입니다.
     */
    class PlayInfoCacheResultListener extends SimpleOnResultListener implements DataProvider.OnCancelListener {

        private boolean canceled = false;

        final String musicId;
        final OnCallback callback;

        public PlayInfoCacheResultListener(String musicId, OnCallback callback) {
            this.musicId = musicId;
            this.callback = callback;
        }

        @Override
        public void setCancel(boolean canceled) {
            this.canceled = canceled;
        }

        @Override
        public boolean isCanceled() {
            return this.canceled;
        }

        /**
         * Each notify helper builds a complete onTry, outcome, onFinally sequence, so callers that
         * bail out early still close the callback cycle.
         */
        private void notifyInternalError(String musicId, OnCallback callback) {
            final CallbackDelegate delegate = new CallbackDelegate(callback);
            delegate.onTry(musicId);
            delegate.onDownloadFailed(musicId, new InternalResponseException(ErrorType.INTERNAL_RESULT_ERROR.code));
            delegate.onFinally(musicId);
        }

        private void notifyCanceled(String musicId, OnCallback callback) {
            final CallbackDelegate delegate = new CallbackDelegate(callback);
            delegate.onTry(musicId);
            delegate.onDownloadCanceled(musicId);
            delegate.onFinally(musicId);
        }

        /**
         * An already cached track is reported as 100 of 100 progress, followed by the path
         * CacheHelper gives for this cache type and id.
         */
        private void notifyDownloaded(int cacheType, String musicId, OnCallback callback) {
            final CallbackDelegate delegate = new CallbackDelegate(callback);
            delegate.onTry(musicId);
            delegate.onChange(musicId, 100, 100);
            delegate.onDownloaded(musicId, CacheHelper.getPathCache(cacheType, musicId));
            delegate.onFinally(musicId);
        }

        @Override
        public void atResult(DataParam param, Object result) {
            super.atResult(param, result);

            final String TAG = AbstractUserCacheManager.this.getTag();
            JavaUtils.log(TAG, "PlayinfoCacheApiResultListener.atResult() - param: {0}, result: {1}", param, result);

            final String musicId = this.musicId;
            // This yields null when result is not a PlayInfoCacheResponse or its result field is
            // empty; both cases are handled as an internal error just below.
            final PlayInfoCache cache = extractPlayInfoCache(result);

            // result 가 없다면 캐시 실패로 처리합니다.
            if (cache == null) {
                notifyInternalError(musicId, callback);
                return;
            }

            final PlayInfoCache.CacheTrack track = cache.track;
            final TrackFile localCacheTrackFile = cache.localCacheTrackFile;

            // 유료곡인지 확인합니다. 트랙 정보가 없는 경우에는 무료곡으로 간주합니다.
            purchased = (track != null && track.purchased);
            // purchaseResult is reset for every response, so a signed result from an earlier
            // purchased track is never returned by getPurchaseResult for this one.
            purchaseResult = null;

            // 트랙 정보가 필요한데 없다면 캐시 실패로 처리합니다.
            if (checkPlayInfoTrack() && track == null) {
                notifyInternalError(musicId, callback);
                return;
            }

            // 로컬캐시 트랙 파일 정보가 없거나, 무료곡이고, m3u 정보 혹은 키 정보가 없다면 캐시 실패로 처리합니다.
            // 유료곡인 경우에는 m3u URL  등의 로컬캐시 트랙 파일 정보가 없긴하지만 결과값으로 signedUrl이 내려오기 때문에
            // m3u URL이 null인 경우 에 대해서는 체크할 필요가 없습니다.
            boolean shouldResultValid = (localCacheTrackFile != null && (purchased || (localCacheTrackFile.m3u8Url != null && localCacheTrackFile.akey != null && localCacheTrackFile.akey.encryptedKey != null)));

            if (!shouldResultValid) {
                notifyInternalError(musicId, callback);
                return;
            }

            JavaUtils.log(TAG, "PlayinfoCacheApiResultListener.atResult() - localCacheTrackFile: {0}", localCacheTrackFile);

            // Cancellation is checked after validation but before any event, metadata write or
            // download. A canceled request therefore changes nothing except purchased and
            // purchaseResult, which were already set above.
            if (isCanceled()) {
                notifyCanceled(musicId, callback);
                return;
            }

            final OnEventCallback eventCallback = getEventCallback();
            if (eventCallback != null && track != null) {
                eventCallback.onUpdateAlbumNames(track.albumId, track.albumArtistNames);
                eventCallback.onUpdateImage(track.albumId, track.coverImage, track.artistList);
                eventCallback.onUpdateTrackType(musicId, purchased);
            }

            final int cacheType = getCacheType();
            // When the file already exists, the method returns here. Meta saving, the map entry
            // and the musicTitle update are all skipped.
            if (CacheHelper.hasCache(cacheType, musicId)) {
                notifyDownloaded(cacheType, musicId, callback);
                return;
            }

            if (isSaveMeta() && track != null) {
                // 유료곡 여부에 따라 트랙 메타 정보를 임시 저장합니다.
                if (track.purchased) {
                    if (!CacheHelper.saveTempTrackPurchaseTempMeta(musicId, track)) {
                        JavaUtils.print(TAG, "PlayinfoCacheApiResultListener.atResult() - couldn't save the meta. musicId: {0}", musicId);
                    }
                }
                else {
                    if (!CacheHelper.saveTempTrackUserCacheTempMeta(musicId, track)) {
                        JavaUtils.print(TAG, "PlayinfoCacheApiResultListener.atResult() - couldn't save the meta. musicId: {0}", musicId);
                    }
                }
            }

            // Only a cache that passed every check and still needs downloading is stored in the
            // map.
            mPlayInfoCacheMap.put(musicId, cache);

            if (purchased) {
                // track is non-null here because purchased requires it. Example: title "A/B" with
                // artist "C" becomes "A_B - C", since each listed filename-unsafe character turns
                // into "_". The result is then cut to its first 60 characters.
                final String title = (track.title + " - " + ModelHelper.getAllArtistName(track.artistList)).replaceAll("[\\\\/:*?\"<>|#{}^\\[\\]`%]", "_");
                musicTitle = title.length() > 60 ? title.substring(0, 60) : title;
                // A null requestId marks the first call of the polling loop in
                // requestPurchaseDownload, and the wait time of 0 is not used on that first call.
                requestPurchaseDownload(musicId, null, 0L);
            }
            else {
                musicTitle = null;
                // 유료곡이 아닌 경우에는  api 결과에 m3u URL 정보가 담겨 있으므로 다운로드를 시작합니다.
                downloadCache(musicId, localCacheTrackFile.m3u8Url, localCacheTrackFile.akey.encryptedKey, callback, false);
            }
        }

        @Override
        public void atFail(DataParam param, @NonNull Exception e) {
            super.atFail(param, e);

            final String TAG = AbstractUserCacheManager.this.getTag();
            JavaUtils.log(TAG, "PlayinfoCacheApiResultListener.atFail() - param: {0}, exception: {1}", param, e);

            ExceptionHelper.handlePlayInfoExceptionIfNeeded(musicId, e, true);

            final ErrorType errorType = ExceptionHelper.getErrorType(e);
            if (ErrorType.MY_TICKET_NOT_FOUND == errorType) {
                UserManager.getInstance().updateActiveTicket(null);
            }

            final CallbackDelegate delegate = new CallbackDelegate(callback);
            delegate.onTry(musicId);
            if (e instanceof AccessCancelException) {
                delegate.onDownloadCanceled(musicId);
            }
            else {
                delegate.onDownloadFailed(musicId, e);
            }
            delegate.onFinally(musicId);
        }

        private PlayInfoCache extractPlayInfoCache(Object result) {
            // Any other response type yields null, which atResult treats as a failure.
            if (!(result instanceof PlayInfoCacheResponse)) {
                return null;
            }
            PlayInfoCacheResponse response = (PlayInfoCacheResponse) result;
            return response.result;
        }

        /**
         * Polls the purchase-download API until it returns a signed URL. Only the first call, with
         * an empty requestId, sends onTry and onChange(-2, -2), and only later calls add requestId
         * to the request body. When a response has no signedUrl, the next poll reuses that
         * response's requestId and waits waitTime seconds, posted on the main thread; for example,
         * a waitTime of 3 means 3000 ms.
         */
        private void requestPurchaseDownload(String musicId, String requestId, long waitTime) {
            final boolean initialRequest = TextUtils.isEmpty(requestId);
            if (initialRequest) {
                final CallbackDelegate delegate = new CallbackDelegate(callback);
                delegate.onTry(musicId);
                delegate.onChange(musicId, -2, -2);
            }

            final String deviceId = DeviceIdManager.getInstance().getDeviceId();
            final String deviceName = UserManager.getInstance().getDeviceName();

            Map<String, String> contentMap = new HashMap<>();
            contentMap.put("deviceId", deviceId);
            contentMap.put("deviceName", deviceName);
            contentMap.put("itemId", musicId);
            if (!initialRequest) {
                contentMap.put("requestId", requestId);
            }

            final ApiParam param = new ApiParam.Builder(ApiRaw.PUT_PURCHASE_DOWNLOAD_REQUEST)
                    .setHost(Environments.P_D_H)
                    .setContent(contentMap)
                    .setAllErrorSkip(true)
                    .create();

            SimpleOnResultListener listener = new SimpleOnResultListener() {
                @Override
                public void atResult(DataParam dataParam, @Nullable Object result) {
                    super.atResult(dataParam, result);

                    if (!(result instanceof PurchaseResponse)) {
                        notifyInternalError(musicId, callback);
                        return;
                    }

                    final Purchase purchase = ((PurchaseResponse) result).result;
                    if (purchase == null) {
                        notifyInternalError(musicId, callback);
                        return;
                    }

                    // Checking here, before any retry is scheduled, lets a cancellation end the
                    // polling loop at the next response.
                    if (PlayInfoCacheResultListener.this.isCanceled()) {
                        notifyCanceled(musicId, callback);
                        return;
                    }

                    if (TextUtils.isEmpty(purchase.signedUrl)) {
                        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                            @Override
                            public void run() {
                                requestPurchaseDownload(musicId, purchase.requestId, purchase.waitTime);
                            }
                        }, null, purchase.waitTime * 1000L);
                    }
                    else {
                        // purchaseResult is set only when a signed URL exists; the download then
                        // uses that URL with no key, and true as its last argument.
                        purchaseResult = purchase;
                        downloadCache(musicId, purchase.signedUrl, null, callback, true);
                    }
                }

                @Override
                public void atFail(DataParam dataParam, @NonNull Exception e) {
                    super.atFail(dataParam, e);

                    final ErrorType errorType = ExceptionHelper.getErrorType(e);
                    // DOWNLOAD_NOT_GENERATED_URL_YET triggers a retry only on later polls, reusing
                    // the same requestId and waitTime. The same error on the first request is
                    // reported as a failure.
                    if (!initialRequest && errorType == ErrorType.DOWNLOAD_NOT_GENERATED_URL_YET) {
                        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                            @Override
                            public void run() {
                                requestPurchaseDownload(musicId, requestId, waitTime);
                            }
                        }, null, waitTime * 1000L);
                    }
                    else {
                        final CallbackDelegate delegate = new CallbackDelegate(callback);
                        delegate.onTry(musicId);
                        if (e instanceof AccessCancelException) {
                            delegate.onDownloadCanceled(musicId);
                        }
                        else {
                            delegate.onDownloadFailed(musicId, e);
                        }
                        delegate.onFinally(musicId);
                    }
                }
            };

            DataProvider.query(networkAccess, param, listener);
        }
    }
}
