/*
 * Connects UI code to the playback service through one shared instance. UI calls such as play,
 * pause or seekTo go to a PlaybackServiceInteractionWrapper that InteractionHolder creates on
 * first use and drops on unbind. Service events arrive in callbackListener, which updates the
 * cached PlaybackStatus and fans them out to registered OnPlaybackUpdateListeners. connectListener
 * reports connection changes as onConnected(true) or onConnected(false). The cached status also
 * drives perform, which picks pause, resume or play from the current ableState.
 */
package com.linecorp.linemusic.android.playback.aidl;

import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaybackUserInterfaceManager {

	public static final String TAG = "PlaybackUserInterfaceManager";

	/**
	 * The instance is built when getInstance first touches InstanceHolder; Java class
	 * initialization runs once even with concurrent callers.
	 */
	static final class InstanceHolder {
		static PlaybackUserInterfaceManager instance = new PlaybackUserInterfaceManager();
	}

	public static interface MainPlayerInterface {

		void startMainPlayer();

		void startPlayingList();

	}

	/**
	 * Receivers of every fan-out; registration keeps each listener at most once, in registration
	 * order.
	 */
	private final List<OnPlaybackUpdateListener> listeners = new ArrayList<>();
	/**
	 * Reference key of the most recent play request or received full status, whichever came last.
	 */
	private String lastReferKey;

	/**
	 * Replaced whole by onPlaybackStatus and reset by unbind. Duration, position and ableState
	 * updates write into it in place, so a reference from getCurrentStatus sees them until the
	 * next replacement.
	 */
	private PlaybackStatus playbackStatus = new PlaybackStatus();
	
	private final InteractionHolder interactionHolder = new InteractionHolder();

	/**
	 * Turns wrapper connection events into onConnected(true) or onConnected(false) for every
	 * listener.
	 */
	private final PlaybackServiceInteractionWrapper.OnConnectListener connectListener = new PlaybackServiceInteractionWrapper.OnConnectListener() {
		@Override
		public void onConnected() {
			for (OnPlaybackUpdateListener listener : listeners) {
				listener.onConnected(true);
			}
		}

		@Override
		public void onDisconnected() {
			for (OnPlaybackUpdateListener listener : listeners) {
				listener.onConnected(false);
			}
		}
	};

	private final PlaybackServiceCallbackListener callbackListener = new PlaybackServiceCallbackListener() {

		@Override
		public void onPlaybackStatus(PlaybackStatus playbackStatus) {
			// A null status is ignored and the previous cache kept; otherwise the cache is
			// replaced and every listener gets a full refresh.
			if (playbackStatus != null) {
				PlaybackUserInterfaceManager.this.playbackStatus = playbackStatus;
				applyStatus(playbackStatus);
			}
		}

		private void applyStatus(PlaybackStatus playbackStatus) {
			if (playbackStatus != null) {
				// lastReferKey follows the service's referKey, so tryChooseFromLastReferKey uses
				// what the service reports when that arrives after the last play call.
				PlaybackUserInterfaceManager.this.lastReferKey = playbackStatus.referKey;
			}

			flushAll(PlaybackUserInterfaceManager.this.playbackStatus);
		}

		@Override
		public void onDurationUpdate(int duration) {
			// The value is written into the cache before notifying, so getCurrentStatus and a
			// later flushAll report it.
			playbackStatus.duration = duration;
			notifyDuration(playbackStatus.duration);
		}

		@Override
		public void onPositionUpdate(int position) {
			playbackStatus.position = position;
			notifyPosition(playbackStatus.position);
		}

		// Echo, prepared, version-code, buffering, download and reserved events are received but
		// not forwarded.
		@Override
		public void onEcho(String response) {
		}

		@Override
		public void onError(int what, String detailCode, String detailMessage) {
			notifyError(what, detailCode, detailMessage);
		}

		@Override
		public void onAvailableState(int ableState) {
			playbackStatus.ableState = ableState;
			notifyUpdateState(playbackStatus.ableState);
		}

		@Override
		public void onStartForeground() {
			notifyStartForeground();
		}

		@Override
		public void onPrepared() {
		}

		@Override
		public void onStopForeground() {
			notifyStopForeground();
		}

		@Override
		public void onVersionCode(int i) {
		}

		@Override
		public void onSync() {
			notifySync();
		}

		@Override
		public void onBufferingUpdate(int i) {

		}

		@Override
		public void onDownloadUpdate(int progress) {

		}

		@Override
		public void onOperate(String action, String arg) {
			notifyOperate(action, arg);
		}

		@Override
		public void onCompletion() {
			notifyCompletion();
		}

		@Override
		public void onReserved(String data) {

		}
	};

	/**
	 * Singleton instance retrieval.
	 */
	public static PlaybackUserInterfaceManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Constructor of <tt>PlaybackUserInterfaceManager</tt>.
	 */
	private PlaybackUserInterfaceManager() {
		// DO NOTHING
	}

	/**
	 * Registers a listener, moving it to the end if already registered.
	 */
	public void addOnPlaybackUpdateListener(OnPlaybackUpdateListener listener) {
		listeners.remove(listener);
		listeners.add(listener);
	}

	/**
	 * Unregisters a listener.
	 */
	public void removeOnPlaybackUpdateListener(OnPlaybackUpdateListener listener) {
		listeners.remove(listener);
	}

	/*****************************************************************************************
	 * Access other modules
	 *****************************************************************************************/

	public PlaybackStatus getCurrentStatus() {
		return this.playbackStatus;
	}

	public String getLastReferKey() {
		return lastReferKey;
	}

	public String tryChooseFromLastReferKey() {
		// Passes lastReferKey, null before any play or status, to TrackContainerManager.tryChoose
		// and returns its result.
		return TrackContainerManager.getInstance().tryChoose(this.lastReferKey);
	}

	public String getCurrentTransactionId() {
		return this.playbackStatus.transactionId;
	}

	public int getCurrentPosition() {
		return this.playbackStatus.position;
	}

	/*****************************************************************************************
	 * Operation of the service layer.
	 *****************************************************************************************/

	public void unbind() {
		// getWrapper creates a wrapper if none exists, so unbind works even before any command.
		// The wrapper is then detached and dropped, the next command builds and binds a fresh one,
		// and the status cache is reset.
		this.interactionHolder.getWrapper().unbind();

		this.interactionHolder.clearWrapper();

		this.playbackStatus = new PlaybackStatus();
	}

	public void update(int requestType) {
		this.interactionHolder.getWrapper().requestStatus(requestType);
	}

	public void disposal(int requestType) {
		this.interactionHolder.getWrapper().disposal(requestType);
	}

	public void operate(int requestType, final String action, final String arg) {
		this.interactionHolder.getWrapper().operate(requestType, action, arg);
	}

	public void perform(int requestTpe) {
		this.perform(requestTpe, this.playbackStatus.referKey);
	}

	/**
	 * Behaves exactly like perform(int): both use the cached status's referKey.
	 */
	public void forcePerform(int requestType) {
		this.perform(requestType, this.playbackStatus.referKey);
	}
	public void perform(int requestType, String referKey) {
		// Picks the action from the cached ableState in priority order: pause, else resume, else
		// play, with play also the fallback. A state that allows both pausing and playing leads to
		// pause, since that check comes first.
		int ableState = this.playbackStatus.ableState;

		if (PlaybackStatus.isAbleToPause(ableState)) {
			pause(requestType);
		} else if (PlaybackStatus.isAbleToResume(ableState)) {
			start(requestType);
		} else if (PlaybackStatus.isAbleToPlay(ableState)) {
			play(requestType, referKey);
		} else {
			play(requestType, referKey);
		}
	}

	public void sync(int requestType) {
		this.interactionHolder.getWrapper().sync(requestType);
	}

	public void syncMode(int requestType, int playMode, String referKey) {
		this.interactionHolder.getWrapper().syncMode(requestType, playMode, referKey);
	}

	public void play(int requestType) {
		// Uses the cached status's referKey rather than lastReferKey.
		this.play(requestType, this.playbackStatus.referKey);
	}

	public void play(int requestType, final String referKey) {
		this.playInternal(requestType, referKey);
	}

	private void playInternal(int requestType, final String referKey) {
		// lastReferKey is recorded before the command is sent, so it is set even while the command
		// waits in the wrapper's queue for a connection.
		this.lastReferKey = referKey;

		this.interactionHolder.getWrapper().play(requestType, referKey);
	}

	public void start(final int requestType) {
		this.startInternal(requestType);
	}

	public void startInternal(int requestType) {
		this.interactionHolder.getWrapper().start(requestType);
	}

	public void pause(int requestType) {
		this.interactionHolder.getWrapper().pause(requestType);
	}

	public void stop(int requestType) {
		this.interactionHolder.getWrapper().stop(requestType);
	}

	public void select(int requestType, String referKey) {
		this.interactionHolder.getWrapper().select(requestType, referKey);
	}

	public void previous(int requestType, boolean fromUserAction) {
		this.interactionHolder.getWrapper().previous(requestType, fromUserAction);
	}

	public void next(int requestType, boolean fromUserAction) {
		this.interactionHolder.getWrapper().next(requestType, fromUserAction);
	}

	public void choose(int requestType) {
		this.interactionHolder.getWrapper().choose(requestType);
	}

	public void seekTo(int requestType, int position) {
		this.interactionHolder.getWrapper().seekTo(requestType, position);
	}

	/**
	 * Refresh the update and update the listeners all at once.
	 */
	public void flushAll(final PlaybackStatus playbackStatus) {
		// Each listener gets the five values in a fixed order, metadata, playing list, state,
		// duration, then position, before the next listener is called.
		for (OnPlaybackUpdateListener listener : listeners) {
			listener.onMetaData(playbackStatus.simpleTrack);
			listener.onPlayingList(playbackStatus.referKey, playbackStatus.playingListCount);
			listener.onUpdateState(playbackStatus.ableState);
			listener.onDuration(playbackStatus.duration);
			listener.onPosition(playbackStatus.position);
		}
	}

	/*****************************************************************************************
	 * Listeners notifications
	 *****************************************************************************************/

	private void notifyDuration(final int duration) {
		for (OnPlaybackUpdateListener listener : listeners) {
			listener.onDuration(duration);
		}
	}

	private void notifyPosition(final int position) {
		for (OnPlaybackUpdateListener listener : listeners) {
			listener.onPosition(position);
		}
	}

	private void notifyError(final int what, final String detailCode, final String detailMessage) {
		for (OnPlaybackUpdateListener listener : listeners) {
			listener.onError(what, detailCode, detailMessage);
		}
	}

	private void notifyOperate(final String action, final String arg) {
		for (OnPlaybackUpdateListener listener : listeners) {
			listener.onOperate(action, arg);
		}
	}

	private void notifyUpdateState(int state) {
		for (OnPlaybackUpdateListener listener : listeners) {
			listener.onUpdateState(state);
		}
	}

	private void notifySync() {
		for (OnPlaybackUpdateListener listener : listeners) {
			listener.onSync();
		}
	}

	private void notifyCompletion() {
		for (OnPlaybackUpdateListener listener : listeners) {
			listener.onCompletion();
		}
	}

	private void notifyStartForeground() {
		for (OnPlaybackUpdateListener listener : listeners) {
			listener.onStartForeground();
		}
	}

	private void notifyStopForeground() {
		for (OnPlaybackUpdateListener listener : listeners) {
			listener.onStopForeground();
		}
	}

	/**
	 * Both methods lock the holder, so concurrent first calls create only one wrapper and register
	 * the listeners on it once.
	 */
	final class InteractionHolder {

		PlaybackServiceInteractionWrapper wrapper;

		private InteractionHolder() {
		}

		private synchronized PlaybackServiceInteractionWrapper getWrapper() {
			if (this.wrapper == null) {
				this.wrapper = new PlaybackServiceInteractionWrapper();
				// A new wrapper is wired to this manager's service and connection listeners before
				// any command goes through it.
				this.wrapper.addCallbackListener(callbackListener);
				this.wrapper.addOnConnectListener(connectListener);

				JavaUtils.log(PlaybackUserInterfaceManager.TAG, "get() - instantiate: {0} ", this.wrapper);
			}
			return this.wrapper;
		}

		private synchronized void clearWrapper() {
			JavaUtils.log(PlaybackUserInterfaceManager.TAG, "clear() - instance: {0}", this.wrapper);
			// Detaching both listeners stops events from the old wrapper from reaching this
			// manager.
			this.wrapper.removeCallbackListener(callbackListener);
			this.wrapper.removeOnConnectListener(connectListener);
			this.wrapper = null;
		}

	}
}
