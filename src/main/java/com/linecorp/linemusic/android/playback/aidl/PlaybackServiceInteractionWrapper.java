/*
 * Sends playback commands to the remote IPlaybackService over an Android bound-service connection
 * that is opened lazily, on the first command. Each public command method stores its arguments in
 * a reusable command object, or builds an anonymous one, and hands it to
 * PlaybackServiceConnection.execute. That call reaches the service at once when a binder is held,
 * and otherwise queues the command and requests a bind. On connection, OnConnectListeners are told
 * first, then the callback stub is re-registered so service events reach the added
 * PlaybackServiceCallbackListeners, then queued commands run in arrival order. RemoteExceptions
 * are caught, not thrown.
 */
package com.linecorp.linemusic.android.playback.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlaybackCallbackStub;

class PlaybackServiceInteractionWrapper {

	/**
	 * Identity hash string, used only to tell wrapper instances apart in log lines.
	 */
	private final String identityTag = JavaUtils.getIdentityHashCode(this);
	/**
	 * Single callback stub handed to register on every connection; addCallbackListener and
	 * removeCallbackListener change the listeners held by this stub, not the service registration.
	 */
	private final PlaybackCallbackStub callbackRegistrar;

	private final PlaybackServiceConnection connection;

	/**
	 * Notified from onServiceConnected and onServiceDisconnected; addOnConnectListener keeps each
	 * listener in it at most once.
	 */
	private final List<OnConnectListener> onConnectListeners;
	/**
	 * One instance per command kind, created once and reused by every call: the public method
	 * overwrites its arguments and then executes it. If the same instance is queued more than once
	 * before the service connects, each queued run sends the latest arguments; for example,
	 * sync(1) then sync(2) while unbound sends sync(2) twice.
	 */
	private final SyncCommand syncCommand;
	private final SyncModeCommand syncModeCommand;
	private final SelectCommand selectCommand;
	private final PlayCommand playCommand;
	private final StartCommand startCommand;
	private final PauseCommand pauseCommand;
	private final SeekCommand seekCommand;
	private final StopCommand stopCommand;
	private final ChooseCommand chooseCommand;
	private final GetStatusCommand getStatusCommand;
	private final DisposalCommand disposalCommand;

	/**
	 * Constructor of <tt>PlaybackServiceInteractionWrapper</tt>.
	 */
	public PlaybackServiceInteractionWrapper() {
		this.onConnectListeners = new ArrayList<>();
		this.syncCommand = new SyncCommand();
		this.syncModeCommand = new SyncModeCommand();
		this.selectCommand = new SelectCommand();
		this.playCommand = new PlayCommand();
		this.startCommand = new StartCommand();
		this.pauseCommand = new PauseCommand();
		this.seekCommand = new SeekCommand();
		this.stopCommand = new StopCommand();
		this.chooseCommand = new ChooseCommand();
		this.getStatusCommand = new GetStatusCommand();
		this.disposalCommand = new DisposalCommand();
		this.callbackRegistrar = new PlaybackCallbackStub();
		this.connection = new PlaybackServiceConnection();
	}

	/**
	 * Service disconnect.
	 */
	void unbind() {
		JavaUtils.log("PlaybackServiceInteractionWrapper", "unbind({0}) - playbackServiceConnection: {1}", this.identityTag, this.connection);

		// The connection does nothing when no bind has been requested, and otherwise unbinds
		// through the application context.
		this.connection.unbind();
	}

	/**
	 * Register service callback.
	 */
	void addCallbackListener(PlaybackServiceCallbackListener callbackListener) {
		this.callbackRegistrar.addListener(callbackListener);
	}

	/**
	 * Unregister service callback.
	 */
	void removeCallbackListener(PlaybackServiceCallbackListener callbackListener) {
		this.callbackRegistrar.removeListener(callbackListener);
	}

	void addOnConnectListener(OnConnectListener callbackListener) {
		// Removing before adding keeps each listener at most once and moves a re-added one to the
		// end of the notification order.
		this.onConnectListeners.remove(callbackListener);
		this.onConnectListeners.add(callbackListener);
	}

	void removeOnConnectListener(OnConnectListener callbackListener) {
		this.onConnectListeners.remove(callbackListener);
	}

