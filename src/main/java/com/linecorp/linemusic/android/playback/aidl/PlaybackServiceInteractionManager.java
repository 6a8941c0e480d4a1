/*
 * Routes playback requests from the app to a bound playback service over a binder interface. One
 * lazily created instance owns a single connection. Each public request either fills a reusable
 * command object or builds an anonymous one, then hands it to that connection. The connection runs
 * the command at once if the service is connected; otherwise it queues the command and starts
 * binding. On connection it notifies connect listeners, re-registers the shared callback and
 * drains the queue in arrival order, so callers get no return value and results come back through
 * the callback listeners.
 */
package com.linecorp.linemusic.android.playback.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.playback.service.PlaybackService;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlaybackServiceCallback;

class PlaybackServiceInteractionManager {

    private static final String TAG = "PlaybackServiceInteractionManager";

    /**
     * Identity-hash string used only in log lines to tell this instance apart from others.
     */
    private final String instanceId = JavaUtils.getIdentityHashCode(this);

    /**
     * Holder idiom: the nested class is initialized by the JVM on the first getInstance call, so
     * the single instance is created once and lazily without explicit locking.
     */
    static final class InstanceHolder {
        static final PlaybackServiceInteractionManager instance = new PlaybackServiceInteractionManager();
    }
    public static PlaybackServiceInteractionManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Both callbacks run on the connection's class-level lock, inside onServiceConnected and
     * onServiceDisconnected.
     */
    public interface OnConnectListener {
        public void onConnected();
        public void onDisconnected();
    }

    /**
     * Listeners are only removed by the dedupe step in addOnConnectListener, so they stay attached
     * for the life of the singleton.
     */
    private final List<OnConnectListener> connectListeners = new ArrayList<OnConnectListener>();

    /**
     * One instance per command type is reused for every call. Its setter writes the arguments and
     * its execute reads them only when it runs, so a queued command sends the latest arguments set
     * before the connection drains it.
     */
    private final SyncCommand syncCommand = new SyncCommand();
    private final SyncModeCommand syncModeCommand = new SyncModeCommand();
    private final SelectCommand selectCommand = new SelectCommand();
    private final PlayCommand playCommand = new PlayCommand();
    private final StartCommand startCommand = new StartCommand();
    private final PauseCommand pauseCommand = new PauseCommand();
    private final SeekToCommand seekToCommand = new SeekToCommand();
    private final StopCommand stopCommand = new StopCommand();
    private final ChooseCommand chooseCommand = new ChooseCommand();
    private final PlaybackStatusCommand playbackStatusCommand = new PlaybackStatusCommand();
    private final DisposalCommand disposalCommand = new DisposalCommand();
    private final EchoCommand echoCommand = new EchoCommand();
    private final ReservedCommand reservedCommand = new ReservedCommand();

    /**
     * The same callback object is registered with the service on every connect, so listeners added
     * to it survive reconnects.
     */
    private final PlaybackServiceCallback callback = new PlaybackServiceCallback();

    /**
     * Delegates to the connection, which does nothing unless a bind was requested earlier.
     */
    public void unbind() {
        JavaUtils.log(TAG, "unbind({0}) - playbackServiceConnection: {1}",
          instanceId, connection);
        connection.unbind();
    }

    public void addCallbackListener(PlaybackServiceCallbackListener listener) {
        callback.addListener(listener);
    }

    /**
     * Removing first keeps each listener in the list at most once; re-adding an existing listener
     * moves it to the end of the notify order.
     */
    public void addOnConnectListener(OnConnectListener listener) {
        connectListeners.remove(listener);
        connectListeners.add(listener);
    }

