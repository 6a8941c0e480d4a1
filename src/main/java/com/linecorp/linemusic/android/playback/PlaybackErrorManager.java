/*
 * Decides what to do after the current track fails: retry it once, delete a bad type-1 cache,
 * remove it from the queue and play the next, or skip with a message. prepare records the track
 * before playback, and go does nothing until prepare has run. initialize must supply the
 * PlaybackManager, or retries, skips and queue replays do nothing.
 */
package com.linecorp.linemusic.android.playback;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.UserCacheManager;
import com.linecorp.linemusic.android.framework.InterprocessReceiver;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.http.HttpRequestFactoryManager;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.player.MediaPlayerWrapper;
import com.linecorp.linemusic.android.playback.service.PlaybackManager;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.Collections;

public class PlaybackErrorManager {
    public static final String TAG = "PlaybackErrorManager";

    private PlaybackManager playbackManager;

    private boolean prepared = false;
    private int playIndex = 0;
    /**
     * Set by tryRetryPlay, so the next prepare for the same key keeps counting and reset keeps
     * contentKey.
     */
    private boolean retryPending = false;
    private int retryCount = 0;
    private String contentKey = null;
    private String contentUrl = null;
    private int cacheType = 0;
    private boolean removeOnError = false;

    static class ErrorHolder {
        private static PlaybackErrorManager instance =  new PlaybackErrorManager();
    }

    private PlaybackErrorManager() {
    }

    public static PlaybackErrorManager getInstance() {
        return ErrorHolder.instance;
    }

    public void initialize(PlaybackManager playbackManager) {
        this.playbackManager = playbackManager;
    }

    /**
     * contentKey must be non-null because equals is called on it. Trace: first prepare sets
     * retryCount to 0. An error makes tryRetryPlay raise it to 1 and set pending. The replay's
     * prepare raises it to 2, so a second error cannot retry. A different key resets it to 0.
     */
    public void prepare(int index, int cacheType, String contentKey, String contentUrl, boolean removeOnError) {
        this.playIndex = index;

        if (contentKey.equals(this.contentKey) && retryPending) {
            retryCount++;
        } else {
            retryCount = 0;
        }

        this.retryPending = false;

        this.contentKey = contentKey;
        this.contentUrl = contentUrl;
        this.cacheType = cacheType;
        this.removeOnError = removeOnError;

        prepared = true;
    }

    public void reset() {
        JavaUtils.log(TAG, "reset()");

        // contentKey is kept while a retry is pending, so the following prepare still sees the
        // same track.
        if (!retryPending) {
            contentKey = null;
        }

        cacheType = 0;

        prepared = false;
    }

    /**
     * The checks run in order: local cache type first, then removeOnError, then remote handling.
     * The mediaPlayer is only read in the remote case.
     */
    public void go(MediaPlayerWrapper mediaPlayer, ErrorType errorType, boolean deleteCache) {
        JavaUtils.log(TAG, "go()");

        if (!prepared) {
            return;
        }

        if (CacheHelper.isLocalCache(cacheType)) {
            handleOfflineError(errorType, deleteCache);
        } else if (removeOnError) {
            handleLocalError();
        } else {
            handleRemoteError(errorType, mediaPlayer.getLastAkeyErrCode());
        }
    }

    private void handleOfflineError(ErrorType errorType, boolean deleteCache) {
        JavaUtils.log(TAG, "errorOffline()");

        JavaUtils.log(TAG, "check error offline {0}", contentKey);

        if (deleteCache) {
            deleteCache(cacheType, contentKey, errorType);
        }

        tryRetryPlay();
    }

