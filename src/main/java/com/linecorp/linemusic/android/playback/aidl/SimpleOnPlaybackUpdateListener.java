/*
 * Implements every OnPlaybackUpdateListener callback as an empty method, so a subclass overrides
 * only the events it needs. Registered with PlaybackUserInterfaceManager, it receives each update
 * but ignores it unless overridden.
 */
package com.linecorp.linemusic.android.playback.aidl;

import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;

public class SimpleOnPlaybackUpdateListener implements OnPlaybackUpdateListener {

	@Override
	public void onDuration(int duration) {

	}

	@Override
	public void onPosition(int position) {

	}

	@Override
	public void onError(int what, String type, String detail) {

	}

	@Override
	public void onCompletion() {

	}

	@Override
	public void onStartForeground() {

	}

	@Override
	public void onStopForeground() {

	}

	@Override
	public void onSync() {

	}

	@Override
	public void onOperate(String action, String arg) {

	}

	/**
	 * Receives true when the service connects and false when it disconnects; ignored here.
	 */
	@Override
	public void onConnected(boolean connected) {

	}

	@Override
	public void onUpdateState(int state) {

	}

	@Override
	public void onPlayingList(String referKey, int playingListCount) {

	}

	@Override
	public void onMetaData(SimpleTrack simpleTrack) {

	}

}
