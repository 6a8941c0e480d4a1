package com.linecorp.linemusic.android.playback.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;

/**
 * Receives the media buttons (headset, Bluetooth, lock screen) and hands each one to the playback
 * service as the matching playback action.
 */
public class MediaSessionRemoteControlReceiver extends BroadcastReceiver {

	public static ComponentName getComponentName() {
		// Uses the application context, so callers need no context of their own.
		return new ComponentName(MusicApplication.getContext(), MediaSessionRemoteControlReceiver.class);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mediaButton(context, intent);
	}

	/**
	 * Handles a media button intent; returns whether its key was one of the playback keys. Only the
	 * key press (not the release) starts an action.
	 */
	public static boolean mediaButton(Context context, Intent intent) {
		if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return false;
		}

		final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return false;
		}

		final String action;
		switch (event.getKeyCode()) {
			// The headset button and play/pause map to the same action.
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				action = Constants.ACTION_PLAYBACK_PERFORM;
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				action = Constants.ACTION_PLAYBACK_PLAY;
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			// Stop is handled as pause.
			case KeyEvent.KEYCODE_MEDIA_STOP:
				action = Constants.ACTION_PLAYBACK_PAUSE;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				action = Constants.ACTION_PLAYBACK_NEXT;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				action = Constants.ACTION_PLAYBACK_PREVIOUS;
				break;
			// Other keys return false, leaving them to other handlers.
			default:
				return false;
		}

		// Only the first key press starts an action; releases and auto-repeats still return true
		// but start nothing, so holding a button sends one action.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			MusicLibrary.startServiceSafely(context, IntentHelper.buildExplicit(AbstractPlaybackService.DEFAULT_CLASS, action));
		}
		return true;
	}
}
