/*
 * Shows the lyrics of the track that is playing inside the full player. Lyrics come first from a
 * per-track disk cache and otherwise from the lyric API. show(true) starts loading when a track is
 * known; without one it sets waitingForTrack, and onPlayingList starts the load once the playback
 * service reports a track. A cache hit displays at once, then asks the play-info-cache API for
 * fresher lyrics and, if they differ, stores the new metadata and shows them. mDataHolder holds
 * the latest LyricResponse that showLyric reads, and requestCallback handles API results and is
 * reused for cache results.
 */
package com.linecorp.linemusic.android.contents.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.view.TouchListenerEx;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.contents.common.ApiSerialController;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AnimationHelper;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoCache;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoCacheResponse;
import com.linecorp.linemusic.android.model.track.Lyric;
import com.linecorp.linemusic.android.model.track.LyricResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.data.PlayInfoStatus;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.playback.log.LyricsLogManager;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.StoreUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.io.File;

/**
 * Of the OnPlaybackUpdateListener callbacks, only onPlayingList has a body; it tracks which track
 * the lyrics belong to.
 */
public class PlayerLyricComponent extends LinearLayout implements OnPlaybackUpdateListener {
    public static final String TAG = "PlayerLyricComponent";

    public PlayerLyricComponent(Context context) {
        super(context);
    }

    public PlayerLyricComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerLyricComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerLyricComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must be set before inflateView, because the TouchListenerExClick constructor calls
     * fragment.getContext() and a null fragment throws there; it is also attached to every lyric
     * request in onPrepare.
     */
    private Fragment fragment;

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The cache path and the play-info refresh write this holder directly, and lyricController is
     * built around it; showLyric decides what to display only from its contents, and show(false)
     * clears it.
     */
    protected final DataHolder<LyricResponse> mDataHolder = new DataHolder<>();
    private final ApiSerialController<LyricResponse> lyricController = new ApiSerialController<>(mDataHolder);

    private View lyricLayout;
    private TextView lyricText;
    private ProgressBar lyricProgress;

