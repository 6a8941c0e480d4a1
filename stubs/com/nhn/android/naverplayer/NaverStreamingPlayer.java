// Stand-in for the streaming player of the player engine SDK (com.nhn.android.naverplayer), which
// is not served. A renderer stand-in: it walks the player states the app expects (set a source,
// prepare, start, pause, seek, stop, close, release) and reports them to its listener on the main
// looper, and decodes and renders nothing, so its duration stays unknown (0).
package com.nhn.android.naverplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class NaverStreamingPlayer {

    public enum NaverPlayerState {
        NONE, INIT, OPENING, OPENED, STARTING, STARTED, PAUSING, PAUSED, STOPPING, STOPPED, CLOSING, CLOSED, END, ERROR
    }

    public enum ContentType {
        AUDIO, VIDEO
    }

    public enum BufferingState {
        BUFFERING_START, BUFFERING_END
    }

    public interface PlayerListener {
        void onVideoSizeChanged(NaverStreamingPlayer player, int width, int height);

        void onVideoRenderingStarted(NaverStreamingPlayer player);

        void onTimeUpdate(NaverStreamingPlayer player, int timeMillis);

        void onSeekComplete(NaverStreamingPlayer player);

        void onPrepared(NaverStreamingPlayer player);

        void onPlayerStateChanged(NaverStreamingPlayer player, NaverPlayerState state);

        void onError(NaverStreamingPlayer player, NaverPlayerErrorCode error);

        void onDownloadProgressUpdate(NaverStreamingPlayer player, int percentage, int kbits);

        void onCompletion(NaverStreamingPlayer player);

        void onBufferingStateChanged(NaverStreamingPlayer player, BufferingState bufferingState, int kbits);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PlayerListener playerListener;
    private NaverPlayerState state = NaverPlayerState.NONE;
    private String dataSource;
    private int position;

    /**
     * The context and parameters are ignored, and so are the view and the key listener given to
     * the two setters below.
     */
    public NaverStreamingPlayer(Context context, NaverPlayerParameters parameters) {
    }

    public void setPlayerArea(ViewGroup container, SurfaceView surfaceView) {
    }

    public void setGetKeyExtListener(GetKeyExtListener listener) {
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    public synchronized NaverPlayerState getState() {
        return state;
    }

    /**
     * Accepted in any state, with no check of the player's state; the content type is ignored.
     */
    public void setDataSource(String url, ContentType contentType) {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        dataSource = url;
        position = 0;
        changeState(NaverPlayerState.INIT);
    }

    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        changeState(NaverPlayerState.OPENING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getState() != NaverPlayerState.OPENING) {
                    return;
                }
                changeState(NaverPlayerState.OPENED);
                if (playerListener != null) {
                    playerListener.onPrepared(NaverStreamingPlayer.this);
                }
            }
        });
    }

    /**
     * Jumps straight to STARTED without STARTING and starts no playback: the position stays where
     * seekTo or stop left it, and no time, buffering or completion callback is ever sent.
     */
    public void start() {
        changeState(NaverPlayerState.STARTED);
    }

    public void pause() {
        changeState(NaverPlayerState.PAUSED);
    }

    public void stop() {
        position = 0;
        changeState(NaverPlayerState.STOPPED);
    }

    public void close() {
        dataSource = null;
        changeState(NaverPlayerState.CLOSED);
    }

    public void release() {
        // The listener is cleared before changeState posts END, so no listener ever receives the
        // END change.
        playerListener = null;
        changeState(NaverPlayerState.END);
    }

    public void seekTo(int msec) {
        position = Math.max(0, msec);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onSeekComplete(NaverStreamingPlayer.this);
                }
            }
        });
    }

    /**
     * Nothing is played, so there is no volume to set.
     */
    public void setVolume(float volume) {
    }

    public int getDuration() {
        return 0;
    }

    public int getCurrentPosition() {
        return position;
    }

    private void changeState(final NaverPlayerState newState) {
        synchronized (this) {
            state = newState;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onPlayerStateChanged(NaverStreamingPlayer.this, newState);
                }
            }
        });
    }
}
