/*
 * Contract for the player that MediaPlayerWrapper drives: it holds a UniPlayerWrapper through this
 * type and forwards its own calls to it. Lifecycle methods change playback, the isEnable queries
 * report which commands the current state allows, getAvailableState returns that state as an int,
 * and results come back through the OnPlaybackStateListener given to setOnPlaybackStateListener.
 */
package com.linecorp.linemusic.android.playback.player;

import java.util.Map;

public interface MediaPlayerInterface {
	// ------------------------------------------------------------------------------------------
	// Lifecycle...
	// ------------------------------------------------------------------------------------------
	public void setOnPlaybackStateListener(OnPlaybackStateListener listener);
	/**
	 * MediaPlayerWrapper passes its path and headers straight through, after it has audio focus.
	 */
	public void play(String path, Map<String, String> headers);
	public void start();
	public void pause();
	public void stop();
	public void close();
	/**
	 * MediaPlayerWrapper.release calls this last, after dropping its own listeners and lock.
	 */
	public void release();
	
	// ------------------------------------------------------------------------------------------
	// Lifecycle state
	// ------------------------------------------------------------------------------------------
	public boolean isEnableWait();
	public boolean isEnablePlay();
	public boolean isEnableResume();
	public boolean isEnablePause();
	public boolean isEnableStop();

	// ------------------------------------------------------------------------------------------
	// Modify play state
	// ------------------------------------------------------------------------------------------
	public void seekTo(int msec);
	public void volume(float volume);

	// ------------------------------------------------------------------------------------------
	// Properties
	// ------------------------------------------------------------------------------------------
	public int getAvailableState();
	public int getDuration();
	public int getCurrentPosition();
	/**
	 * MediaPlayerWrapper.getLastAkeyErrCode returns this value as is.
	 */
	public String getLastAkeyErrCode();
}
