/*
 * Holds a track list together with an album, playlist or artist as a serializable model. Each of
 * the three narrow constructors forwards to the four-argument one and leaves the other two owner
 * fields null. Equality and hashing look only at the base model state and the track list. Two
 * instances with equal tracks but different owners therefore compare equal.
 */
package com.linecorp.linemusic.android.model.offline;

import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class OfflineEnd extends BaseModel implements Serializable {
    private static final long serialVersionUID = 5707859521442394779L;

    public Album album;

    public Playlist playlist;

    public Artist artist;

    public List<Track> trackList;

    public OfflineEnd(List<Track> trackList, Album album) {
        this(trackList, album, null, null);
    }

    public OfflineEnd(List<Track> trackList, Playlist playlist) {
        this(trackList, null, playlist, null);
    }

    public OfflineEnd(List<Track> trackList, Artist artist) {
        this(trackList, null, null, artist);
    }

    public OfflineEnd(List<Track> trackList, Album album, Playlist playlist, Artist artist) {
        this.trackList = trackList;
        this.album = album;
        this.playlist = playlist;
        this.artist = artist;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // The base model's equality must hold first; album, playlist and artist are never
        // compared.
        if(!super.equals(o)) return false;
        // The getClass check above means o is an OfflineEnd here.
        OfflineEnd playlistEnd = (OfflineEnd) o;

        if (trackList != null ? !trackList.equals(playlistEnd.trackList) : playlistEnd.trackList != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null list contributes 0, which matches the null handling in equals, so equal objects
        // keep equal hashes.
        result = 31 * result + (trackList != null ? trackList.hashCode() : 0);
        return result;
    }
}
