/*
 * Fronts the shared PlaybackManager singleton as an Android service that is both started and
 * bound. Start intents go through onStartCommand and are either dispatched at once, when the
 * "forceExecute" extra is true, or delayed by 300 ms on MainThreadExecutor's handler;
 * dispatchCommand then maps each action to a manager call. Bound clients reach the same service
 * methods through the PlaybackServiceBinder created in onCreate. Each concrete subclass registers
 * itself in a static class-keyed map of weak references: the first creation calls performCreate,
 * the last destruction calls performDestroy. A static weak reference tracks the most recently
 * started instance so foreground ownership can be moved to it.
 */
package com.linecorp.linemusic.android.playback.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ForegroundServiceHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.playback.AbstractPlaybackUIManager;
import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;

public abstract class AbstractPlaybackService extends Service {
    
    // log tag
    public static final String TAG = "AbstractPlaybackService";
    
    /**
     * Target class of the explicit intents built by endOfService and requestClearTrackContainer,
     * so internal stop and clear requests always reach the PartnerPlaybackService instance.
     */
    public static final Class<? extends AbstractPlaybackService> DEFAULT_CLASS = PartnerPlaybackService.class;
    
    /**
     * extra flag of the pause command: whether to reset the system pause
     */
    public static final String PARAM_RESET_SYSTEM_PAUSE = "paramResetSystemPause";
    /**
     * Boolean extra that endOfService puts on the end-of-service intent; dispatchCommand hands
     * that whole intent to actionEndOfService without reading the extra itself.
     */
    public static final String PARAM_IS_EXPLICIT_LOGOUT = "isExplicitLogout";
    
    /**
     * Computed once per instance; used here only to tag lifecycle and dispatch log lines, so the
     * two subclass instances can be told apart in logs.
     */
    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
    
    /**
     * Holds one weak entry per concrete subclass, so at most one instance per class is tracked.
     * Entries are put in onCreate and removed in onDestroy, and whether the map is empty decides
     * when performCreate and performDestroy run. The static helpers below iterate it and skip
     * entries whose referent is already gone.
     */
    private static final HashMap<Class<? extends AbstractPlaybackService>, WeakReference<AbstractPlaybackService>> 
        servicesByClass = new HashMap<Class<? extends AbstractPlaybackService>, WeakReference<AbstractPlaybackService>>();
    /**
     * Starts with a null referent, so get() returns null until the first valid onStartCommand.
     * Because the reference is weak, it does not keep a destroyed service alive.
     */
    private static WeakReference<AbstractPlaybackService> lastActiveService = new WeakReference<AbstractPlaybackService>(null);
    
    /**
     * The same singleton backs every subclass instance, so a state change made through one service
     * is seen by the other.
     */
    private final PlaybackManager playbackManager = PlaybackManager.getInstance();
    
    /**
     * Null until onCreate; onBind returns this field.
     */
    private PlaybackServiceBinder binder = null;
    
    // for command enqueue
    private volatile Runnable pendingCommand;
    
    /**
     * Extra name paired with the value MessageUtils.get(28) to mark intents built by this class's
     * static helpers; isInternalRequest checks for exactly that pair.
     */
    private static final String extraKey = MessageUtils.get(36);
    
    /**
     * 에러 연속 횟수를 초기화 한다.
     */
    public synchronized void initErrorContinueCount() {
        // The binder's play, previous and next runnables call this right before delegating, so
        // each of those requests starts from a reset error count.
        this.playbackManager.initErrorContinueCount();
    }
    
