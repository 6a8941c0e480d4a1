package com.linecorp.linemusic.android.playback.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

@SuppressLint("NewApi")
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	public static final String TAG = "AudioFocusHelper";
	
	private final Context context;
	private final AudioManager audioManager;
	private final MediaPlayerWrapper playerWrapper;

	private boolean hasFocus = false;
	
	public AudioFocusHelper(Context context, MediaPlayerWrapper playerWrapper) {
		this.context = context;
		this.playerWrapper = playerWrapper;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public boolean hasAudioFocus() {
		JavaUtils.log(TAG, "hasAudioFocus {0}", hasFocus);
		return hasFocus;
	}
	
	// Gets audio focus
	public boolean tryRequestFocus() {
		JavaUtils.log(TAG, "tryRequestFocus");
		
		// 일단 Volume 을 원래대로 복원
		playerWrapper.playerVolume(MediaPlayerWrapper.DEFAULT_PLAYER_VOLUME);
		
		// Audio Focus 요청
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		JavaUtils.log(TAG, "requestAudioFocus {0}", result);
		
		// hasFocus follows only the latest request result, so a denied request clears any focus
		// held before.
		hasFocus = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		return hasFocus;
	}

	// Abandons audio focus
	public boolean tryAbandonFocus() {
		JavaUtils.log(TAG, "tryAbandonFocus");
		
		int result = audioManager.abandonAudioFocus(this);
		JavaUtils.log(TAG, "abandonAudioFocus {0}", result);
		
		// After an abandon, hasFocus stays true only when the system did not grant the abandon
		// request.
		hasFocus = !(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	}

	// Called when the audio focus of the system changes
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Every branch logs first; only GAIN, LOSS, LOSS_TRANSIENT and LOSS_TRANSIENT_CAN_DUCK
		// change state.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			JavaUtils.log(TAG, "AudioManager.AUDIOFOCUS_GAIN");
			
			hasFocus = true;

			// Gained audio focus of unknown duration
			playerWrapper.playerVolume(1.0f);
			// systemStart resumes only when an earlier systemPause marked the pause as
			// system-caused, so a pause the user made stays paused.
			playerWrapper.systemStart();
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			JavaUtils.log(TAG, "AudioManager.AUDIOFOCUS_LOSS");
			
			// Lost audio focus for an unbounded amount of time
			hasFocus = false;
			// Focus is handed back here because a permanent loss is not followed by a later GAIN
			// for this listener.
			tryAbandonFocus();
			
			// The pause goes through the playback service instead of the wrapper, so the service's
			// own pause handling runs for it.
			Intent intent = IntentHelper.buildExplicit(AbstractPlaybackService.DEFAULT_CLASS, Constants.ACTION_PLAYBACK_PAUSE);
			MusicLibrary.startServiceSafely(context, intent);

			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			JavaUtils.log(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
			
			// Lost audio focus, but will gain it back (shortly), so note whether
			// playback should resume
			hasFocus = false;
			
			// The wrapper only forwards this to its focus listener, which decides how to pause.
			playerWrapper.lossTransientPause();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			JavaUtils.log(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

			// Lost audio focus, but ok to keep playing
			// at an attenuated level

			playerWrapper.playerVolume(0.1f);
			// Ducking only lowers the volume; the next GAIN or tryRequestFocus sets it back to
			// full.
			break;
		default:
			JavaUtils.log(TAG, MessageUtils.format("AudioManager {0}", focusChange));
			break;
		}
	}
}
