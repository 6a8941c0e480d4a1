/*
 * Declares the service-event callbacks added to PlaybackServiceInteractionWrapper's callback
 * registrar. PlaybackUserInterfaceManager implements them: it stores duration, position and state
 * in its status and forwards most events. It ignores echo, prepared, version, buffering, download
 * and reserved.
 */
package com.linecorp.linemusic.android.playback.aidl;

import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;

public interface PlaybackServiceCallbackListener {

	void onPlaybackStatus(final PlaybackStatus playbackStatus);

	void onDurationUpdate(final int duration);

	void onPositionUpdate(final int position);

	void onAvailableState(final int state);

	void onEcho(final String response);

	void onError(final int what, final String type, final String detail);

	void onStartForeground();

	void onStopForeground();

	void onVersionCode(final int versionCode);

	void onPrepared();

	void onSync();

	void onBufferingUpdate(final int progress);

	void onCompletion();
	
	void onDownloadUpdate(final int progress);

	void onOperate(String action, String arg);

	void onReserved(String data);

}
