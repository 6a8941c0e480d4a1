/*
 * Runs audio playback for the app's playback service as a single shared instance. Commands arrive
 * from IPC clients, LINE library intents, media buttons, audio focus changes and account or
 * network events. A track play goes startPlayback, then a PlayInfoAkeyManager load, then an
 * AkeyListenerImpl result (onStream or onLocal), then callPlay, then mediaPlayer.play; player
 * callbacks then drive the play log, the notification, the widget, the media session and
 * broadcasts. The status update mode held in PlaybackManagerStatus decides the audience: in
 * NORMAL, registered callbacks, the notification and the widget get full status; in LINE_SUPPORT,
 * mostly broadcasts to LINE. performCreate must run before anything else, and performDestroy
 * undoes it.
 */
package com.linecorp.linemusic.android.playback.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.SystemLock;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.freeplay.FreePlayManager;
import com.linecorp.linemusic.android.framework.ConfigurationLoader;
import com.linecorp.linemusic.android.framework.InterprocessReceiver;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.helper.NeloHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TrackHelper;
import com.linecorp.linemusic.android.io.AccessCancelException;
import com.linecorp.linemusic.android.io.InternalResponseException;
import com.linecorp.linemusic.android.io.ResponseException;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.io.playback.PlaybackParam;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.PlaceType;
import com.linecorp.linemusic.android.model.log.PlayLog;
import com.linecorp.linemusic.android.model.playinfo.ReceivedTime;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;
import com.linecorp.linemusic.android.model.ticket.ConsumptionType;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackFile;
import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.linecorp.linemusic.android.playback.PlayInfoAkeyManager;
import com.linecorp.linemusic.android.playback.PlaybackErrorManager;
import com.linecorp.linemusic.android.playback.PlaybackNotificationManager;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.playback.log.LogManaging;
import com.linecorp.linemusic.android.playback.log.PlayLogManager;
import com.linecorp.linemusic.android.playback.player.MediaPlayerWrapper;
import com.linecorp.linemusic.android.playback.player.MediaSessionHelper;
import com.linecorp.linemusic.android.playback.player.MediaSessionRemoteControlReceiver;
import com.linecorp.linemusic.android.playback.player.OnPlaybackStateListener;
import com.linecorp.linemusic.android.playback.widget.PlaybackWidgetManager;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Controls the media player and the playback state, and handles commands from the LINE music library.
 */
public class PlaybackManager implements MediaPlayerWrapper.OnPlaybackStateExListener, OnPlaybackStateListener {
    /**
     * Log tag, also used as the name of the wake lock and of the media session.
     */
    private static final String TAG = "PlaybackManager";



    // =============================================================================================
    //
    // [ Field for mixed ]
    //
    // =============================================================================================

    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    /** time to wait for initialization */
    private final CountDownLatch initLatch = new CountDownLatch(1);



    // =============================================================================================
    //
    // [ Field for Music ]
    //
    // =============================================================================================

    // ---------------------------------------------------------------------------------------------
    // Fields of Instance
    // ---------------------------------------------------------------------------------------------

    /** Context */
    private Context context;

    /**
     * Type of the active network as reported by ConnectivityManager. It is set in performCreate
     * and on every connectivity change, and passed to each play info load in startPlayback; it
     * keeps its previous value when there is no active network.
     */
    private int networkType;

    /** Used to keep the device awake while playback is starting */
    private SystemLock systemLock = null;

    /** Media player for audio playback */
    private MediaPlayerWrapper mediaPlayer = null;

    /** The listener list for receive playback status, used for remote service. */
    private RemoteCallbackList<IPlaybackServiceCallback> callbackList = null;

    /** The music id of last play */
    private String lastPlayMusicId = "";

    /** The playback url of last play */
    private String lastPlaybackUrl = "";

    /** The playback position of last play */
    private int lastPosition = 0;

    /** The playback duration of last play */
    private int lastDuration = 0;

    /** Store a playlist with the track to be played */
    private TrackContainerManager trackContainer = null;

    /** Calculate errors when playing and perform retry */
    private PlaybackErrorManager errorManager = null;

    /**
     * Play log builder. It becomes null after performDestroy, so the log helpers check it before
     * use.
     */
    private PlayLogManager playLogManager = null;

    /** Notification manager for playback */
    private PlaybackNotificationManager notificationManager = null;

    /** Widget manager for playback */
    private PlaybackWidgetManager widgetManager = null;

    /**
     * Refer key of the most recent play request. play(delayMs, key) sets it to a container key,
     * while a LINE PLAY command sets it to the music id because that track is not in the
     * container.
     */
    private String playReferKey;

    /**
     * Container's current refer key, captured by callPlay at the moment a path is handed to the
     * player.
     */
    private String playingReferKey;

    /** Last playback status */
    private PlaybackStatus playbackStatus = null;

    /**
     * True from startPlayback until the akey listener reports a result (onNonPlay, onLocal,
     * onStream or onFail). While this flag or beginOfCallingPlay is set, isAnotherCallingAvailable
     * returns false and onAvailableState reports state 1 in place of the player's real state.
     */
    private boolean beginOfCallingPlayInfoAkey = false;

    /**
     * True from callPlay until onPrepared, onPlayerError, onCompletion, pauseInternal, stop or
     * close clears it. Between those points, the player has a path but has not prepared it yet.
     */
    private boolean beginOfCallingPlay = false;

    /** If the track size is less than this value, stop to play next */
    private volatile AtomicInteger errorContinueCount = new AtomicInteger(0);

    /**
     * Pending seek-start event. The first seekTo creates it, later seeks only move its position,
     * and flushSeekEvent emits it on seek completion or at play end.
     */
    private PlayLog.Event seekEvent = null;

    /**
     * True while a local file plays through playLocalTrack. Every play-log helper returns early
     * when it is set, so local tracks produce no play log. play(delayMs, key) and playLineCommand
     * clear it.
     */
    private boolean localPlay = false;

    /**
     * akey response listener.
     *   - setPlayable() 로 호출해서 true 일 경우에만 실제 play(start) 를 콜한다.
     *   - close() 에서 setPlayable(false) 를 호출하도록 한다.
     */
    private PlayInfoAkeyManager.OnAkeyListener akeyListener;

    /** Playback specific media key events and control clients */
    private MediaSessionCompat mediaSession;