    /**
     * The first call always updates the reference, because a null referent never equals the
     * argument. The UI manager is told the new service class only when the instance actually
     * changes. The parameter shadows the static field, which is why the field is qualified with
     * the class name.
     */
    protected static void updateLastActiveInstance(AbstractPlaybackService lastActiveService) {
        // The argument must be non-null because equals is called on it; the only caller shown
        // passes this.
        if (!lastActiveService.equals(AbstractPlaybackService.lastActiveService.get())) {
            // If the last active service is not the same then update the static reference to it
            AbstractPlaybackService.lastActiveService = new WeakReference<AbstractPlaybackService>(lastActiveService);
            
            AbstractPlaybackUIManager.setCurrentPlaybackService(lastActiveService.getClass());
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JavaUtils.beginTrace(getClass(), "onStartCommand");
        JavaUtils.print(TAG, "onStartCommand() - intent: {0}, flags: {1}, startId: {2}", intent, flags, startId);
        
        // When isValid returns false, the intent is ignored completely: no last-active update, no
        // dispatch and no foreground step. Both shown subclasses return true.
        if (this.isValid(intent)) {
            // Recorded before any command runs, so pinLastActiveInstance can pick this instance as
            // the foreground anchor.
            updateLastActiveInstance(this);
            
            // await initialize
            this.playbackManager.awaitInitializing();
            
            // Per the Service contract the intent may be null; a null or empty action skips
            // dispatch but still reaches the foreground step.
            final String action = (intent == null ? null : intent.getAction());
            if (!TextUtils.isEmpty(action)) {
                // Forced intents cancel any delayed command and run immediately on this thread.
                // All other intents are debounced: for example, three next intents 100 ms apart
                // leave only the last one, which runs 300 ms after it arrived.
                if (intent.getBooleanExtra("forceExecute", false)) {
                    // Cancelled first so an older delayed command cannot run after this forced
                    // one.
                    this.cancelPendingCommand();
                    this.dispatchCommand(intent);
                } else {
                    this.scheduleCommand(intent);
                }
            }
            
            // go foreground if the helper provides a notification
            final Notification foregroundNotification =
                    ForegroundServiceHelper.generateForegroundNotificationIfNeeded(this.getApplicationContext(),
                            intent,
                            this.hashCode());
            // Foreground is entered only when the helper returns a notification; the manager's own
            // notification is then stopped through forceStopNotification.
            if (foregroundNotification != null) {
                this.startForeground(1073741824, foregroundNotification);
                this.playbackManager.forceStopNotification();
            }
        }
        
        // The trace ends on both the valid and the invalid path. START_NOT_STICKY, returned below,
        // means the system does not recreate the service after killing it unless start intents are
        // pending.
        JavaUtils.endTrace();
        
        // use START_NOT_STICKY
        return START_NOT_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Blocks until the manager has finished initializing. onCreate always runs before onBind,
        // so the returned binder is non-null.
        JavaUtils.beginTrace(getClass(), "onBind");
        JavaUtils.print(TAG, "onBind() - intent: {0}", intent);
        
        // await initialize
        this.playbackManager.awaitInitializing();
        
        JavaUtils.endTrace();
        
        return this.binder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        JavaUtils.beginTrace(getClass(), "onCreate");
        JavaUtils.log(TAG, "onCreate({0})", this.IDENTITY_HASHCODE);
        
        // init binder
        this.binder = new PlaybackServiceBinder(this);
        
        // The emptiness check comes before the put, so only the first live service triggers
        // performCreate. For example, if PlaybackService is created first it calls performCreate,
        // and a later PartnerPlaybackService skips it.
        if (servicesByClass.isEmpty()) {
            this.playbackManager.performCreate(this);
        }
        // Re-creating the same class replaces its entry instead of adding a second one.
        servicesByClass.put(getClass(), new WeakReference<AbstractPlaybackService>(this));
        
        JavaUtils.endTrace();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        JavaUtils.beginTrace(getClass(), "onDestroy");
        JavaUtils.log(TAG, "onDestroy({0})", this.IDENTITY_HASHCODE);
        
        // dispose playback resources
        this.disposal(0);
        
        // cancel pending items
        this.cancelPendingCommand();
        
        // remove this instance from the service mapping
        servicesByClass.remove(getClass());
        // The last service to be destroyed tears the manager down; this mirrors the check in
        // onCreate.
        if (servicesByClass.isEmpty()) {
            this.playbackManager.performDestroy(this);
        }
        
        JavaUtils.endTrace();
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        
        JavaUtils.print(TAG, "onTaskRemoved({0}) - rootIntent: {1}", this.IDENTITY_HASHCODE, rootIntent);
        // Ends the service through actionEndOfService with a null intent, unlike the internal
        // end-of-service command, which passes its intent along.
        this.playbackManager.actionEndOfService(null);
    }
    
    /**
     * Returns the UserManager login state. When logged out it also reports app error 4 to the
     * manager, with a RuntimeException carrying the widget_login string, so calling it has a side
     * effect on that path.
     */
    public boolean isLogon() {
        if (UserManager.getInstance().isLogon()) {
            return true;
            
        } else {
            JavaUtils.print(TAG, "isLogonIfNotThrowAppError() - not yet login");
            
            final String message = this.getString(R.string.widget_login);
            this.playbackManager.onAppError(4,
                    new RuntimeException(message),
                    false);
            return false;
        }
    }
    
    /**
     * Removes the runnable from the handler and clears the field; it does nothing when no command
     * is pending.
     */
    private void cancelPendingCommand() {
        if (this.pendingCommand != null) {
            MainThreadExecutor.removeRunnableOnHandler(this.pendingCommand);
            this.pendingCommand = null;
        }
    }
    
    /**
     * Returning false makes onStartCommand drop the intent entirely.
     */
    protected abstract boolean isValid(Intent intent);
    
    /**
     * Schedule the command with a delay. A newly scheduled command replaces
     * the pending one; it runs on the main thread handler.
     */
    private void scheduleCommand(final Intent intent) {
        // Cancelling first ensures that only the newest command is queued. The runnable captures
        // the intent and runs dispatchCommand after 300 ms.
        this.cancelPendingCommand();
        
        // use the handler to delay the command
        this.pendingCommand = new Runnable() {
            @Override
            public void run() {
                AbstractPlaybackService.this.dispatchCommand(intent);
            }
        };
        
        MainThreadExecutor.dispatchRunnableOnHandler(this.pendingCommand,
                null,
                300L);
    }
    
    /**
     * Maps an intent action to a PlaybackManager call. A null intent or a null action returns
     * without doing anything.
     */
    private void dispatchCommand(final Intent intent) {
        JavaUtils.log(TAG, "dispatchCommand({0}) - intent: {1}", this.IDENTITY_HASHCODE, intent);
        
        final String actionString = (intent != null ? intent.getAction() : null);
        if (actionString == null) {
            return;
        }
        
        // check ACTIONS
        if (Constants.ACTION_PLAYBACK_PLAY.equals(actionString)) {
            // The disposal must come before prepareToLineMusic: that reset sets the mode to
            // NORMAL, after which disposalLinePlay would never release the LINE_SUPPORT player.
            this.disposalLinePlay(0);
            
            // reset status
            PlaybackManagerStatus.getInstance().prepareToLineMusic();
            
            this.playbackManager.playOrResume(0);
            
        } else if (Constants.ACTION_PLAYBACK_PAUSE.equals(actionString)) {
            // The reset-system-pause extra defaults to false when absent.
            this.playbackManager.pauseWithReset(0,
                    intent.getBooleanExtra(AbstractPlaybackService.PARAM_RESET_SYSTEM_PAUSE, false));
            
        } else if (Constants.ACTION_PLAYBACK_PERFORM.equals(actionString)) {
            this.disposalLinePlay(0);
            
            // reset status
            PlaybackManagerStatus.getInstance().prepareToLineMusic();
            
            this.playbackManager.perform(0);
            
        } else if (Constants.ACTION_PLAYBACK_PREVIOUS.equals(actionString)) {
            // reset status
            PlaybackManagerStatus.getInstance().prepareToLineMusic();
            
            // Previous and next intents always auto-play, unlike binder calls, which pass the
            // client's flag.
            this.playbackManager.previous(0, true);
            
        } else if (Constants.ACTION_PLAYBACK_NEXT.equals(actionString)) {
            // reset status
            PlaybackManagerStatus.getInstance().prepareToLineMusic();
            
            this.playbackManager.next(0, true);
            
        } else if (Constants.ACTION_PLAYBACK_CLOSE.equals(actionString)) {
            // A close intent releases the player through manager.disposal, not through this
            // class's disposal, which calls disposalInternal.
            this.playbackManager.disposal(0);
            
        } else if (Constants.ACTION_PLAYBACK_REPEAT.equals(actionString)) {
            this.playbackManager.repeat();
            
        } else if (Constants.ACTION_PLAYBACK_SHUFFLE.equals(actionString)) {
            this.playbackManager.shuffle();
            
        } else if (Constants.ACTION_END_OF_PLAYBACK_SERVICE.equals(actionString)) {
            // End-of-service and clear-container intents are honored only when they carry the
            // internal marker. Otherwise they are dropped silently and do not fall through to
            // actionLineCommand.
            if (AbstractPlaybackService.isInternalRequest(intent)) {
                this.playbackManager.actionEndOfService(intent);
            }
            
        } else if (Constants.ACTION_CLEAR_TRACKCONTAINER.equals(actionString)) {
            if (AbstractPlaybackService.isInternalRequest(intent)) {
                this.playbackManager.actionClearTrackContainer();
            }
            
        } else {
            // any other action goes to the LINE command handling
            this.playbackManager.actionLineCommand(intent);
        }
    }
    
    /**
     * Register the callback
     */
    public void register(IPlaybackServiceCallback callback) {
        this.playbackManager.register(callback);
    }
    
    /**
     * unregister the callback
     */
    public void unregister(IPlaybackServiceCallback callback) {
        this.playbackManager.unregister(callback);
    }
    
    /**
     * Synchronize the status of current play info.
     */
    public synchronized int sync(int callbackId) {
        // Uses NORMAL's ordinal (0) and an empty transaction id. Synchronized on this service, as
        // syncMode is.
        return this.playbackManager.syncMode(callbackId, PlaybackManagerStatus.StatusUpdateMode.NORMAL.ordinal(), "");
    }
    
    /**
     * Synchronize the status of current play info
     * with the given "StatusUpdateMode" and "transactionId".
     */
    public synchronized int syncMode(int callbackId, int statusUpdateMode, String transactionId) {
        // The statusUpdateMode argument is a StatusUpdateMode ordinal (0 NORMAL, 1 LINE_SUPPORT),
        // matching what sync passes.
        return this.playbackManager.syncMode(callbackId, statusUpdateMode, transactionId);
    }
    
    /**
     * Stop and release the player resources
     */
    public void disposal(int callbackId) {
        // Always calls disposalInternal with true; dispatchCommand's play and perform paths and
        // onDestroy reach it as well.
        this.playbackManager.disposalInternal(callbackId, true);
    }
    
    /**
     * Releases the player only while the shared status is in LINE_SUPPORT mode; in NORMAL mode it
     * does nothing.
     */
    public void disposalLinePlay(int callbackId) {
        // LINE 지원 모드일 때만 해제한다
        if (PlaybackManagerStatus.getInstance().getStatusUpdateMode() == PlaybackManagerStatus.StatusUpdateMode.LINE_SUPPORT) {
            this.disposal(callbackId);
        }
    }
    
    /**
     * Open the track for playback
     */
    public void select(int callbackId, String trackId) {
        this.playbackManager.selectInternal(callbackId, trackId, true);
    }
    
    /**
     * Request to play
     */
    public void play(int callbackId, String trackId) {
        // Both play and start force NORMAL status-update mode through the manager before
        // delegating.
        this.playbackManager.setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.NORMAL);
        this.playbackManager.play(callbackId, trackId);
    }
    
