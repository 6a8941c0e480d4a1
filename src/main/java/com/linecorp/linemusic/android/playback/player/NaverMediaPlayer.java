/*
 * Wraps a NaverStreamingPlayer behind MediaPlayerInterface for audio streaming and gates each
 * transport call on the wrapped player's current state. play stores the URL and headers, and
 * prepare then sets the data source and starts asynchronous preparation. The onPrepared callback
 * starts playback, and the other player callbacks are forwarded to the current
 * OnPlaybackStateListener. The state predicates map each NaverPlayerState to the actions that are
 * allowed, and getAvailableState packs them into a bit mask that is reported on state changes. Key
 * requests from the player are answered by a CustomSchemeConsumer using the headers saved by the
 * latest play call. If the player cannot be constructed, every call becomes a no-op or returns a
 * default.
 */
package com.linecorp.linemusic.android.playback.player;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.nhn.android.naverplayer.GetKeyExtListener;
import com.nhn.android.naverplayer.NaverPlayerErrorCode;
import com.nhn.android.naverplayer.NaverPlayerParameters;
import com.nhn.android.naverplayer.NaverStreamingPlayer;

import java.util.Map;

public class NaverMediaPlayer implements MediaPlayerInterface {

    public static final String TAG = "NaverMediaPlayer";

    /**
     * Null when construction failed. Every access is guarded, and state queries then fall back to
     * NONE.
     */
    private final NaverStreamingPlayer player;
    private final Context context;

    /**
     * Both fields are stored by play and read later: mediaUrl by prepare, and headers by the key
     * listener each time the player fetches a key, so they must outlive the play call.
     */
    private String mediaUrl;
    private Map<String, String> headers;

    private OnPlaybackStateListener listener;

    public NaverMediaPlayer(final Context context) {
        this.context = context.getApplicationContext();

        NaverPlayerParameters params = new NaverPlayerParameters();
        params.setSocketConnectionTimeout(30000);
        params.setDataInactiveTimeout(30000);
        params.setUserAgentString(Environments.U_A);

        NaverStreamingPlayer player;
        try {
            // Any Throwable, Errors included, is caught, so a failing player leaves this wrapper
            // usable with a null player instead of crashing the caller.
            player = new NaverStreamingPlayer(this.context, params);
        } catch (Throwable e) {
            JavaUtils.eat(e);
            player = null;
            JavaUtils.print(TAG, "There is no instance of player !!!", e);
        }
        this.player =player;

        if (this.player != null) {
            // The player is given a layout and a surface to use as its area even for audio
            // content; this code never attaches either of them to a window.
            FrameLayout frameLayout = new FrameLayout(this.context);
            SurfaceView surfaceView = new SurfaceView(this.context);

            frameLayout.addView(surfaceView);
            player.setPlayerArea(frameLayout, surfaceView);
            // Both listener fields are instance initializers, which run before the constructor
            // body, so they are already non-null when they are registered here.
            this.player.setGetKeyExtListener(this.keyListener);
            this.player.setPlayerListener(this.playerListener);
        }
    }

    @Override
    public void release() {
        JavaUtils.log(TAG, "release");
        // Cleared first so that callbacks triggered by close or release reach no listener.
        this.listener = null;

        if (this.player != null) {
            this.player.close();
            this.player.release();
        }
    }

