/*
 * Wraps a UniPlayer engine behind MediaPlayerInterface, picking a media type and DRM plugin from
 * each path and turning engine events into listener callbacks with bit-flag availability masks.
 * play() rewrites the path if needed, builds a MediaSpec, prepares and starts the engine, and sets
 * the wrapper's own PlayerState to PREPARED. Engine events update bufferReady, move the state
 * forward and fire onPrepared at most once per play() through prepareNotified. The control calls
 * (start, pause, seekTo, stop) and the isEnable* checks read state, bufferReady and the engine's
 * play-when-ready flag. A java.util.Timer reports the position once a second; it starts on
 * buffer-ready events and is cancelled on pause, stop, close and completion.
 */
package com.linecorp.linemusic.android.playback.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.playback.PlaybackProperties;
import com.linecorp.linemusic.android.playback.drm.DrmHelper;
import com.linecorp.linemusic.android.playback.drm.FileDrmPlugin;
import com.linecorp.linemusic.android.playback.drm.HttpDrmPlugin;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.uniplayer.core.ITrack;
import com.linecorp.uniplayer.core.MediaSpec;
import com.linecorp.uniplayer.core.UniPlayer;
import com.linecorp.uniplayer.core.drm.DrmPlugin;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UniPlayerWrapper implements MediaPlayerInterface
{
    public static final String FILE_PREFIX = "file://";
    /**
     * Any path that contains this substring anywhere is treated as streaming DRM, and that test
     * runs before the loopback test in play().
     */
    public static final String HTTP_MUSIC_CDN_HOST_PREFIX = "music-jp-dn";
    public static final String TAG = "UniPlayerWrapper";

    public enum PlayerState
    {
        NONE,
        PREPARED,
        PLAYED,
        PAUSED,
        SOUGHT,
        ENDED,
        RELEASED,
        ERROR
    }

    private final UniPlayer player;
    private final HttpDrmPlugin httpDrmPlugin;
    private final FileDrmPlugin fileDrmPlugin;

    private OnPlaybackStateListener listener;
    /**
     * Tags every log line so that output from several wrapper instances can be told apart.
     */
    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    /**
     * The timer and task are replaced together by startProgressUpdateTimer and set to null
     * together by releaseProgressTimer.
     */
    private Timer progressTimer;
    private TimerTask progressTask;

    // State
    private PlayerState state = PlayerState.NONE;

    /**
     * Set to true once onPrepared has fired for the current play(); play(), stop() and close()
     * reset it to false.
     */
    private boolean prepareNotified = false;
    /**
     * Copied from each engine event, but only while a listener is set, since onPlayerEvent returns
     * before this assignment when the listener is null.
     */
    private boolean bufferReady = false;

    public UniPlayerWrapper(final Context context)
    {
        // Defaults: one retry, 30 s connect and read timeouts, a 15 s minimum buffer and a 600 s
        // (ten minute) maximum buffer.
        this(context, 1, 30000, 30000, 15 * 1000, 600 * 1000);
    }

    public UniPlayerWrapper(final Context context, final int maxRetry, final int connectionTimeout, final int readTimeout, final int minBufferMs, final int maxBufferMs)
    {
        // A null context is passed on as null to UniPlayer.newInstance rather than causing an
        // exception here.
        final Context appContext = context != null ? context.getApplicationContext() : null;

        // Create UniPlayer
        final UniPlayer.Config config = UniPlayer.getDefaultConfig();
        config.timeoutConnection = connectionTimeout;
        config.timeoutRead = readTimeout;
        config.minBufferMs = minBufferMs;
        config.maxBufferMs = maxBufferMs;
        config.retryCount = maxRetry;
        config.userAgent = buildUserAgent();
        config.playWhenReady = true;    // Ensure to set this flag.

        final UniPlayer uniPlayer = UniPlayer.newInstance(appContext, config);
        uniPlayer.setHandler(MainThreadExecutor.getHandler());
        // Field initializers run before the constructor body, so playbackListener is already
        // non-null when it is registered here.
        uniPlayer.addEventListener(playbackListener);

        this.player = uniPlayer;

        final PlaybackProperties playbackInfo = PlaybackProperties.getInstance();

        // HTTP DRM
        this.httpDrmPlugin = new HttpDrmPlugin(getAppUserAgent());

        // File Drm
        this.fileDrmPlugin = new FileDrmPlugin(playbackInfo);
    }

    @Override
    public void release()
    {
        // Clearing the listener first makes onPlayerEvent and onError drop any later events, and a
        // running progress task cancels its own timer on its next tick.
        this.listener = null;

        if (this.player != null)
        {
            this.player.release();
        }
    }

    @Override
    public void setOnPlaybackStateListener(final OnPlaybackStateListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns false only in PREPARED while bufferReady is false, that is, between play() and the
     * first buffer-ready event. bufferReady keeps the value from the last event, so right after
     * play() it can still be true until the engine sends its next event.
     */
    public boolean canControl()
    {
        return this.state != PlayerState.PREPARED || this.bufferReady;
    }

    @Override
    public void play(final String path, final Map<String, String> requestHeaders)
    {
        JavaUtils.print(TAG, "play({0}) - path: {1}, headers: {2}", IDENTITY_HASHCODE, path, requestHeaders);

        if (path == null)
        {
            // skip
            return;
        }

        // play() is itself gated, so a second play() issued before the first one reports buffer
        // ready is ignored.
        if (!canControl() || this.player == null)
        {
            return;
        }

        // Reset the variables related to preparation
        clearPrepareNotified();

        // ========================================================================================================
        // Parse the uri
        // ========================================================================================================
        String mediaUri = path;
        final Uri uri = Uri.parse(mediaUri);
        JavaUtils.log(TAG, "play({0}) - uri: {1}", IDENTITY_HASHCODE, uri);

        if (uri == null)
        {
            // Invalid uri
            JavaUtils.log(TAG, "Invalid uri");
            return; // Just return
        }

        // ========================================================================================================
        // Create item
        // ========================================================================================================
        MediaSpec.MediaType mediaType;
        String drmType;
        DrmPlugin drmPlugin = null;

        // Streaming DRM: the engine fetches an m3u8 playlist remotely and uses the HTTP DRM
        // plugin.
        if (mediaUri.contains(HTTP_MUSIC_CDN_HOST_PREFIX))
        {
            mediaType = MediaSpec.MediaType.eStreamDrm;
            drmType = "m3u8";
            drmPlugin = httpDrmPlugin;
        }
        else if (mediaUri.startsWith("http://127.0.0.1") && DrmHelper.isLineMusicFileDrmContent(uri))
        {
            mediaType = MediaSpec.MediaType.eOfflineDrm;
            drmType = "m3u8";
            drmPlugin = fileDrmPlugin;

            // ========================================================================================================
            // Make valid URI
            // ========================================================================================================
            final StringBuilder sb = new StringBuilder(FILE_PREFIX);

            final UserManager userManager = UserManager.getInstance();
            boolean isNormalizedPath = (!userManager.isAvailableActiveTicket() || !CacheHelper.hasCacheBySubPath(1, uri.getPath()));
            final String pathRoot = CacheHelper.getPathRoot(isNormalizedPath ? 0 : 1);
            sb.append(pathRoot);

            final List<String> pathSegments = uri.getPathSegments();
            for (String pathSegment : pathSegments)
            {
                sb.append(File.separator).append(pathSegment);
            }

            mediaUri = sb.toString();
        }
        else
        {
            // Plain media: no DRM type or plugin, and the URI is passed unchanged.
            mediaType = MediaSpec.MediaType.eNormal;
            drmType = null;
        }

        // The track carries only the URI; every other ITrack field is a fixed default.
        final ITrack uniTrack = new UriTrack();
        uniTrack.setUri(mediaUri);

        final MediaSpec mediaSpec = new MediaSpec(uniTrack, getAppUserAgent(), drmType, mediaType, requestHeaders, null, drmPlugin);

        // Prepare & play it.
        this.player.prepare(mediaSpec);
        this.player.play();
        // PREPARED is what makes canControl() block further controls until the engine reports
        // buffer ready.
        this.state = PlayerState.PREPARED;
    }

    @Override
    public void start()
    {
        JavaUtils.print(TAG, "start({0}) - state: {1}", IDENTITY_HASHCODE, this.state);

        if (!canControl() || this.player == null)
        {
            return;
        }

        // The progress timer is not started here; the next buffer-ready event starts it.
        this.state = PlayerState.PLAYED;

        this.player.play();
    }

    @Override
    public void pause()
    {
        JavaUtils.print(TAG, "pause({0}) - state: {1}", IDENTITY_HASHCODE, this.state);

        // Pausing is allowed in PREPARED and PLAYED, or in SOUGHT while the engine is set to play
        // when ready.
        if (!isEnablePause() || this.player == null)
        {
            return;
        }

        stopProgressUpdateTimer();

        this.state = PlayerState.PAUSED;

        this.player.pause();
    }

    @Override
    public void seekTo(final int msec)
    {
        JavaUtils.print(TAG, "seekTo({0}) - msec: {1,number,#}, state: {2}", IDENTITY_HASHCODE, msec, state);

        if (!canControl() || this.player == null)
        {
            return;
        }

        if (state == PlayerState.PREPARED && isEnablePlay())
        {
            return;
        }

        // Only the next engine event decides whether a seek ends in PLAYED or PAUSED.
        this.state = PlayerState.SOUGHT;

        this.player.seek(msec);
    }

    @Override
    public void stop()
    {
        JavaUtils.print(TAG, "stop({0}) - state: {1}", IDENTITY_HASHCODE, state);

        // Stop is allowed exactly when pause is, because isEnableStop delegates to isEnablePause.
        if (!isEnableStop() || this.player == null)
        {
            return;
        }

        // Reset the variables related to preparation
        clearPrepareNotified();

        // Stop
        stopProgressUpdateTimer();

        this.state = PlayerState.ENDED;

        this.player.stop();
    }

    @Override
    public void close()
    {
        JavaUtils.print(TAG, "close({0}) - state: {1}", IDENTITY_HASHCODE, state);

        // Unlike stop(), close() is not gated and leaves the state in NONE rather than ENDED.
        // canControl() is true in NONE, so a later play() goes ahead.
        state = PlayerState.NONE;

        // Reset the variables related to preparation
        clearPrepareNotified();

        // Stop
        stopProgressUpdateTimer();

        // Stop
        if (this.player != null)
        {
            this.player.stop();
        }
    }

    @Override
    public void volume(final float value)
    {
        JavaUtils.print(TAG, "volume({0}) - volume: {1}, state: {2}", IDENTITY_HASHCODE, value, state);

        if (this.player != null)
        {
            this.player.setVolume(value);
        }
    }

    @Override
    public int getDuration()
    {
        JavaUtils.print(TAG, "getDuration({0}) - state: {1}", IDENTITY_HASHCODE, state);

        if (!canControl() || this.player == null)
        {
            return 0;
        }

        switch (this.state)
        {
            case NONE:
            case ENDED:
                return 0;

            default:
                break;
        }

        final long duration = this.player.getDuration();
        JavaUtils.print(TAG, "getDuration({0}) - duration: {1,number,#}", IDENTITY_HASHCODE, duration);

        // Returns 0 when the engine reports 1 or less. For example, 245000 ms is returned as is,
        // while 0 or a negative "unknown" value becomes 0.
        return duration > 1 ? (int) duration : 0;
    }

    @Override
    public int getCurrentPosition()
    {
        if (!canControl() || player == null)
        {
            return 0;
        }

        switch (this.state)
        {
            case NONE:
            case ENDED:
            case RELEASED:
                return 0;

            default:
                break;
        }

        int currentPos = (int) this.player.getCurrentPosition();

        // Negative engine positions are clamped to 0.
        return currentPos > 0 ? currentPos : 0;
    }

    @Override
    public int getAvailableState()
    {
        // Because pause and stop use the same check, bits 8 and 16 are always set together. For
        // example, PLAYED with bufferReady false gives wait (1) + pause (8) + stop (16) = 25. The
        // value 24 used in onPlayerEvent is pause plus stop.
        int avstate = 0;

        // Bit flags: 1 wait, 2 play, 4 resume, 8 pause, 16 stop
        if (isEnableWait())
        {
            avstate |= 1;
        }
        if (isEnablePlay())
        {
            avstate |= 2;
        }
        if (isEnableResume())
        {
            avstate |= 4;
        }
        if (isEnablePause())
        {
            avstate |= 8;
        }
        if (isEnableStop())
        {
            avstate |= 0x10;
        }
        // Only re-evaluates the same checks for the log and does not change the returned mask.
        logAvailableState();

        return avstate;
    }

    private void logAvailableState()
    {
        StringBuilder sb = new StringBuilder();
        if (isEnableWait())
        {
            sb.append("wait, ");
        }
        if (isEnablePlay())
        {
            sb.append("play, ");
        }
        if (isEnableResume())
        {
            sb.append("resume, ");
        }
        if (isEnablePause())
        {
            sb.append("pause, ");
        }
        if (isEnableStop())
        {
            sb.append("stop, ");
        }

        JavaUtils.print(TAG, "printAvailableState({0}) - state: {1}", IDENTITY_HASHCODE, sb);
    }

    @Override
    public boolean isEnableWait()
    {
        // Waiting is reported only in the active states while the buffer is not ready.
        switch (state)
        {
            case PREPARED:
            case PLAYED:
            case SOUGHT:
                return !bufferReady;

            default:
                return false;
        }
    }

    @Override
    public boolean isEnablePlay()
    {
        // Play is offered in NONE, ENDED, RELEASED and ERROR. After a seek it depends on whether
        // the engine will start by itself once ready.
        switch (state)
        {
            case PREPARED:
            case PLAYED:
            case PAUSED:
                return false;

            case SOUGHT:
                return !player.getPlayWhenReady();

            default:
                return true;
        }
    }

    @Override
    public boolean isEnableResume()
    {
        return state == PlayerState.PAUSED;
    }

    @Override
    public boolean isEnablePause()
    {
        switch (state)
        {
            case PREPARED:
            case PLAYED:
                return true;

            case SOUGHT:
                return player.getPlayWhenReady();

            default:
                return false;
        }
    }

    @Override
    public boolean isEnableStop()
    {
        return isEnablePause();
    }

    /**
     * Events arrive through playbackListener. bufferReady is stored before the switch, so
     * getAvailableState() for action 0 already sees the new value.
     */
    @SuppressLint("SwitchIntDef")
    private void onPlayerEvent(UniPlayer.PlayerEvent e)
    {
        if (listener == null || e == null)
        {
            return;
        }

        bufferReady = e.bufferReady;

        switch (e.action)
        {
            case 0:
                listener.onAvailableState(getAvailableState());
                break;

            case 20:
            case 30:
            case 40:
            {
                // notifyPrepared() fires onPrepared() only once per play() call. Later
                // buffer-ready events only repeat the buffering and state notifications.
                if (e.bufferReady)
                {
                    // A buffer-ready event always reports 100% buffering and then tries
                    // onPrepared, which fires only once per play() call.
                    listener.onBufferingUpdate(100);

                    // Preparing completed
                    notifyPrepared();

                    switch (this.state)
                    {
                        case PREPARED:
                            this.state = PlayerState.PLAYED;
                            // Masks are sent as separate calls: 24 is pause plus stop, 1 is wait,
                            // 4 is resume, 8 is pause alone and 2 is play.
                            listener.onAvailableState(24);
                            startProgressUpdateTimer();
                            break;

                        case PLAYED:
                            startProgressUpdateTimer();
                            listener.onAvailableState(1);
                            listener.onAvailableState(24);
                            break;

                        case SOUGHT:
                            startProgressUpdateTimer();

                            switch (e.action)
                            {
                                case 30:
                                    listener.onAvailableState(24);
                                    break;

                                case 40:
                                    listener.onAvailableState(4);
                                    break;

                                default:
                                    listener.onAvailableState(8);
                                    break;
                            }
                            break;

                        // PAUSED only reports wait and then resume, and leaves the progress timer
                        // as it is.
                        case PAUSED:
                            listener.onAvailableState(1);
                            listener.onAvailableState(4);
                            break;
                    }

                    // This final assignment overrides the state set in the switch above. For
                    // example, PREPARED with action 20 first becomes PLAYED, sends 24 and starts
                    // the timer, and then ends as PAUSED, because only action 30 yields PLAYED.
                    this.state = e.action == 30 ? PlayerState.PLAYED : PlayerState.PAUSED;
                }
                else
                {
                    // While the buffer is not ready, only PREPARED and SOUGHT send anything, and
                    // the state is left unchanged. In SOUGHT, onSeekComplete fires here before
                    // buffering finishes, and resume (4) is added to wait (1) only for action 40.
                    switch (this.state)
                    {
                        case PREPARED:
                            listener.onAvailableState(2);
                            listener.onAvailableState(1);
                            listener.onBufferingUpdate(0);
                            break;

                        case SOUGHT:
                            listener.onSeekComplete();
                            listener.onAvailableState(1 | (e.action == 40 ? 4 : 0));
                            listener.onBufferingUpdate(0);
                            break;
                    }
                }
                break;
            }

            case 50:
                // The timer is stopped before onCompletion so no position update follows
                // completion. ENDED makes the duration and position read 0 and enables play, which
                // matches mask 2.
                stopProgressUpdateTimer();
                state = PlayerState.ENDED;
                listener.onAvailableState(2);
                listener.onCompletion();
                break;
        }
    }

    private void notifyPrepared()
    {
        // The listener is non-null here because the only caller, onPlayerEvent, returns early
        // without one.
        if (!prepareNotified)
        {
            JavaUtils.log(TAG, "notifyPrepared()- onPrepared() invoked.");
            prepareNotified = true;
            listener.onPrepared();
        }
    }

    private void clearPrepareNotified()
    {
        prepareNotified = false;
    }

    private void startProgressUpdateTimer()
    {
        JavaUtils.print(TAG, "startProgressUpdateTimer({0}) - state: {1}", IDENTITY_HASHCODE, state);

        // Releasing first keeps at most one timer alive; each call creates a new Timer with its
        // own thread.
        releaseProgressTimer();

        progressTask = new TimerTask()
        {
            @Override
            public void run()
            {
                int currentPos = getCurrentPosition();

                if (listener != null)
                {
                    listener.onPositionUpdate(currentPos);
                }
                else
                {
                    // When the listener has been cleared, for example by release(), the task
                    // cancels its own timer.
                    progressTimer.cancel();
                }
            }
        };

        progressTimer = new Timer();
        // The task runs once on the caller's thread so the first position goes out immediately,
        // then again at once on the timer thread because of the zero delay, and every 1000 ms
        // after that.
        progressTask.run();
        progressTimer.schedule(progressTask, 0, 1000);
    }

    private void stopProgressUpdateTimer()
    {
        JavaUtils.print(TAG, "stopProgressUpdateTimer({0}) - state: {1}", IDENTITY_HASHCODE, state);

        releaseProgressTimer();
    }

    private void releaseProgressTimer()
    {
        // The fields are set to null even when nothing was running, so repeated calls do no harm.
        if (progressTimer != null)
        {
            progressTask.cancel();
            progressTimer.cancel();
            progressTimer.purge();
        }

        progressTimer = null;
        progressTask = null;
    }

    // For Stream DRM
    @Override
    public String getLastAkeyErrCode()
    {
        // Reflects only the streaming DRM plugin; file DRM errors are not reported here.
        return this.httpDrmPlugin.getLastAkeyErrCode();
    }

    /**
     * The minimal ITrack needed by MediaSpec: uid is 0, id, title and action are null, and it is
     * never one-shot. Every setter except setUri ignores its argument.
     */
    class UriTrack implements ITrack
    {

        private static final long serialVersionUID = -6594786083208360604L;
        private String uri;

        @Override
        public long getUid()
        {
            return 0;
        }

        @Override
        public void setUid(long uid)
        {
            //noop
        }

        @Override
        public String getId()
        {
            return null;
        }

        @Override
        public String getTitle()
        {
            return null;
        }

        @Override
        public boolean isOneshot()
        {
            return false;
        }

        @Override
        public void setOneshot(boolean oneshot)
        {
            //noop
        }

        @Override
        public String getUri()
        {
            return this.uri;
        }

        @Override
        public void setUri(String uri)
        {
            this.uri = uri;
        }

        @Override
        public String getAction()
        {
            return null;
        }

        @Override
        public void setAction(String action)
        {
            //noop
        }

        @Override
        public String toString()
        {
            return this.uri;
        }

    }

    /**
     * Routes engine events to onPlayerEvent and engine errors into a text report for the listener.
     */
    private UniPlayer.PlaybackListener playbackListener = new UniPlayer.PlaybackListener()
    {

        @Override
        public void onEvent(UniPlayer.PlayerEvent e)
        {
            onPlayerEvent(e);
        }

        @Override
        public void onError(UniPlayer.PlayerError error)
        {
            // Like onPlayerEvent(), this returns early once the listener is cleared.
            if (error == null || listener == null)
            {
                return;
            }

            // The report holds the throwable's simple class name, its message (the text "null"
            // when there is none), one stack frame per line, and a trailing blank line. Without a
            // throwable a placeholder line is used instead.
            final StringBuilder sb = new StringBuilder();
            Throwable throwable = error.throwable;
            if (throwable != null)
            {
                sb.append(throwable.getClass().getSimpleName()).append("\n");
                sb.append(throwable.getMessage()).append("\n");
                StackTraceElement[] traceElement = throwable.getStackTrace();
                for (StackTraceElement element : traceElement)
                {
                    sb.append(element.toString()).append("\n");
                }
            }
            else
            {
                sb.append("Throwable is null!\n");
            }

            final String errorInfo = sb.append("\n").toString();
            listener.onPlayerError(error.errorCode, errorInfo);
        }
    };

    private String buildUserAgent()
    {
        // The engine's own user agent adds "/UniPlayer" to the app's, while the HTTP DRM plugin
        // and the MediaSpec get the plain app user agent.
        return Environments.U_A + "/UniPlayer";
    }

    private String getAppUserAgent()
    {
        return Environments.U_A;
    }
}