    /**
     * Request to play the opened track
     */
    public void start(int callbackId) {
        this.playbackManager.setStatusUpdateMode(PlaybackManagerStatus.StatusUpdateMode.NORMAL);
        this.playbackManager.start(callbackId);
    }
    
    /**
     * Request to pause playback of the current track
     */
    public void pause(int callbackId) {
        this.playbackManager.pause(callbackId);
    }
    
    /**
     * Request to seek the current playing track
     */
    public void seekTo(int callbackId, int msec) {
        this.playbackManager.seekTo(callbackId, msec);
    }
    
    /**
     * Request to stop playback of the current track
     */
    public void stop(int callbackId) {
        this.playbackManager.stop(callbackId);
    }
    
    /**
     * Request to close the current track
     */
    public void close(int callbackId) {
        this.playbackManager.close(callbackId);
    }
    
    /**
     * Request to notify current playback status.
     */
    public void getPlaybackStatus(int callbackId) {
        this.playbackManager.getPlaybackStatus(callbackId);
    }
    
    /**
     * command request
     */
    public void operate(int command, String op, String param) {
        this.playbackManager.operate(command, op, param);
    }
    
    /**
     * Skip to the previous track.
     */
    public void previous(int callbackId, boolean autoPlay) {
        this.playbackManager.previous(callbackId, autoPlay);
    }
    