    @Override
    public void setOnPlaybackStateListener(OnPlaybackStateListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false only in the transitional states OPENING, CLOSING, STARTING, STOPPING and
     * PAUSING. Every other state returns true, including NONE, which is also what a missing player
     * reports. For example, while PAUSING, the prepare, start and seekTo calls are dropped and the
     * getters return 0.
     */
    public boolean canControl() {
        NaverStreamingPlayer.NaverPlayerState state = NaverStreamingPlayer.NaverPlayerState.NONE;
        if (this.player != null) {
            state = this.player.getState();
        }
        boolean bRet = true;
        switch (state) {
            case OPENING:
            case CLOSING:
            case STARTING:
            case STOPPING:
            case PAUSING:
                bRet = false;
                break;
        }
        JavaUtils.log(TAG, "canControl {0} {1}", bRet, state);
        return bRet;
    }

    @Override
    public void play(final String source, final Map<String, String> headers) {
        JavaUtils.log(TAG, "play {0} {1}", source, headers != null ? headers.size() : 0);

        // Saved before prepare runs, so a refused prepare still leaves the latest URL and headers
        // in place for key lookups and later calls.
        this.mediaUrl = source;
        this.headers = headers;

        prepare();
    }

    private void prepare() {
        // A request made mid-transition is dropped rather than queued, and the caller gets no
        // error callback for it.
        if (!canControl()) {
            JavaUtils.log(TAG, "prepare canControl() == false");
            return;
        }
        try {
            if (this.player != null) {
                // The headers are not passed to the data source; they reach only the key listener.
                this.player.setDataSource(this.mediaUrl, NaverStreamingPlayer.ContentType.AUDIO);
            }
            JavaUtils.log(TAG, "prepareAsync");
            if (this.player != null) {
                this.player.prepareAsync();
            }
        } catch (Exception e) {
            JavaUtils.eat(e);
            if (listener != null) {
                // Code 0 stands for any exception thrown while preparing; onPrepared uses the same
                // convention when starting fails.
                listener.onPlayerError(0, e != null ? e.getMessage() : "");
            }
        }
    }

    @Override
    public void start() {
        if (!canControl()) {
            JavaUtils.log(TAG, "start canControl() == false");
            return;
        }
        JavaUtils.log(TAG, "start (resume)");
        if (this.player != null) {
            this.player.start();
        }
    }

    @Override
    public void pause() {
        // Pause and stop are gated by their own predicates, which allow them only in STARTED,
        // rather than by canControl.
        if (!isEnablePause()) {
            JavaUtils.log(TAG, "isEnablePause() == false");
            return;
        }
        JavaUtils.log(TAG, "pause");
        if (this.player != null) {
            this.player.pause();
        }
    }

    @Override
    public void seekTo(final int msec) {
        if (!canControl()) {
            JavaUtils.log(TAG, "seekTo canControl() == false");
            return;
        }

        // The seek is skipped whenever isEnablePlay is true, which holds only in INIT and CLOSED,
        // so the position is not moved in those states.
        if (isEnablePlay()) {
            return;
        }

        JavaUtils.log(TAG, "seekTo {0}", msec);
        if (this.player != null) {
            this.player.seekTo(msec);
        }
    }

    @Override
    public void stop() {
        if (!isEnableStop()) {
            JavaUtils.log(TAG, "isEnableStop() == false");
            return;
        }
        JavaUtils.log(TAG, "stop");
        if (this.player != null) {
            this.player.stop();
        }
    }

    @Override
    public void close() {
        JavaUtils.log(TAG, "close");
        if (this.player != null) {
            // Unlike stop, close is not gated on any state.
            this.player.close();
        }
    }

    @Override
    public void volume(float volume) {
        JavaUtils.log(TAG, "volume {0}", volume);
        if (this.player != null) {
            this.player.setVolume(volume);
        }
    }

    @Override
    public int getDuration() {
        int duration = 0;
        // During transitional states the duration reads as 0 and the player is not queried.
        if (!canControl()) {
            JavaUtils.log(TAG, "getDuration canControl() == false");
        } else {
            if (this.player != null) {
                duration = this.player.getDuration();
            }
            JavaUtils.log(TAG, "volume {0}", duration);
        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        int currentPosition = 0;
        if (!canControl()) {
            JavaUtils.log(TAG, "getCurrentPosition canControl() == false");
        } else {
            NaverStreamingPlayer.NaverPlayerState state = NaverStreamingPlayer.NaverPlayerState.NONE;
            if (this.player != null) {
                state = this.player.getState();
            }
            // Before playback has started, or after closing, the position is forced to 0; the
            // default branch covers settled states such as STARTED, PAUSED and STOPPED, which read
            // the real position from the player.
            switch (state) {
                default:
                    if (this.player != null) {
                        currentPosition = this.player.getCurrentPosition();
                    }
                    break;
                case STARTING:
                case OPENING:
                case NONE:
                case OPENED:
                case INIT:
                case CLOSED:
                    currentPosition = 0;
                    break;
            }
            JavaUtils.log(TAG, "getCurrentPosition {0}", currentPosition);
        }
        return currentPosition;
    }

    @Override
    public String getLastAkeyErrCode() {
        // Reads the code from the same consumer that answers the player's key requests.
        return this.customSchemeConsumer.getLastAkeyErrCode();
    }

    @Override
    public int getAvailableState() {
        // Each predicate sets one bit: wait 0x01, play 0x02, resume 0x04, pause 0x08 and stop
        // 0x10. For example, in STARTED only pause and stop hold, giving 0x08|0x10 = 24; in PAUSED
        // only resume holds, giving 4; in OPENING only wait holds, giving 1.
        return (isEnableWait() ? 0x01 : 0x00) |
                (isEnablePlay() ? 0x02 : 0x00) |
                (isEnableResume() ? 0x04 : 0x00) |
                (isEnablePause() ? 0x08 : 0x00) |
                (isEnableStop() ? 0x10 : 0x00);
    }

    private CustomSchemeConsumer customSchemeConsumer = new CustomSchemeConsumer();

    private GetKeyExtListener keyListener = new GetKeyExtListener() {
        @Override
        public byte[] getKeyString(String keyUrl) {
            // Called whenever the player needs key bytes for a URL. It reads the headers field at
            // call time, so a later play call changes which headers are used.
            return customSchemeConsumer.getByteResponse(keyUrl, headers);
        }
    };

    private NaverStreamingPlayer.PlayerListener playerListener = new NaverStreamingPlayer.PlayerListener() {
        @Override
        public void onVideoSizeChanged(NaverStreamingPlayer naverStreamingPlayer, int width, int height) {
            JavaUtils.log(TAG, "onVideoSizeChanged {0} {1}", width, height);
        }

        @Override
        public void onVideoRenderingStarted(NaverStreamingPlayer naverStreamingPlayer) {
            JavaUtils.log(TAG, "onVideoRenderingStarted");
        }

        @Override
        public void onTimeUpdate(NaverStreamingPlayer naverStreamingPlayer, int timeMillis) {
            if (listener != null) {
                // The position in milliseconds is passed through unchanged.
                listener.onPositionUpdate(timeMillis);
            }
        }

        @Override
        public void onSeekComplete(NaverStreamingPlayer naverStreamingPlayer) {
            JavaUtils.log(TAG, "onSeekComplete");
            if (listener != null) {
                listener.onSeekComplete();
            }
        }

        @Override
        public void onPrepared(NaverStreamingPlayer naverStreamingPlayer) {
            JavaUtils.log(TAG, "onPrepared");
            if (listener != null) {
                listener.onPrepared();
            }
            try {
                // start re-checks canControl, so if the state is still transitional at this moment
                // the start is skipped and no error is reported.
                NaverMediaPlayer.this.start();
            } catch (Exception e) {
                JavaUtils.eat(e);
                if (listener != null) {
                    listener.onPlayerError(0, e != null ? e.getMessage() : "");
                }
            }
        }

        @Override
        public void onPlayerStateChanged(NaverStreamingPlayer player, NaverStreamingPlayer.NaverPlayerState state) {
            JavaUtils.log(TAG, "onPlayerStateChanged {0}", state);
            if (listener != null) {
                // The mask is recomputed from the player's current state rather than from the
                // state argument, and it is reported on every change except when it is 0 while the
                // state is OPENED.
                final int availableState = getAvailableState();
                if (availableState != 0 || state != NaverStreamingPlayer.NaverPlayerState.OPENED) {
                    listener.onAvailableState(availableState);
                }
            }
        }

        @Override
        public void onError(NaverStreamingPlayer naverStreamingPlayer, NaverPlayerErrorCode error) {
            // A null error is reported as code 0 with an empty description.
            int code = error != null ? error.code() : 0;
            final String description = error != null ? error.description() : "";

            JavaUtils.log(TAG, "onError : {0}, {1}", code, description);

            if (listener != null) {
                if (error != null) {
                    listener.onPlayerError(error.code(), error.description());
                } else {
                    listener.onPlayerError(0, "");
                }
            }

        }

        @Override
        public void onDownloadProgressUpdate(NaverStreamingPlayer naverStreamingPlayer, int percentage, int kbits) {
            if (listener != null) {
                // Only the kbits value is forwarded; the percentage argument is dropped.
                listener.onDownloadUpdate(kbits);
            }
        }

        @Override
        public void onCompletion(NaverStreamingPlayer naverStreamingPlayer) {
            JavaUtils.log(TAG, "onCompletion");
            if (listener != null) {
                listener.onCompletion();
            }
        }

        @Override
        public void onBufferingStateChanged(NaverStreamingPlayer naverStreamingPlayer, NaverStreamingPlayer.BufferingState bufferingState, int kbits) {
            if (listener != null) {
                // The kbits value is what reaches onBufferingUpdate, and the BufferingState
                // argument is not forwarded.
                listener.onBufferingUpdate(kbits);
            }
        }
    };

    @Override
    public boolean isEnableWait() {
        NaverStreamingPlayer.NaverPlayerState state = NaverStreamingPlayer.NaverPlayerState.NONE;
        if (this.player != null) {
            state = this.player.getState();
        }
        // True in OPENED and in the five transitional states, meaning the player is busy or
        // prepared but not yet started. NONE, which is also reported when there is no player, and
        // every other settled state give false.
        boolean bRet = false;
        switch (state) {
            case NONE:
                break;
            case INIT:
                break;
            case OPENING:
                bRet = true;
                break;
            case OPENED:
                bRet = true;
                break;
            case STARTING:
                bRet = true;
                break;
            case STARTED:
                break;
            case PAUSING:
                bRet = true;
                break;
            case PAUSED:
                break;
            case STOPPING:
                bRet = true;
                break;
            case STOPPED:
                break;
            case CLOSING:
                bRet = true;
                break;
            case CLOSED:
                break;
            case END:
                break;
            case ERROR:
                break;
        }
        return bRet;
    }

    private boolean isIdleState() {
        NaverStreamingPlayer.NaverPlayerState state = NaverStreamingPlayer.NaverPlayerState.NONE;
        if (this.player != null) {
            state = this.player.getState();
        }
        // The idle states are INIT, PAUSED, STOPPED, CLOSED and END, and isEnablePlay and
        // isEnableResume split this set between them.
        boolean bRet = false;
        switch (state) {
            case NONE:
                bRet = false;
                break;
            case INIT:
                bRet = true;
                break;
            case OPENING:
                bRet = false;
                break;
            case OPENED:
                bRet = false;
                break;
            case STARTING:
                bRet = false;
                break;
            case STARTED:
                bRet = false;
                break;
            case PAUSING:
                bRet = false;
                break;
            case PAUSED:
                bRet = true;
                break;
            case STOPPING:
                bRet = false;
                break;
            case STOPPED:
                bRet = true;
                break;
            case CLOSING:
                bRet = false;
                break;
            case CLOSED:
                bRet = true;
                break;
            case END:
                bRet = true;
                break;
            case ERROR:
                bRet = false;
                break;
        }
        return bRet;
    }

    @Override
    public boolean isEnablePlay() {
        boolean bRet = false;
        if (isIdleState()) {
            NaverStreamingPlayer.NaverPlayerState state = NaverStreamingPlayer.NaverPlayerState.NONE;
            if (this.player != null) {
                state = this.player.getState();
            }
            // Within the idle set this leaves only INIT and CLOSED as states where play is
            // enabled.
            bRet = state != NaverStreamingPlayer.NaverPlayerState.PAUSED && state != NaverStreamingPlayer.NaverPlayerState.STOPPED && state != NaverStreamingPlayer.NaverPlayerState.END;
        }
        return bRet;
    }

    @Override
    public boolean isEnableResume() {
        boolean bRet = false;
        if (isIdleState()) {
            NaverStreamingPlayer.NaverPlayerState state = NaverStreamingPlayer.NaverPlayerState.NONE;
            if (this.player != null) {
                state = this.player.getState();
            }
            // The exact complement within the idle set: PAUSED, STOPPED and END enable resume, so
            // play and resume are never both true.
            bRet = state == NaverStreamingPlayer.NaverPlayerState.PAUSED || state == NaverStreamingPlayer.NaverPlayerState.STOPPED || state == NaverStreamingPlayer.NaverPlayerState.END;
        }
        return bRet;
    }

    @Override
    public boolean isEnablePause() {
        NaverStreamingPlayer.NaverPlayerState state = NaverStreamingPlayer.NaverPlayerState.NONE;
        if (this.player != null) {
            state = this.player.getState();
        }
        // STARTED is the only state that enables pause.
        boolean bRet = false;
        switch (state) {
            case NONE:
            case INIT:
                break;
            case OPENING:
                break;
            case OPENED:
                break;
            case STARTING:
                break;
            case STARTED:
                bRet = true;
                break;
            case PAUSING:
                break;
            case PAUSED:
                break;
            case STOPPING:
                break;
            case STOPPED:
                break;
            case CLOSING:
            case CLOSED:
            case END:
            case ERROR:
                break;
        }
        return bRet;
    }

    @Override
    public boolean isEnableStop() {
        NaverStreamingPlayer.NaverPlayerState state = NaverStreamingPlayer.NaverPlayerState.NONE;
        if (this.player != null) {
            state = this.player.getState();
        }
        // STARTED is the only state that enables stop, so stop() returns early in PAUSED, whereas
        // close() is not gated.
        boolean bRet = false;
        switch (state) {
            case NONE:
                break;
            case INIT:
                break;
            case OPENING:
                break;
            case OPENED:
                break;
            case STARTING:
                break;
            case STARTED:
                bRet = true;
                break;
            case PAUSING:
                break;
            case PAUSED:
                break;
            case STOPPING:
                break;
            case STOPPED:
            case CLOSING:
            case CLOSED:
            case END:
            case ERROR:
                break;
        }
        return bRet;
    }
}
