package com.linecorp.linemusic.android.playback.player;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;

import java.lang.ref.WeakReference;

/**
 * Puts the current track on the media session, where the lock screen, Bluetooth devices and
 * media controllers read it.
 */
public final class MediaSessionHelper {

	/**
	 * A weak reference, so remembering the last session never keeps it alive after its owner drops
	 * it.
	 */
	private static WeakReference<MediaSessionCompat> lastSession = new WeakReference<>(null);

	private MediaSessionHelper() {
	}

	/**
	 * Synchronized with release, so an update and a release never interleave.
	 */
	public static synchronized void updateMediaSessionMetaData(MediaSessionCompat mediaSession, SimpleTrack simpleTrack) {
		// A null track leaves the session's metadata as it was.
		if (simpleTrack == null) {
			return;
		}

		MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
				.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, simpleTrack.musicId)
				.putString(MediaMetadataCompat.METADATA_KEY_TITLE, simpleTrack.trackTitle)
				.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, simpleTrack.artistName)
				.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, simpleTrack.albumName)
				.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, simpleTrack.albumImage)
				.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, simpleTrack.duration)
				.build();

		// With a null session, nothing is shown and the remembered session stays unchanged.
		if (mediaSession != null) {
			mediaSession.setMetadata(metadata);
			// Remembered so release clears the session that last received metadata.
			lastSession = new WeakReference<>(mediaSession);
		}
	}

	/**
	 * Takes the last track off the session it was put on, so nothing stale is shown once playback
	 * has ended.
	 */
	public static synchronized void release() {
		MediaSessionCompat mediaSession = lastSession.get();
		if (mediaSession != null) {
			mediaSession.setMetadata(null);
		}
		// Cleared so a second release does nothing.
		lastSession.clear();
	}
}
