/*
 * Wraps a UniPlayerWrapper with audio focus, a SystemLock and deferred commands. play and start
 * ask AudioFocusHelper for focus, acquire the lock, then call the player; pause, stop, close,
 * errors, completion and release free the lock. While the player reports isEnableWait, pause and
 * stop are also recorded in flags and run again by tryIsReserveWaitAfter once onAvailableState
 * shows pause or stop is allowed. Player callbacks fan out to mOnPlaybackStateListeners, while
 * focus results, noisy and transient-loss events go to the one focusListener.
 */
package com.linecorp.linemusic.android.playback.player;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.linecorp.linemusic.android.app.SystemLock;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaPlayerWrapper implements OnPlaybackStateListener {

	public static final String TAG = "MediaPlayerWrapper";
	
	/**
	 * Restored before each play and each focus request, undoing the 0.1 duck level
	 * AudioFocusHelper sets.
	 */
	public static final float DEFAULT_PLAYER_VOLUME = 1f;
	
	private final Context context;
	private final MediaPlayerInterface player;
	
	private final SystemLock systemLock;
	
	private final NoisyReceiver noisyReceiver;

	private final AudioFocusHelper audioFocusHelper;

	/**
	 * Only one listener is kept; setOnFocusListener replaces it and release clears it.
	 */
	private OnPlaybackStateExListener focusListener;
	
	/**
	 * Listeners are notified in the order they were added.
	 */
	public final List<OnPlaybackStateListener> mOnPlaybackStateListeners = new ArrayList<>();
	
	/**
	 * Set only by systemPause and cleared by pause, play and start, so systemStart resumes only a
	 * pause caused by a system event.
	 */
	private boolean systemPaused;		// 시스템 이벤트에 의해 pause되었는지 구분 
	private boolean reserveWaitPause;	// 파일 다운로드 중 이어듣기를 예약했는지 구분
	private boolean reserveWaitStop;	// 파일 다운로드 중 이어듣기를 예약했는지 구분
	
	public MediaPlayerWrapper(Context context) {
		// The application context is used for the receiver and the audio service, so the wrapper
		// keeps no shorter-lived context.
		this.context = context.getApplicationContext();
		this.player = new UniPlayerWrapper(this.context);
		this.systemLock = new SystemLock(TAG);
		this.systemPaused = false;
		this.reserveWaitPause = false;
		this.reserveWaitStop = false;
		this.noisyReceiver = new NoisyReceiver(this);
		// The helper gets this wrapper so focus changes call back into playerVolume, systemStart
		// and lossTransientPause.
		this.audioFocusHelper = new AudioFocusHelper(this.context, this);
		
		registerReceivers();
	}
	
	// ------------------------------------------------------------------------------------------
	// 플레이어 리스너 관리
	// ------------------------------------------------------------------------------------------
	
	public void addOnPlaybackStateListener(OnPlaybackStateListener listener) {
		if(listener != null) {
			// Removing first means a listener added twice is notified once, and re-adding moves it
			// to the end.
			mOnPlaybackStateListeners.remove(listener);
			mOnPlaybackStateListeners.add(listener);
		}
	}
	
	public void removeOnPlaybackStateListener(OnPlaybackStateListener listener) {
		if(listener != null) {
			mOnPlaybackStateListeners.remove(listener);
		}
	}
	
	public void setOnFocusListener(OnPlaybackStateExListener listener) {
		this.focusListener = listener;
	}

	// ------------------------------------------------------------------------------------------
	// 재생 포커스
	// ------------------------------------------------------------------------------------------
	
	public boolean isFocusOn() {
		return audioFocusHelper.hasAudioFocus();
	}
	
	/**
	 * focusListener hears the result whether focus was granted or not.
	 */
	public boolean focusOn() {
		// Audio Focus 요청
		boolean success = audioFocusHelper.tryRequestFocus();
		JavaUtils.log(TAG, "focusOn {0}", success);
		
		if(focusListener != null) {
			focusListener.onFocusOn(success);
		}
		
		return success;
	}
	
	/**
	 * Returns true only when abandoning was granted; otherwise the helper still reports focus as
	 * held.
	 */
	public boolean focusOut() {
		// Audio Focus 반환
		boolean success = audioFocusHelper.tryAbandonFocus();
		JavaUtils.log(TAG, "focusOut {0}", success);
		
		if(focusListener != null) {
			focusListener.onFocusOut(success);
		}
		
		return success;
	}
	
	private void registerReceivers() {
		player.setOnPlaybackStateListener(this);
		
		try {
			context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		} catch(Exception ex) {
			JavaUtils.eat(ex);
		}
	}
	
	/**
	 * focusOut runs while focusListener is still set, so that listener hears the abandon before it
	 * is cleared.
	 */
	public void release() {
		if(noisyReceiver != null) {
			try {
				context.unregisterReceiver(noisyReceiver);
			} catch(Exception ex) {
				JavaUtils.eat(ex);
			}
		}
		
		focusOut();
		
		systemLock.releaseLock();
		mOnPlaybackStateListeners.clear();
		
		focusListener = null;
		
		player.release();
	}
	
	// ------------------------------------------------------------------------------------------
	// 콘텐츠 다운로드 이어듣기
	// ------------------------------------------------------------------------------------------
	
	/**
	 * 스트리밍 / 다운로드 모두 대답할 수 있는 함수입니다.
	 * @return true > 스트리밍 일 경우(재생 가능 응답 전) / 다운로드 일 경우(이어 듣기)
	 */
	public boolean isEnableWait() {
		boolean enableWait = player.isEnableWait();
		JavaUtils.log(TAG, "isEnableWait() - enableWait: {0}", enableWait);
		return enableWait;
	}
	
	public boolean isEnablePlay() {
		boolean enablePlay = player.isEnablePlay();
		JavaUtils.log(TAG, "isEnablePlay() - enablePlay: {0}", enablePlay);
		return enablePlay;
	}
	
	public boolean isEnableResume() {
		boolean enableResume = player.isEnableResume();
		JavaUtils.log(TAG, "isEnableResume() - enableStart: {0}", enableResume);
		return enableResume;
	}
	
	public boolean isEnablePause() {
		boolean enablePause = player.isEnablePause();
		JavaUtils.log(TAG, "isEnablePause() - enablePause: {0}", enablePause);
		return enablePause;
	}
	
	public boolean isEnableStop() {
		boolean enableStop = player.isEnableStop();
		JavaUtils.log(TAG, "isEnableStop() - enableStop: {0}", enableStop);
		return enableStop;
	}
	
	// ------------------------------------------------------------------------------------------
	// Play / Start / Pause / Stop / Close / Seek 
	// ------------------------------------------------------------------------------------------
	
	public void play(final String path, final Map<String, String> headers) {
		JavaUtils.log(TAG, "play() - path: {0}, headers: {1}", path, headers != null ? headers.toString() : 0);

		// play stops here without focus, whereas start goes on even when its request fails.
		if(!focusOn()) {
			JavaUtils.log(TAG, "play() - focusOn is fail");
			return;
		}

		try {
			playerVolume(MediaPlayerWrapper.DEFAULT_PLAYER_VOLUME);
			
			// Clearing both flags keeps a pause or stop deferred for an earlier item from firing
			// on this one.
			resetReserveWaitAfter();
			resetSystemPause();
			
			systemLock.acquireLock();
			
			player.play(path, headers);
		} catch(IllegalStateException e) {
			systemLock.releaseLock();
			JavaUtils.eat(e);
		}
	}
	
	public void start() {
		JavaUtils.log(TAG, "start()");
		
		// A failed request is only logged; start still calls the player.
		if(!isFocusOn()) {
			if(!focusOn()) {
				JavaUtils.log(TAG, "start() - focusOn is fail");
			}
		}

		try {
			resetReserveWaitAfter();
			resetSystemPause();
			
			systemLock.acquireLock();
			
			player.start();
		} catch(IllegalStateException e) {
			systemLock.releaseLock();
			JavaUtils.eat(e);
		}
	}
	
	/**
	 *  Event pause/stop
	 *  - Call stop () after downloading the target file
	 */
	public void resetReserveWaitAfter() {
		JavaUtils.log(TAG, "resetReserveWaitAfter()");
		
		this.reserveWaitPause = false;
		this.reserveWaitStop = false;
	}
	
	public boolean tryIsReserveWaitAfter() {
		JavaUtils.log(TAG, "tryIsReserveWaitAfter() - reserveWaitPause: {0}, reserveWaitStop {1}", reserveWaitPause, reserveWaitStop);
		
		boolean started = false;
		
		// Both flags can fire in one call, a pause then a stop; the result is true if either ran.
		if(reserveWaitPause) {
			reserveWaitPause = false;
			started = true;
			
			// The deferred pause keeps systemPaused as it was set when the pause was asked for.
			pauseInternal();
		}
		
		if(reserveWaitStop) {
			reserveWaitStop = false;
			started = true;
			
			// The flag is cleared before stop, so stop sets it again only if the player is still
			// waiting.
			stop();
		}
		
		return started;
	}
	
	public void systemStart() {
		JavaUtils.log(TAG, "systemStart() - systemPause: {0}", systemPaused);
		
		// A pause made through pause() cleared the flag, so regaining focus does not restart it.
		if(systemPaused) {
			start();
		}
	}
	
	public void resetSystemPause() {
		systemPaused = false;
	}
	
	public void systemPause() {
		// If the player can neither wait nor pause, the flag keeps its current value instead of
		// being cleared.
		if(player.isEnableWait() || player.isEnablePause()) {
			systemPaused = true;
		}
		
		JavaUtils.log(TAG, "systemPause() - systemPause: {0}", systemPaused);
		
		pauseInternal();
	}
	
	public void noisyPause() {
		JavaUtils.log(TAG, "noisyPause()");
		
		// The player is not paused here; focusListener decides what to do, as in
		// lossTransientPause.
		if(focusListener != null) {
			focusListener.onNoisyPause();
		}
	}
	
	public void lossTransientPause() {
		JavaUtils.log(TAG, "lossTransientPause()");
		
		if(focusListener != null) {
			focusListener.onLossTransientPause();
		}
	}
	
	public void pause() {
		JavaUtils.log(TAG, "pause()");
		// Clearing the flag keeps a later focus gain from resuming a pause made through this
		// method.
		systemPaused = false;
		pauseInternal();
	}

	private void pauseInternal() {
		JavaUtils.log(TAG, "pauseInternal()");

		try {
			// While waiting, the pause is sent now and also recorded so it is sent again once the
			// player can pause.
			if(player.isEnableWait()) {
				reserveWaitPause = true;
			}
			
			player.pause();
		} catch(IllegalStateException e) {
			JavaUtils.eat(e);
		} finally {
			// The lock is freed even when pause throws.
			systemLock.releaseLock();
		}
	}
	
	public void stop() {
		JavaUtils.log(TAG, "stop()");
		
		try {
			// Same deferral as pauseInternal: while waiting, the stop is recorded to be repeated
			// later.
			if(player.isEnableWait()) {
				reserveWaitStop = true;
			}
			
			player.stop();
		} catch(IllegalStateException e) {
			JavaUtils.eat(e);
		} finally {
			systemLock.releaseLock();
		}
	}
	
	public void close() {
		JavaUtils.log(TAG, "close()");
		
		try {
			player.close();
		} catch(IllegalStateException e) {
			JavaUtils.eat(e);
		} finally {
			systemLock.releaseLock();
		}
	}
	
	// ------------------------------------------------------------------------------------------
	// Player Seek
	// ------------------------------------------------------------------------------------------
	
	public void seekTo(int msec) {
		JavaUtils.log(TAG, "seekTo() - msec: {0}", msec);
		try {
			player.seekTo(msec);
		} catch(IllegalStateException e) {
			JavaUtils.eat(e);
		}
	}
	
	// ------------------------------------------------------------------------------------------
	// Player volume
	// ------------------------------------------------------------------------------------------
	
	public void playerVolume(float volume) {
		JavaUtils.log(TAG, "playerVolume() - volume: {0}", volume);
		try {
			player.volume(volume);
		} catch(IllegalStateException e) {
			JavaUtils.eat(e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Player Properties
	// ------------------------------------------------------------------------------------------
	
	public int getDuration() {
		int duration = player.getDuration();
		JavaUtils.log(TAG, "getDuration() - duration: {0}", duration);
		return duration;
	}
	
	public int getCurrentPosition() {
		int position = player.getCurrentPosition();
		JavaUtils.log(TAG, "getCurrentPosition() - position: {0}", position);
		return position;
	}
	
	public int getAvailableState() {
		int availableState = player.getAvailableState();
		JavaUtils.log(TAG, "getAvailableState() - availableState: {0}", JavaUtils.getHexCode(availableState));
		return availableState;
	}
	
	public String getLastAkeyErrCode() {
		return player.getLastAkeyErrCode();
	}
	
	// ------------------------------------------------------------------------------------------
	// OnPlaybackStateListener
	// ------------------------------------------------------------------------------------------

	@Override
	public void onSeekComplete() {
		JavaUtils.log(TAG, "onSeekComplete()");
		
		for(OnPlaybackStateListener l : mOnPlaybackStateListeners) {
			l.onSeekComplete();
		}
		
		// Listeners are told first; each re-request also notifies focusListener, and a refusal is
		// only logged.
		if(!focusOn()) {
			JavaUtils.log(TAG, "onSeekComplete() - focusOn is fail");
			return;
		}
	}
	
	@Override
	public void onPrepared() {
		JavaUtils.log(TAG, "onPrepared()");
		
		for(OnPlaybackStateListener l : mOnPlaybackStateListeners) {
			l.onPrepared();
		}
		
		if(!focusOn()) {
			JavaUtils.log(TAG, "onPrepared() - focusOn is fail");
			return;
		}
	}

	@Override
	public void onAvailableState(int ableState) {
		JavaUtils.log(TAG, "onAvailableState() - ableState: {0}", JavaUtils.getHexCode(ableState));
		
		for(OnPlaybackStateListener l : mOnPlaybackStateListeners) {
			l.onAvailableState(ableState);
		}
		
		// Deferred commands run only when the new state allows pause or stop.
		if(player.isEnablePause() || player.isEnableStop()) {
			tryIsReserveWaitAfter();
		}
	}
	
	@Override
	public void onBufferingUpdate(int percent) {
		JavaUtils.log(TAG, "onBufferingUpdate() - percent: {0}", percent);
		
		for(OnPlaybackStateListener l : mOnPlaybackStateListeners) {
			l.onBufferingUpdate(percent);
		}
	}
	
	@Override
	public void onDownloadUpdate(int percent) {
		for(OnPlaybackStateListener l : mOnPlaybackStateListeners) {
			l.onDownloadUpdate(percent);
		}
	}
	
	@Override
	public void onPositionUpdate(int position) {
		for(OnPlaybackStateListener l : mOnPlaybackStateListeners) {
			l.onPositionUpdate(position);
		}
	}
	
	@Override
	public void onPlayerError(int code, String message) {
		JavaUtils.log(TAG, "onPlayerError() - code: {0}, message: {1}", code, message);

		focusOut();
		
		// Focus is abandoned and the lock freed for every error, but listeners hear it only when
		// code is non-zero and message is non-null.
		if(code != 0 && message != null) {
			for(OnPlaybackStateListener l : mOnPlaybackStateListeners) {
				l.onPlayerError(code, message);
			}
		}
		
		systemLock.releaseLock();
	}
	
	@Override
	public void onCompletion() {
		JavaUtils.log(TAG, "onCompletion()");
		
		for(OnPlaybackStateListener l : mOnPlaybackStateListeners) {
			l.onCompletion();
		}
		
		// Completion frees the lock but keeps audio focus.
		systemLock.releaseLock();
	}

	// ------------------------------------------------------------------------------------------
	// OnPlaybackStateExListener
	// ------------------------------------------------------------------------------------------
	
	public interface OnPlaybackStateExListener {
		void onFocusOn(boolean success);
		void onFocusOut(boolean success);
		void onNoisyPause();
		void onLossTransientPause();
	}
}
