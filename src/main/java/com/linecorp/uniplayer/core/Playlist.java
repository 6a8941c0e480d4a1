/*
 * Holds a named list of tracks whose public fields are marked with @Key for mapping by the Google
 * API client library; toString gives the name, or "Untitled" when it is null or empty.
 */
package com.linecorp.uniplayer.core;

import android.text.TextUtils;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

public class Playlist {
	@Key
	public String name;

	@Key
	public ArrayList<Track> tracks;

	/**
	 * Returns the field itself, so it is null when no tracks were set and changes to the list show
	 * up in this playlist.
	 */
	public List<? extends ITrack> getTracks() {
		return this.tracks;
	}

	@Override
	public String toString() {
		return (!TextUtils.isEmpty(name))? name : "Untitled";
	}
}
