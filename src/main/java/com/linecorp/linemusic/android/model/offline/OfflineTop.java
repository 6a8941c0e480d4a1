/*
 * Holds what the offline top screen shows: an image, an identifier and lists of tracks, artists
 * and albums. It can report whether all three lists are empty.
 */
package com.linecorp.linemusic.android.model.offline;

import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.image.Image;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflineTop extends BaseModel implements Serializable {

    private static final long serialVersionUID = 7290697847407164677L;

    public Image image;

    public String id;

    public ArrayList<Track> trackList;

    public ArrayList<Artist> artistList;

    public ArrayList<Album> albumList;

    /**
     * Treats a null list the same as an empty one, so it returns true only when none of the three
     * lists holds an element.
     */
    public boolean isEmpty() {
        return (trackList == null || trackList.isEmpty())
                && (artistList == null || artistList.isEmpty())
                && (albumList == null || albumList.isEmpty());
    }
}
