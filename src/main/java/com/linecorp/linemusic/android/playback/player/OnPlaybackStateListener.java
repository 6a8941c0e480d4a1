package com.linecorp.linemusic.android.playback.player;

/**
 * Player events that a MediaPlayerInterface reports and that MediaPlayerWrapper fans out.
 */
public interface OnPlaybackStateListener {
	/**
	 * There are no default methods, so adding one here breaks every implementer.
	 */
	void onSeekComplete();
	void onPrepared();
	void onAvailableState(int ableState);
	void onBufferingUpdate(int percent);
	void onDownloadUpdate(int percent);
	void onPositionUpdate(int position);
	void onPlayerError(int code, String message);
	void onCompletion();
}