    /**
     * Acts only on cache type 1, and not when the ticket status is UPDATE_TIME_EXPIRED. A
     * purchase-only error also shows a toast and deletes the track record.
     */
    public static void deleteCache(int cacheType, String contentKey, ErrorType errorType) {
        if (cacheType == 1) {
            final UserManager userManager = UserManager.getInstance();
            final UserManager.ActiveTicketStatusType statusType = userManager.getActiveTicketStatusType();
            if (statusType != UserManager.ActiveTicketStatusType.UPDATE_TIME_EXPIRED) {
                UserCacheManager.getInstance().asyncDeleteCache(contentKey, false);

                if (errorType == ErrorType.TRACK_NOT_PLAYABLE_WITHOUT_PURCHASE) {
                    ToastHelper.show(R.string.toast_player_purchase_only);

                    final Track track = new Track();
                    track.id = contentKey;

                    CacheHelper.deleteTrack(Collections.singletonList(track), null, null);
                }
            }
        }
    }

    // Removes the failed track from the queue and plays the next one.
    private void handleLocalError() {
        JavaUtils.log(TAG, "errorLocal()");

        removeAndPlayNext(contentKey);
    }

    /**
     * The next reference is read before the failed track is removed, and becomes the current one.
     * playbackManager.play(0) only runs after a successful save, and a failed save is ignored.
     */
    public void removeAndPlayNext(String contentKey) {
        final TrackContainerManager trackManager = TrackContainerManager.getInstance();
        String nextRefer = trackManager.next(true);
        trackManager.removeTrack(0, contentKey);
        trackManager.setCurrentReferKey(nextRefer);

        trackManager.saveAsync(0,
                               new TrackContainerManager.TrackContainerInterface.OnResultListener() {
                                   @Override
                                   public void onSuccess() {
                                       playbackManager.play(0);
                                   }

                                   @Override
                                   public void onFailed(Throwable t) {}
                               } );
    }

    private void handleRemoteError(ErrorType errorType, String lastAkeyErrCode) {
        JavaUtils.log(TAG, "errorRemote() - lastAkeyErrCode: {0}", lastAkeyErrCode);

        // A GENERAL_WRONG_PARAMETER akey code reloads certificate data, whatever branch errorType
        // then takes.
        final ErrorType errType = ErrorType.typeOf(lastAkeyErrCode);
        if (ErrorType.GENERAL_WRONG_PARAMETER == errType) {
            HttpRequestFactoryManager.getInstance().loadCertificateData();
        }

        // Dimmed errors send code 4 and skip ahead. The five listed types retry, and any other
        // error does nothing.
        if (ErrorType.isNeedToDimmed(errorType)) {
            notifyDimmedError(contentKey, lastAkeyErrCode);
        } else {
            switch (errorType) {
                case USER_AUTHENTICATION_REQUIRED:
                case AKEY_EXPIRED:
                case GENERAL_WRONG_PARAMETER:
                case GENERAL_NOT_AUTHORIZED:
                case GENERAL_INTERNAL_ERROR:
                    tryRetryPlay();
                    break;
                default:
                    break;
            }
        }
    }

    private void notifyDimmedError(String contentKey, String akeyErrCode) {
        InterprocessReceiver.send(4, contentKey);
        skipWithMessage(akeyErrCode);
    }

    /**
     * Returns true only when a replay was started, which allows at most one retry per track.
     */
    public boolean tryRetryPlay() {
        if (playbackManager != null && retryCount < 1) {
            retryCount++;
            retryPending = true;

            playbackManager.play(playIndex);
            return true;
        }

        return false;
    }

    public boolean canRetry() {
        return (retryCount < 1);
    }

    /**
     * The message is "text (code)", sent with code 1 before choose(playIndex) moves on from the
     * failed track.
     */
    private void skipWithMessage(String akeyErrCode) {
        if (playbackManager != null) {
            String skipMessage = MessageUtils.format("{0} ({1})", playbackManager.getResources().getString(R.string.m3u8_unavailable_playback_to_next), akeyErrCode);
            InterprocessReceiver.send(1, skipMessage);

            // skip.
            playbackManager.choose(playIndex);
        }
    }

}
