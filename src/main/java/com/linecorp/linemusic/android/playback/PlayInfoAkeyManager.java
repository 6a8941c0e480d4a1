/*
 * Decides whether a track plays from a local cache or from a server stream, and reports the
 * outcome through an OnAkeyListener. load first marks any earlier foreground request as canceled.
 * It then tries cache type 5, then cache type 1 when the active ticket is valid, and calls
 * onLocal. Only for a cache type 1 playback does it also send a silent background request.
 * Otherwise it checks mobile-data blocking and sends a foreground play-info request. Replies
 * update ticket, purchasable and credential state in UserManager before the stream data reaches
 * onStream. Every request holds loadLock from onTry to onFinally, and both API accesses use
 * ExecutorPool.NETWORK_SERIAL.
 */
package com.linecorp.linemusic.android.playback;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.SystemLock;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.contents.freeplay.FreePlayManager;
import com.linecorp.linemusic.android.framework.InterprocessReceiver;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.InternalResponseException;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.DisplayType;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.PlaceType;
import com.linecorp.linemusic.android.model.playinfo.PlayInfo;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoBackground;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoBackgroundResponse;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoResponse;
import com.linecorp.linemusic.android.model.playinfo.ReceivedTime;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;
import com.linecorp.linemusic.android.model.track.TrackFile;
import com.linecorp.linemusic.android.playback.service.PlaybackManagerStatus;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;
import java.util.concurrent.Executor;

/**
 * Process-wide singleton reached through getInstance. Only ticketRequired and loadLock are
 * non-transient fields, so the API accesses and the canceller are not part of its serialized form.
 */
public class PlayInfoAkeyManager implements Serializable {

    public static final String TAG = "PlayInfoAkeyManager";

    private static final long serialVersionUID = -4608620088294244821L;

    /**
     * One-shot flag: notifyTicketRequired clears it after its first send, and only
     * setRequireTicket sets it again. So the ticket-required notice goes out at most once per
     * re-arm.
     */
    private boolean ticketRequired = true;

    /**
     * Signal for the latest foreground request. Only requestPlayInfo assigns it, so silent
     * background requests are never canceled by a later load.
     */
    private transient volatile CancelSignal loadCanceller = null;

    /**
     * Access for the foreground play-info request. It returns the same executor as
     * backgroundAccess, so both kinds of request share ExecutorPool.NETWORK_SERIAL.
     */
    private final transient ApiAccess<PlayInfoResponse> playInfoAccess = new ApiAccess<PlayInfoResponse>() {
        @Override
        public Executor executor() {
            return ExecutorPool.NETWORK_SERIAL;
        }
    };

    private final transient ApiAccess<PlayInfoResponse> backgroundAccess = new ApiAccess<PlayInfoResponse>() {
        @Override
        public Executor executor() {
            return ExecutorPool.NETWORK_SERIAL;
        }
    };

    /**
     * Acquired in onTry and released in onFinally of both request listeners, so it is held for the
     * whole life of each request.
     */
    private final SystemLock loadLock = new SystemLock(TAG);

    /**
     * A load ends in onLocal, onStream, onNonPlay or onFail, and isPlayable gates both onLocal and
     * onStream. After onLocal, the silent request can still call onFail. onReceived fires for
     * every non-null reply before any state is handled.
     */
    public interface OnAkeyListener {
        boolean isPlayable(String ticketId, String contentKey, int cacheType);
        void setPlayable(boolean playable);

        void onFail(Exception exception, boolean finish);
        void onLocal(int cacheType, String ticketId, String contentKey, String credential, ListMetadata listMetadata);
        void onStream(TrackFile.BitRateType bitRateType, String ticketId, String contentKey, String trackId, boolean isFree,
                      String akeyUrl, String encryptedKey, String local_aKeyUrl, String local_encryptedKey,
                      String credential, ListMetadata listMetadata, String ticketId2);
        void onNonPlay(String ticketId, String contentKey);
        void onReceived(@NonNull ReceivedTime receivedTime);
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the instance
     * lazily under the JVM's class-initialization guarantees.
     */
    static final class PlayInfoHolder {
        static final PlayInfoAkeyManager instance = new PlayInfoAkeyManager();
    }

    private PlayInfoAkeyManager() {
    }