    /**
     * Skip to the next track.
     */
    public void next(int callbackId, boolean autoPlay) {
        this.playbackManager.next(callbackId, autoPlay);
    }
    
    /**
     * Choose to play track in the track list.
     */
    public void choose(int callbackId) {
        this.playbackManager.choose(callbackId);
    }
    
    /**
     * Visits every live registered service. The last-active one goes foreground with the given id
     * and notification, and each other one leaves foreground with its notification kept. If the
     * last-active reference is cleared, no service matches, so every live service gets
     * stopForeground(false).
     */
    public static void pinLastActiveInstance(int serviceId, Notification notification) {
        final AbstractPlaybackService anchorService = lastActiveService.get();
        for (final Class<? extends AbstractPlaybackService> clazz : servicesByClass.keySet()) {
            final AbstractPlaybackService service = servicesByClass.get(clazz).get();
            if (service == null) {
                continue;
            }
            
            // Service는 기본적으로 notification을 가지고 있는다
            // service.stopForeground()를 호출하면 Notification이 삭제 되기 때문에
            // stopForeground()를 호출할때 notification 제거를 하지 않는다 (false일때)
            if (service.equals(anchorService)) {
                service.startForeground(serviceId, notification);
            } else {
                service.stopForeground(false);
            }
        }
    }
    