    /**
     * Starting the service before binding makes it a started service, so under Android rules it
     * keeps running after the binding ends until stopService is called. A SecurityException from
     * either call goes to JavaUtils.eat and is not rethrown; a false result from bindService is
     * only logged.
     */
    public void bindService(Context context, ServiceConnection serviceConnection) {
        JavaUtils.log(TAG, "bindService({0}) - context: {1}, serviceConnection: {2}",
          instanceId, context, serviceConnection);

        Intent service = IntentHelper.buildExplicit(serviceComponent);
        try {
            context.startService(service);
        } catch (SecurityException e) {
            JavaUtils.eat(e);
        }

        try {
            // BIND_AUTO_CREATE creates the service if it is not running yet.
            if (!context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)) {
                JavaUtils.log(TAG, "bindService fail.");
            }
        } catch (SecurityException e) {
            JavaUtils.eat(e);
        }

    }

    /**
     * Reverses bindService: unbind first, then stop the started service. Each step has its own try
     * so a failure in the unbind does not skip the stop.
     */
    public void unbindService(Context context, ServiceConnection serviceConnection) {
        JavaUtils.log(TAG, "unbindService({0}) - context: {1}, serviceConnection: {2}",
          instanceId, context, serviceConnection);

        try {
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        try {
            context.stopService(IntentHelper.buildExplicit(serviceComponent));
        } catch (Exception e) {
            JavaUtils.eat(e);
        }
    }

    /**
     * Pattern shared by the single-command methods below: store the arguments in the shared
     * command, then execute or queue it through the connection.
     */
    public void sync(int requestCode) {
        syncCommand.setValue(requestCode);
        connection.execute(syncCommand);
    }

    public void syncMode(int repeatMode, int shuffleStatus,
      String allPlayListMediaId) {
        syncModeCommand.setArguments(repeatMode, shuffleStatus,
          allPlayListMediaId);
        connection.execute(syncModeCommand);
    }

    public void select(int shuffleMode, String mediaId) {
        selectCommand.setArguments(shuffleMode, mediaId);
        connection.execute(selectCommand);
    }

    /**
     * The popup check runs before execute, so when it fires, its operate command reaches the
     * connection, and the pending queue, ahead of the play command.
     */
    public void play(int pauseOnCurrentTrack, String mediaId) {
        playCommand.setArguments(pauseOnCurrentTrack, mediaId);

        // 最初の再生要求をトリガーにして、チケットの説明ポップアップの表示を行う。
        showRequireTicketPopupOnce();

        connection.execute(playCommand);
    }

    public void start(int requestCode) {
        startCommand.setValue(requestCode);

        // 最初の再生要求をトリガーにして、チケットの説明ポップアップの表示を行う。
        showRequireTicketPopupOnce();

        connection.execute(startCommand);
    }

    /**
     * The flag is a static field on AbstractFragmentActivity, so it is shared across the whole
     * process; it is set before sending so every later play or start call skips this.
     */
    private void showRequireTicketPopupOnce() {
        if (!AbstractFragmentActivity.sIsShwonRequireTicketPopup) {
            AbstractFragmentActivity.sIsShwonRequireTicketPopup = true;
            // チケットが必要という通知ダイアログ表示のためのCallback呼び出し
            operate(
                    0,
                    String.valueOf(5),
                    ""
            );
        }
    }

    public void pause(int requestCode) {
        pauseCommand.setValue(requestCode);
        connection.execute(pauseCommand);
    }

    /**
     * The second value is stored as shuffleMode and passed as the second argument of seekTo.
     */
    public void seekTo(int seekPosition, int shuffleMode) {
        seekToCommand.setPositionAndOffset(seekPosition, shuffleMode);
        connection.execute(seekToCommand);
    }

    public void stop(int requestCode) {
        stopCommand.setValue(requestCode);
        connection.execute(stopCommand);
    }

    /**
     * An anonymous command is created per call, so unlike the shared commands, each queued call
     * keeps its own arguments.
     */
    public void previous(final int pauseOnCurrentTrack, final boolean force) {
        connection.execute(new ServiceCommand() {
            @Override
            public void execute(IPlaybackService service) throws RemoteException {
                try {
                    service.previous(pauseOnCurrentTrack, force);
                } catch (Exception e) {
                    JavaUtils.eat(e);
                }
            }
        });
    }

    /**
     * Same per-call pattern as previous; any exception from the remote call goes to JavaUtils.eat
     * inside the command.
     */
    public void next(final int pauseOnCurrentTrack, final boolean auto) {
        connection.execute(new ServiceCommand() {
            @Override
            public void execute(IPlaybackService service) throws RemoteException {
                try {
                    service.next(pauseOnCurrentTrack, auto);
                } catch (Exception e) {
                    JavaUtils.eat(e);
                }
            }
        });
    }

    public void choose(int shuffleMode) {
        chooseCommand.setValue(shuffleMode);
        connection.execute(chooseCommand);
    }

    public void getPlaybackStatus(int shuffle) {
        playbackStatusCommand.setValue(shuffle);
        connection.execute(playbackStatusCommand);
    }

    public void disposal(int requestCode) {
        disposalCommand.setValue(requestCode);
        connection.execute(disposalCommand);
    }

    /**
     * Unlike the other commands, this one has no try inside, so a RemoteException reaches the
     * connection, which passes it to JavaUtils.eat.
     */
    public void operate(final int code, final String channelId, final String argument) {
        connection.execute(new ServiceCommand() {
            @Override
            public void execute(IPlaybackService service) throws RemoteException {
                service.operate(code, channelId, argument);
            }
        });
    }

    private PlaybackServiceInteractionManager() {
        // NO-OP
    }

    /**
     * Field initializers run in textual order after the holder triggers construction, and
     * serviceComponent needs MusicApplication.getContext() to be available at that point.
     */
    private final PlaybackServiceConnection connection = new PlaybackServiceConnection();
    private final ComponentName serviceComponent = new ComponentName(MusicApplication.getContext(), PlaybackService.class);

    /**
     * Tracks binding state and the service proxy, and buffers commands issued while no proxy is
     * available.
     */
    class PlaybackServiceConnection implements ServiceConnection {

        private final String instanceId = JavaUtils.getIdentityHashCode(this);

        /**
         * True from the first bind call until unbind or a disconnect, and it prevents repeated
         * bindService calls in between; it stays true even if bindService failed or no context was
         * available.
         */
        private volatile boolean bindRequested = false;
        /**
         * Null means not connected, and execute queues commands instead of dispatching them.
         */
        private volatile IPlaybackService playbackService = null;

        /**
         * Holds commands in arrival order; the same shared command object can appear more than
         * once.
         */
        private final ArrayList<ServiceCommand> pendingCommands = new ArrayList<ServiceCommand>();

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            JavaUtils.log(TAG, "PlaybackServiceConnection.onServiceConnected({0}) - name: {1}, service: {2}",
              instanceId, name, service);

            // Same class-level lock as execute and onServiceDisconnected, so a command cannot be
            // dispatched or queued while the proxy is being replaced.
            synchronized (PlaybackServiceConnection.class) {
                playbackService = IPlaybackService.Stub.asInterface(service);
                JavaUtils.log(TAG, "PlaybackServiceConnection.onServiceConnected({0}) - playbackService: {1}",
                  instanceId, playbackService);

                for (OnConnectListener listener : connectListeners) {
                    JavaUtils.log(TAG, "PlaybackServiceConnection.onServiceConnected({0}) - OnConnectListener: {1}",
                      instanceId, listener);
                    listener.onConnected();
                }

                // Unregistering first keeps the callback from being registered twice if the
                // service still holds an earlier registration; a failure of either call is passed
                // to JavaUtils.eat.
                try {
                    playbackService.unregister(callback);
                } catch (RemoteException e) {
                    JavaUtils.eat(e);
                }

                try {
                    playbackService.register(callback);
                } catch (RemoteException e) {
                    JavaUtils.eat(e);
                }
            }

            // 예약 커맨드를 처리한다.
            for (ServiceCommand command : pendingCommands) {
                try {
                    command.execute(playbackService);
                } catch (RemoteException e) {
                    JavaUtils.eat(e);
                }
            }
            // Cleared only after every queued command has run once.
            pendingCommands.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            JavaUtils.log(TAG, "PlaybackServiceConnection.onServiceDisconnected({0}) - name: {1}",
              instanceId, name);

            synchronized (PlaybackServiceConnection.class) {

                // Listeners are told before the proxy is cleared.
                for (OnConnectListener listener : connectListeners) {
                    JavaUtils.log(TAG, "PlaybackServiceConnection.onServiceDisconnected({0}) - OnConnectListener: {1}",
                      instanceId, listener);
                    listener.onDisconnected();
                }

                // With the proxy null, later commands queue; resetting the flag lets the next
                // execute call bind again.
                playbackService = null;
                bindRequested = false;
            }
        }

        /**
         * Example: three commands issued while disconnected all reach this, but only the first
         * finds bindRequested false and calls bindService.
         */
        void bind() {
            JavaUtils.log(TAG, "PlaybackServiceConnection.bind({0}) - requestBind: {1}",
              instanceId, bindRequested);

            if (!bindRequested) {
                bindRequested = true;
                Context context = MusicApplication.getContext();
                if (context != null) {
                    bindService(context, this);
                }
            }
        }

        void unbind() {
            JavaUtils.log(TAG, "PlaybackServiceConnection.unbind({0}) - requestBind: {1}",
              instanceId, bindRequested);

            // The proxy is cleared here because Android does not call onServiceDisconnected for an
            // explicit unbind, and connect listeners are not notified on this path.
            if (bindRequested) {
                bindRequested = false;
                Context context = MusicApplication.getContext();
                if (context != null) {
                    unbindService(context, this);
                    playbackService = null;
                }
            }
        }

        /**
         * A null command is ignored. When connected, the command runs at once on the calling
         * thread while the lock is held; when disconnected, it is queued and bind is requested.
         */
        void execute(ServiceCommand command) {
            if (command != null) {
                synchronized (PlaybackServiceConnection.class) {
                    if (playbackService == null) {
                        JavaUtils.log(TAG, "PlaybackServiceConnection.execute({0}) - reservation",
                          instanceId);
                        pendingCommands.add(command);
                        bind();
                    }
                    else {
                        JavaUtils.log(TAG, "PlaybackServiceConnection.execute({0}) - dispatch",
                          instanceId);
                        try {
                            command.execute(playbackService);
                        } catch (RemoteException e) {
                            JavaUtils.eat(e);
                        }
                    }
                }
            }
        }

    };

    /**
     * Each implementation makes one remote call on the proxy it is given.
     */
    interface ServiceCommand {
        public void execute(IPlaybackService service) throws RemoteException;
    }

    /**
     * Reused for every sync call, and its value is read through the synchronized getter when the
     * command runs.
     */
    class SyncCommand implements ServiceCommand {

        private volatile int value;

        private SyncCommand() {}

        public synchronized void setValue(int value) {
            this.value = value;
        }
        public synchronized int getValue() {
            return value;
        }

        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int value = getValue();
            try {
                service.sync(value);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

    /**
     * The synchronized setter and the synchronized copy in execute share this object's lock, so
     * one remote call never mixes arguments from two different setArguments calls.
     */
    class SyncModeCommand implements ServiceCommand {

        private volatile int repeatMode;
        private volatile int shuffleStatus;
        private volatile String allPlayListMediaId;

        private SyncModeCommand() {}

        public synchronized void setArguments(int repeatMode,
          int shuffleStatus, String allPlayListMediaId) {
            this.repeatMode = repeatMode;
            this.shuffleStatus = shuffleStatus;
            this.allPlayListMediaId = allPlayListMediaId;
        }

        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int repeatMode, shuffleStatus;
            String allPlayListMediaId;

            synchronized (this) {
                repeatMode = this.repeatMode;
                shuffleStatus = this.shuffleStatus;
                allPlayListMediaId = this.allPlayListMediaId;
            }

            try {
                service.syncMode(repeatMode, shuffleStatus, allPlayListMediaId);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

    /**
     * Same locking as SyncModeCommand: the mode and media id are written and read together.
     */
    class SelectCommand implements ServiceCommand {

        private volatile int shuffleMode;
        private volatile String mediaId;

        private SelectCommand() {}

        public synchronized void setArguments(int shuffleMode, String mediaId) {
            this.shuffleMode = shuffleMode;
            this.mediaId = mediaId;
        }

        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int shuffleMode;
            String mediaId;

            synchronized (this) {
                shuffleMode = this.shuffleMode;
                mediaId = this.mediaId;
            }

            try {
                service.select(shuffleMode, mediaId);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

    /**
     * Same paired write and read as SelectCommand, for play's two arguments.
     */
    class PlayCommand implements ServiceCommand {

        private volatile int pauseOnCurrentTrack;
        private volatile String mediaId;

        private PlayCommand() {}

        public synchronized void setArguments(int pauseOnCurrentTrack, String mediaId) {
            this.pauseOnCurrentTrack = pauseOnCurrentTrack;
            this.mediaId = mediaId;
        }

        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int pauseOnCurrentTrack;
            String mediaId;

            synchronized (this) {
                pauseOnCurrentTrack = this.pauseOnCurrentTrack;
                mediaId = this.mediaId;
            }

            try {
                service.play(pauseOnCurrentTrack, mediaId);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

    /**
     * Same single-value pattern as SyncCommand, sending start with the latest request code.
     */
    class StartCommand implements ServiceCommand {

        private volatile int requestCode;

        private StartCommand() {}

        public synchronized void setValue(int requestCode) {
            this.requestCode = requestCode;
        }
        public synchronized int getValue() {
            return requestCode;
        }


        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int requestCode = getValue();
            try {
                service.start(requestCode);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

    /**
     * Same single-value pattern, forwarding the latest request code to pause.
     */
    class PauseCommand implements ServiceCommand {

        private volatile int requestCode;

        private PauseCommand() {}

        public synchronized void setValue(int requestCode) {
            this.requestCode = requestCode;
        }
        public synchronized int getValue() {
            return requestCode;
        }


        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int requestCode = getValue();
            try {
                service.pause(requestCode);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

    class SeekToCommand implements ServiceCommand {

        private volatile int seekPosition;
        private volatile int shuffleMode;

        private SeekToCommand() {}

        public synchronized void setPositionAndOffset(int seekPosition, int shuffleMode) {
            this.seekPosition = seekPosition;
            this.shuffleMode = shuffleMode;
        }

        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int seekPosition, shuffleMode;
            // Both values are copied under one lock so the position and mode come from the same
            // setPositionAndOffset call.
            synchronized (this) {
                seekPosition = this.seekPosition;
                shuffleMode = this.shuffleMode;
            }
            try {
                service.seekTo(seekPosition, shuffleMode);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

    /**
     * Same single-value pattern, forwarding the latest request code to stop.
     */
    class StopCommand implements ServiceCommand {

        private volatile int requestCode;

        private StopCommand() {}

        public synchronized void setValue(int requestCode) {
            this.requestCode = requestCode;
        }
        public synchronized int getValue() {
            return requestCode;
        }

        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int requestCode = getValue();
            try {
                service.stop(requestCode);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

    /**
     * Stores the mode given to choose and forwards it.
     */
    class ChooseCommand implements ServiceCommand {

        private volatile int shuffleMode;

        private ChooseCommand() {}

        public synchronized void setValue(int mode) {
            this.shuffleMode = mode;
        }
        public synchronized int getValue() {
            return shuffleMode;
        }

        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int mode = getValue();
            try {
                service.choose(mode);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

    /**
     * The value passed to getPlaybackStatus is sent to the service, and any status comes back
     * through the callback, not a return value.
     */
    class PlaybackStatusCommand implements ServiceCommand {

        private volatile int shuffle;

        private PlaybackStatusCommand() {}

        public synchronized void setValue(int shuffle) {
            this.shuffle = shuffle;
        }
        public synchronized int getValue() {
            return shuffle;
        }

        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int shuffle = getValue();
            try {
                service.getPlaybackStatus(shuffle);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

    /**
     * Same single-value pattern, forwarding the latest request code to disposal.
     */
    class DisposalCommand implements ServiceCommand {

        private volatile int requestCode;

        private DisposalCommand() {}

        public synchronized void setValue(int requestCode) {
            this.requestCode = requestCode;
        }
        public synchronized int getValue() {
            return requestCode;
        }

        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int requestCode = getValue();
            try {
                service.disposal(requestCode);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

    /**
     * Copies code and message under its own lock, then forwards them to echo; any exception goes
     * to JavaUtils.eat.
     */
    class EchoCommand implements ServiceCommand {

        private volatile int code;
        private volatile String message;

        private EchoCommand() {}

        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int code;
            String message;
            synchronized (this) {
                code = this.code;
                message = this.message;
            }

            try {
                service.echo(code, message);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

    /**
     * Same copy-then-call shape as EchoCommand, forwarding to reserved.
     */
    class ReservedCommand implements ServiceCommand {

        private volatile int code;
        private volatile String message;

        private ReservedCommand() {}

        @Override
        public void execute(IPlaybackService service) throws RemoteException {
            int code;
            String message;
            synchronized (this) {
                code = this.code;
                message = this.message;
            }

            try {
                service.reserved(code, message);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

    }

}