    public static PlayInfoAkeyManager getInstance() {
        return PlayInfoHolder.instance;
    }

    /**
     * Synchronized with load, so the flag cannot change while a load is choosing its path. Passing
     * true makes the next qualifying reply send the ticket-required notice again.
     */
    public synchronized void setRequireTicket(boolean enable) {
        JavaUtils.log(TAG, "setRequireTicket() - enable: {0}", enable);

        ticketRequired = enable;
    }

    /**
     * localPlayCacheType only shapes the request's bit rate in buildApiParam. The cacheType used
     * for playback is worked out here from the cache checks.
     */
    public synchronized void load(@NonNull String contentKey, @NonNull PlaceType placeType, int localPlayCacheType,
                                  ListMetadata listMetadata, @NonNull OnAkeyListener onAkeyListener) {
        JavaUtils.log(TAG, "load() - musicId: {0}, placeType: {1}", contentKey, placeType);

        // The old signal was given to DataProvider.query. Marking it canceled lets a stale reply
        // for the previous track be dropped, and clearing the field keeps it from being canceled
        // twice.
        if (loadCanceller != null) {
            loadCanceller.setCancel(true);
            loadCanceller = null;
        }

        // Read once and passed to whichever request path is taken, so both paths use the same
        // setting.
        final String bitRateTypeCode = SettingsManager.getInstance().get().STREAM_BITRATE;

        // 로컬 캐시 확인
        int cacheType = CacheHelper.hasCache(5, contentKey) ? 5 : 0;

        // Example: with no type-5 cache and no valid active ticket, the block is skipped and the
        // track streams even if a type-1 cache exists. With a type-5 cache it plays locally
        // whatever the ticket state.
        boolean activeTicket = UserManager.getInstance().isAvailableActiveTicket();
        if (cacheType == 5 || activeTicket) {
            // 재생할 수 있는 로컬 캐쉬. FULL 가 있으면 우선 재생, 벤디드가 있을경우 액티브티켓이 유효하면 재생
            if (cacheType != 5 && CacheHelper.hasCache(1, contentKey)) {
                cacheType = 1;
            }
            // cacheType is still 0 here when the ticket is valid but neither cache exists; that
            // case falls through to streaming.
            if (cacheType != 0) {
                final UserManager userManager = UserManager.getInstance();
                final String ticketId = userManager.getTicketId();
                final String credential = userManager.getCredential();
                // 로컬 재생 콜백
                if (!onAkeyListener.isPlayable(ticketId, contentKey, cacheType)) {
                    JavaUtils.log(TAG, "load() - on local playable is false. ticketId: {0}, musicId: {1}", ticketId, contentKey);

                    onAkeyListener.onNonPlay(ticketId, contentKey);
                    return;
                }

                JavaUtils.log(TAG, "load() - try local play. musicId: {0}", contentKey);

                onAkeyListener.onLocal(cacheType, ticketId, contentKey, credential, listMetadata);

                if (cacheType != 5) {
                    // 벤디드일 경우, 핑은 보냄.
                    requestPlayInfoSilent(bitRateTypeCode, localPlayCacheType, contentKey, placeType, cacheType, listMetadata, onAkeyListener);
                }
                // A type-5 local play returns without any request. A type-1 local play returns
                // after only queuing the silent request.
                return;
            }
        }

        // 서버 스트리밍 재생
        switch (placeType) {
            // These LINE-originated places skip the mobile-data check and always request play
            // info.
            case LineChatRoom:
            case LineChatRoomBGM:
            case LineTimeline:
            case LineProfile:
            case LineTimelineHome:
                break;

            default:
                // Reported with finish=false, unlike server failures, which pass true.
                if (SettingsManager.isBlockingMobileDataIfNeeded()) {
                    onAkeyListener.onFail(new InternalResponseException(ErrorType.INTERNAL_DISALLOW_PLAYBACK_ON_MOBILE_DATA.code), false);
                    return;
                }
                break;
        } // switch

        // cacheType 0 marks a stream, so isPlayable in dispatchStream and the ticket check in
        // handlePlayInfo2 see a non-cached track.
        requestPlayInfo(bitRateTypeCode, localPlayCacheType, contentKey, placeType, 0, listMetadata, onAkeyListener);
    }

