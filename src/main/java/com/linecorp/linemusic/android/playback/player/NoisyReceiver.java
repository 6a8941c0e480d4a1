package com.linecorp.linemusic.android.playback.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Pauses the wrapped player when audio is about to become noisy (headphones unplugged).
 */
public class NoisyReceiver extends BroadcastReceiver {

	private final MediaPlayerWrapper playerWrapper;

	/**
	 * There is no no-argument constructor, so this receiver can only be registered in code, with
	 * its player.
	 */
	public NoisyReceiver(MediaPlayerWrapper playerWrapper) {
		this.playerWrapper = playerWrapper;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions, or a null intent, are ignored.
		if (intent != null && AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
			playerWrapper.noisyPause();
		}
	}
}
