/*
 * Pairs an album with a list of tracks and moves the pair between components as a Parcelable. The
 * album travels through Album's own parcel format and the tracks through Track.CREATOR. Equality
 * and hashing take both fields into account, so two syncs match only when their albums share an id
 * and their track lists are equal.
 */
package com.linecorp.linemusic.android.model.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumSync extends BaseModel
        implements Parcelable, Serializable {
    private static final long serialVersionUID = -2256560373087703623L;

    @Key public Album album;
    @Key public ArrayList<Track> trackList;

    public AlbumSync() {

    }

    /**
     * Must read in the same order writeToParcel writes: the album first, then the typed track
     * list.
     */
    public AlbumSync(Parcel parcel) {
        album = parcel.readParcelable(Album.class.getClassLoader());
        // The list is created here so readTypedList has a target to fill.
        trackList = new ArrayList<>();
        parcel.readTypedList(trackList, Track.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(album, flags);
        dest.writeTypedList(trackList);
    }

    public static final Parcelable.Creator<AlbumSync> CREATOR = new Parcelable.Creator<AlbumSync>() {
        @Override
        public AlbumSync createFromParcel(Parcel in) {
            return new AlbumSync(in);
        }

        @Override
        public AlbumSync[] newArray(int size) {
            return new AlbumSync[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlbumSync)) return false;

        AlbumSync albumSync = (AlbumSync) o;

        // Null-safe comparison. Album equality is by album id, so two syncs with different album
        // titles but the same id still pass this check.
        if (album != null ? !album.equals(albumSync.album) : albumSync.album != null) return false;
        return !(trackList != null ? !trackList.equals(albumSync.trackList) : albumSync.trackList != null);

    }

    @Override
    public int hashCode() {
        // Follows the usual 31-multiplier pattern over the same two fields that equals compares.
        // Null fields count as 0.
        int result = album != null ? album.hashCode() : 0;
        result = 31 * result + (trackList != null ? trackList.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AlbumSync{album=" + album + ", trackList=" + trackList + '}';
    }
}