    /**
     * Applies the same removeNotification flag to every live registered instance and skips entries
     * whose referent is gone.
     */
    public static void dispatchStopForeground(boolean removeNotification) {
        for (final Class<? extends AbstractPlaybackService> clazz : servicesByClass.keySet()) {
            final AbstractPlaybackService service = servicesByClass.get(clazz).get();
            if (service == null) {
                continue;
            }
            
            service.stopForeground(removeNotification);
        }
    }
    
    public static void dispatchStopSelf() {
        JavaUtils.log(TAG, "dispatchStopSelf()");
        
        final Collection<WeakReference<AbstractPlaybackService>> serviceCnt = servicesByClass.values();
        // Returns early when no service is registered.
        if (serviceCnt == null || serviceCnt.isEmpty()) {
            return;
        }
        
        for (final WeakReference<AbstractPlaybackService> ref : serviceCnt) {
            // Null references and collected referents are both skipped, so only live services
            // receive stopSelf.
            final AbstractPlaybackService service = (ref != null ? ref.get() : null);
            
            JavaUtils.log(TAG, "dispatchStopSelf() - service: {0}", service);
            
            if (service != null) {
                service.stopSelf();
            }
        }
    }
    
    /**
     * Returns true only when the extraKey extra equals MessageUtils.get(28); a missing extra reads
     * as null and gives false. The intent must be non-null, which dispatchCommand ensures before
     * calling this.
     */
    static boolean isInternalRequest(final Intent intent) {
        final String extra = intent.getStringExtra(extraKey);
        if (MessageUtils.get(28).equals(extra)) {
            return true;
        }
        return false;
    }
    
    /**
     * Builds an explicit intent to DEFAULT_CLASS. The internal marker lets dispatchCommand accept
     * it, and forceExecute true makes it cancel any delayed command and skip the 300 ms delay. It
     * is started from the application context, so it works without an Activity.
     */
    public static void endOfService(final boolean isExplicitLogout) {
        JavaUtils.print(TAG, "endOfService()");
        
        final Intent stopIntent =
                IntentHelper.buildExplicit(AbstractPlaybackService.DEFAULT_CLASS,
                        Constants.ACTION_END_OF_PLAYBACK_SERVICE);
        stopIntent.putExtra(extraKey, MessageUtils.get(28));
        stopIntent.putExtra("forceExecute", true);
        stopIntent.putExtra(AbstractPlaybackService.PARAM_IS_EXPLICIT_LOGOUT, isExplicitLogout);
        MusicLibrary.startServiceSafely(MusicApplication.getContext(), stopIntent);
    }
    
    /**
     * Follows the same pattern as endOfService but carries no logout flag, so the clear-container
     * command runs immediately and is accepted as internal.
     */
    public static void requestClearTrackContainer() {
        JavaUtils.print(TAG, "requestClearTrackContainer()");
        
        final Intent stopIntent =
                IntentHelper.buildExplicit(AbstractPlaybackService.DEFAULT_CLASS,
                        Constants.ACTION_CLEAR_TRACKCONTAINER);
        stopIntent.putExtra(extraKey, MessageUtils.get(28));
        stopIntent.putExtra("forceExecute", true);
        MusicLibrary.startServiceSafely(MusicApplication.getContext(), stopIntent);
    }
    
}
