/*
 * Wraps an ExoPlayer SimpleExoPlayer in a playback controller. It turns media descriptions into
 * media sources, drives play, pause, stop and seek, and reports coarse action states and numeric
 * error codes to registered listeners. Construction checks or replaces the config, installs a
 * process-wide cookie manager and builds the player, with DRM when the config asks for it. prepare
 * then builds one source per spec and joins several into a playlist. The player's event listener
 * turns ExoPlayer states into PlayerEvent values, keeps the current track in step with the playing
 * window, and turns failures into PlayerError values. actionState is shared by the public controls
 * and that listener, and it decides what each event reports.
 */
package com.linecorp.uniplayer.core;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.linecorp.linemusic.android.R;
import com.linecorp.uniplayer.core.drm.DrmSpec;
import com.linecorp.uniplayer.core.source.UpHlsDataSourceFactory;
import com.linecorp.uniplayer.core.upstream.DrmDataSourceFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UniPlayer {

    private static final String TAG = UniPlayer.class.getSimpleName();

    /**
     * A single cookie store shared by every UniPlayer instance in the process; the constructor
     * makes it the JVM default, so HTTP loads made through the platform URL stack keep cookies
     * between requests.
     */
    private static final CookieManager cookieManager;

    static {
        cookieManager = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER stores only cookies whose domain matches the host that set them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    // Playback action
    public static final int ACTION_IDLE             = 0;
    /**
     * The values are spaced by ten and only compared for equality; they are not used as indexes or
     * ordered ranks.
     */
    public static final int ACTION_LOAD_SOURCE      = 20;
    public static final int ACTION_PLAY             = 30;
    public static final int ACTION_PAUSE            = 40;
    public static final int ACTION_COMPLETED        = 50;
    public static final int ACTION_UNKNOWN          = 60;

    /**
     * Source-only annotation for lint checking of int arguments and fields; it does not exist at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ACTION_IDLE, ACTION_LOAD_SOURCE,ACTION_PLAY, ACTION_PAUSE, ACTION_COMPLETED, ACTION_UNKNOWN})
    public @interface ActionState {}

    // Error
    private static final String[] errorKeys = {
            "error.unknown",
            "error.key.invalid.uri",
            "error.key.load.fail",
            "error.crypto.fail",
            "error.source.not.found",
            "error.source.load.fail",
            "error.invalid.param"
    };
    /**
     * Maps the hashCode of an error-key string to its negative code, so an exception message can
     * be matched without building a string map.
     */
    private static final SparseIntArray errorCodeByKey = new SparseIntArray();
    /**
     * Reverse map from negative code to error-key string, used by getErrorMessage and PlayerError.
     */
    private static final SparseArray<String> errorKeyByCode = new SparseArray<>();
    static {
        // Codes are handed out from -1 downward in array order, so "error.unknown" gets -1 and
        // "error.invalid.param" gets -7. That matches the ERROR_ constants below, and reordering
        // errorKeys or inserting into it would break that match.
        int code = -1;
        for (final String key : errorKeys) {
            errorCodeByKey.append(key.hashCode(), code);
            errorKeyByCode.append(code, key);
            code--;
        }
    }

    public static final int ERROR_UNKNOWN               = -1;
    public static final int ERROR_KEY_INVALID_URI       = -2;
    public static final int ERROR_KEY_LOAD_FAIL         = -3;
    public static final int ERROR_KEY_CRYPTO_FAIL       = -4;
    public static final int ERROR_SOURCE_NOT_FOUND      = -5;
    public static final int ERROR_SOURCE_LOAD_FAIL      = -6;
    public static final int ERROR_INVALID_PARAM         = -7;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ERROR_UNKNOWN, ERROR_KEY_INVALID_URI, ERROR_KEY_LOAD_FAIL,
            ERROR_KEY_CRYPTO_FAIL, ERROR_SOURCE_NOT_FOUND,
            ERROR_SOURCE_LOAD_FAIL, ERROR_INVALID_PARAM})
    public @interface ErrorCode {}

    /**
     * Resolves a failure to a code in one of two ways. An HTTP bad-response exception yields the
     * status number parsed from its message, for example "Response code: 404" gives 404, a
     * positive value outside the ErrorCode set. Any other throwable is looked up by the hash of
     * its whole message, so only a message equal in hash to one of the error keys maps to a
     * specific negative code. A null throwable, an empty message or an unmatched message gives
     * ERROR_UNKNOWN.
     */
    public static int getErrorCode(Throwable throwable) {
        if (throwable == null) {
            return ERROR_UNKNOWN;
        }
        String msg = throwable.getMessage();
        if (TextUtils.isEmpty(msg)) {
            return ERROR_UNKNOWN;
        }
        return throwable instanceof HttpDataSource.InvalidResponseCodeException
                ? parseInt(msg) : errorCodeByKey.get(msg.hashCode(), ERROR_UNKNOWN);
    }

    /**
     * Returns the error-key string for a negative code. For a code with no key, such as an HTTP
     * status number, SparseArray.get gives null.
     */
    public static String getErrorMessage(@ErrorCode int errorCode) {
        return errorKeyByCode.get(errorCode);
    }

    /**
     * Takes the first run of decimal digits in the message, so "HTTP 503 (retry 2)" gives 503.
     * With no digits it gives ERROR_UNKNOWN. A run too long for an int makes Integer.valueOf throw
     * NumberFormatException.
     */
    private static int parseInt(String msg) {
        Matcher matcher = Pattern.compile("\\d+").matcher(msg);
        return matcher.find() ? Integer.valueOf(matcher.group()) : ERROR_UNKNOWN;
    }

    /**
     * Static, so every instance's media loads feed one shared bandwidth estimate.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * The specs passed to the last prepare call, in playlist order. currentIndex indexes this
     * array, and currentSpec is the element at that index.
     */
    private MediaSpec[] mediaSpecs;
    private MediaSpec currentSpec;
    /**
     * -1 until the first prepare; afterwards it follows the player's current window index.
     */
    private int currentIndex = -1;
    /**
     * The state set by the public controls and by the listener. It is not always what listeners
     * were last told: for example, prepare sets it to PLAY without sending an event.
     */
    @ActionState
    private int actionState = ACTION_IDLE;
    /**
     * The last event sent to listeners, returned as the same object rather than a copy.
     */
    private PlayerEvent playbackState = new PlayerEvent(ACTION_IDLE, false, null);
    /**
     * Guarded by synchronizing on the list itself, both when changing it and while notifying.
     */
    private List<PlaybackListener> listeners = new LinkedList<>();

    private Context context;
    private Config config;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private Handler eventHandler;
    private EventLogger eventLogger;
    private DrmSessionManager drmSessionManager;
    private DataSource.Factory dataSourceFactory;
    private DataSource.Factory mediaDataSourceFactory;

    /**
     * this.config is assigned before createPlayer runs. createPlayer reads this.config for buffer
     * sizes, and the DRM path reads it for the HTTP user agent and timeouts. If the order were
     * reversed, both would find null. When the config is replaced with defaults, everything the
     * caller set is dropped, including any drmSpec.
     */
    private UniPlayer(Context context, Config config) {
        if (config == null || !isValidConfig(config)) {
            config = getDefaultConfig();
        }
        this.config = config;
        // createPlayer may throw a RuntimeException when DRM is requested but cannot be set up, so
        // no instance is created in that case.
        this.player = createPlayer(context, config);
        this.context = context.getApplicationContext();

        // Only replaces the default handler when it is not already this shared manager. Any
        // handler installed elsewhere is overwritten.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    public static UniPlayer newInstance(Context context, Config config) {
        return new UniPlayer(context, config);
    }

    /**
     * A plain mutable holder with no validation of its own. Only timeouts and the min and max
     * buffer are checked, in isValidConfig.
     */
    public static class Config {

        /**
         * Data Source: DRM
         */
        public DrmSpec drmSpec;
        /**
         * Media Source: minLoadableRetryCount - Minimum number of times to retry loading data prior to propagating the error.
         */
        public int retryCount = 1;
        /**
         * DefaultLoadControl: The default minimum duration of media that the player will attempt to ensure is buffered at all times
         * ( in ms)
         */
        public int minBufferMs;
        /**
         * The default maximum duration of media that the player will attempt to ensure is buffered at all times (in ms)
         */
        public int maxBufferMs;
        /**
         * DefaultLoadControl: The default duration of media that must be buffered for playback to start or resume following a user
         * action such as a seek(in ms)
         */
        public int playbackBufferMs;
        /**
         * DefaultLoadControl: The default duration of media that must be buffered for playback to resume after a rebuffer
         * (in ms)
         */
        public int reBufferMs;
        /**
         * When playWhenReady == false, the player will pause at the first frame of the new media item and will not start playback
         * until playWhenReady is set back to true (via Player#setPlayWhenReady.)
         */
        public boolean playWhenReady;
        /**
         * The user agent
         */
        public String userAgent;
        /**
         * Timeout of connection (in millisecond)
         */
        public int timeoutConnection;
        /**
         * Timeout of read data (in millisecond)
         */
        public int timeoutRead;
        /**
         * Use Adaptive bitrate quality
         */
        public boolean useAdaptiveBitRate;
        /**
         * Use Ext module
         */
        public boolean useExtensionDecoder;

    }

    /**
     * Returns a new object on each call, so callers may modify the result freely. The buffer
     * values are in milliseconds: a 15 s minimum, a 10 min maximum, 2.5 s to start and 5 s after a
     * rebuffer.
     */
    public static Config getDefaultConfig() {
        Config config = new Config();

        config.retryCount = 1;
        config.minBufferMs = 15000;
        config.maxBufferMs = 600000;
        config.playbackBufferMs = 2500;
        config.reBufferMs = 5000;
        config.playWhenReady = true;
        config.userAgent = "UniPlayer/Android";
        config.timeoutConnection = 30000;
        config.timeoutRead = 30000;
        config.useAdaptiveBitRate = true;
        config.useExtensionDecoder = false;

        return config;
    }

    /**
     * playbackBufferMs, reBufferMs and retryCount are not checked here, so a caller's config with
     * zeros in those fields is kept as given.
     */
    private boolean isValidConfig(Config config) {
        return config != null && config.timeoutRead > 0 && config.timeoutConnection > 0
                && config.minBufferMs > 0 && config.maxBufferMs > 0;
    }

    /**
     * Builds the track selector, the event logger and the optional DRM session manager, then the
     * load control and the player. The track selector and event logger are stored in fields as
     * side effects. The playerEventListener field is already set when this runs from the
     * constructor, because Java runs instance field initializers before the constructor body.
     */
    private SimpleExoPlayer createPlayer(Context context, Config config) {
        if (config == null) {
            return null;
        }
        // Track selector
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive selection lets the selector switch between variants of one track group as the
        // bandwidth estimate changes.
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        eventLogger = new EventLogger(trackSelector);

        // DRM
        drmSessionManager = null;

        // DRM is set up only when a spec with a scheme UUID is present. Otherwise
        // drmSessionManager stays null and the media source factories get null.
        if (config.drmSpec != null && config.drmSpec.drmSchemeUuid != null) {
            int errorStringId;
            errorStringId = R.string.error_drm_unknown;
            // Framework DRM needs API 18. Below that, no manager is built and the not-supported
            // message is thrown.
            if (Util.SDK_INT < 18) {
                errorStringId = R.string.error_drm_not_supported;
            } else {
                try {
                    drmSessionManager = createDrmSessionManager(config.drmSpec.drmSchemeUuid,
                            config.drmSpec.drmLicenseUrl, config.drmSpec.keyRequestProperties);
                } catch (UnsupportedDrmException e) {
                    // An unsupported scheme gets its own message. Any other reason keeps the
                    // generic DRM message set above.
                    errorStringId = e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                            ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown;
                }
            }
            // Reached with null both on API levels below 18 and when creation threw. The thrown
            // message is the localized string chosen above, which is why context must be usable
            // here.
            if (drmSessionManager == null) {
                throw new RuntimeException(context.getString(errorStringId));
            }

        }

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context).setExtensionRendererMode(2);

        // The allocator is told to trim on reset and hands out 64 KiB (65536-byte) segments. The
        // four durations come from this.config, which is the same object as the config parameter
        // at this point.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 64 * 1024))
                .setBufferDurationsMs(this.config.minBufferMs,
                        this.config.maxBufferMs,
                        this.config.playbackBufferMs,
                        this.config.reBufferMs)
                .build();

        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();

        // The ExoPlayer this was written for let any thread read the position (the wrapper's
        // progress timer does); the served one throws unless told otherwise.
        player.setThrowsWhenUsingWrongThread(false);
        // Adds the listener that drives all PlayerEvent and PlayerError notifications. Without it,
        // listeners would hear only the LOAD_SOURCE event sent by prepare.
        player.addListener(playerEventListener);
        player.addAnalyticsListener(eventLogger);
        // Sets the initial autoplay flag. When false, a prepared source waits at its first frame
        // until play is called.
        player.setPlayWhenReady(config.playWhenReady);

        return player;
    }

    /**
     * Builds a license callback that posts key requests to licenseUrl over an HTTP factory without
     * a bandwidth meter. The property array is read as key, value pairs. For a length of 5, i
     * takes 0 and 2, giving pairs (0,1) and (2,3), and element 4 is ignored.
     */
    private DrmSessionManager createDrmSessionManager(UUID uuid, String licenseUrl,
                                                                            String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                createHttpDataSourceFactory(null));
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        // DRM events reach the event logger through the player's analytics listener.
        return new DefaultDrmSessionManager(uuid,
                FrameworkMediaDrm.newInstance(uuid),
                drmCallback,
                null);
    }

    /**
     * Gives false, rather than failing, when no player was built.
     */
    public boolean getPlayWhenReady() {
        return player != null && player.getPlayWhenReady();
    }

    /**
     * Convenience form for a single spec. It takes the single-source path of the array form, so no
     * ConcatenatingMediaSource is created.
     */
    public void prepare(MediaSpec mediaSpec) {
        prepare(new MediaSpec[]{ mediaSpec });
    }

    /**
     * Every source is built before any state changes. If createMediaSource throws, for example on
     * an unsupported content type, the previous specs, index and state stay as they were.
     * Listeners are told LOAD_SOURCE with the first spec's track before the player prepares.
     * actionState then moves to PLAY without another event; the player's state callbacks report
     * PLAY next.
     */
    public void prepare(MediaSpec[] mediaSpecArray) {
        if (mediaSpecArray == null || mediaSpecArray.length == 0) {
            throw new RuntimeException("Invalid media spec");
        }
        MediaSource[] sourceArray = new MediaSource[mediaSpecArray.length];
        for (int i = 0; i < mediaSpecArray.length; i++) {
            sourceArray[i] = createMediaSource(mediaSpecArray[i]);
        }
        // One spec is used as is. Two or more become a single playlist whose windows follow array
        // order, which is what onPositionDiscontinuity relies on to map a window index back to a
        // spec.
        MediaSource mediaSource = sourceArray.length == 1 ? sourceArray[0] : new ConcatenatingMediaSource(sourceArray);
        actionState = ACTION_LOAD_SOURCE;
        mediaSpecs = mediaSpecArray;
        currentIndex = 0;
        currentSpec = mediaSpecs[currentIndex];
        notifyEvent(new PlayerEvent(actionState, false, currentSpec.getTrack()));
        // resetPosition true starts at the default position of the first window; resetState false
        // keeps whatever reset state the player already had.
        player.prepare(mediaSource, true, false);
        actionState = ACTION_PLAY;
    }

    /**
     * Sets the state before the flag, so a state callback fired by setPlayWhenReady reports PLAY,
     * not the previous action.
     */
    public void play() {
        actionState = ACTION_PLAY;
        player.setPlayWhenReady(true);
    }

    /**
     * Same order as play: a state callback caused by the flag change reports PAUSE.
     */
    public void pause() {
        actionState = ACTION_PAUSE;
        player.setPlayWhenReady(false);
    }

    /**
     * IDLE is set before player.stop(), so the state callback it causes reports IDLE.
     */
    public void stop() {
        actionState = ACTION_IDLE;
        player.stop();
    }

    /**
     * Position in milliseconds within the current window.
     */
    public void seek(long position) {
        player.seekTo(position);
    }

    public void release() {
        player.release();
    }

    /**
     * True only when the last control asked for play and the player's flag is still set. It does
     * not check whether the buffer is ready.
     */
    public boolean isPlaying() {
        return actionState == ACTION_PLAY && player.getPlayWhenReady();
    }

    public PlayerEvent getPlaybackState() {
        return playbackState;
    }

    public MediaSpec getCurrentTrack() {
        return currentSpec;
    }

    /**
     * Called from the wrapper's own timer thread as well as the player's; the thread check turned
     * off in createPlayer allows this.
     */
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public float getVolume() {
        return player.getVolume();
    }

    public void setVolume(float audioVolume) {
        player.setVolume(audioVolume);
    }

    /**
     * Stores a new media data source factory in the field on every call, wired to the shared
     * bandwidth meter. The content type comes from overrideExtension when it is set, otherwise
     * from the URI, and TYPE_OTHER when the URI is null. For example, overrideExtension "mpd"
     * becomes ".mpd" and is inferred as DASH whatever the URI says.
     */
    private MediaSource createMediaSource(MediaSpec mediaSpec) {
        if (mediaSpec == null) {
            return null;
        }
        mediaDataSourceFactory = createDataSourceFactory(bandwidthMeter);
        int type = TextUtils.isEmpty(mediaSpec.overrideExtension)
                ? (mediaSpec.getUri() != null ? Util.inferContentType(mediaSpec.getUri()) : C.TYPE_OTHER)
                : Util.inferContentType("." + mediaSpec.overrideExtension);

        boolean hasDrm = false;
        // Both DRM media types force HLS and the DRM-aware data source, whatever the extension or
        // URI suggested.
        switch(mediaSpec.mediaType) {
            case eStreamDrm:
            case eOfflineDrm:
                hasDrm = true;
                type = C.TYPE_HLS;
                break;
            default:
                break;
        }

        switch (type) {
            case C.TYPE_DASH:
                // Segments load through the metered factory; the manifest loads through the cached
                // unmetered one.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory), getDataSourceFactory())
                        .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(mediaSpec.getUri()));
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory), getDataSourceFactory())
                        .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(mediaSpec.getUri()));
            case C.TYPE_HLS:
                if (hasDrm) {
                    UpHlsDataSourceFactory upHlsDataSourceFactory = new UpHlsDataSourceFactory(
                            mediaDataSourceFactory, new DrmDataSourceFactory(mediaSpec));
                    // The DRM path wraps the media factory in UpHlsDataSourceFactory together with
                    // a DrmDataSourceFactory built from this spec, so each DRM source gets its own
                    // factory instance.
                    return new HlsMediaSource.Factory(upHlsDataSourceFactory).setDrmSessionManager(drmSessionManager)
                            .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(config.retryCount))
                            .createMediaSource(MediaItem.fromUri(mediaSpec.getUri()));
                } else {
                    DefaultHlsDataSourceFactory defaultHlsDataSourceFactory = new DefaultHlsDataSourceFactory(mediaDataSourceFactory);
                    return new HlsMediaSource.Factory(defaultHlsDataSourceFactory).setDrmSessionManager(drmSessionManager)
                            .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(config.retryCount))
                            .createMediaSource(MediaItem.fromUri(mediaSpec.getUri()));
                }
            case C.TYPE_OTHER:
                // Progressive playback picks the container format with the default extractor set.
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory, new DefaultExtractorsFactory())
                        .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(mediaSpec.getUri()));
            default:
                // Reached for any inferred type not listed above. prepare lets the exception
                // escape before changing any state.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Creates the manifest data source factory once and reuses it for every later DASH and
     * SmoothStreaming source. The local null meter means its transfers are not reported to the
     * shared bandwidth estimate.
     */
    private DataSource.Factory getDataSourceFactory() {
        DefaultBandwidthMeter bandwidthMeter = null;
        if (dataSourceFactory != null) {
            return dataSourceFactory;
        }
        dataSourceFactory = createDataSourceFactory(bandwidthMeter);
        return dataSourceFactory;
    }

    /**
     * DefaultDataSourceFactory serves local schemes such as file and asset itself, and hands http
     * and https to the HTTP factory built here.
     */
    private DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                createHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Uses the config's user agent and its connect and read timeouts in milliseconds. The final
     * false disables redirects that switch between http and https.
     */
    private HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(
                config.userAgent,
                bandwidthMeter,
                config.timeoutConnection,
                config.timeoutRead,
                false);
    }

    /**
     * Kept for callers; media source and DRM events now reach the event logger through the
     * player's analytics listener, on the player's own looper.
     */
    public void setHandler(Handler eventHandler) {
        this.eventHandler = eventHandler;
    }

    // Player Listener
    private Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Log.d(TAG, "onTimelineChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d(TAG, "onTracksChanged");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d(TAG, "onLoadingChanged: " + isLoading);
        }

        // For idle, buffering and ready, the reported action is the current actionState, so the
        // same ExoPlayer state can be reported as PLAY, PAUSE or IDLE depending on the last
        // control call. Only READY sets bufferReady. A state code outside the four known ones is
        // reported as ACTION_UNKNOWN.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            String stateStr = "";
            int stat = actionState;
            boolean bufferReady = false;
            switch (state) {
                case Player.STATE_IDLE:
                    stateStr = "idle";
                    break;
                case Player.STATE_BUFFERING:
                    stateStr = "buffering";
                    break;
                case Player.STATE_READY:
                    stateStr = "ready";
                    bufferReady = true;
                    break;
                case Player.STATE_ENDED:
                    stateStr = "ended";
                    // Stopping on ENDED sends the player to IDLE, which fires this callback again
                    // and reports actionState, which is set to IDLE first, as stop() does.
                    actionState = ACTION_IDLE;
                    player.stop();
                    // Listeners get COMPLETED for this callback even though actionState is now
                    // IDLE.
                    stat = ACTION_COMPLETED;
                    break;
                default:
                    stateStr = "unknown";
                    stat = ACTION_UNKNOWN;
                    break;
            }
            // The track comes from currentSpec, which onPositionDiscontinuity may have moved
            // forward in a playlist. Before any prepare, it is null.
            MediaSpec playingTrack = getCurrentTrack();
            ITrack track = playingTrack != null ? playingTrack.getTrack() : null;
            PlayerEvent playerEvent = new PlayerEvent(stat, bufferReady, track);
            Log.d(TAG, "onPlayerStateChanged() - playWhenReady:" + playWhenReady + " state:" + stateStr);
            Log.d(TAG, "onPlayerStateChanged() - converted action:" + playerEvent);
            notifyEvent(playerEvent);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.d(TAG, "onRepeatModeChanged");
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (error == null) {
                return;
            }
            Throwable throwable = error;
            Throwable throwableCause = throwable.getCause();
            if (throwableCause != null) {
                throwable = throwableCause;
            }
            int errorCode = getErrorCode(throwable);

            // The message and stack trace go only to the error log. Listeners get the throwable
            // itself inside PlayerError.
            StringBuilder sb = new StringBuilder();
            sb.append(throwable.getClass().getSimpleName());
            sb.append("\n");
            sb.append(throwable.getMessage());
            sb.append("\n");
            for (StackTraceElement element : throwable.getStackTrace()) {
                sb.append(element.toString());
                sb.append("\n");
            }
            sb.append("\n");
            Log.e(TAG, "onPlayerError: errCode:" + errorCode + " msg: " + sb.toString());
            // Listeners hear the error first. stop() then sets IDLE and stops the player, and that
            // stop reaches them as a later state event.
            notifyError(new PlayerError(errorCode, throwable));
            UniPlayer.this.stop();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d(TAG, "onPositionDiscontinuity");
            int index = player.getCurrentWindowIndex();
            if (mediaSpecs != null && index != currentIndex && index >= 0 && index < mediaSpecs.length) {
                currentIndex = index;
                currentSpec = mediaSpecs[currentIndex];
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.d(TAG, "onPlaybackParametersChanged(): " + playbackParameters);
        }
    };

    /**
     * Both methods are called on whatever thread calls notifyEvent or notifyError: the thread the
     * player's callbacks arrive on, or the caller of prepare for LOAD_SOURCE.
     */
    public interface PlaybackListener {

        @WorkerThread
        void onEvent(PlayerEvent playbackEvent);
        @WorkerThread
        void onError(PlayerError playbackError);
    }

    /**
     * Removing before adding keeps each listener in the list once. Adding one that is already
     * present moves it to the end of the notification order.
     */
    public void addEventListener(PlaybackListener eventListener) {
        if (eventListener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(eventListener);
            listeners.add(eventListener);
        }
    }

    public void removeEventListener(PlaybackListener eventListener) {
        if (eventListener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(eventListener);
        }
    }

    /**
     * A mutable value object. The same instance is stored as playbackState and passed to every
     * listener, so a change made by one listener is seen by the others and by getPlaybackState.
     */
    public static class PlayerEvent {

        public @ActionState int action;
        public boolean bufferReady;
        public ITrack track;

        public PlayerEvent(@ActionState int action, boolean bufferReady, ITrack track) {
            this.action = action;
            this.bufferReady = bufferReady;
            this.track = track;
        }

        /**
         * With a null source, the fields keep their Java defaults: action 0 (IDLE), bufferReady
         * false and track null.
         */
        public PlayerEvent(PlayerEvent playbackEvent) {
            if (playbackEvent != null) {
                this.action = playbackEvent.action;
                this.bufferReady = playbackEvent.bufferReady;
                this.track = playbackEvent.track;
            }
        }

        /**
         * ACTION_UNKNOWN has no case of its own and reaches the "Unknown" fallback, as does any
         * value outside the constants.
         */
        public String getName() {
            switch (action) {
                case ACTION_IDLE:
                    return "Idle";
                case ACTION_PLAY:
                    return "Play";
                case ACTION_PAUSE:
                    return "Pause";
                case ACTION_COMPLETED:
                    return "Completed";
                case ACTION_LOAD_SOURCE:
                    return "LoadSource";
            }
            return "Unknown";
        }

        @Override
        public String toString() {
            return "PlayerEvent{" +
                    "action=" + getName() +
                    ", bufferReady=" + bufferReady +
                    ", track=" + track +
                    '}';
        }
    }

    /**
     * errorCode holds either a negative ErrorCode value or a positive HTTP status parsed by
     * getErrorCode.
     */
    public static class PlayerError {
        public int errorCode;
        public Throwable throwable;

        public PlayerError(PlayerError error) {
            if (error != null) {
                this.errorCode = error.errorCode;
                this.throwable = error.throwable;
            }
        }

        public PlayerError(int errorCode, Throwable throwable) {
            this.errorCode = errorCode;
            this.throwable = throwable;
        }

        /**
         * For an HTTP status code, this returns null, since only the negative codes have keys.
         */
        public String getName() {
            return getErrorMessage(errorCode);
        }

        @Override
        public String toString() {
            return "PlayerError{" +
                    "errorCode=" + getErrorMessage(errorCode) +
                    ", throwable=" + (throwable != null ? throwable.getMessage() : "throwable null") +
                    '}';
        }
    }

    /**
     * Records the event as the current playback state even when no listeners are registered.
     * Listeners are called while the list lock is held, so a slow listener delays add and remove
     * calls on other threads. A listener that adds or removes listeners on the same thread changes
     * the list during iteration, which the LinkedList iterator rejects with
     * ConcurrentModificationException.
     */
    private void notifyEvent(PlayerEvent playbackEvent) {
        playbackState = playbackEvent;
        synchronized (listeners) {
            for (PlaybackListener listener : listeners) {
                if (listener == null) {
                    continue;
                }
                listener.onEvent(playbackEvent);
            }
        }
    }

    /**
     * Unlike notifyEvent, this leaves playbackState unchanged. The IDLE that follows from stop()
     * is what updates it.
     */
    private void notifyError(PlayerError playbackError) {
        synchronized (listeners) {
            for (PlaybackListener listener : listeners) {
                if (listener == null) {
                    continue;
                }
                listener.onError(playbackError);
            }
        }
    }

}
