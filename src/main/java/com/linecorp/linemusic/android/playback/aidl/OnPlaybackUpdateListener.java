/*
 * Declares the UI-side playback callbacks that PlaybackUserInterfaceManager fans out. flushAll
 * sends metadata, playing list, state, duration and position, while the other methods relay single
 * service events or connection changes.
 */
package com.linecorp.linemusic.android.playback.aidl;

import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;

public interface OnPlaybackUpdateListener {

	void onDuration(final int duration);

	void onPosition(final int position);

	void onError(final int what, final String type, final String detail);

	void onCompletion();

	void onStartForeground();

	void onStopForeground();

	void onSync();

	void onOperate(final String action, final String arg);

	void onConnected(final boolean connected);

	void onUpdateState(final int state);

	void onPlayingList(final String referKey, final int playingListCount);

	void onMetaData(final SimpleTrack simpleTrack);

}
