/*
 * Holds the free-play quota filled through @Key field mapping (tracks already listened to, maximum
 * play and popup counts, plays remaining), plus a tried track that is set locally.
 */
package com.linecorp.linemusic.android.model.freeplay;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;

public class FreePlayState extends BaseModel implements Serializable {
	private static final long serialVersionUID = -4455702133277616192L;

	@Key
	public ArrayList<Track> freePlayListenedTracks;

	@Key
	public int maxFreePlayCount;

	@Key
	public int maxPopupCount;

	@Key
	public int remainingFreePlayCount;

	public Track mTriedTrack;

	/**
	 * Overwrites the four keyed fields from the given state, and null input leaves this object
	 * untouched. mTriedTrack is never changed, and the track list is shared by reference rather
	 * than duplicated.
	 */
	public void copy(FreePlayState freePlayState) {
		if (freePlayState == null) {
			return;
		}
		this.freePlayListenedTracks = freePlayState.freePlayListenedTracks;
		this.maxFreePlayCount = freePlayState.maxFreePlayCount;
		this.maxPopupCount = freePlayState.maxPopupCount;
		this.remainingFreePlayCount = freePlayState.remainingFreePlayCount;
	}
}