    /**
     * Must run before show or any callback, since showLyric, showLoading and the hide path use
     * lyricText, lyricProgress and lyricLayout without null checks. With attachToRoot true,
     * inflate returns this component itself, so view is the root that gets centered.
     */
    public void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.v3_player_lyric_layout, this, true);

        ViewUtils.setCenterVertical(view, true);

        lyricLayout = view.findViewById(R.id.player_lyric_layout);
        lyricText = (TextView) view.findViewById(R.id.player_lyric_text);
        lyricProgress = (ProgressBar) view.findViewById(R.id.player_lyric_progress);

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.player_lyric_scroll_view);
        // A tap on the scrolling lyrics returns the player to NORMAL view mode when the fragment
        // is a PlayerFragment.
        scrollView.setOnTouchListener(new TouchListenerExClick(fragment, false));
    }

    public void release() {

    }

    public void restore() {

    }

    public void show(boolean visible) {
        show(visible, false);
    }

    /**
     * isReset has an effect only when hiding. It sets the text GONE so old lyrics stay out of
     * sight until showLyric makes the text visible again.
     */
    public void show(boolean visible, boolean isReset) {
        AnimationHelper.setVisibility(
                (visible ? View.VISIBLE : View.INVISIBLE),
                (visible ? R.anim.fade_in_short : R.anim.fade_out_short),
                this
        );

        if (visible) {
            // Cleared before loading starts, because requestCallback checks hidden to decide
            // whether a result is drawn or only the spinner removed.
            hidden = false;
            if (track == null) {
                // No track has been reported yet; onPlayingList starts the cache lookup once one
                // arrives.
                waitingForTrack = true;
            } else {
                loadLyricFromCache(new LyricCallback() {
                    @Override
                    public void onResult(boolean isResponded) {
                        // On a cache hit the lyrics are already drawn through requestCallback, so
                        // only a miss falls back to the API request with a loading spinner.
                        if (!isResponded) {
                            waitingForTrack = false;
                            lyricController.requestApi(true, requestParam, requestCallback, null);
                            showLoading();
                        }
                    }
                });
            }
        } else {
            hidden = true;
            waitingForTrack = false;
            // Cancelling the pending request and clearing the holder means the next show(true)
            // loads again from scratch and does not reuse a stale result.
            lyricController.cancelLastRequestApi();

            if (isReset) {
                lyricText.setVisibility(View.GONE);
            }

            mDataHolder.set(null);
        }
    }

    /**
     * hit is true only when cached metadata was found and already displayed.
     */
    interface LyricCallback {
        void onResult(boolean hit);
    }

    /**
     * The cache is read on the DISK executor. The result is handled on the main handler, where the
     * views and mDataHolder are touched. The method reads this.track.id without a check, so
     * callers must only call it while track is non-null.
     */
    private void loadLyricFromCache(final LyricCallback callback) {
        final String trackId = PlayerLyricComponent.this.track.id;
        ExecutorPool.DISK.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the disk executor with the track id taken when the task was queued;
                // callers only start this when track is non-null, but the field can change before
                // the task runs.
                final PlayInfoCache.CacheTrack track = CacheHelper.loadTrackUserCacheMeta(trackId);

                MusicApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (track == null) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        } else {
                            LyricResponse lyricResponse = new LyricResponse();
                            lyricResponse.result = new Lyric();
                            lyricResponse.result.lyrics = track.lyrics;

                            // The cached text is wrapped in a LyricResponse and passed to
                            // requestCallback.onSuccessApi as if the API had answered. The hidden
                            // check, lyric logging and showLyric therefore work the same for cache
                            // hits.
                            mDataHolder.set(lyricResponse);

                            // call callback onSuccess
                            requestCallback.onSuccessApi(true, lyricResponse);

                            JavaUtils.log(TAG, "lyric cache hit : {0}", trackId);

                            // request new data in background
                            fetchLyricFromPlayInfoCache(track.lyrics);

                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Queries the play-info-cache endpoint for the current track and the saved bit-rate code. The
     * endpoint returns full cache metadata; its lyrics replace the displayed and stored copy only
     * when they differ from cachedLyricsText. It does nothing if no track is set.
     */
    private void fetchLyricFromPlayInfoCache(final String cachedLyricsText) {
        if (this.track == null) {
            return;
        }

        final String trackId = this.track.id;
        final String bitRateCode = SettingsManager.getSaveBitRateCode();

        ApiParam requestParam = new ApiParam.Builder(ApiRaw.GET_PLAYINFOCACHE)
                .setPath(trackId, bitRateCode)
                .create();

        final SimpleOnResultListener callback = new SimpleOnResultListener() {
            @Override
            public void atResult(DataParam param, @Nullable Object result) {
                if (!(result instanceof PlayInfoCacheResponse)) {
                    return;
                }

                PlayInfoCacheResponse response = (PlayInfoCacheResponse) result;

                if (response.result == null || response.result.track == null) {
                    return;
                }

                PlayInfoCache.CacheTrack cacheTrack = response.result.track;

                final String lyricsText = cacheTrack.lyrics;

                // null and empty count as the same here, so a cached "" against a new null changes
                // nothing.
                if (TextUtils.isEmpty(cachedLyricsText) && TextUtils.isEmpty(lyricsText)) {
                    return; // nothing to update
                }

                // Example: cached null and new "abc" fails both checks and updates. Cached "abc"
                // and new null also updates, and showLyric then shows the no-lyric text.
                if (cachedLyricsText != null && cachedLyricsText.equals(lyricsText)) {
                    return; // nothing to update
                }

                // notify updated lyric data
                final LyricResponse lyricResponse = new LyricResponse();
                lyricResponse.result = new Lyric();
                lyricResponse.result.lyrics = cacheTrack.lyrics;

                // The holder is set before the post, so showLyric inside the posted onSuccessApi
                // reads this new response.
                mDataHolder.set(lyricResponse);

                MusicApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        requestCallback.onSuccessApi(true, lyricResponse);
                    }
                });

                // save latest data
                String fileTrackCacheMetaPath = CacheHelper.getPathFileUserCacheMeta(trackId);
                // The old metadata file is deleted before the new CacheTrack is written to the
                // same path. If the save fails, this is only logged, and the display has already
                // been updated.
                File file = new File(fileTrackCacheMetaPath);
                if (file.exists()) {
                    file.delete();
                }

                if (!StoreUtils.saveObject(fileTrackCacheMetaPath, cacheTrack, true, true, false)) {
                    JavaUtils.print(TAG, "PlayinfoCacheApiResultListener.atResult() - couldn't save the meta. musicId: {0}", trackId);
                }
            }
        };

        ApiAccess access = new ApiAccess();
        DataProvider.query(access, requestParam, callback, null, null);
    }

    /**
     * Written only by onPlayingList, which can set it to null when the lookup finds nothing.
     */
    private Track track = null;

    /**
     * True between show(false) and the next show(true); results arriving in that window only hide
     * the spinner.
     */
    private boolean hidden = false;
    /**
     * Set when show(true) finds no track. onPlayingList clears it only after a cache miss, so
     * after a cache hit a later track change loads again.
     */
    private boolean waitingForTrack = false;

    /**
     * Supplies GET_TRACK_LYRIC with the current track id as its single path argument, or null path
     * arguments when no track is set.
     */
    private ApiSerialController.SimpleRequestParam requestParam = new ApiSerialController.SimpleRequestParam() {
        @Override
        public ApiRaw getApiParam(boolean b) {
            return ApiRaw.GET_TRACK_LYRIC;
        }

        @Override
        public Object[] getApiPathArgs(boolean isFirst) {
            if (track == null) {
                return null;
            } else {
                return new String[]{track.id};
            }
        }
    };

    private ApiSerialController.SimpleRequestCallback<LyricResponse> requestCallback = new ApiSerialController.SimpleRequestCallback<LyricResponse>() {
        @Override
        public void onPrepare(boolean isFirst, @NonNull ApiParam.Builder builder) {
            super.onPrepare(isFirst, builder);
            // The type token makes the response parse into a LyricResponse, which lyricController
            // keeps in mDataHolder.
            builder.setFragment(fragment);
            builder.setGsonTypeToken(TypeToken.get(LyricResponse.class));
        }

        @Override
        public void onSuccessApi(boolean isFirst, LyricResponse data) {
            super.onSuccessApi(isFirst, data);

            // While hidden, only the spinner is removed; the lyric text and its visibility are
            // left as they are.
            if (hidden) {
                lyricProgress.setVisibility(View.GONE);
            } else {
                // Lyric viewing is logged only when the manifest flag is on and a track is known.
                if (ManifestHelper.getUseLogLyrics() && track != null) {
                    Lyric lyric = ModelHelper.getResult(mDataHolder);

                    // 내려 받은 API 의 가사가 정상 일때에만 로그를 남긴다.
                    if (lyric != null && !TextUtils.isEmpty(lyric.lyrics)) {
                        UserManager userManager = UserManager.getInstance();
                        LyricsLogManager.getInstance().addLog(userManager.getCredential(), userManager.getTicketId(), track.id);
                    }
                }

                showLyric();
            }
        }

        @Override
        public void onFailApi(boolean isFirst, @NonNull Exception e) {
            // showLyric chooses its message from mDataHolder alone. When that holds no Lyric, the
            // loading-failure text is shown.
            super.onFailApi(isFirst, e);

            if (hidden) {
                lyricProgress.setVisibility(View.GONE);
            } else {
                showLyric();
            }
        }
    };

    /**
     * Picks one of three outcomes. Non-blank lyrics are shown top-aligned. A Lyric with blank text
     * gets the no-lyric string, centered. No Lyric at all gets the loading-failure string,
     * centered.
     */
    private void showLyric() {
        boolean hasLyric = false;
        Lyric lyric = ModelHelper.getResult(mDataHolder);

        if (lyric != null) {
            if (!MessageUtils.isBlank(lyric.lyrics)) {
                lyricText.setText(lyric.lyrics);
                lyricText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                // The cast requires lyricLayout's parent in the layout to be a FrameLayout;
                // gravity is set on both the text and its container.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lyricLayout.getLayoutParams();
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                lyricLayout.setLayoutParams(lp);

                hasLyric = true;
                // Sent on every display, so a cache hit followed by a changed refresh sends it
                // twice.
                GAManager.GA.s("v3_FullPlayer_lyrics");
            }
        }

        if (!hasLyric) {
            // 응답이 비정상이거나 응답에 가사가 없을때 no lyric을 노출한다.
            lyricText.setText(lyric == null ? R.string.lyrics_loading_fail : R.string.player_lyric_no_text);
            lyricText.setGravity(Gravity.CENTER);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lyricLayout.getLayoutParams();
            lp.gravity = Gravity.CENTER;

            lyricLayout.setLayoutParams(lp);

            GAManager.GA.s("v3_FullPlayer_Nolyrics");
        }

        // Both branches finish by swapping the spinner for the text.
        lyricProgress.setVisibility(View.GONE);
        lyricText.setVisibility(View.VISIBLE);
    }

    /**
     * The text is made INVISIBLE, not GONE, so it keeps its space while the centered spinner
     * shows.
     */
    private void showLoading() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lyricLayout.getLayoutParams();
        lp.gravity = Gravity.CENTER;

        lyricLayout.setLayoutParams(lp);

        lyricProgress.setVisibility(View.VISIBLE);
        lyricText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMetaData(SimpleTrack metadata) {
    }

    @Override
    public void onPlayingList(String trackId, int index) {
        // Looks up the reported id in track container 0. A failed lookup still sets track to null
        // but does not count as a change.
        Track newTrack = TrackContainerManager.getInstance().getTrack(0, trackId);

        boolean changed = (newTrack != null) && (!newTrack.equals(this.track));

        this.track = newTrack;

        // Loads only if show(true) was called while no track was known. Example: show(true) with
        // track null sets waitingForTrack; the next onPlayingList with a different track starts
        // the cache lookup, and only a miss requests the API.
        if (changed && waitingForTrack) {
            loadLyricFromCache(new LyricCallback() {
                @Override
                public void onResult(boolean hit) {
                    if (!hit) {
                        lyricController.requestApi(true, requestParam, requestCallback, null);
                        waitingForTrack = false;
                    }
                }
            });
        }
    }

    /**
     * The remaining playback callbacks have empty bodies; only onPlayingList changes this panel's
     * state.
     */
    @Override
    public void onStartForeground() {
    }

    @Override
    public void onStopForeground() {
    }

    @Override
    public void onConnected(boolean isPlaying) {
    }

    @Override
    public void onDuration(int duration) {
    }

    @Override
    public void onPosition(int progress) {
    }

    @Override
    public void onUpdateState(int state) {
    }

    @Override
    public void onError(int errType, String errMessage, String errExtra) {
    }

    @Override
    public void onOperate(String operate, String extras) {
    }

    @Override
    public void onUpdatePlayInfo(PlayInfoStatus status) {
    }

    /**
     * Turns a simple tap on the lyric scroll view into a switch back to the NORMAL player view
     * mode. A fragment that is not a PlayerFragment leaves playerFragment null, so taps do
     * nothing.
     */
    public static final class TouchListenerExClick extends TouchListenerEx.SimpleClickTouchListener {

        private PlayerFragment playerFragment;

        public TouchListenerExClick(Fragment fragment, boolean useScaleAnimation) {
            super(fragment.getContext(), useScaleAnimation);

            if (fragment instanceof PlayerFragment) {
                playerFragment = (PlayerFragment) fragment;
            }
        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onPressed() {

        }

        @Override
        public void onClick() {
            if (playerFragment != null) {
                playerFragment.setViewMode(PlayerFragment.ViewMode.NORMAL);
            }
        }

        @Override
        public boolean isSupportSoundEffect(View v) {
            // Taps on the lyrics play no sound effect.
            return false;
        }

        @Override
        public void onCancel() {

        }
    }
}
