/*
 * Adapts the platform MediaPlayer to MediaPlayerInterface. The constructor creates one
 * music-stream player and wires its callbacks so they forward to whichever OnPlaybackStateListener
 * is currently set. play sets the data source and calls prepareAsync, and the prepared callback
 * then starts playback itself, so callers never need to call start after play. Transport calls
 * pass straight through to the wrapped player, and every capability check reports the action as
 * allowed. release clears the listener before freeing the wrapped player, after which the wrapper
 * cannot be used again.
 */
package com.linecorp.linemusic.android.playback.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.PlatformUtils;

import java.util.Map;

public class AndroidMediaPlayer implements MediaPlayerInterface {

    /**
     * Created once per instance and never replaced; every method below forwards to it, so release
     * ends the useful life of this wrapper.
     */
    private final MediaPlayer mediaPlayer;
    private final Context context;

    private OnPlaybackStateListener listener;

    public AndroidMediaPlayer(final Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity for
        // as long as the player lives; it is only used by setDataSource.
        this.context = context.getApplicationContext();

        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Callbacks are registered in the constructor, before any play call, so the first
        // preparation already reaches the forwarding logic.
        initListeners();
    }

    private void initListeners() {
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                if (listener != null) {
                    listener.onPrepared();
                }
                // Playback starts automatically once preparation finishes, right after the
                // listener has been told; this is what turns play into an immediate start.
                AndroidMediaPlayer.this.start();
            }
        });

        this.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, final int percent) {
                if (listener != null) {
                    listener.onBufferingUpdate(percent);
                }
            }
        });

        this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(final MediaPlayer mediaPlayer) {
                if (listener != null) {
                    listener.onSeekComplete();
                }
            }
        });

        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });

        this.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning false leaves info events unhandled, and none of them are forwarded to
                // the listener.
                return false;
            }
        });

        this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, final int what, final int extra) {
                if (listener != null) {
                    // Both codes are folded into the message text, while what is also passed on
                    // separately as the numeric error code.
                    final String message = MessageUtils.format("what{0}, extra{1}", what, extra);
                    listener.onPlayerError(what, message);
                }
                // Returning false marks the error as unhandled, which makes MediaPlayer also
                // invoke the completion callback, so listeners can see onCompletion right after
                // onPlayerError.
                return false;
            }
        });
    }

    @Override
    public void setOnPlaybackStateListener(OnPlaybackStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        // The listener is dropped first so no callback fired during release reaches it.
        this.listener = null;

        this.mediaPlayer.release();
    }

    @SuppressLint("NewApi")
    @Override
    public void play(final String source, final Map<String, String> headers) {
        try {
            Uri uri = Uri.parse(source);
            // The header-taking overload is used only when headers exist and the platform check
            // passes; otherwise any headers are not sent with the request.
            if (headers != null && PlatformUtils.isIceCreamSandwichOrHigher()) {
                this.mediaPlayer.setDataSource(this.context, uri, headers);
            } else {
                this.mediaPlayer.setDataSource(this.context, uri);
            }
            // Preparation runs asynchronously, and the prepared callback above then starts
            // playback.
            this.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure in setting the source or preparing is reported to the listener as an error.
            JavaUtils.eat(e);
            if (listener != null) {
                // For example, an IOException thrown by setDataSource arrives as
                // MEDIA_ERROR_UNKNOWN, with the exception's toString as the message.
                listener.onPlayerError(MediaPlayer.MEDIA_ERROR_UNKNOWN, String.valueOf(e));
            }
        }
    }

    @Override
    public void start() {
        this.mediaPlayer.start();
    }

    @Override
    public void pause() {
        this.mediaPlayer.pause();
    }

    @Override
    public void seekTo(final int msec) {
        this.mediaPlayer.seekTo(msec);
    }

    @Override
    public void stop() {
        this.mediaPlayer.stop();
    }

    @Override
    public void close() {
        // Close is only a stop here; the underlying player stays allocated until release.
        stop();
    }

    @Override
    public void volume(float volume) {
        // no-op
    }

    @Override
    public int getDuration() {
        return this.mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return this.mediaPlayer.getCurrentPosition();
    }

    @Override
    public String getLastAkeyErrCode() {
        // This player has no key-error code, so null is always returned.
        return null;
    }

    @Override
    public int getAvailableState() {
        // 30 is 0x02+0x04+0x08+0x10 in the bit layout built by NaverMediaPlayer.getAvailableState,
        // so play, resume, pause and stop are flagged and wait is not.
        return 30;
    }

    @Override
    public boolean isEnableWait() {
        // Each capability check returns true unconditionally, whatever the wrapped player's actual
        // state is.
        return true;
    }

    @Override
    public boolean isEnablePlay() {
        return true;
    }

    @Override
    public boolean isEnableResume() {
        return true;
    }

    @Override
    public boolean isEnablePause() {
        return true;
    }

    @Override
    public boolean isEnableStop() {
        return true;
    }
}