    /**
     * Watchdog that startBufferingCheck posts with a 20 second delay. stopBufferingCheck removes
     * it once the player reports a ready state, buffering reaches 100, or playback is paused,
     * stopped or closed. If none of these happens in time, it ends the attempt.
     */
    private Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            JavaUtils.log(TAG, "mBufferingRunnable - stop player");
            // Stop halts the player first; disposal then closes it, ends the play log and drops
            // foreground; notifyUpdate publishes the resulting idle status to clients.
            stop(0);
            disposal(0);
            notifyUpdate();
        }
    };



    // ---------------------------------------------------------------------------------------------
    // Fields of Callback Action for Remote (Interprocess Communication) Service
    // ---------------------------------------------------------------------------------------------

    private final BroadcastAction startForegroundCallback = new BroadcastAction() {
        @Override
        public void dispatch(IPlaybackServiceCallback callback, int prev, Object param) throws RemoteException {
            callback.onStartForeground();
        }
    };

    private final BroadcastAction stopForegroundCallback = new BroadcastAction() {
        @Override
        public void dispatch(IPlaybackServiceCallback callback, int prev, Object param) throws RemoteException {
            callback.onStopForeground();
        }
    };

    /**
     * The Object argument must be a PlaybackStatus; getPlaybackStatus passes the one it just
     * built.
     */
    private final BroadcastAction playbackStatusCallback = new BroadcastAction() {
        @Override
        public void dispatch(IPlaybackServiceCallback callback, int prev, Object param) throws RemoteException {
            callback.onPlaybackStatus((PlaybackStatus) param);
        }
    };

    private final BroadcastAction syncCallback = new BroadcastAction() {
        @Override
        public void dispatch(IPlaybackServiceCallback callback, int prev, Object param) throws RemoteException {
            callback.onSync();
        }
    };

    /**
     * The int argument carries the state itself, already combined with the previous and next bits
     * by updateStatus.
     */
    private final BroadcastAction availableStateCallback = new BroadcastAction() {
        @Override
        public void dispatch(IPlaybackServiceCallback callback, int availableState, Object param) throws RemoteException {
            callback.onAvailableState(availableState);
        }
    };

    /**
     * The int argument carries the buffering percent, and the Object argument is ignored.
     */
    private final BroadcastAction bufferingUpdateCallback = new BroadcastAction() {
        @Override
        public void dispatch(IPlaybackServiceCallback callback, int percent, Object param) throws RemoteException {
            callback.onBufferingUpdate(percent);
        }
    };

    private final BroadcastAction downloadUpdateCallback = new BroadcastAction() {
        @Override
        public void dispatch(IPlaybackServiceCallback callback, int percent, Object param) throws RemoteException {
            callback.onDownloadUpdate(percent);
        }
    };

    /**
     * The int argument carries the position in milliseconds, as onPositionUpdate passes it.
     */
    private final BroadcastAction positionUpdateCallback = new BroadcastAction() {
        @Override
        public void dispatch(IPlaybackServiceCallback callback, int position, Object param) throws RemoteException {
            callback.onPositionUpdate(position);
        }
    };

    private final BroadcastAction completionCallback = new BroadcastAction() {
        @Override
        public void dispatch(IPlaybackServiceCallback callback, int prev, Object param) throws RemoteException {
            callback.onCompletion();
        }
    };

    /**
     * The duration travels in the Object argument as a boxed Integer, not in the int argument,
     * which callers pass as 0.
     */
    private final BroadcastAction durationCallback = new BroadcastAction() {
        @Override
        public void dispatch(IPlaybackServiceCallback callback, int prev, Object param) throws RemoteException {
            callback.onDuration((Integer) param);
        }
    };



    // =============================================================================================
    //
    // [ Constructor ]
    //
    // =============================================================================================

    private PlaybackManager() {
    }

    /**
     * Lazy holder: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialisation makes that creation thread-safe without locking.
     */
    private static final class InstanceHolder {
        static final PlaybackManager INSTANCE = new PlaybackManager();
    }

    /**
     * Only one instance exists per process, but its fields stay null until performCreate runs, so
     * callers still depend on that call.
     */
    public static PlaybackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }



    // =============================================================================================
    //
    // [ Initialize ]
    //
    // =============================================================================================

    public synchronized void initErrorContinueCount() {
        // Resets the count of consecutive playback errors that choose() compares with the list
        // size; onPrepared also resets it.
        errorContinueCount.set(0);
    }

    /**
     * 플레이백 매니저를 초기화한다.
     *
     * @param context the context
     */
    public void performCreate(@NonNull Context context) {
        // Steps run in order: resources first, then managers, then the media session, then the
        // listeners. Only after all of them is the init latch released.
        JavaUtils.print(TAG, "performCreate() - begin. context: {0} ", context);

        // Context
        this.context = context.getApplicationContext();

        // Initialize configuration
        ConfigurationLoader.tryAwaitLoading();

        // Callback
        callbackList = new RemoteCallbackList<>();

        // Ticket changes make the dataObserver dispose playback and possibly restart it, so it is
        // registered before any playback can begin.
        UserManager.getInstance().addDataObserver(dataObserver);

        // The shared status starts in NORMAL mode, with LINE-related state prepared, before any
        // player or manager exists.
        final PlaybackManagerStatus managerStatus = PlaybackManagerStatus.getInstance();
        managerStatus.setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.NORMAL);
        managerStatus.prepareToLineMusic();

        // WakeLock
        systemLock = new SystemLock(TAG);

        // Media player
        initMediaPlayer();

        // Track container(List) manager
        trackContainer = TrackContainerManager.getInstance();
        // The track container is a shared singleton. initialize here and reset in performDestroy
        // bracket its use by this manager.
        trackContainer.initialize();

        // Playback error manager
        errorManager = PlaybackErrorManager.getInstance();
        // The error manager receives this instance so it can call back for retry or next-track
        // handling.
        errorManager.initialize(this);

        playLogManager = PlayLogManager.getInstance();
        // Flushes play logs left over from earlier runs before new ones are created.
        playLogManager.flush();

        // Notification manager
        notificationManager = PlaybackNotificationManager.getInstance();
        // The notification and widget managers are initialised before restoreMediaSession, so the
        // session token created there reaches the notification manager.
        notificationManager.initialize(this);

        // Widget manager
        widgetManager = PlaybackWidgetManager.getInstance();
        widgetManager.initialize(this);

        // Creates the media session, or reactivates it if it already exists, and pushes the
        // current player state to it.
        restoreMediaSession();

        // The listener is registered first, then the current network type is read. If there is no
        // active network, networkType keeps its previous value.
        NetworkUtils.addOnChangeListener(connectivityListener);
        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo();
        if (networkInfo != null) {
            networkType = networkInfo.getType();
        }

        InterprocessReceiver.send(5);

        // Released only after every manager, the media session and the listeners are set up;
        // awaitInitializing() blocks on this latch, so an exception earlier in performCreate
        // leaves waiters blocked forever.
        initLatch.countDown();

        JavaUtils.print(TAG, "performCreate() - end");
    }



    // =============================================================================================
    //
    // [ Life-cycle ]
    //
    // =============================================================================================

    // ---------------------------------------------------------------------------------------------
    // onCreate
    // ---------------------------------------------------------------------------------------------

    /**
     * Getting a resource for LINE MUSIC.
     * @return the resources
     */
    public Resources getResources() {
        // Needs the application context set by performCreate; before that, context is null.
        return context.getResources();
    }

    /**
     * Getting a context for LINE MUSIC.
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    // ---------------------------------------------------------------------------------------------
    // Awaiting
    // ---------------------------------------------------------------------------------------------

    /**
     * 초기화가 완료될 때까지 대기한다.
     */
    void awaitInitializing() {
        // Blocks the caller until performCreate counts the latch down. An interrupt ends the wait
        // early and is swallowed, so the method can return before initialization has finished.
        JavaUtils.log(TAG, "awaitInitializing() - begin");
        try {
            initLatch.await();
        } catch (InterruptedException ignored) {
            JavaUtils.eat(ignored);
        }
        JavaUtils.log(TAG, "awaitInitializing() - end");
    }

    // ---------------------------------------------------------------------------------------------
    // onDestroy
    // ---------------------------------------------------------------------------------------------

    private void releaseNotificationAndWidget() {
        // Releases both managers but keeps their references. performDestroy nulls them afterwards,
        // while actionEndOfService and selectInternal leave them in place for later reuse.
        if (notificationManager != null) {
            notificationManager.release();
        }

        if (widgetManager != null) {
            widgetManager.release();
        }
    }

    /**
     * 플레이백 매니저를 닫는다.
     */
    public void performDestroy(Context context) {
        // Teardown roughly mirrors performCreate. Listeners go first, so no connectivity or ticket
        // event can start or dispose playback halfway through.
        JavaUtils.print(TAG, "performDestroy() - begin. context: {0} ", context);
        NetworkUtils.removeOnChangeListener(connectivityListener);
        UserManager.getInstance().removeDataObserver(dataObserver);

        if (akeyListener != null) {
            // Disabling the pending akey listener stops a late play info response from starting
            // playback after teardown.
            akeyListener.setPlayable(false);
            akeyListener = null;
        }

        // Media session
        releaseMediaSession();

        // Notification
        releaseNotificationAndWidget();
        notificationManager = null;
        widgetManager = null;

        if (playLogManager != null) {
            // Pending play logs are flushed before the manager reference is dropped.
            playLogManager.flush();
            playLogManager = null;
        }

        // Track container
        if (trackContainer != null) {
            // Clears the shared track container before the reference is dropped.
            trackContainer.reset();
            trackContainer = null;
        }

        // For error
        if (errorManager != null) {
            // Resets any retry state held by the error manager.
            errorManager.reset();
            errorManager = null;
        }

        // Media player
        releaseMediaPlayer();

        // Callback
        if (callbackList != null) {
            try {
                // kill unregisters every remote callback at once; failures are logged and ignored
                // so teardown continues.
                callbackList.kill();
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
            callbackList = null;
        }

        // WakeLock
        systemLock.releaseLock();

        JavaUtils.print(TAG, "performDestroy() - end");
    }



    /**
     * Records every network change. Playback is disposed only when the new network is not WiFi,
     * the current cache type is not a local cache, and the setting to block mobile data applies.
     * Example: moving to mobile data while streaming with that setting on ends playback.
     */
    private final NetworkUtils.OnConnectivityListener connectivityListener = new NetworkUtils.OnConnectivityListener() {
        @Override
        public void onChanged(int type, boolean isAvailable) {
            networkType = type;

            if (ConnectivityManager.TYPE_WIFI == type) {
                return;
            }

            if (CacheHelper.isLocalCache(PlaybackManagerStatus.getInstance().getCacheType())) {
                return;
            }

            if (SettingsManager.isBlockingMobileDataIfNeeded()) {
                disposal(0);
            }
        }
    };

    private final UserManager.DataObserver dataObserver = new UserManager.DataObserver() {
        @Override
        public void onLineIdChanged(@NonNull String lineId) {
            // Skip
        }

        @Override
        public void onActiveTicketChanged(@Nullable ActiveTicket oldTicket, @Nullable ActiveTicket newTicket) {
            JavaUtils.log(TAG, "Observer.onActiveTicketChanged() - oldTicket: {0}, newTicket: {1}", oldTicket, newTicket);

            // Only the moves from no ticket to a ticket and from a ticket to none restart
            // playback; swapping one ticket for another does nothing.
            if (oldTicket == null && newTicket != null) {
                ticketFlipped2();
            } else if (oldTicket != null && newTicket == null) {
                ticketFlipped2();
            }
        }

        private void ticketFlipped2() {
            JavaUtils.log(TAG, "ticketFlipped() - activeTicketStatusType: {0}");

            // Whether something was playing is captured before disposal resets the player. A
            // pending play info load, a pending player start, a waiting state or a pausable state
            // all count as playing.
            boolean isPlaying = beginOfCallingPlayInfoAkey || beginOfCallingPlay;
            if (!isPlaying && mediaPlayer != null) {
                isPlaying = mediaPlayer.isEnableWait() || mediaPlayer.isEnablePause();
            }
            JavaUtils.log(TAG, "ticketFlipped() - isPlaying: {0}", isPlaying);

            // Dispose playback
            disposal(0);

            // Clear caches
            CacheService.requestClearCaches(false);

            if (isPlaying) {
                PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();

                // In LINE_SUPPORT mode, the last metadata shown in the notification is replayed
                // through the logon check. In any other mode, play(0) replays the container's
                // current track.
                if (status.getStatusUpdateMode() == PlaybackManagerStatus.StatusUpdateMode.LINE_SUPPORT && notificationManager != null) {
                    MusicLibrary.MusicMetadata metadata = notificationManager.getMetadata();
                    if (metadata != null) {
                        playWithLogonCheck(0, metadata.musicId, metadata);
                    }

                } else {
                    play(0);
                }
            }
        }
    };

    // =============================================================================================
    //
    // [ Media player (Facade) ]
    //
    // =============================================================================================

    private void initMediaPlayer() {
        // This instance listens to both playback state and audio focus events from the wrapper.
        mediaPlayer = new MediaPlayerWrapper(context);
        mediaPlayer.addOnPlaybackStateListener(this);
        mediaPlayer.setOnFocusListener(this);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }



    // =============================================================================================
    //
    // [ Media session ]
    //
    // =============================================================================================

    public void restoreMediaSession() {
        // An existing session is only reactivated, so repeated calls from play() do not create new
        // sessions.
        if (mediaSession != null) {
            mediaSession.setActive(true);
            return;
        }

        // Media button broadcasts are routed explicitly to the remote control receiver component.
        ComponentName eventReceiver = MediaSessionRemoteControlReceiver.getComponentName();
        Intent mediaButtonIntent = IntentHelper.buildExplicit(eventReceiver, Intent.ACTION_MEDIA_BUTTON);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);

        mediaSession = new MediaSessionCompat(context, TAG, eventReceiver, mediaPendingIntent);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent intent) {
                // Media button events are handled by the receiver's static handler with the
                // application context.
                return MediaSessionRemoteControlReceiver.mediaButton(context, intent);
            }
        });
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);

        if (notificationManager != null) {
            // The notification manager needs the new session token to link its controls to this
            // session.
            notificationManager.updateMediaSessionToken(mediaSession.getSessionToken());
        }

        // Pushes the player's current state, so a newly created session does not start with an
        // empty state.
        updateMediaSessionPlaybackState();
    }

    private void releaseMediaSession() {
        if (mediaSession != null) {
            // After release, the token is cleared so the notification stops pointing at a dead
            // session.
            mediaSession.release();
            mediaSession = null;
        }

        if (notificationManager != null) {
            notificationManager.updateMediaSessionToken(null);
        }
    }








    // =============================================================================================
    //
    // [ Predicate ]
    //
    // =============================================================================================

    private boolean checkLogon() {
        // If the user is not logged on, error type 4 goes through onAppError with no postmortem
        // recovery; postmortemError then only resets the error manager. That path closes the
        // player, ends the play log and drops foreground.
        if (UserManager.getInstance().isLogon()) {
            return true;
        }

        JavaUtils.print(TAG, "isLogonIfNotOnAppError() - not yet login");

        String message = getResources().getString(R.string.widget_login);
        onAppError(4, new RuntimeException(message), false);

        return false;
    }

    // =============================================================================================
    //
    // [ Intent (Action) ]
    //
    // =============================================================================================

    /**
     * 외부로부터 들어온 액션을 처리한다.
     *
     * @param intent
     */
    void actionEndOfService(Intent intent) {
        // Ends playback and releases the session, notification and widget, but keeps the managers
        // themselves. It then asks the service to stop itself.
        JavaUtils.log(TAG, "actionEndOfService() - intent: {0}", intent);

        // Dispose
        disposal(0);

        if (widgetManager != null) {
            boolean logoutByUser = false;
            if (intent != null) {
                // A missing intent counts as a logout that the user did not make explicitly. Only
                // an explicit logout clears the widget metadata.
                logoutByUser = intent.getBooleanExtra("isExplicitLogout", false);
            }
            widgetManager.setExplicitLogout(logoutByUser);

            if (logoutByUser) {
                widgetManager.setMetadata(0, null);
            }
        }

        // Media session, notification
        MediaSessionHelper.release();
        releaseMediaSession();
        releaseNotificationAndWidget();

        // Flags
        PlayInfoAkeyManager.getInstance().setRequireTicket(true);

        InterprocessReceiver.send(12);

        // Stop the service
        AbstractPlaybackService.dispatchStopSelf();
    }

    /**
     * 외부로 부터 들어온 액션을 처리한다.
     */
    void actionClearTrackContainer() {
        JavaUtils.log(TAG, "actionClearTrackContainer()");
        trackContainer.reset();
    }

    /**
     * Handles a command from the LINE music library.
     *
     * @param intent
     */
    void actionLineCommand(Intent intent) {
        JavaUtils.log(TAG, "actionLineCommand() - intent: {0}", intent);

        // Without a non-empty library version extra, the whole command is ignored.
        if (!checkLibraryValidation2(intent)) {
            return;
        }

        final String action = intent.getAction();
        final PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();

        // Any accepted LINE command ends free play mode.
        if (status.isFreePlay()) {
            status.setFreePlay(false);
        }

        if ("com.linecorp.linemusic.android.intent.action.playback.line.PLAY".equals(action)) {
            playLineCommand(0, intent);

        } else if ("com.linecorp.linemusic.android.intent.action.playback.line.PLAY_LIST".equals(action)) {
            playListLineCommand(0, intent);

        } else if ("com.linecorp.linemusic.android.intent.action.playback.line.CLOSE".equals(action)) {
            // CLOSE disposes playback only when the transaction id matches the current one; see
            // disposal(int, String).
            String transactionId = intent.getStringExtra("transactionid");
            disposal(0, transactionId);

        } else if ("com.linecorp.linemusic.android.intent.action.playback.line.STATUS".equals(action)) {
            // STATUS re-sends an update built from the player's current state. It can still be
            // skipped as a duplicate, or when nothing has been played yet.
            sendBroadcastUpdateToLine(mediaPlayer.getAvailableState());

        } else {
            JavaUtils.log(TAG, "actionLineCommand() - unknown : " + intent.toString());
        }
    }

    private boolean checkLibraryValidation2(Intent intent) {
        String libraryVersion = intent.getStringExtra("libraryversion");

        JavaUtils.log(TAG, "checkLibraryValidation() - version: {0}", libraryVersion);

        if (TextUtils.isEmpty(libraryVersion)) {
            return false;
        }

        return true;
    }

    private void playLineCommand(int delayMs, Intent intent) {
        JavaUtils.log(TAG, "playLineCommand() - intent: {0}", intent);

        String transactionId = intent.getStringExtra("transactionid");
        String playLocation = intent.getStringExtra("playlocation");
        String playPackageName = intent.getStringExtra("playpackagename");
        String playMusicId = intent.getStringExtra("playmusicid");

        // PLAY needs a transaction id, a location and a music id. The package name and the
        // metadata extras are optional.
        if (TextUtils.isEmpty(transactionId) || TextUtils.isEmpty(playLocation) || TextUtils.isEmpty(playMusicId)) {
            return;
        }

        // Switching to LINE_SUPPORT deactivates the media session and pushes zero state and
        // position to clients before playback starts.
        setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.LINE_SUPPORT);

        // The music id stands in as the refer key because this track is not in the container.
        this.playReferKey = playMusicId;
        this.localPlay = false;

        PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();
        status.setNotificationMode(PlaybackManagerStatus.NotificationMode.ONCE);
        status.setTransactionId(transactionId);
        status.setPlaceType(playLocation, playPackageName);

        String trackTitle = intent.getStringExtra("metatitle");
        String trackArtist = intent.getStringExtra("metaartist");
        String trackThumbnail = intent.getStringExtra("metathumbnail");

        // Notification metadata is built from the intent extras; the artist and album builders get
        // null ids.
        playWithLogonCheck(delayMs, playMusicId, new MusicLibrary.MusicMetadata.Builder(playMusicId)
                .setTrackTitle(trackTitle)
                .addTrackArtist(new MusicLibrary.ImageMetadata.Builder(null)
                        .setName(trackArtist)
                        .create())
                .setAlbum(new MusicLibrary.ImageMetadata.Builder(null)
                        .setThumbnailUrl(trackThumbnail)
                        .create())
                .create());
    }

    private void playWithLogonCheck(int delayMs, String playMusicId, MusicLibrary.MusicMetadata metadata) {
        if (!checkLogon()) {
            setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.NORMAL);
            return;
        }

        // If the player is currently pausable, the mode is set to NORMAL around disposal and then
        // back to LINE_SUPPORT. That reactivates, then deactivates, the media session and resends
        // zero state and position to clients.
        if (playbackStatus != null && PlaybackStatus.isAbleToPause(playbackStatus.ableState)) {
            setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.NORMAL);
            disposal(0);
            setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.LINE_SUPPORT);

        } else {
            disposal(0);
        }

        // No track object is available here, so no list metadata is passed.
        startPlayback(delayMs, playMusicId, metadata, null);
    }

    private void playListLineCommand(int delayMs, Intent intent) {
        JavaUtils.log(TAG, "playListLineCommand() - intent: {0}", intent);

        String transactionId = intent.getStringExtra("transactionid");
        String playLocation = intent.getStringExtra("playlocation");
        String playPackageName = intent.getStringExtra("playpackagename");
        boolean playRepeatAll = intent.getBooleanExtra("playRepeatAll", false);
        // The track list arrives as a byte array that MusicLibrary unzips into metadata entries.
        byte[] playMusicList = intent.getByteArrayExtra("playmusiclist");

        ArrayList<MusicLibrary.MusicMetadata> metadataList = MusicLibrary.getInstance().unzipMusicMetadata(playMusicList);

        // A location, a transaction id and at least one unzipped entry are required; otherwise the
        // command is dropped without a reply.
        if (TextUtils.isEmpty(playLocation) || TextUtils.isEmpty(transactionId) || metadataList.isEmpty()) {
            return;
        }

        // List playback goes through the track container, so it runs in NORMAL mode with full
        // client status.
        setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.NORMAL);

        PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();
        // ALWAYS mode makes updateNotificationMetadata and startForegroundAll drive the widget as
        // well as the notification.
        status.setNotificationMode(PlaybackManagerStatus.NotificationMode.ALWAYS);
        status.setTransactionId(transactionId);
        status.setPlaceType(playLocation, playPackageName);

        // Metadata is first turned into playable tracks, then filtered by
        // extractDownloadedPurchaseTrack. If that leaves nothing, playTrackList reports the error
        // broadcast.
        List<Track> playTrackList = TrackHelper.extractDownloadedPurchaseTrack(TrackHelper.buildPlayableTrackList(metadataList));
        playTrackList(playTrackList, playRepeatAll);
    }

    private void playTrackList(List<Track> trackList, boolean repeatAll) {
        if (!checkLogon()) {
            setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.NORMAL);
            return;
        }

        if (trackList.isEmpty()) {
            disposalInternal(0, true);

            // Error type 7: no playable track in the list
            String errorCode = String.valueOf(7);
            String message = ResourceHelper.getString(R.string.alert_message_all_dimmed);
            sendBroadcastErrorToLine(7, errorCode, message);
            return;
        }

        // A package name must be recorded in the status, which setPlaceType above may or may not
        // have set.
        if (!TextUtils.isEmpty(PlaybackManagerStatus.getInstance().getPackageName())) {
            // Track List
            PlaybackParam param = new PlaybackParam.Builder(null)
                    .setTrack(trackList)
                    .setStartTypePlayingListSync(2)
                    .setStartIndexPlayingListSync(0)
                    .setAutostart(true)
                    .setOfflinePlay(false)
                    .create();

            TrackContainerManager trackContainer = TrackContainerManager.getInstance();
            // Tracks are added at position 0, and the result gives the refer key of the first
            // added item, which becomes the track to play.
            String addedItemsFirstReferKey = trackContainer.addTrack(0, param).addedItemsFirstReferKey;

            // repeatAll true sets repeat mode 1, and false sets 0.
            if (repeatAll) {
                trackContainer.setRepeat(1);
            } else {
                trackContainer.setRepeat(0);
            }
            // The list is saved before syncMode, because syncMode reloads the container before
            // selecting the key.
            trackContainer.save(0);

            // Mode 1 makes syncMode select the first added key; play then starts it.
            syncMode(0, 1, addedItemsFirstReferKey);
            play(0, addedItemsFirstReferKey);

        } else {
            disposalInternal(0, true);

            // Error type 5: the library context is gone
            String errorCode = String.valueOf(5);
            sendBroadcastErrorToLine(5, errorCode, "musicLibrary context are destroyed.");
            return;
        }
    }

    private void sendBroadcastUpdateToLine(int ableState) {
        JavaUtils.log(TAG, "sendBroadcastUpdateToLine() - ableState: {0}, beginOfCallingPlay: {1}, beginOfCallingPlayInfoAkey: {2}",
                JavaUtils.getHexCode(ableState), beginOfCallingPlay, beginOfCallingPlayInfoAkey);

        // Skip when no music has been played
        String musicId = lastPlayMusicId;
        // Before any track has been played there is no music id to report, so no update is sent.
        if (TextUtils.isEmpty(musicId)) {
            JavaUtils.log(TAG, "sendBroadcastUpdateToLine() - skip, ableState: {0}, musicId is empty", JavaUtils.getHexCode(ableState));
            return;
        }

        PlaybackManagerStatus managerStatus = PlaybackManagerStatus.getInstance();
        int updateType = -1;

        // Outside NORMAL mode, or for the ClovaSDK place, bit 1 maps to type 3, otherwise bit 8
        // maps to type 2, otherwise type 1. NORMAL mode always sends 1. Example: ableState 9 (1|8)
        // gives 3, because bit 1 is checked first.
        if (managerStatus.getStatusUpdateMode() != PlaybackManagerStatus.StatusUpdateMode.NORMAL
                || managerStatus.getPlaceType() == PlaceType.ClovaSDK) {
            if ((ableState & 1) == 1) {
                updateType = 3;

            } else if ((ableState & 8) == 8) {
                updateType = 2;

            } else {
                updateType = 1;
            }

        } else {
            updateType = 1;
        }

        // Duplicate suppression: the same type for the same music id is sent only once;
        // sendBroadcastErrorToLine clears the stored info so the next update always goes out.
        if (managerStatus.equalsBroadcastUpdateInfo(updateType, musicId)) {
            JavaUtils.log(TAG, "sendBroadcastUpdateToLine() - skip, updateType: {0}, lastPlayMusicId: {1}",
                    JavaUtils.getHexCode(updateType), musicId);
            return;
        }

        // Records the type and music id, so an identical update that follows is dropped by the
        // check above.
        managerStatus.setBroadcastUpdateInfo(updateType, musicId);

        // The ticket state is 1 when there is no ticket or the consumption type is neither
        // UNLIMITED nor TIMED. Otherwise it depends on that type and the subscription flag.
        int ticketStateType = 1;
        ActiveTicket activeTicket = UserManager.getInstance().getActiveTicket();
        if (activeTicket != null) {
            ConsumptionType consumptionType = ConsumptionType.typeOf(activeTicket.consumptionType);

            switch (consumptionType) {
                case UNLIMITED:
                    ticketStateType = activeTicket.subscription ? 1042 : 2066;
                    break;
                case TIMED:
                    ticketStateType = activeTicket.subscription ? 1058 : 2082;
                    break;
                default:
                    ticketStateType = 1;
            }
        }

        JavaUtils.log(TAG, "sendBroadcastUpdateToLine() - updateType: {0}, lastPlayMusicId: {1}, ticketStateType: {2}",
                JavaUtils.getHexCode(updateType), musicId, ticketStateType);

        Intent intent = IntentHelper.build("com.linecorp.linemusic.android.intent.action.playback.line.UPDATE");
        intent.putExtra("transactionid", managerStatus.getTransactionId());
        intent.putExtra("playbackmusicid", musicId);
        intent.putExtra("playbackupdatetype", updateType);
        intent.putExtra("playbackTicketState", ticketStateType);
        context.sendBroadcast(intent);
    }

    private void sendBroadcastErrorToLine(int type, String detailCode, String detailMessage) {
        JavaUtils.log(TAG, "sendBroadcastErrorToLine() - type: {0}, detailCode: {1}, detailMessage: {2}",
                type, detailCode, detailMessage);

        PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();
        status.setEmptyBroadcastUpdateInfo();

        // The error names the last played music id, which is empty if nothing has been played yet.
        Intent intent = IntentHelper.build("com.linecorp.linemusic.android.intent.action.playback.line.ERROR");
        intent.putExtra("transactionid", status.getTransactionId());
        intent.putExtra("playbackmusicid", lastPlayMusicId);
        intent.putExtra("errortype", type);
        intent.putExtra("errorcode", detailCode);
        intent.putExtra("errormessage", detailMessage);

        context.sendBroadcast(intent);
    }

    // =============================================================================================
    //
    // [ IPlaybackServiceCallback ]
    //
    // =============================================================================================

    /**
     * IPC(Interprocess Communication) 호출된 콜백을 등록한다.
     *
     * @param callback the callback to register
     */
    public void register(IPlaybackServiceCallback callback) {
        JavaUtils.print(TAG, "register() - callback: {0}", callback);

        // A null callback, or a call before performCreate or after performDestroy, is ignored. The
        // lock is the list itself, shared with broadcastToCallbacks.
        if (callback != null && callbackList != null) {
            synchronized (callbackList) {
                try {
                    callbackList.register(callback);
                } catch (Exception e) {
                    JavaUtils.eat(e);
                }
            }
        }
        return;
    }

    /**
     * IPC(Interprocess Communication) 호출된 콜백을 해제한다.
     *
     * @param callback the callback to unregister
     */
    public void unregister(IPlaybackServiceCallback callback) {
        JavaUtils.print(TAG, "unregister() - callback: {0}", callback);

        // Unregistering follows the same rules as register: nulls are ignored, and the list object
        // is the lock.
        if (callback != null && callbackList != null) {
            synchronized (callbackList) {
                try {
                    callbackList.unregister(callback);
                } catch (Exception e) {
                    JavaUtils.eat(e);
                }
            }
        }
        return;
    }

    /**
     * Notify start foreground event
     */
    public void onStartForeground() {
        JavaUtils.log(TAG, "onStartForeground()");
        // Tells every registered client that playback has entered the foreground.
        broadcastToCallbacks(startForegroundCallback, 0, null);
    }

    /**
     * Notify stop foreground event
     */
    public void onStopForeground() {
        JavaUtils.log(TAG, "onStopForeground()");
        broadcastToCallbacks(stopForegroundCallback, 0, null);
    }

    void broadcastToCallbacks(BroadcastAction action, int prev, Object param) {
        if (callbackList == null) {
            return;
        }

        // Holding the list's monitor keeps register and unregister from interleaving with the
        // begin and finish pair, and keeps two broadcasts from overlapping.
        synchronized (callbackList) {
            try {
                final int total = callbackList.beginBroadcast();

                for (int i = 0; i < total; i++) {
                    IPlaybackServiceCallback callback = callbackList.getBroadcastItem(i);
                    // A RemoteException from one callback leaves the loop, so later callbacks miss
                    // that event; finishBroadcast still runs in finally.
                    action.dispatch(callback, prev, param);
                }

            } catch (RemoteException e) {
                JavaUtils.eat(e);

            } finally {
                try {
                    callbackList.finishBroadcast();
                } catch (Exception e) {
                    JavaUtils.eat(e);
                }
            }
        }
    }

    // =============================================================================================
    //
    // [ Music ]
    //
    // =============================================================================================

    //
    // [ Execution ]
    //

    /**
     * 미디어 플레이어로 재생
     * Play a track to Media player. Start playing when Akey request is completed
     */
    private void callPlay(PlayItem playItem) {
        JavaUtils.log(TAG, "callPlay({0}) - playItem: {1}", IDENTITY_HASHCODE, playItem);

        // With no item or a released player there is nothing to play, so the attempt is disposed.
        if (playItem == null || mediaPlayer == null) {
            JavaUtils.log(TAG, "callPlay() - abort");
            disposal(0);
            return;
        }

        // Initialize values
        PlaybackManagerStatus.getInstance().setCacheType(playItem.cacheType);

        // Audio focus may be lost while play info loads, and playback without focus is abandoned
        // here.
        if (!mediaPlayer.isFocusOn()) {
            JavaUtils.log(TAG, "callPlay() - It does not have Audio Focus when loading PlayInfo.");
            disposal(0);
            return;
        }

        // Zero values make onPositionUpdate fetch the new track's duration and start events log at
        // position 0.
        lastPosition = 0;
        lastDuration = 0;

        // Prepare the error manager and the play log for this playback.
        errorManager.prepare(0, playItem.cacheType, playItem.musicId, playItem.fileId, false);
        recordPlayLog(playItem);

        // The akey header is sent only when the item has an akey. onLocal always supplies a random
        // UUID; onStream passes the service's value.
        Map<String, String> akeyHeader = null;
        if (!TextUtils.isEmpty(playItem.akey)) {
            akeyHeader = new HashMap<>();
            akeyHeader.put("x-lm-akey", playItem.akey);
        }

        // Set last play music id / last playback url
        lastPlayMusicId = playItem.musicId;
        // The url is kept for error diagnostics in handleError.
        lastPlaybackUrl = playItem.path;

        // Update, Show notification metadata
        updateNotificationMetadata(playItem.metadata);

        // The notification, widget and clients go to foreground before the player starts loading.
        startForegroundAll();

        // Setting this before play makes onAvailableState report state 1 until onPrepared clears
        // it.
        updateBeginOfCallingPlay(true);

        playingReferKey = trackContainer.getCurrentReferKey();

        // Play
        mediaPlayer.play(playItem.path, akeyHeader);
    }

    private void recordPlayLog(PlayItem playItem) {
        if (localPlay) {
            return;
        }

        if (playLogManager == null) {
            return;
        }

        PlayLog.ResourceType resourceType = null;
        // Cache type 5 logs as Download, 1 as Offline, and anything else as Streaming. Example:
        // onStream always passes 0, so streamed tracks log as Streaming.
        switch (playItem.cacheType) {
            case 5:
                resourceType = PlayLog.ResourceType.Download;
                break;
            case 1:
                resourceType = PlayLog.ResourceType.Offline;
                break;
            default:
                resourceType = PlayLog.ResourceType.Streaming;
        }

        String playMode = null;
        String playModeId = null;

        final PlaybackManagerStatus.StatusUpdateMode statusUpdateMode = PlaybackManagerStatus.getInstance().getStatusUpdateMode();
        // List name and id go into the log only in NORMAL mode; LINE-driven plays log them as
        // null.
        switch (statusUpdateMode) {
            case NORMAL:
                playMode = (playItem.listMetadata == null) ? null : playItem.listMetadata.getListName();
                playModeId = (playItem.listMetadata == null) ? null : playItem.listMetadata.getListId();
                break;
        }

        PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();

        // Creates the log entry; beginPlayLog later adds its start event once the player is
        // prepared.
        playLogManager.createPlayLog(playItem.bitRateType, resourceType,
                status.getPlaceType().code,
                playItem.ticketId, playItem.musicId, playItem.fileId,
                playItem.fileFree, playItem.credential,
                playMode, playModeId, status.getPackageName(),
                playItem.playInfoRequestTime,
                playItem.metaTicketId);
    }

    private void beginPlayLog() {
        if (localPlay) {
            return;
        }

        if (playLogManager == null) {
            return;
        }

        // The start event uses lastPosition: 0 right after callPlay, or the last reported position
        // when resuming through start().
        PlayLog.Event playStartEvent = new PlayLog.Event();
        playStartEvent.c = PlayLog.ControlType.PlayStart.code;
        playStartEvent.t = lastPosition;

        playLogManager.beginPlayLog(playStartEvent);
    }

    private void beginSeekLog() {
        if (localPlay) {
            return;
        }

        // Only the first seek of a run creates the event; later seeks before completion only move
        // it, so one start event covers a run of seeks.
        if (seekEvent == null) {
            seekEvent = new PlayLog.Event();
            seekEvent.c = PlayLog.ControlType.SeekStart.code;
        }
        // lastPosition still holds the position from before the seek, because onSeekComplete
        // updates it only afterwards.
        seekEvent.t = lastPosition;
    }

    private void flushSeekEvent() {
        if (localPlay) {
            return;
        }

        if (playLogManager != null) {
            playLogManager.addEvent(seekEvent);
        }
        // Clearing the event lets the next seekTo start a fresh one.
        seekEvent = null;
    }

    private void addSeekEndEvent() {
        if (localPlay) {
            return;
        }

        if (playLogManager == null) {
            return;
        }

        // The end event takes lastPosition, which onSeekComplete has just set to the new position.
        PlayLog.Event seekEndEvent = new PlayLog.Event();
        seekEndEvent.c = PlayLog.ControlType.SeekEnd.code;
        seekEndEvent.t = lastPosition;

        playLogManager.addEvent(seekEndEvent);
    }

    private void endPlayLog() {
        if (localPlay) {
            return;
        }

        // A seek still open at play end is closed first, so the log never holds a seek start
        // without its end.
        if (seekEvent != null) {
            flushSeekEvent();
            addSeekEndEvent();
        }

        if (playLogManager != null) {
            PlayLog.Event playEndEvent = new PlayLog.Event();
            playEndEvent.c = PlayLog.ControlType.PlayEnd.code;
            playEndEvent.t = lastPosition;

            playLogManager.endPlayLog(playEndEvent);
        }
    }

    /**
     * Notify or Broadcast changes after play function
     */
    private void notifyUpdate() {
        JavaUtils.log(TAG, "notifyUpdate()");

        // getPlaybackStatus builds the status, caches it in playbackStatus, broadcasts it, and in
        // NORMAL mode refreshes the notification and widget.
        getPlaybackStatus(0);
    }

    /**
     * Invoke error in Application and Response error
     *
     * @param errorType           the error type
     * @param needPostmortemError if true then retry or play next
     */
    public void onAppError(int errorType, Exception exception, boolean needPostmortemError) {
        JavaUtils.print(TAG, "onAppError() - type: {0}, exception: {1}, needPostmortemError: {2}",
                errorType, (exception != null ? exception.getMessage() : ""), needPostmortemError);

        String detailCode = "";
        String detailMessage = "";

        // Response exceptions give both a code and a message, and any other exception gives only
        // its message. A null exception leaves both empty.
        if (exception instanceof ResponseException) {
            ResponseException responseException = (ResponseException) exception;
            detailCode = responseException.getCode();
            detailMessage = responseException.getMessage();

        } else if (exception instanceof InternalResponseException) {
            InternalResponseException responseException = (InternalResponseException) exception;
            detailCode = responseException.getCode();
            detailMessage = responseException.getMessage();

        } else if (exception instanceof Exception) {
            detailMessage = exception.getMessage();
        }

        // tryRecycle is always true here; postmortemError passes it on to the error manager as
        // allowRetry.
        handleError(errorType, detailCode, detailMessage, needPostmortemError, true);
    }

    /**
     * Invoke error in Application
     * Notify or Broadcast a error event
     * Invoke UI to update the status when playback is error
     *
     * @param needPostmortemError if true then retry or play next
     */
    void handleError(final int errorType,
                     final String detailCode,
                     final String detailMessage,
                     final boolean needPostmortemError,
                     boolean tryRecycle) {
        JavaUtils.print(TAG, "handleError() - type: {0}, detailCode: {1}, detailMessage: {2}, needPostmortemError: {3}",
                errorType, detailCode, detailMessage, needPostmortemError);

        PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();
        JavaUtils.print(TAG, "handleError() - cacheType: {0}, placeTypeCode: {1}, lastPlayMusicId: {2}, lastPlaybackUrl : {3}",
                status.getCacheType(), status.getPlaceType(), lastPlayMusicId, lastPlaybackUrl);

        // Counts consecutive failures. onPrepared resets the count, and choose() stops advancing
        // once it exceeds the list size.
        errorContinueCount.incrementAndGet();

        // Closing cancels the pending akey listener and the player before the log ends and
        // foreground drops.
        close(0);

        endPlayLog();
        stopForegroundAll();

        final PlaybackManagerStatus.StatusUpdateMode statusUpdateMode = status.getStatusUpdateMode();
        // NORMAL notifies clients, runs recovery, then deletes the cache and informs LINE.
        // LINE_SUPPORT skips the clients and recovery and does only the cache deletion and the
        // LINE broadcasts.
        switch (statusUpdateMode) {
            case NORMAL:
                notifyError(errorType, detailCode, detailMessage, needPostmortemError, tryRecycle);
                deleteCacheAndBroadcastError(errorType, detailCode, detailMessage, needPostmortemError, tryRecycle);
                break;
            case LINE_SUPPORT:
                deleteCacheAndBroadcastError(errorType, detailCode, detailMessage, needPostmortemError, tryRecycle);
                break;
        }

        NeloHelper.flushDiagnosticLogs();
    }

    private void notifyError(final int errorType,
                             final String detailCode,
                             final String detailMessage,
                             final boolean needPostmortemError, boolean tryRecycle) {
        // Callback (Listener)
        broadcastToCallbacks(new BroadcastAction() {
            // The error is sent to every registered client before any recovery step.
            @Override
            public void dispatch(IPlaybackServiceCallback callback, int param0, Object param1) throws RemoteException {
                callback.onError(errorType, detailCode, detailMessage);
            }
        }, 0, null);

        // Postmortem error (retry, playNext)
        postmortemError(errorType, detailCode, needPostmortemError, tryRecycle);
    }

    private void deleteCacheAndBroadcastError(final int errorType,
                                              final String detailCode,
                                              final String detailMessage,
                                              final boolean needPostmortemError, boolean tryRecycle) {
        // The cached data for the failed music id is removed, using the error type parsed from the
        // detail code.
        PlaybackErrorManager.deleteCache(PlaybackManagerStatus.getInstance().getCacheType(), lastPlayMusicId, ErrorType.typeOf(detailCode));

        sendBroadcastErrorToLine(errorType, detailCode, detailMessage);
        // State 0 always maps to update type 1, whatever the mode, because neither bit 1 nor bit 8
        // is set. The error broadcast above cleared the stored info, so this update is not dropped
        // as a duplicate.
        sendBroadcastUpdateToLine(0);
    }

    /**
     * Try recovery for postmortem errors (retry or play next)
     *
     * @param errorType           the error type
     * @param detailCode          the detail code is based on the error type passed
     * @param needPostmortemError whether an error
     * @param allowRetry          whether a retry
     */
    private void postmortemError(int errorType, String detailCode, boolean needPostmortemError, boolean allowRetry) {
        JavaUtils.print(TAG, "postmortemError() - type: {0}, detailCode: {1}, needPostmortemError: {2}",
                errorType, detailCode, needPostmortemError);

        // Not logged on
        if (4 == errorType) {
            // Logon errors get no retry or next track; only the retry state is cleared.
            if (errorManager != null) {
                errorManager.reset();
            }
            return;
        }

        ErrorType typeOf = ErrorType.typeOf(detailCode);
        boolean isDimmedError = ErrorType.isNeedToDimmed(typeOf);

        // If error is DIMMED - then next, not retry
        if (isDimmedError) {
            if (errorManager != null) {
                errorManager.reset();
            }
            // The failed track's id is looked up from the container's current key, and is null
            // when that key has no track.
            String referKey = trackContainer.getCurrentReferKey();
            Track track = trackContainer.getTrack(0, referKey);

            String trackId = null;
            if (track != null) {
                trackId = track.id;
            }
            errorManager.removeAndPlayNext(trackId);
        } else {
            // Non-dimmed errors are retried only when the caller asked for postmortem handling.
            if (needPostmortemError && errorManager != null) {
                errorManager.go(mediaPlayer, typeOf, allowRetry);
            }
        }
    }

    private void updateNotificationMetadata(MusicLibrary.MusicMetadata metadata) {
        if (notificationManager != null) {
            notificationManager.setMetadata(0, metadata);
        }

        PlaybackManagerStatus.NotificationMode notificationMode = PlaybackManagerStatus.getInstance().getNotificationMode();
        // The widget shows metadata only in ALWAYS mode, used for list playback; single LINE plays
        // in ONCE mode update only the notification.
        switch (notificationMode) {
            case ALWAYS:
                if (widgetManager != null) {
                    widgetManager.setMetadata(0, metadata);
                }
                break;
        }
    }

    private void startForegroundAll() {
        if (notificationManager != null) {
            notificationManager.startForeground();
        }

        PlaybackManagerStatus.NotificationMode notificationMode = PlaybackManagerStatus.getInstance().getNotificationMode();
        switch (notificationMode) {
            case ALWAYS:
                if (widgetManager != null) {
                    widgetManager.startForeground();
                }
                break;
        }

        // Registered clients are told after the notification and widget have moved to foreground.
        onStartForeground();
    }

    public void forceStopNotification() {
        if (notificationManager != null) {
            // Only the notification leaves foreground; the widget and clients are not told.
            notificationManager.stopForeground();
        }
    }

    private void stopForegroundAll() {
        if (notificationManager != null) {
            notificationManager.stopForeground();
        }

        PlaybackManagerStatus.NotificationMode notificationMode = PlaybackManagerStatus.getInstance().getNotificationMode();
        switch (notificationMode) {
            case ALWAYS:
                if (widgetManager != null) {
                    widgetManager.stopForeground();
                }
                break;

        }

        // Diagnostic logs are flushed whenever playback leaves foreground, before clients are
        // told.
        NeloHelper.flushDiagnosticLogs();
        onStopForeground();
    }

    //
    // [ Controls ]
    //

    /**
     * Control play, pause, resume
     */
    public void perform(int delayMs) {
        JavaUtils.log(TAG, "perform()");

        if (!checkLogon()) {
            setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.NORMAL);
            return;
        }

        // Acts as a toggle: while the player can pause, it pauses; otherwise it resumes or starts
        // the current track.
        if (mediaPlayer.isEnablePause()) {
            pause(delayMs);
        } else {
            playOrResume(delayMs);
        }
    }

    public synchronized int sync(int delayMs) {
        JavaUtils.log(TAG, "sync()");
        // Mode 0 reloads the list but keeps the container's current key as it is.
        return syncMode(delayMs, 0, "");
    }

    public synchronized int syncMode(int delayMs, int mode, String param) {
        // Returns 0 before performCreate or after performDestroy, when there is no container to
        // load.
        if (trackContainer == null) {
            return 0;
        }

        int size = trackContainer.load(delayMs);
        JavaUtils.log(TAG, "syncMode() - size: {0}, mode: {1}, param: {2}", size, mode, param);

        // Mode 1: select the given refer key
        if (1 == mode) {
            trackContainer.setCurrentReferKey(param);
        }

        String currentReferKey = trackContainer.getCurrentReferKey();
        Track track = trackContainer.getTrack(delayMs, currentReferKey);
        // If the current key no longer has a track, the last base index is tried first, then play
        // index 0. The fallback is selected without dropping foreground. Example: removing the
        // playing track selects the one now at its base index.
        if (track == null) {
            int lastBaseIndex = trackContainer.getLastBaseIndex();
            JavaUtils.log(TAG, "syncMode() - Track is not exist. lastBaseIndex: {0}", lastBaseIndex);

            String newReferKey = trackContainer.getReferKeyFromBaseIndex(delayMs, lastBaseIndex);
            if (TextUtils.isEmpty(newReferKey)) {
                newReferKey = trackContainer.getReferKeyFromPlayIndex(delayMs, 0);
                JavaUtils.log(TAG, "syncMode() - get first referKey from playIndex. newReferKey: {0}", newReferKey);

            } else {
                JavaUtils.log(TAG, "syncMode() - get referKey from baseIndex. newReferKey: {0}", newReferKey);
            }

            trackContainer.setCurrentReferKey(newReferKey);
            selectInternal(delayMs, newReferKey, false);
        }

        // Clients are told to sync, and then receive a fresh status.
        broadcastToCallbacks(syncCallback, 0, null);
        notifyUpdate();

        return size;
    }

    /**
     * Play the current track again
     */
    public void play(int delayMs) {
        JavaUtils.log(TAG, "play() - retry");

        if (!checkLogon()) {
            return;
        }

        // Replays whatever key the container currently points at.
        play(delayMs, trackContainer.getCurrentReferKey());
    }

    /**
     * Checks the mediaPlayer state, actions to playback Start(first playback) / Resume
     */
    public void playOrResume(int delayMs) {
        // A paused player resumes in place; otherwise the mode returns to NORMAL and the current
        // track is played from the start.
        if (mediaPlayer.isEnableResume()) {
            start(delayMs);
        } else {
            setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.NORMAL);
            play(delayMs, trackContainer.getCurrentReferKey());
        }
    }

    /**
     * Perform disposal for music playback
     */
    public void disposal(int delayMs) {
        disposalInternal(delayMs, true);
    }

    void disposalInternal(int delayMs, boolean stopForeground) {
        JavaUtils.log(TAG, "disposal() - stopForeground {0}", stopForeground);

        // The cache type is cleared before closing, so the status built afterwards no longer
        // reports the previous track's cache type.
        PlaybackManagerStatus.getInstance().setCacheType(0);

        close(delayMs);

        // Ending the log after close records the play end at the last reported position.
        endPlayLog();

        if (stopForeground) {
            stopForegroundAll();
        }

        // Perform disposal for errorManager after ends the playback.
        if (errorManager != null) {
            // The error manager is reset only after playback has fully ended, so its retry state
            // does not carry over to the next track.
            errorManager.reset();
        }
    }

    public void select(int delayMs, String referKey) {
        selectInternal(delayMs, referKey, true);
    }

    void selectInternal(int delayMs, String referKey, boolean stopForeground) {
        JavaUtils.log(TAG, "select() - referKey: {0}, stopForeground {1}", referKey, stopForeground);

        // Selecting always disposes current playback first. play() passes false here so foreground
        // survives the switch.
        disposalInternal(delayMs, stopForeground);

        if (trackContainer == null) {
            return;
        }

        // A failed selection is only logged; the lookup and status update still run.
        if (!trackContainer.setCurrentReferKey(referKey)) {
            JavaUtils.log(TAG, "select() - There is no track to select {0}", referKey);
        }

        Track track = trackContainer.getTrack(delayMs, referKey);

        PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();
        // Free play continues only if the selected track is the last one consumed under free play.
        if (status.isFreePlay() && !FreePlayManager.getInstance().isLastConsumedTrack(track)) {
            status.setFreePlay(false);
        }

        // Publish the status of the playlist.
        notifyUpdate();

        // notifyUpdate has just refreshed playbackStatus, so its track describes the new
        // selection.
        if (playbackStatus != null) {
            SimpleTrack simpleTrack = playbackStatus.simpleTrack;
            if (simpleTrack != null) {
                // Set to media session, passing a value of current track.
                MediaSessionHelper.updateMediaSessionMetaData(mediaSession, simpleTrack);
            }
        }

        // With no track for the key, the widget metadata is cleared and the notification and
        // widget are released.
        if (track == null) {
            JavaUtils.log(TAG, "select() - There is no track to play {0}", referKey);

            if (widgetManager != null) {
                widgetManager.setMetadata(0, null);
            }

            releaseNotificationAndWidget();
            return;
        }
    }

    /**
     * Plays a Track in the list
     */
    public void play(int delayMs, String playReferKey) {
        JavaUtils.log(TAG, "play({0}) - referKey: {1}", IDENTITY_HASHCODE, playReferKey);

        // The key is stored before the logon check, so onPlayerError compares against the latest
        // request even when that request failed.
        this.playReferKey = playReferKey;
        this.localPlay = false;

        if (!checkLogon()) {
            setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.NORMAL);
            return;
        }

        // Recreates the media session if actionEndOfService or performDestroy released it.
        restoreMediaSession();

        selectInternal(delayMs, playReferKey, false);

        Track track = trackContainer.getTrack(delayMs, playReferKey);
        if (track == null) {
            JavaUtils.log(TAG, "play() - There is no track to play {0}", playReferKey);
            return;
        }

        // A dimmed track is not played; its message depends on whether choose() finds another
        // track. It is reported as type 5 with the TRACK_NOT_FOUND code and needPostmortemError
        // false; in NORMAL mode postmortemError still runs, and ErrorType.isNeedToDimmed decides
        // whether it skips on.
        if (track.dimmed) {
            // 현재 차트/리스트에 연주 가능한 곡이 있을 경우
            int messageId = TextUtils.isEmpty(trackContainer.choose()) ?
                    R.string.toast_invalid_music : R.string.toast_invalid_move_next_music;

            String message = getResources().getString(messageId);
            onAppError(5, new InternalResponseException(ErrorType.TRACK_NOT_FOUND.code, message), false);
            return;
        }

        // Local files play directly from their path, while other tracks go through play info
        // loading with the track passed as list metadata.
        if (track.isLocalTrack()) {
            MusicLibrary.MusicMetadata metadata = TrackHelper.getMusicMetadata(track);
            playLocalTrack(track, metadata);
        } else {
            MusicLibrary.MusicMetadata metadata = TrackHelper.getMusicMetadata(track);
            startPlayback(delayMs, track.id, metadata, track);
        }
    }

    //
    // [ Media Session ]
    //


    void setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode statusUpdateMode) {
        JavaUtils.log(TAG, "setStatusUpdateMode() - statusUpdateMode: {0}", statusUpdateMode);

        PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();
        // Nothing happens when the mode is unchanged, so the session toggling and empty status are
        // sent only on a real change.
        if (status.equalsStatusUpdateMode(statusUpdateMode)) {
            return;
        }

        switch (statusUpdateMode) {
            case NORMAL:
                // NORMAL reactivates the media session so the app again receives media button and
                // transport controls.
                if (mediaSession != null) {
                    mediaSession.setActive(true);
                }
                status.setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.NORMAL);
                break;

            case LINE_SUPPORT:
                // LINE_SUPPORT deactivates the media session while LINE drives playback.
                if (mediaSession != null) {
                    mediaSession.setActive(false);
                }

                // Send empty status to the dependents : UI
                onAvailableState(0);
                // Zero position goes with the zero state to reset client progress displays.
                onPositionUpdate(0);

                status.setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.LINE_SUPPORT);
                break;
        }
    }

    private void playLocalTrack(Track localTrack, MusicLibrary.MusicMetadata metadata) {
        // Setting localPlay makes every log helper skip this track.
        this.localPlay = true;
        lastPosition = 0;
        lastDuration = 0;

        final String localUrl = localTrack.getLocalPath();
        lastPlayMusicId = localTrack.id;
        lastPlaybackUrl = localUrl;
        // The error manager is prepared with cache type 0 and no file id, and with localPlay true.
        errorManager.prepare(0, 0, localTrack.id, null, localPlay);

        // An empty path is reported as player error -6, which handleError turns into the no-info
        // message.
        if (TextUtils.isEmpty(localUrl)) {
            // Local file does not exist
            onPlayerError(-6, "");

        } else {
            // The watchdog limits how long the local file may take to become ready; no akey header
            // is sent.
            startBufferingCheck();
            mediaPlayer.play(localUrl, null);
        }

        // Notification and Widget
        updateNotificationMetadata(metadata);
        startForegroundAll();
    }

    private void updateBeginOfCallingPlayInfoAkey(boolean beginOfCallingPlayInfoAkey) {
        JavaUtils.print(TAG, "updateBeginOfCallingPlayInfoAkey() - begin: {0}", beginOfCallingPlayInfoAkey);
        this.beginOfCallingPlayInfoAkey = beginOfCallingPlayInfoAkey;
        // Outside LINE_SUPPORT, the state is re-emitted so clients see the override to state 1
        // appear or disappear at once.
        if (PlaybackManagerStatus.getInstance().getStatusUpdateMode() != PlaybackManagerStatus.StatusUpdateMode.LINE_SUPPORT) {
            if (mediaPlayer != null) {
                onAvailableState(mediaPlayer.getAvailableState());
            }
        }
    }

    private void updateBeginOfCallingPlay(boolean beginOfCallingPlay) {
        JavaUtils.print(TAG, "updateBeginOfCallingPlay() - begin: {0}", beginOfCallingPlay);
        this.beginOfCallingPlay = beginOfCallingPlay;
        if (PlaybackManagerStatus.getInstance().getStatusUpdateMode() != PlaybackManagerStatus.StatusUpdateMode.LINE_SUPPORT) {
            if (mediaPlayer != null) {
                onAvailableState(mediaPlayer.getAvailableState());
            }
        }
    }

    public boolean isAnotherCallingAvailable() {
        // Either a pending play info load or a pending player start blocks another call.
        if (beginOfCallingPlayInfoAkey || beginOfCallingPlay) {
            JavaUtils.print(TAG, "isAnotherCallingAvailable() beginOfCallingPlayInfoAkey: {0}, beginOfCallingPlay {1}",
                    beginOfCallingPlayInfoAkey, beginOfCallingPlay);
            return false;
        }

        return true;
    }

    /**
     * Starts a track play without a ready url. It shows loading, takes focus and a 30 second wake
     * pulse, arms the watchdog, then asks PlayInfoAkeyManager for play info; the new
     * AkeyListenerImpl receives the answer.
     */
    private void startPlayback(int delayMs, String musicId, MusicLibrary.MusicMetadata metadata, ListMetadata listMetadata) {
        // Show the loading state in the notification
        if (notificationManager != null) {
            notificationManager.setMetadata(0, metadata);

            if (playbackStatus != null) {
                // The cached status is mutated in place to ableState 2 before the notification
                // receives it.
                playbackStatus.ableState = 2;
            }
            notificationManager.setPlaybackStatus(playbackStatus);
        }

        startForegroundAll();

        // Keep the CPU running while the play info is loaded
        systemLock.pulseLock(30L * DateUtils.SECOND_IN_MILLIS);

        if (mediaPlayer != null) {
            // Focus is requested before loading; callPlay later drops the result if focus is no
            // longer held.
            mediaPlayer.focusOn();
        }

        // Marks the load as pending, so onAvailableState reports state 1 until the listener
        // answers.
        updateBeginOfCallingPlayInfoAkey(true);

        // Disable the previous listener because of the newer play info request
        if (akeyListener != null) {
            akeyListener.setPlayable(false);
        }

        // One 20 second watchdog covers both the play info load and the player's buffering.
        startBufferingCheck();

        // Load the play info; the result is delivered to the listener
        akeyListener = new AkeyListenerImpl(metadata, true);
        // With an empty music id no request is made, and only the watchdog ends this attempt.
        if (!TextUtils.isEmpty(musicId)) {
            PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();
            PlayInfoAkeyManager.getInstance().load(musicId, status.getPlaceType(), networkType, listMetadata, akeyListener);
        }
    }

    public void start(int delayMs) {
        JavaUtils.log(TAG, "start({0})", IDENTITY_HASHCODE);

        if (!checkLogon()) {
            setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.NORMAL);
            return;
        }

        // Resumes the player, then opens a new play log event at lastPosition, since each pause
        // ended the previous one.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            beginPlayLog();
            startForegroundAll();
        }
    }

    public void pause(int delayMs) {
        pauseWithReset(delayMs, false);
    }

    void pauseWithReset(int delayMs, boolean resetSystemPause) {
        JavaUtils.log(TAG, "pause({0}) - container: {1,number,#}, resetSystemPause: {2}", IDENTITY_HASHCODE, delayMs, resetSystemPause);

        // Clears the player's system pause flag before any pause decision.
        if (resetSystemPause) {
            mediaPlayer.resetSystemPause();
        }

        // Pausing happens only when the player reports it can pause; the pause counts as a user
        // pause and drops foreground.
        if (mediaPlayer != null && mediaPlayer.isEnablePause()) {
            pauseInternal(delayMs, true, true);
        }
    }

    public void pauseInternal(int delayMs, boolean pauseByUser, boolean stopForeground) {
        JavaUtils.log(TAG, "pauseInternal() - pauseByUser: {0}", pauseByUser);

        if (!checkLogon()) {
            return;
        }

        updateBeginOfCallingPlay(false);

        // If a player instance was created. (Whatever state, Idle, Playback... etc)
        if (mediaPlayer != null) {
            // A user pause and a system pause, such as on transient focus loss, are separate
            // player calls.
            if (pauseByUser) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.systemPause();
            }

            // Every pause closes the play log; start() opens a new one on resume.
            endPlayLog();

            if (stopForeground) {
                stopForegroundAll();
            }
        }

        stopBufferingCheck();
    }

    /**
     * Seek of player
     *
     * @param progress the progress
     */
    public void seekTo(int delayMs, int progress) {
        JavaUtils.log(TAG, "seekTo() - msec: {0}", progress);

        if (!checkLogon()) {
            return;
        }

        // If a player instance was created. (Whatever state, Idle, Playback... etc)
        if (mediaPlayer != null) {
            // The seek log starts before the seek request; onSeekComplete adds its end.
            beginSeekLog();
            mediaPlayer.seekTo(progress);
        }
    }

    public void stop(int delayMs) {
        JavaUtils.log(TAG, "stop()");

        // Clearing the flag lets the following available state report the player's real state.
        updateBeginOfCallingPlay(false);

        // If a player instance was created. (Whatever state, Idle, Playback... etc)
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }

        stopBufferingCheck();
    }

    public void close(int delayMs) {
        JavaUtils.log(TAG, "close()");

        // The listener is disabled so a late play info response cannot start a track after close.
        if (akeyListener != null) {
            JavaUtils.log(TAG, "close() - set playable is false.");
            akeyListener.setPlayable(false);
            akeyListener = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.close();
        }

        // Also clears the pending start and the watchdog, so a closed player is not torn down
        // again by the runnable.
        updateBeginOfCallingPlay(false);

        stopBufferingCheck();
    }

    public void disposal(int delayMs, String transactionId) {
        JavaUtils.log(TAG, "disposal() - transactionId : {0}", transactionId);

        PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();

        // Only the current transaction may dispose playback, and it then ends the transaction.
        // Example: a CLOSE carrying an old transaction id is ignored.
        if (status.equalsTransactionId(transactionId)) {
            disposal(delayMs);
            status.endTransaction();
        }
    }

    //
    // [ Callbacks ]
    //


    /**
     * Broadcast the current playback status (Callback)
     */
    public void getPlaybackStatus(int delayMs) {
        PlaybackStatus playbackStatus = createPlaybackStatus();
        JavaUtils.log(TAG, "getPlaybackStatus() - status: {0}", playbackStatus);

        // Caching the status lets selectInternal, startPlayback and playWithLogonCheck reuse it
        // without rebuilding it.
        this.playbackStatus = playbackStatus;

        PlaybackManagerStatus.StatusUpdateMode statusUpdateMode = PlaybackManagerStatus.getInstance().getStatusUpdateMode();
        // Clients receive the status in every mode; in LINE modes it is already zeroed by
        // createPlaybackStatus.
        broadcastToCallbacks(playbackStatusCallback, 0, playbackStatus);

        switch (statusUpdateMode) {
            case NORMAL:
                if (trackContainer == null) {
                    break;
                }

                String referKey = trackContainer.getCurrentReferKey();
                Track track = trackContainer.getTrack(delayMs, referKey);

                // Update notifications
                if (notificationManager != null) {
                    // Metadata is built even when the track is null, whereas the widget below is
                    // updated only for an existing track.
                    MusicLibrary.MusicMetadata metadata = TrackHelper.getMusicMetadata(track);
                    notificationManager.setMetadata(0, metadata);
                }

                // Set metadata to homescreen
                if (widgetManager != null) {
                    if (track != null) {
                        MusicLibrary.MusicMetadata metadata = TrackHelper.getMusicMetadata(track);
                        widgetManager.setMetadata(0, metadata);
                    }

                    // Set playback status to homescreen
                    widgetManager.setPlaybackStatus(playbackStatus);

                    // Every NORMAL status refresh also moves the widget to foreground.
                    widgetManager.startForeground();
                }
                break;

            default:
                break;
        }
    }

    private PlaybackStatus createPlaybackStatus() {
        PlaybackStatus status = new PlaybackStatus();

        PlaybackManagerStatus managerStatus = PlaybackManagerStatus.getInstance();

        status.transactionId = managerStatus.getTransactionId();

        if (trackContainer != null) {
            status.referKey = trackContainer.getCurrentReferKey();
            // The list size and track come from the container, and the track gets the current free
            // play flag.
            status.playingListCount = trackContainer.size(0);

            status.simpleTrack = trackContainer.getSimpleTrack(0, status.referKey);
            if (status.simpleTrack != null) {
                status.simpleTrack.isFreePlay = managerStatus.isFreePlay();
            }
        }

        status.cacheType = managerStatus.getCacheType();

        PlaybackManagerStatus.StatusUpdateMode statusUpdateMode = managerStatus.getStatusUpdateMode();
        switch (statusUpdateMode) {
            case NORMAL:
                if (mediaPlayer != null) {
                    status.duration = mediaPlayer.getDuration();

                    // A negative duration, reported before the player is prepared, becomes 0.
                    if (status.duration < 0) {
                        status.duration = 0;
                    }

                    status.position = mediaPlayer.getCurrentPosition();
                    status.ableState = mediaPlayer.getAvailableState();

                    // Previous track available
                    if (trackContainer.hasPrevious()) {
                        status.ableState |= 0x10000;
                    }

                    // Next track available
                    if (trackContainer.hasNext()) {
                        status.ableState |= 0x2000;
                    }
                }
                break;

            default:
                // Outside NORMAL mode the status is zeroed, so clients show no player state while
                // LINE drives playback.
                status.ableState = 0;
                status.currentState = 0;
                status.position = 0;
                status.duration = 0;
        }

        return status;
    }

    /**
     * Performs an operation requested by a client.
     *
     * @param op
     * @param param
     */
    public void operate(int delayMs, String op, final String param) {
        JavaUtils.log(TAG, "operate() - op: {0}, param: {1}", op, param);

        // op must be a digit string and is parsed as an int; only operation 3 is handled.
        if (!TextUtils.isDigitsOnly(op)) {
            return;
        }

        final int operator = Integer.valueOf(op);

        // Operation 3: flush the play log
        if (operator == 3 && playLogManager != null) {
            // The flush is asynchronous; when it finishes, every client receives onOperate with
            // "3" and an empty string.
            playLogManager.flush(new LogManaging.OnFlushListener() {
                @Override
                public void onFlushed() {
                    broadcastToCallbacks(new BroadcastAction() {
                        @Override
                        public void dispatch(IPlaybackServiceCallback callback, int param0, Object param1) throws RemoteException {
                            callback.onOperate(String.valueOf(3), (String) param1);
                        }
                    }, 3, "");
                }
            });
        }
    }

    /**
     * Moves to the previous track within the first 5 secs of playback, otherwise plays the current track again
     */
    public void previous(int delayMs, boolean infinity) {
        JavaUtils.log(TAG, "previous() - infinity: {0}", infinity);

        if (!checkLogon()) {
            return;
        }

        int currentPosition = 0;
        if (mediaPlayer != null) {
            currentPosition = mediaPlayer.getCurrentPosition();
        }

        // Within the first 5000 ms the previous track plays; later the current one restarts.
        // Example: at 3200 ms it moves back, and at 12000 ms it replays.
        if (currentPosition < 5000) {
            String previousReferKey = trackContainer.previous(infinity);
            JavaUtils.log(TAG, "previous() - previous move {0}", previousReferKey);
            play(delayMs, previousReferKey);
        } else {
            JavaUtils.log(TAG, "previous() - previous current {0}", currentPosition);
            play(delayMs);
        }
    }

    /**
     * Skiping on the next track
     */
    public void next(int delayMs, boolean infinity) {
        // The container moves to the next key before the logon check, so its position changes even
        // when playback is refused.
        String nextReferKey = trackContainer.next(infinity);
        JavaUtils.log(TAG, "next() - next: {0}, infinity: {1}", nextReferKey, infinity);

        if (!checkLogon()) {
            return;
        }

        play(delayMs, nextReferKey);
    }

    /**
     * Toggles the repeat mode
     */
    public void repeat() {
        final TrackContainerManager trackContainer = this.trackContainer;
        // The toggle takes effect in memory at once; clients are refreshed only after the
        // asynchronous save succeeds, and a failure is ignored.
        trackContainer.toggleRepeat(0);

        trackContainer.saveAsync(0, new TrackContainerManager.TrackContainerInterface.OnResultListener() {
            @Override
            public void onSuccess() {
                notifyUpdate();
                sync(0);
                InterprocessReceiver.send(14);
            }

            @Override
            public void onFailed(Throwable throwable) {
            }
        });
    }

    /**
     * Play songs in a randomized order
     */
    public void shuffle() {
        final TrackContainerManager trackContainer = this.trackContainer;

        // The key is captured before shuffling, so syncMode keeps the same track current in the
        // new order.
        final String referKey = trackContainer.getCurrentReferKey();
        trackContainer.toggleShuffle(0);

        trackContainer.saveAsync(0, new TrackContainerManager.TrackContainerInterface.OnResultListener() {
            @Override
            public void onSuccess() {
                notifyUpdate();
                syncMode(0, 1, referKey);
                InterprocessReceiver.send(14);
            }

            @Override
            public void onFailed(Throwable throwable) {
            }
        });
    }

    /**
     * Based on the playback mode set, it will chooses the next track when playback completes
     */
    public void choose(int delayMs) {
        String choose = trackContainer.choose();
        JavaUtils.log(TAG, "choose() - choose: {0}", choose);

        // When errors outnumber tracks, every track has failed, so the list stops advancing.
        // Example: 3 tracks and 4 errors returns without playing.
        int errorCount = errorContinueCount.get();
        int listCount = trackContainer.size(delayMs);

        if (listCount < errorCount) {
            JavaUtils.log(TAG, "choose() - All tracks are unavailable {0}", errorCount);
            return;
        }

        // With no next track, playback is disposed. In repeat mode 0 the first track is selected
        // but not played; otherwise, or with an empty list, only the status is published.
        if (TextUtils.isEmpty(choose)) {
            disposal(delayMs);

            boolean firstItem = false;
            int repeatMode = trackContainer.getRepeatMode(0);

            if (repeatMode == 0) {
                String firstReferKey = trackContainer.getReferKeyFromPlayIndex(0, 0);
                if (!TextUtils.isEmpty(firstReferKey)) {
                    selectInternal(0, firstReferKey, true);
                } else {
                    firstItem = true;
                }
            } else {
                firstItem = true;
            }

            if (firstItem) {
                notifyUpdate();
            }

        } else {
            play(delayMs, choose);
        }
    }

    // =============================================================================================
    //
    // [ Player s Listener ]
    //
    // =============================================================================================

    //
    // [ MediaPlayer Listener ]
    //

    @Override
    public void onSeekComplete() {
        JavaUtils.log(TAG, "onSeekComplete()");

        if (mediaPlayer != null) {
            // The new position becomes lastPosition before the seek end event records it.
            lastPosition = mediaPlayer.getCurrentPosition();
        }

        flushSeekEvent();
        addSeekEndEvent();
    }

    @Override
    public void onPrepared() {
        JavaUtils.log(TAG, "onPrepared()");

        // Clearing the pending start lets available-state updates carry the player's real state.
        updateBeginOfCallingPlay(false);

        // Initialize error count for prepared
        errorContinueCount.set(0);

        // The play start event is logged only once the track is prepared, at position 0.
        beginPlayLog();

        PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();
        PlaybackManagerStatus.StatusUpdateMode statusUpdateMode = status.getStatusUpdateMode();

        // Only NORMAL clients receive the duration; a negative duration is sent as 0.
        switch (statusUpdateMode) {
            case NORMAL:
                // A negative duration is reported as 0
                int duration = 0;

                if (mediaPlayer != null) {
                    if (mediaPlayer.getDuration() >= 0) {
                        duration = mediaPlayer.getDuration();
                    }
                }

                broadcastToCallbacks(durationCallback, 0, duration);
                break;
        }
    }

    @Override
    public void onAvailableState(int availableState) {
        JavaUtils.log(TAG, "onAvailableState() - availableState: {0}, beginOfCallingPlayInfoAkey; {1}",
                JavaUtils.getHexCode(availableState), beginOfCallingPlayInfoAkey);

        // While a play info load or player start is pending, the real state is hidden and state 1
        // is reported.
        if (!isAnotherCallingAvailable()) {
            // A play request is still in progress
            availableState = 1;
        }

        // Idle state 0 is never published. During a pending request it has already become 1 above.
        if (availableState == 0) {
            JavaUtils.log(TAG, "onAvailableState() - skip, ableState is idle.");
            return;
        }

        PlaybackManagerStatus.StatusUpdateMode statusUpdateMode = PlaybackManagerStatus.getInstance().getStatusUpdateMode();

        // Bit 8 or bit 0x10 in the state stops the watchdog, since buffering is no longer the
        // issue.
        if (((availableState & 8) == 8) ||
                ((availableState & 0x10) == 0x10)) {
            stopBufferingCheck();
        }

        PlaybackStatus status = createPlaybackStatus();

        // NORMAL refreshes the notification, widget, clients and session and also updates LINE;
        // other modes update only LINE and drop the widget from foreground.
        switch (statusUpdateMode) {
            case NORMAL:
                updateStatus(status, availableState);
                sendStatusUpdate(status, availableState);
                break;
            default:
                sendStatusUpdate(status, availableState);

                if (widgetManager != null) {
                    widgetManager.stopForeground();
                }
        }
    }

    private void updateStatus(PlaybackStatus status, int availableState) {
        if (notificationManager != null) {
            notificationManager.setPlaybackStatus(status);
        }

        if (widgetManager != null) {
            widgetManager.setPlaybackStatus(status);
        }

        // The extra bits go only into the client callback; the notification and widget got the
        // status before these bits were added.
        if (trackContainer != null && trackContainer.hasPrevious()) {
            availableState |= 0x10000;
        }

        if (trackContainer != null && trackContainer.hasNext()) {
            availableState |= 0x2000;
        }

        broadcastToCallbacks(availableStateCallback, availableState, null);
        updateMediaSessionPlaybackState();
    }

    private void sendStatusUpdate(PlaybackStatus status, int availableState) {
        // The status argument is unused; only the state reaches the LINE update.
        sendBroadcastUpdateToLine(availableState);
    }

    public void updateMediaSessionPlaybackState() {
        if (mediaPlayer == null) {
            return;
        }

        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();

        // The same actions are always advertised, whatever the state.
        builder.setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_PLAY_PAUSE);

        // A waiting player maps to buffering and a pausable player to playing; every other state
        // maps to paused. The position is always reported as unknown.
        if (mediaPlayer.isEnableWait()) {
            builder.setState(PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f);
        } else if (mediaPlayer.isEnablePause()) {
            builder.setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f);
        } else if (mediaPlayer.isEnableResume()) {
            builder.setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f);
        } else if (mediaPlayer.isEnablePlay()) {
            builder.setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f);
        } else {
            builder.setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f);
        }

        if (mediaSession != null) {
            mediaSession.setPlaybackState(builder.build());
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        JavaUtils.log(TAG, "onBufferingUpdate() - percent: {0}", percent);

        // A full buffer means the watchdog is no longer needed.
        if (percent >= 100) {
            stopBufferingCheck();
        }

        broadcastToCallbacks(bufferingUpdateCallback, percent, null);
    }

    private void startBufferingCheck() {
        JavaUtils.log(TAG, "startBufferingCheck()");
        // The runnable is removed before it is posted again, so at most one watchdog is ever
        // pending.
        MainThreadExecutor.removeRunnableOnHandler(bufferingRunnable);
        MainThreadExecutor.dispatchRunnableOnHandler(bufferingRunnable, null, 20L * DateUtils.SECOND_IN_MILLIS);
    }

    private void stopBufferingCheck() {
        JavaUtils.log(TAG, "stopBufferingCheck()");
        MainThreadExecutor.removeRunnableOnHandler(bufferingRunnable);
    }

    @Override
    public void onDownloadUpdate(int percent) {
        broadcastToCallbacks(downloadUpdateCallback, percent, null);
    }

    @Override
    public void onPositionUpdate(int msec) {
        PlaybackManagerStatus.StatusUpdateMode statusUpdateMode = PlaybackManagerStatus.getInstance().getStatusUpdateMode();

        switch (statusUpdateMode) {
            case NORMAL:
                // Position updates reach clients only in NORMAL mode.
                broadcastToCallbacks(positionUpdateCallback, msec, null);
                break;
        }

        // lastPosition is updated in every mode; play log events use it as their position.
        this.lastPosition = msec;

        // The duration is fetched once per track (callPlay resets it to 0) and sent to clients
        // once it turns positive.
        if (lastDuration <= 0) {
            if (mediaPlayer != null) {
                lastDuration = mediaPlayer.getDuration();

                if (lastDuration > 0 && statusUpdateMode == PlaybackManagerStatus.StatusUpdateMode.NORMAL) {
                    broadcastToCallbacks(durationCallback, 0, lastDuration);
                }
            }

            // A negative duration is stored as 0, so it is fetched again on the next update.
            if (lastDuration < 0) {
                lastDuration = 0;
            }

            // The log gets the duration on every update until a positive one is found.
            playLogManager.setDuration(lastDuration);
        }
    }

    @Override
    public void onPlayerError(int what, String message) {
        // Diagnostic details are gathered from the container's current track; they go to the log
        // and the diagnostic report, not the error code.
        Track track = trackContainer.getTrack(0, trackContainer.getCurrentReferKey());

        StringBuilder extra = new StringBuilder();

        if (track != null) {
            if (!TextUtils.isEmpty(track.getId())) {
                extra.append("Track id: " + track.getId() + "\n");
            } else {
                extra.append("Track id: unknown\n");
            }

            if (!TextUtils.isEmpty(track.title)) {
                extra.append("Track title: " + track.title + "\n");
            } else {
                extra.append("Track title: unknown\n");
            }

            if (track.isLocalTrack()) {
                String localPath = track.getLocalPath();
                if (!TextUtils.isEmpty(localPath)) {
                    extra.append("Local track path: " + localPath + "\n");
                } else {
                    extra.append("Local track path: unknown\n");
                }
            }
        }

        extra.append(message);

        String errorMessage = extra.toString();

        JavaUtils.print(TAG, "onPlayerError() - code: {0}, message: {1}", what, errorMessage);
        NeloHelper.info("onPlayerError", "code = " + what + ", message = " + errorMessage, TAG);

        // The pending start ends here, so the error status is not masked as state 1.
        updateBeginOfCallingPlay(false);

        String lastPlaybackUrl = this.lastPlaybackUrl;
        String lastPlayMusicId = this.lastPlayMusicId;
        String playReferKey = this.playReferKey;

        // The failed track's cache is deleted with no specific error type.
        PlaybackErrorManager.deleteCache(PlaybackManagerStatus.getInstance().getCacheType(), lastPlayMusicId, null);

        if (playReferKey != null && !playReferKey.equals(this.playReferKey)) {
            return;
        }

        // Users see a generic player message instead of the diagnostic text.
        String displayErrorMessage = getResources().getString(R.string.error_message_player);

        // -6: local file does not exist
        if (localPlay && what == -6) {
            displayErrorMessage = getResources().getString(R.string.toast_song_no_info);
        }

        // Player errors are type 3, with the player's code as the detail code, and postmortem
        // recovery is requested.
        handleError(3, String.valueOf(what), displayErrorMessage, true, true);
    }

    @Override
    public void onCompletion() {
        JavaUtils.log(TAG, "onCompletion() - mLastPlayMusicId: {0}", lastPlayMusicId);

        PlaybackManagerStatus status = PlaybackManagerStatus.getInstance();
        // Free play lasts for one track and ends on completion.
        if (status.isFreePlay()) {
            status.setFreePlay(false);
        }

        updateBeginOfCallingPlay(false);

        // Clients hear of completion before the log closes.
        broadcastToCallbacks(completionCallback, 0, null);

        endPlayLog();

        PlaybackManagerStatus.StatusUpdateMode statusUpdateMode = status.getStatusUpdateMode();
        // In NORMAL mode completion moves on through choose(); a LINE-driven single track is
        // disposed instead.
        switch (statusUpdateMode) {
            case NORMAL:
                choose(0);
                break;
            default:
                disposal(0);
                break;
        }
    }

    //
    // [ AudioFocus Listener ]
    //

    @Override
    public void onFocusOn(boolean acquired) {
        // If the focus request was refused, playback is abandoned.
        if (!acquired) {
            disposal(0);
        }
    }

    /**
     * Intentionally empty: losing focus is handled through onNoisyPause and onLossTransientPause.
     */
    @Override
    public void onFocusOut(boolean acquired) {
    }

    @Override
    public void onNoisyPause() {
        PlaybackManagerStatus.StatusUpdateMode statusUpdateMode = PlaybackManagerStatus.getInstance().getStatusUpdateMode();
        // In NORMAL mode a noisy event pauses as if the user had paused; in LINE modes playback is
        // disposed.
        switch (statusUpdateMode) {
            case NORMAL:
                pause(0);
                break;
            default:
                disposal(0);
                break;
        }
    }

    @Override
    public void onLossTransientPause() {
        PlaybackManagerStatus.StatusUpdateMode statusUpdateMode = PlaybackManagerStatus.getInstance().getStatusUpdateMode();
        switch (statusUpdateMode) {
            case NORMAL:
                // A transient loss in NORMAL mode uses a system pause and keeps foreground, so the
                // notification stays.
                pauseInternal(0, false, false);
                break;
            default:
                disposal(0);
                break;
        }
    }

    // =============================================================================================
    //
    // [ Inner class (Interface) ]
    //
    // =============================================================================================

    /**
     * Represents a broadcast play action callback for {@link android.os.RemoteCallbackList}.
     */
    interface BroadcastAction {
        /**
         * Dispatch a broadcast call to remote service via call action callback.
         *
         * @param callback the service callback handler.
         * @param param0   delivery pass values.
         * @param param1   delivery pass values.
         * @throws RemoteException
         */
        void dispatch(IPlaybackServiceCallback callback, int param0, Object param1) throws RemoteException;
    }

    // =============================================================================================
    //
    // [ Inner class (Data) ]
    //
    // =============================================================================================

    final class PlayItem implements Serializable {

        final TrackFile.BitRateType bitRateType;
        final String ticketId;
        final String musicId;
        final String fileId;
        final boolean fileFree;
        final String path;
        final String akey;
        /**
         * recordPlayLog maps 5 to Download and 1 to Offline; onStream always passes 0.
         */
        final int cacheType;
        final String credential;

        final MusicLibrary.MusicMetadata metadata;
        final ListMetadata listMetadata;

        /**
         * Carries the listener's receivedTime into the play log as the request time.
         */
        final long playInfoRequestTime;
        final String metaTicketId;

        PlayItem(TrackFile.BitRateType bitRateType, String ticketId, String musicId, String fileId, boolean fileFree, String path, String akey, int cacheType, String credential, MusicLibrary.MusicMetadata metadata, ListMetadata listMetadata, long playInfoRequestTime, String metaTicketId) {
            this.bitRateType = bitRateType;
            this.ticketId = ticketId;
            this.musicId = musicId;
            this.fileId = fileId;
            this.fileFree = fileFree;
            this.path = path;
            this.akey = akey;
            this.cacheType = cacheType;
            this.credential = credential;
            this.metadata = metadata;
            this.listMetadata = listMetadata;
            this.playInfoRequestTime = playInfoRequestTime;
            this.metaTicketId = metaTicketId;
        }

        @Override
        public String toString() {
            return "PlayItem{" +
                    "bitRateType=" + bitRateType +
                    ", ticketId='" + ticketId + '\'' +
                    ", musicId='" + musicId + '\'' +
                    ", fileId='" + fileId + '\'' +
                    ", fileFree=" + fileFree +
                    ", path='" + path + '\'' +
                    ", akey='" + akey + '\'' +
                    ", cacheType=" + cacheType +
                    ", credential='" + credential + '\'' +
                    ", metadata=" + metadata +
                    ", listMetadata=" + listMetadata +
                    ", playInfoRequestTime=" + playInfoRequestTime +
                    ", metaTicketId=" + metaTicketId +
                    '}';
        }
    }

    /**
     * One instance per play info request. The playable flag gates whether the manager's loader may
     * proceed, and close or a newer request switches it off.
     */
    final class AkeyListenerImpl implements PlayInfoAkeyManager.OnAkeyListener {

        final MusicLibrary.MusicMetadata metadata;
        boolean playable;
        /**
         * Set by onReceived and copied into the PlayItem as its request time; it stays 0 if
         * onReceived never ran.
         */
        long receivedTime;

        public AkeyListenerImpl(MusicLibrary.MusicMetadata metadata, boolean playable) {
            this.metadata = metadata;
            this.playable = playable;
        }

        @Override
        public void setPlayable(boolean playable) {
            JavaUtils.log(TAG, "OnAkeyListenerImpl.setPlayable() - playable: {0}", playable);
            this.playable = playable;
        }

        @Override
        public boolean isPlayable(String ticketId, String musicId, int cacheType) {
            JavaUtils.log(TAG, "OnAkeyListenerImpl.isPlayable() - ticketId: {0}, musicId: {1}, cacheType: {2}, playable: {3}",
                    ticketId, musicId, cacheType, playable);

            // The decision ignores the ticket, music id and cache type and returns only the flag.
            return playable;
        }

        @Override
        public void onNonPlay(String ticketId, String musicId) {
            JavaUtils.log(TAG, "OnAkeyListenerImpl.onNonPlay() - ticketId: {0}, musicId: {1}", ticketId, musicId);
            // When no play results, the pending flag is cleared and nothing else happens.
            updateBeginOfCallingPlayInfoAkey(false);
        }

        @Override
        public void onLocal(int cacheType, String ticketId, String musicId, String fileId, ListMetadata listMetadata) {
            JavaUtils.log(TAG, "OnAkeyListenerImpl.onLocal() - musicId: {0}", musicId);
            updateBeginOfCallingPlayInfoAkey(false);

            boolean fileFree = false;
            String url = null;
            // Cache type 5 plays from the purchase cache path; other types play from a local cache
            // URL built by CacheHelper.
            if (cacheType == 5) {
                url = CacheHelper.getPathPurchaseCache(musicId);

            } else {
                url = CacheHelper.getUrlLocalCache("127.0.0.1", 9999, musicId);
            }

            JavaUtils.log(TAG, "OnAkeyListenerImpl.onLocal() - cacheType: {0}, localUrl: {1}", cacheType, url);

            // For types other than 1 and 5, the file counts as free only when no ticket id was
            // given.
            if (cacheType != 1 && cacheType != 5) {
                fileFree = TextUtils.isEmpty(ticketId);
            }

            // A random akey is generated so callPlay sends an akey header for local playback too.
            String akey = UUID.randomUUID().toString();

            if (mediaPlayer != null) {
                callPlay(new PlayItem(null, ticketId, musicId, null, fileFree, url, akey, cacheType, fileId, metadata,
                        listMetadata, receivedTime, null));
            }
        }

        @Override
        public void onStream(TrackFile.BitRateType bitRateType, String ticketId, String musicId, String fileId, boolean oftenDataUsage, String streamUrl, String akey, String textura, String isValid, String credential, ListMetadata listMetadata, String metaTicketId) {
            JavaUtils.log(TAG, "OnAkeyListenerImpl.onStream() - musicId: {0}, url: {1}", musicId, streamUrl);
            updateBeginOfCallingPlayInfoAkey(false);

            // Streams always use cache type 0, and the often-data-usage flag fills the fileFree
            // slot.
            callPlay(new PlayItem(bitRateType, ticketId, musicId, fileId, oftenDataUsage, streamUrl, akey, 0, credential, metadata,
                    listMetadata, receivedTime, metaTicketId));
        }

        @Override
        public void onFail(Exception e, boolean needPostmortemError) {
            JavaUtils.log(TAG, "onFail() - exception: {0}, needPostmortemError: {1}", e, needPostmortemError);
            updateBeginOfCallingPlayInfoAkey(false);

            // A cancelled request ends silently, with no error or focus release.
            if (e instanceof AccessCancelException) {
                return;
            }

            if (mediaPlayer != null) {
                // The focus taken in startPlayback is released before the error is reported.
                mediaPlayer.focusOut();
            }

            // Errors map as follows: ApiResponseException to 2 (checked first),
            // InternalResponseException to 5, anything else to 1.
            int errorType = 1;
            if (e instanceof ApiResponseException) {
                errorType = 2;
            } else if (e instanceof InternalResponseException) {
                errorType = 5;
            }
            onAppError(errorType, e, needPostmortemError);
        }

        @Override
        public void onReceived(@NonNull ReceivedTime receivedTime) {
            // The time is kept for the coming PlayItem and also given to the current play log.
            this.receivedTime = receivedTime.getReceivedTime();

            if (playLogManager != null) {
                playLogManager.setReceivedTime(this.receivedTime);
            }
        }
    }
}
