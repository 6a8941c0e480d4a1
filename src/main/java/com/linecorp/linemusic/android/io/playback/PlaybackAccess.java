/*
 * Supplies the disk executor pool and handles playback requests: operate adds the request's tracks
 * through TrackContainerManager, saves, syncs the playback UI and, when autoStart is set,
 * schedules playback of the first added track, passing 0 as the first argument to each manager
 * call. Toasts and the delayed start go through MainThreadExecutor. The listener gets postOnTry
 * first, then postOnResult with the add result or postOnFail when addTrack returned null, and
 * postOnFinally last.
 */
package com.linecorp.linemusic.android.io.playback;

import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.service.PlaybackManagerStatus;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.concurrent.Executor;

public class PlaybackAccess extends DataAccess {

    public static final String TAG = "PlaybackAccess";

    /**
     * Holds the last scheduled start, shared across calls, so the next tryPlayback can remove it
     * from the handler before it fires.
     */
    private Runnable pendingPlaybackRunnable = null;

    //
    // Override methods (DataAccess)
    //

    @Override
    public Executor executor() {

        return ExecutorPool.DISK;
    }

    @Override
    public void operate(final DataParam dataParam,
                        final DataProvider.OnResultListener onResultListener,
                        final DataProvider.OnCancelListener onCancelListener) {

        if (!(dataParam instanceof PlaybackParam)) {

            throw new IllegalArgumentException();
        }

        JavaUtils.beginTrace(getClass(), "operate");

        final PlaybackParam playbackParam = (PlaybackParam) dataParam;

        JavaUtils.log(TAG, "operate() - param: {0}", playbackParam);

        // The free-play flag is written to the global status before any track is added, so it
        // applies even when addTrack returns null.
        PlaybackManagerStatus.getInstance().setFreePlay(playbackParam.isFreePlay);

        postOnTry(onResultListener, playbackParam);

        TrackContainerManager.AddTrackResult result = null;

        TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();

        result = trackContainerManager.addTrack(0, playbackParam);

        if (Environments.T_P) {

            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {

                    ToastHelper.show(MessageUtils.format("list name: {0}, id: {1}", playbackParam.listMetadata.getListName(), playbackParam.listMetadata.getListId()));
                }
            }, null);
        }

        if (result != null) {

            // Some tracks hit the local play limit and the toast shows limitCount; finalResult
            // exists because result is reassigned and the anonymous Runnable needs an effectively
            // final copy.
            if (result.failByLimit != null && !result.failByLimit.isEmpty()) {

                final TrackContainerManager.AddTrackResult finalResult = result;
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {

                        ToastHelper.show(R.string.toast_local_play_max_count, String.valueOf(finalResult.limitCount));
                    }
                }, null);
            }

            trackContainerManager.save(0);

            // For a syncMode other than 1, the UI is synced with mode 1 and the key of the first
            // added item; for syncMode 1 it uses the key found at holdCurrentTrackPosition
            // instead.
            if (playbackParam.syncMode != 1) {

                if (playbackParam.startTypePlayingListSync == PlaybackParam.START_SHUFFLE_PLAYINGLISTSYNC) {

                    PlaybackUserInterfaceManager.getInstance().syncMode(0, 1, result.addedItemsFirstReferKey);

                } else {

                    PlaybackUserInterfaceManager.getInstance().syncMode(0, 1, result.addedItemsFirstReferKey);
                }

            } else {

                final String referKeyFromBaseIndex = trackContainerManager.getReferKeyFromBaseIndex(0, playbackParam.holdCurrentTrackPosition);

                PlaybackUserInterfaceManager.getInstance().syncMode(0, playbackParam.syncMode, referKeyFromBaseIndex);
            }

            if (playbackParam.autoStart) {

                tryPlayback(result);
            }
        }

        JavaUtils.endTrace();

        if (result != null) {

            postOnResult(onResultListener, result, playbackParam);

        } else {

            // A null add result is reported as a failure with no exception attached.
            postOnFail(onResultListener, null, playbackParam);
        }

        postOnFinally(onResultListener, playbackParam);
    }

    // Schedules playback of the first added item, replacing any pending one.
    private void tryPlayback(final TrackContainerManager.AddTrackResult result) {

        JavaUtils.log(TAG, "tryPlayback() - addedItemsFirstReferKey: {0}", result.addedItemsFirstReferKey);

        // With an empty key nothing is scheduled, and any earlier pending start is left in place.
        if (TextUtils.isEmpty(result.addedItemsFirstReferKey)) {

            return;
        }

        if (pendingPlaybackRunnable != null) {

            MainThreadExecutor.removeRunnableOnHandler(pendingPlaybackRunnable);
        }

        final String referKey = result.addedItemsFirstReferKey;

        pendingPlaybackRunnable = new Runnable() {

            @Override
            public void run() {

                PlaybackUserInterfaceManager.getInstance().play(0, referKey);
            }
        };

        // Delays the start by 300 ms; if a second autoStart request arrives 100 ms after the
        // first, the first start is removed and only the second key plays, 300 ms after that
        // request.
        MainThreadExecutor.dispatchRunnableOnHandler(pendingPlaybackRunnable, null, 300L);
    }
}
