/*
 * Playlist that also carries its tracks as a plain list, and extends the inherited equality and
 * hashing to cover that list.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;

public class OfflinePlaylistEnd extends Playlist {
	private static final long serialVersionUID = 7298971534015759103L;

	public ArrayList<Track> trackList;

    public OfflinePlaylistEnd()
    {
    }

    public OfflinePlaylistEnd(ArrayList<Track> trackList)
    {
        this.trackList = trackList;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An exact class match is required, so a subclass instance is never equal to this one even
		// when its fields match.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		OfflinePlaylistEnd playlistEnd = (OfflinePlaylistEnd) o;
		if (trackList != null ? !trackList.equals(playlistEnd.trackList)
				: playlistEnd.trackList != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// A null list adds 0, which matches equals treating two null lists as equal.
		result = 31 * result + (trackList != null ? trackList.hashCode() : 0);
		return result;
	}
}