    /**
     * Foreground request. A usable reply updates account state first and then dispatches the
     * stream. Failures clear free play and end the load with onFail(finish=true).
     */
    private void requestPlayInfo(String bitRateTypeCode, int localPlayCacheType, final String contentKey, final PlaceType placeType, final int cacheType,
                                 final ListMetadata listMetadata, @NonNull final OnAkeyListener onAkeyListener) {
        ApiParam apiParam = buildApiParam(contentKey, bitRateTypeCode, localPlayCacheType, placeType, listMetadata, false);

        SimpleOnResultListener resultListener = new SimpleOnResultListener() {
            @Override
            public void onTry(DataParam dataParam) {
                super.onTry(dataParam);

                PlayInfoAkeyManager.this.loadLock.acquireLock();
            }

            @Override
            public void onResult(DataParam dataParam, Object voData) {
                super.onResult(dataParam, voData);

                JavaUtils.log(TAG, "loadPlayInfo().onResult() - result: {0}", voData);

                // A reply of another type or with a null result returns without any listener
                // callback, so the caller hears nothing for that load.
                if ( !(voData instanceof PlayInfoResponse) ) {
                    return;
                }

                final PlayInfo playInfo = ((PlayInfoResponse) voData).result;
                if (playInfo == null) {
                    return;
                }

                // The free play state is only updated while free play mode is on and the reply
                // carries a status.
                if (PlaybackManagerStatus.getInstance().isFreePlay()) {
                    if (playInfo.freePlayStatus != null) {
                        FreePlayManager.getInstance().setFreePlayState(playInfo.freePlayStatus);
                    }
                }

                // handlePlayInfo2 must run before dispatchStream. It stores the active ticket and
                // credential that dispatchStream then reads through isAvailableActiveTicket and
                // getCredential.
                onAkeyListener.onReceived(playInfo);

                // stored activeTicket, purchasable data
                handlePlayInfo2(playInfo, placeType, contentKey, cacheType);

                // stream
                dispatchStream(playInfo, contentKey, cacheType, listMetadata, onAkeyListener);
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception exception) {
                super.onFail(dataParam, exception);

                JavaUtils.log(TAG, "loadPlayInfo().onFail() - exception: {0}",
                              ExceptionHelper.getMessage(exception));

                // Any failure turns free play mode off and clears its state, so the next request
                // uses the normal play-info API.
                PlaybackManagerStatus playbackManagerStatus = PlaybackManagerStatus.getInstance();
                if (playbackManagerStatus.isFreePlay()) {
                    playbackManagerStatus.setFreePlay(false);
                    FreePlayManager.getInstance().updateFreePlayState(null);
                }

                ExceptionHelper.handlePlayInfoExceptionIfNeeded(contentKey, exception, true);

                onAkeyListener.onFail(exception, true);
            }

            @Override
            public void onFinally(DataParam dataParam) {
                super.onFinally(dataParam);

                PlayInfoAkeyManager.this.loadLock.releaseLock();
            }
        };

        // Debug aid: when Environments.T_P_I is set, the request URL is shown as a toast posted to
        // the main thread.
        if (Environments.T_P_I) {
            final String hrefDebugLink = apiParam.httpParam.url;
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(MessageUtils.format("loadPlayInfo: {0}", hrefDebugLink));
                }
            }, null);
        }

        // Stored before the query starts, so a later load can cancel this request at any time.
        loadCanceller = new CancelSignal();
        DataProvider.query(playInfoAccess, apiParam, resultListener, null, loadCanceller);
    }

    /**
     * Background request sent after a type-1 local play has started. It passes no cancel signal,
     * and a successful reply only updates ticket and purchasable state, never the stream.
     */
    private void requestPlayInfoSilent(String bitRateTypeCode, int localPlayCacheType, final String contentKey, final PlaceType placeType,
                                       final int cacheType, ListMetadata listMetadata, @NonNull final OnAkeyListener onAkeyListener) {

        final ApiParam apiParam = buildApiParam(contentKey, bitRateTypeCode, localPlayCacheType, placeType, listMetadata, true);

        SimpleOnResultListener resultListener = new SimpleOnResultListener() {
            @Override
            public void onTry(DataParam dataParam) {
                super.onTry(dataParam);

                PlayInfoAkeyManager.this.loadLock.acquireLock();
            }

            @Override
            public void onResult(DataParam dataParam, Object voData) {
                super.onResult(dataParam, voData);

                JavaUtils.log(TAG, "tryPlayInfoSilent().onResult() - result: {0}", voData);

                if ( !(voData instanceof PlayInfoBackgroundResponse) ) {
                    return;
                }

                // A null result is ignored, so no state is updated for this reply.
                final PlayInfoBackground playInfoBackground = ((PlayInfoBackgroundResponse) voData).result;
                if (playInfoBackground == null) {
                    return;
                }

                onAkeyListener.onReceived(playInfoBackground);

                // handled activeTicket, purchasable data
                handleBackgroundInfo(playInfoBackground, placeType, contentKey);
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception exception) {
                super.onFail(dataParam, exception);

                JavaUtils.log(TAG, "tryPlayInfoSilent().onFail() - exception: {0}",
                              ExceptionHelper.getMessage(exception));

                // Errors that handlePlayInfoExceptionIfNeeded handles are reported with
                // finish=false. An unhandled purchase-only error on a type-1 cache stops playback
                // with finish=true. Any other failure is ignored because local playback is already
                // running.
                final ErrorType errorType = ExceptionHelper.getErrorType(exception);
                if (ExceptionHelper.handlePlayInfoExceptionIfNeeded(contentKey, exception, true)) {
                    onAkeyListener.onFail(exception, false);
                } else {
                    if (errorType == ErrorType.TRACK_NOT_PLAYABLE_WITHOUT_PURCHASE &&
                            cacheType == 1) {
                        onAkeyListener.onFail(exception, true);
                    }
                }
            }

            @Override
            public void onFinally(DataParam dataParam) {
                super.onFinally(dataParam);

                PlayInfoAkeyManager.this.loadLock.releaseLock();
            }
        };

        if (Environments.T_P_I) {
            final String hrefDebugLink = apiParam.httpParam.url;
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(MessageUtils.format("tryPlayInfoSilent: {0}", hrefDebugLink));
                }
            }, null);
        }

        // Uses backgroundAccess and no canceller, so a new load does not stop this request.
        DataProvider.query(backgroundAccess, apiParam, resultListener);
    }

    /**
     * Background requests put only contentKey in the path. Foreground requests add the bit rate
     * code, choose the normal or free play API, and carry the list query. Both set
     * setAllErrorSkip(true).
     */
    private ApiParam buildApiParam(String contentKey, String bitRateTypeCode, int localPlayCacheType, PlaceType placeType,
                                   ListMetadata listMetadata, boolean isBackground) {
        final ApiParam.Builder playInfoBuilder;
        if (isBackground) {
            final ApiRaw api = ApiRaw.GET_MUSIC_PLAYINFO_BACKGROUND;
            playInfoBuilder = new ApiParam.Builder(api).setPath(contentKey).setAllErrorSkip(true);
        } else {
            // Unless the local play cache type is 1, adaptive Wi-Fi bit rate is requested as adaptive mobile.
            if (1 != localPlayCacheType && TrackFile.BitRateType.BITRATE_ADAPTIVE_WIFI.code.equals(bitRateTypeCode)) {
                bitRateTypeCode = TrackFile.BitRateType.BITRATE_ADAPTIVE_MOBILE.code;
            }

            final boolean freePlay = PlaybackManagerStatus.getInstance().isFreePlay();
            // Free play mode is read at build time, so the API chosen here matches the mode when
            // the request is made.
            final ApiRaw api = !freePlay ?
                               ApiRaw.GET_MUSIC_PLAYINFO :
                               ApiRaw.GET_MUSIC_FREE_PLAY_PLAYINFO;

            playInfoBuilder = new ApiParam.Builder(api).setPath(contentKey, bitRateTypeCode).setAllErrorSkip(true);

            if (freePlay) {
                // In free play mode, these four errors are added to the builder's skip-show list.
                playInfoBuilder.addSkipShowApiError(ErrorType.FREE_PLAY_INVALID);
                playInfoBuilder.addSkipShowApiError(ErrorType.FREE_PLAY_DUPLICATED_TRACK);
                playInfoBuilder.addSkipShowApiError(ErrorType.FREE_PLAY_NOT_ALLOWED_PURCHASE_ONLY);
                playInfoBuilder.addSkipShowApiError(ErrorType.FREE_PLAY_QUOTA_EXHAUSTED);
            }

            // Without metadata the default query is used. With it, the API's query format is
            // filled with true, and listName and listId are appended only when non-empty. Example:
            // listName "A" and an empty listId give the formatted query plus "&listName=A".
            if (listMetadata == null) {
                playInfoBuilder.setQuery(true);
            } else {
                final String queryFormat = api.getQueryFormat();
                StringBuilder sb = new StringBuilder();
                sb.append(MessageUtils.format(queryFormat, true));

                final String listname = listMetadata.getListName();
                if (!TextUtils.isEmpty(listname)) {
                    sb.append("&listName=").append(listname);
                }

                final String listId = listMetadata.getListId();
                if (!TextUtils.isEmpty(listId)) {
                    sb.append("&listId=").append(listId);
                }

                String fullQuery = sb.toString();
                playInfoBuilder.setFullQuery(fullQuery);
            }
        }

        ApiParam apiParam = playInfoBuilder.create();

        // The branches match PlaceType ordinals, not names. Ordinals 2 to 6 send
        // Environments.U_A_L and turn off the device id, and ordinal 7 sends Environments.U_A_C.
        // Reordering PlaceType constants changes which places match.
        switch (placeType.ordinal()) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                apiParam.httpParam.ua = Environments.U_A_L;
                apiParam.httpParam.useDeviceId = false;
                break;

            case 7:
                apiParam.httpParam.ua = Environments.U_A_C;
                break;

            default:
                break;
        }

        return apiParam;
    }

    /**
     * Background counterpart of handlePlayInfo2. It stores the ticket as received, even when null,
     * and the purchasable flags. It touches neither the credential nor the ticket-required notice.
     */
    private void handleBackgroundInfo(PlayInfoBackground playInfoBackground, PlaceType placeType, String contentKey) {
        JavaUtils.log(TAG, "handlePlayInfoBackground() - playInfoBackground: {0}, musicId: {1}",
                      playInfoBackground, placeType, contentKey);

        final ActiveTicket activeTicket = playInfoBackground.activeTicket;

        final UserManager userManager = UserManager.getInstance();

        userManager.updateActiveTicket(activeTicket);

        // store purchasable info.
        boolean onSubscription = playInfoBackground.onSubscription;
        boolean newFreeTrialPurchasable = playInfoBackground.newFreeTrialPurchasable;
        boolean accountHold = playInfoBackground.accountHold;
        String accountHoldProductId = playInfoBackground.accountHoldProductId;
        userManager.updatePurchasableInfo(onSubscription, newFreeTrialPurchasable, accountHold, accountHoldProductId);
    }

    /**
     * Null playTrackInfo or currentTrackFile ends the load with onFail(finish=true). The local URL
     * and key come from localCacheTrackFile when the ticket is valid, and stay null if that file
     * is null. Without a valid ticket they repeat the current file's values.
     */
    private void dispatchStream(PlayInfo playInfo, String contentKey, int cacheType,
                                ListMetadata listMetadata, OnAkeyListener onAkeyListener) {
        final PlayInfo.PlayTrackInfo playTrackInfo = playInfo.playTrackInfo;
        if (playTrackInfo == null) {
            onAkeyListener.onFail(new NullPointerException("PlayInfo.playTrackInfo is null."), true);
            return;
        }

        final TrackFile targetTrackFile = playTrackInfo.currentTrackFile;
        if (targetTrackFile == null) {
            onAkeyListener.onFail(new NullPointerException("PlayInfo.currentTrackFile is null."), true);
            return;
        }

        final UserManager userManager = UserManager.getInstance();
        final String ticketId = userManager.getTicketId();
        if (!onAkeyListener.isPlayable(ticketId, contentKey, cacheType)) {
            JavaUtils.log(TAG, "loadPlayInfo().onResult() - on stream playable is false. ticketId: {0}, musicId: {1}",
                          ticketId, contentKey);

            onAkeyListener.onNonPlay(ticketId, contentKey);
            return;
        }

        String local_aKeyUrl = null;
        String local_encryptedKey = null;

        boolean isAvailableActiveTicket = userManager.isAvailableActiveTicket();
        TrackFile localTrackFile = isAvailableActiveTicket ?
                                   playTrackInfo.localCacheTrackFile :
                                   playTrackInfo.currentTrackFile;

        if (localTrackFile != null) {
            local_aKeyUrl = localTrackFile.m3u8Url;
            local_encryptedKey = localTrackFile.akey.encryptedKey;
        }

        String credential = userManager.getCredential();

        // playInfo.metaTicketId is passed as the last argument, ticketId2, separate from the
        // user's ticketId.
        onAkeyListener.onStream(targetTrackFile.getBitRateType(), ticketId, contentKey,
                                targetTrackFile.id, targetTrackFile.free, targetTrackFile.m3u8Url, targetTrackFile.akey.encryptedKey,
                                local_aKeyUrl, local_encryptedKey, credential, listMetadata, playInfo.metaTicketId);
    }

    /**
     * Stores account state from a foreground reply. The credential is replaced only when the
     * reply's credential is non-empty, so an empty one does not overwrite the stored value.
     */
    private void handlePlayInfo2(PlayInfo playInfo, PlaceType placeType, String contentKey, int cacheType) {
        final String TAG_SUB = "handlePlayInfo()";

        JavaUtils.log(TAG, "{0} - playInfo: {1}, placeType: {2}, musicId: {3}, cacheType: {4}",
                      TAG_SUB, playInfo, placeType, contentKey, cacheType);

        final ActiveTicket activeTicket = playInfo.activeTicket;

        final UserManager userManager = UserManager.getInstance();

        userManager.updateActiveTicket(activeTicket);

        // store purchasable info.
        boolean onSubscription = playInfo.onSubscription;
        boolean newFreeTrialPurchasable = playInfo.newFreeTrialPurchasable;
        boolean accountHold = playInfo.accountHold;
        String accountHoldProductId = playInfo.accountHoldProductId;
        userManager.updatePurchasableInfo(onSubscription, newFreeTrialPurchasable, accountHold, accountHoldProductId);

        final String credential = playInfo.credential;
        if (!TextUtils.isEmpty(credential)) {
            userManager.updateCredential(credential);
        }

        // Notify that a ticket is required when:
        // placeType is "LineMusic".
        // cacheType is not 5.
        // ticket not found.
        // purchased is not true.
        // display type is not DOWNLOAD_ONLY.
        // free play mode is not enabled.
        if (activeTicket == null) {
            // Example: a LineMusic place, cacheType 0, purchased false and no track in the reply.
            // displayType then stays null, which counts as not DOWNLOAD_ONLY. Outside free play,
            // notifyTicketRequired is called.
            final boolean lineMusicPlace = PlaceType.LineMusic == placeType;
            boolean cached = (cacheType == 5);

            boolean purchased = playInfo.purchased;

            DisplayType displayType = null;
            {
                final PlayInfo.PlayTrackInfo playTrackInfo = playInfo.playTrackInfo;
                if (playTrackInfo != null && playTrackInfo.track != null) {
                    displayType = DisplayType.typeOf(playTrackInfo.track.displayType);
                }
            }

            if (lineMusicPlace && !cached && !purchased && (DisplayType.DOWNLOAD_ONLY != displayType)
                    && !PlaybackManagerStatus.getInstance().isFreePlay()) {
                notifyTicketRequired();
            }
        }
    }

    /**
     * Sends interprocess code 11 only while ticketRequired is set, clearing the flag first so
     * repeated qualifying replies send nothing more.
     */
    private void notifyTicketRequired() {
        if (ticketRequired) {
            ticketRequired = false;
            InterprocessReceiver.send(11);
        }
    }

    /**
     * Cancel flag handed to DataProvider for a foreground request. Once set, it is never cleared
     * here, because load replaces the whole signal.
     */
    static final class CancelSignal implements DataProvider.OnCancelListener {
        private volatile boolean canceled = false;

        private CancelSignal() {
        }

        @Override
        public synchronized void setCancel(boolean isCanceled) {
            canceled = isCanceled;
        }

        @Override
        public synchronized boolean isCanceled() {
            return canceled;
        }
    }

}