	/**
	 * Establish connection with the service.
	 */
	private void bindService(Context context, ServiceConnection serviceConnection) {
		JavaUtils.log("PlaybackServiceInteractionWrapper", "bindService({0}) - context: {1}, serviceConnection: {2}", this.identityTag, context, serviceConnection);

		// The explicit intent is passed to MusicLibrary.startServiceSafely, and the same intent is
		// then bound with BIND_AUTO_CREATE, which creates the service if it is not running.
		Intent serviceIntent = IntentHelper.buildExplicit(AbstractPlaybackService.DEFAULT_CLASS);
		MusicLibrary.startServiceSafely(context, serviceIntent);

		try {
			// A false return is only logged and a SecurityException swallowed. The binder then
			// stays null and bindRequested stays true, so later commands keep queueing because
			// bind() returns early.
			if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
				JavaUtils.log("PlaybackServiceInteractionWrapper", "bindService fail.");
			}
		} catch (SecurityException e) {
			JavaUtils.eat(e);
		}
	}

	/**
	 * Cut connection with the service.
	 */
	private void unbindService(Context context, ServiceConnection serviceConnection) {
		JavaUtils.log("PlaybackServiceInteractionWrapper", "unbindService({0}) - context: {1}, serviceConnection: {2}", this.identityTag, context, serviceConnection);

		try {
			// Any exception here, such as the one Android throws for a connection that is not
			// bound, is swallowed.
			context.unbindService(serviceConnection);
		} catch (Exception e) {
			JavaUtils.eat(e);
		}
	}

	public void sync(int requestType) {
		// Every shared-command method follows the same two steps: load the command with the
		// arguments, then execute it, which calls the service now or queues the command until the
		// connection arrives.
		this.syncCommand.setValue(requestType);
		this.connection.execute(this.syncCommand);
	}

	public void syncMode(int requestType, int playMode, String referKey) {
		this.syncModeCommand.set(requestType, playMode, referKey);
		this.connection.execute(this.syncModeCommand);
	}

	public void select(int requestType, String referKey) {
		this.selectCommand.set(requestType, referKey);
		this.connection.execute(this.selectCommand);
	}

	public void play(int requestType, String referKey) {
		this.playCommand.set(requestType, referKey);
		this.connection.execute(this.playCommand);
	}

	public void start(int requestType) {
		this.startCommand.setValue(requestType);
		this.connection.execute(this.startCommand);
	}

	public void pause(int requestType) {
		this.pauseCommand.setValue(requestType);
		this.connection.execute(this.pauseCommand);
	}

	public void seekTo(int requestType, int milliseconds) {
		this.seekCommand.set(requestType, milliseconds);
		this.connection.execute(this.seekCommand);
	}

	public void stop(int requestType) {
		this.stopCommand.setValue(requestType);
		this.connection.execute(this.stopCommand);
	}

	public void previous(final int requestType, final boolean fromUserAction) {
		// Unlike the shared command objects, previous and next build a new anonymous command per
		// call, so queued calls keep their own requestType and fromUserAction. Any exception from
		// the service call is swallowed inside.
		this.connection.execute(new ServiceCommand() {
			@Override
			public void execute(IPlaybackService playbackService) throws RemoteException {
				try {
					playbackService.previous(requestType, fromUserAction);
				} catch (Exception e) {
					JavaUtils.eat(e);
				}
			}
		});
	}

	public void next(final int requestType, final boolean fromUserAction) {
		this.connection.execute(new ServiceCommand() {
			@Override
			public void execute(IPlaybackService playbackService) throws RemoteException {
				try {
					playbackService.next(requestType, fromUserAction);
				} catch (Exception e) {
					JavaUtils.eat(e);
				}
			}
		});
	}

	public void choose(int requestType) {
		this.chooseCommand.setValue(requestType);
		this.connection.execute(this.chooseCommand);
	}

	public void requestStatus(int requestType) {
		this.getStatusCommand.setValue(requestType);
		this.connection.execute(this.getStatusCommand);
	}

	public void disposal(int requestType) {
		this.disposalCommand.setValue(requestType);
		this.connection.execute(this.disposalCommand);
	}

	public void operate(final int requestType, final String action, final String arg) {
		// This anonymous command catches nothing itself. The connection swallows a
		// RemoteException, but a runtime exception propagates to whoever runs execute: the caller
		// of operate when bound, or onServiceConnected when queued.
		this.connection.execute(new ServiceCommand() {
			@Override
			public void execute(IPlaybackService playbackService) throws RemoteException {
				playbackService.operate(requestType, action, arg);
			}
		});
	}

	/**
	 * Service connection handler.
	 */
	class PlaybackServiceConnection implements ServiceConnection {

		private final String identityTag = JavaUtils.getIdentityHashCode(this);
		/**
		 * Commands received while no binder is held; filled under the class lock in execute, and
		 * run then cleared in onServiceConnected.
		 */
		private final ArrayList<ServiceCommand> pendingCommands;

		/**
		 * True from bind() until unbind() or onServiceDisconnected; while set, bind() issues no
		 * further bindService request.
		 */
		private volatile boolean bindRequested = false;
		/**
		 * Binder proxy, non-null only between onServiceConnected and a disconnect or unbind;
		 * execute uses it to choose between dispatching and queueing.
		 */
		private volatile IPlaybackService service = null;

		/**
		 * Constructor of <tt>PlaybackServiceConnection</tt>.
		 */
		public PlaybackServiceConnection() {
			this.pendingCommands = new ArrayList<>();
		}

		/*
		 * Establish connection with the service.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			JavaUtils.log("PlaybackServiceInteractionWrapper", "PlaybackServiceConnection.onServiceConnected({0}) - name: {1}, service: {2}", this.identityTag, name, service);

			// The lock is the PlaybackServiceConnection class object, shared by every instance and
			// also held by execute. A command therefore cannot be dispatched or queued while the
			// binder is being set and the stub registered.
			synchronized (PlaybackServiceConnection.class) {
				this.service = IPlaybackService.Stub.asInterface(service);
				JavaUtils.log("PlaybackServiceInteractionWrapper", "PlaybackServiceConnection.onServiceConnected({0}) - playbackService: {1}", this.identityTag, this.service);

				// Notice establish connection.
				for (OnConnectListener listener : onConnectListeners) {
					JavaUtils.log("PlaybackServiceInteractionWrapper", "PlaybackServiceConnection.onServiceConnected({0}) - OnConnectListener: {1}", this.identityTag, listener);
					listener.onConnected();
				}

				// Unregister precedes register on every connection, and a RemoteException from
				// either is swallowed, so registration is still attempted when unregistering
				// fails.
				try {
					this.service.unregister(callbackRegistrar);
				} catch (RemoteException e) {
					JavaUtils.eat(e);
				}
				
				try {
					this.service.register(callbackRegistrar);
				} catch (RemoteException e) {
					JavaUtils.eat(e);
				}
			}

			// Queued commands run in arrival order after the lock is released, each with its own
			// RemoteException caught; the list is then emptied so they are not replayed on a later
			// connection.
			for (ServiceCommand cmd : pendingCommands) {
				try {
					cmd.execute(this.service);
				} catch (RemoteException e) {
					JavaUtils.eat(e);
				}
			}
			pendingCommands.clear();
		}

		/*
		 * disconnect.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			JavaUtils.log("PlaybackServiceInteractionWrapper", "PlaybackServiceConnection.onServiceDisconnected({0}) - name: {1}", this.identityTag, name);

			// Listeners hear onDisconnected before the binder is discarded; clearing bindRequested
			// lets the next execute call bind again.
			synchronized (PlaybackServiceConnection.class) {
				// Notice cut connection.
				for (OnConnectListener listener : onConnectListeners) {
					JavaUtils.log("PlaybackServiceInteractionWrapper", "PlaybackServiceConnection.onServiceDisconnected({0}) - OnConnectListener: {1}", this.identityTag, listener);
					listener.onDisconnected();
				}

				// Discard service instance.
				service = null;

				bindRequested = false;
			}
		}

		/**
		 * Binds the service unless a bind was already requested.
		 */
		void bind() {
			JavaUtils.log("PlaybackServiceInteractionWrapper", "PlaybackServiceConnection.bind({0}) - requestBind: {1}", this.identityTag, this.bindRequested);

			// Repeated execute calls while unconnected queue their commands but cause only one
			// bindService request, since the flag is set here.
			if (this.bindRequested) {
				return;
			}
			this.bindRequested = true;

			// Binding uses the application context from MusicApplication; when it is null, no bind
			// is attempted.
			Context context = MusicApplication.getContext();
			if (context != null) {
				bindService(context, this);
			}
		}

		/**
		 * Dissolution for the service.
		 */
		void unbind() {
			JavaUtils.log("PlaybackServiceInteractionWrapper", "PlaybackServiceConnection.unbind({0}) - requestBind: {1}", this.identityTag, this.bindRequested);

			// Does nothing unless bind() ran; clearing the flag means a later execute will bind
			// again.
			if (!this.bindRequested) {
				return;
			}
			this.bindRequested = false;

			Context context = MusicApplication.getContext();
			if (context != null) {
				unbindService(context, this);
				// Discard service instance.
				service = null;
			}
		}

		/**
		 * Dispatch command.
		 */
		void execute(ServiceCommand command) {
			// A null command is ignored without triggering a bind.
			if (command == null) {
				return;
			}

			// Under the class lock, with no binder the command is queued and a bind requested, a
			// no-op if one is pending. With a binder it runs at once on the calling thread, still
			// holding the lock, and its RemoteException is swallowed.
			synchronized (PlaybackServiceConnection.class) {
				if (this.service == null) {
					JavaUtils.log("PlaybackServiceInteractionWrapper", "PlaybackServiceConnection.execute({0}) - reservation", this.identityTag);
					pendingCommands.add(command);
					this.bind();
				} else {
					JavaUtils.log("PlaybackServiceInteractionWrapper", "PlaybackServiceConnection.execute({0}) - dispatch", this.identityTag);
					try {
						command.execute(this.service);
					} catch (RemoteException e) {
						JavaUtils.eat(e);
					}
				}
			}
		}
	}

	/**
	 * Service command superinterface.
	 */
	static interface ServiceCommand {

		/**
		 * Receives the bound service proxy; a RemoteException thrown here is caught by the
		 * connection.
		 */
		void execute(IPlaybackService p) throws RemoteException;

	}

	/**
	 * "Sync" command.
	 */
	class SyncCommand implements ServiceCommand {

		/**
		 * requestType for the next sync call; volatile plus synchronized accessors make a value
		 * set on one thread visible to the thread that runs the command.
		 */
		private volatile int value;

		private SyncCommand() {
		}

		public synchronized void setValue(int value) {
			this.value = value;
		}

		public synchronized int getValue() {
			return this.value;
		}

		@Override
		public void execute(IPlaybackService p) throws RemoteException {
			int requestType = this.getValue();
			// Every exception from the remote call is swallowed here, not only RemoteException, so
			// the connection's catch is never reached for this command.
			try {
				p.sync(requestType);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}
	}

	/**
	 * "Sync mode" command.
	 */
	class SyncModeCommand implements ServiceCommand {

		private volatile int requestType;
		private volatile int playMode;
		private volatile String referKey;

		private SyncModeCommand() {
		}

		public synchronized void set(int requestType, int playMode, String referKey) {
			this.requestType = requestType;
			this.playMode = playMode;
			this.referKey = referKey;
		}

		@Override
		public void execute(IPlaybackService p) throws RemoteException {
			int requestType;
			int playMode;
			String referKey;
			// Setting and this copy both lock the command, so the three values sent together
			// always come from a single set call.
			synchronized (this) {
				requestType = this.requestType;
				playMode = this.playMode;
				referKey = this.referKey;
			}

			try {
				p.syncMode(requestType, playMode, referKey);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}
	}

	/**
	 * "Select" command.
	 */
	class SelectCommand implements ServiceCommand {

		private volatile int requestType;
		private volatile String referKey;

		private SelectCommand() {
		}

		public synchronized void set(final int requestType, final String referKey) {
			this.requestType = requestType;
			this.referKey = referKey;
		}

		@Override
		public void execute(IPlaybackService p) throws RemoteException {
			int requestType;
			String referKey;
			// Copies both fields under the command's lock so requestType and referKey sent to
			// select come from the same set call.
			synchronized (this) {
				requestType = this.requestType;
				referKey = this.referKey;
			}

			try {
				p.select(requestType, referKey);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}
	}

	/**
	 * "Play" command.
	 */
	class PlayCommand implements ServiceCommand {

		private volatile int requestType;
		private volatile String referKey;

		private PlayCommand() {
		}

		public synchronized void set(final int requestType, final String referKey) {
			this.requestType = requestType;
			this.referKey = referKey;
		}

		@Override
		public void execute(IPlaybackService p) throws RemoteException {
			int requestType;
			String referKey;
			// Same paired copy as select, so a concurrent set cannot mix one call's requestType
			// with another call's referKey.
			synchronized (this) {
				requestType = this.requestType;
				referKey = this.referKey;
			}

			try {
				p.play(requestType, referKey);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}
	}

	/**
	 * "Start" command.
	 */
	class StartCommand implements ServiceCommand {

		private volatile int value;

		private StartCommand() {
		}

		public synchronized void setValue(int value) {
			this.value = value;
		}

		public synchronized int getValue() {
			return this.value;
		}

		@Override
		public void execute(IPlaybackService p) throws RemoteException {
			// Reads requestType when the command runs, so a queued start sends the value from the
			// most recent start call.
			int requestType = this.getValue();
			try {
				p.start(requestType);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}
	}

	/**
	 * "Pause" command.
	 */
	class PauseCommand implements ServiceCommand {

		private volatile int value;

		private PauseCommand() {
		}

		public synchronized void setValue(int value) {
			this.value = value;
		}

		public synchronized int getValue() {
			return this.value;
		}

		@Override
		public void execute(IPlaybackService p) throws RemoteException {
			// Like start, a queued pause sends the requestType of the latest pause call.
			int requestType = this.getValue();
			try {
				p.pause(requestType);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}
	}

	/**
	 * "Move to position" Command.
	 */
	class SeekCommand implements ServiceCommand {

		private volatile int requestType;
		/**
		 * Seek target in milliseconds, passed unchanged to seekTo.
		 */
		private volatile int msecPosition;

		private SeekCommand() {
		}

		public synchronized void set(int requestType, int position) {
			this.requestType = requestType;
			this.msecPosition = position;
		}

		@Override
		public void execute(IPlaybackService p) throws RemoteException {
			int requestType;
			int msecPosition;
			// Both values are copied under one lock so requestType and position come from the same
			// seekTo call.
			synchronized (this) {
				requestType = this.requestType;
				msecPosition = this.msecPosition;
			}

			try {
				p.seekTo(requestType, msecPosition);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}
	}

	/**
	 * "Stop" command.
	 */
	class StopCommand implements ServiceCommand {

		private volatile int value;

		private StopCommand() {
		}

		public synchronized void setValue(int value) {
			this.value = value;
		}

		public synchronized int getValue() {
			return this.value;
		}

		@Override
		public void execute(IPlaybackService p) throws RemoteException {
			// Sends the requestType of the latest stop call, even when queued.
			int requestType = this.getValue();
			try {
				p.stop(requestType);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}
	}

	/**
	 * "Choose" command.
	 */
	class ChooseCommand implements ServiceCommand {

		private volatile int value;

		private ChooseCommand() {
		}

		public synchronized void setValue(int value) {
			this.value = value;
		}

		public synchronized int getValue() {
			return this.value;
		}

		@Override
		public void execute(IPlaybackService p) throws RemoteException {
			// Sends the requestType of the latest choose call, even when queued.
			int requestType = this.getValue();
			try {
				p.choose(requestType);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}
	}

	/**
	 * "We request the state information of the service" command.
	 */
	class GetStatusCommand implements ServiceCommand {

		private volatile int value;

		private GetStatusCommand() {
		}

		public synchronized void setValue(int value) {
			this.value = value;
		}

		public synchronized int getValue() {
			return this.value;
		}

		@Override
		public void execute(IPlaybackService p) throws RemoteException {
			int requestType = this.getValue();
			try {
				// Any value returned by getPlaybackStatus is ignored here.
				p.getPlaybackStatus(requestType);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}
	}

	/**
	 * "Disposal" command.
	 */
	class DisposalCommand implements ServiceCommand {

		private volatile int value;

		private DisposalCommand() {
		}

		public synchronized void setValue(int value) {
			this.value = value;
		}

		public synchronized int getValue() {
			return this.value;
		}

		@Override
		public void execute(IPlaybackService p) throws RemoteException {
			// Sends the requestType of the latest disposal call, like the other shared commands.
			int requestType = this.getValue();
			try {
				p.disposal(requestType);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
		}
	}

	/**
	 * Called while the connection's class-level lock is held. onServiceConnected calls it before
	 * callback registration and queued commands, and onServiceDisconnected before the binder is
	 * cleared.
	 */
	public static interface OnConnectListener {

		void onConnected();

		void onDisconnected();

	}
}
