/*
 * Holds a batch of tracks keyed by string, plus a list of ids reported as not found, and carries
 * both across Android parcels and Java serialization. The @Key fields are filled by the Google
 * HTTP client's data mapping. writeToParcel and the Parcel constructor must stay in step, writing
 * and reading the map before the list. equals and hashCode use the same two fields, so instances
 * with equal contents behave as the same key.
 */
package com.linecorp.linemusic.android.model.track;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Tracks extends BaseModel implements Parcelable, Serializable {
    private static final long serialVersionUID = 5684489340434598332L;

    @Key
    public HashMap<String, Track> trackMap;

    @Key
    public ArrayList<String> notFoundTrackIdList;

    public Tracks() {
    }

    /**
     * Empty collections are created first because readMap and readStringList fill an existing
     * instance. The read order here mirrors writeToParcel.
     */
    public Tracks(Parcel in) {
        trackMap = new HashMap<>();
        in.readMap(trackMap, Track.class.getClassLoader());
        notFoundTrackIdList = new ArrayList<>();
        in.readStringList(notFoundTrackIdList);
    }

    @Override
    public int describeContents() {
        // Nothing special, such as a file descriptor, is written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(trackMap);
        dest.writeStringList(notFoundTrackIdList);
    }

    public static final Creator<Tracks> CREATOR = new Creator<Tracks>() {
        @Override
        public Tracks createFromParcel(Parcel in) {
            return new Tracks(in);
        }

        @Override
        public Tracks[] newArray(int size) {
            return new Tracks[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tracks)) return false;

        Tracks tracks = (Tracks) o;

        if (trackMap != null ? !trackMap.equals(tracks.trackMap) : tracks.trackMap != null)
            return false;
        return notFoundTrackIdList != null ? notFoundTrackIdList.equals(tracks.notFoundTrackIdList) : tracks.notFoundTrackIdList == null;

    }

    @Override
    public int hashCode() {
        int result = trackMap != null ? trackMap.hashCode() : 0;
        result = 31 * result + (notFoundTrackIdList != null ? notFoundTrackIdList.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Tracks{" +
                "trackMap=" + trackMap +
                ", notFoundTrackIdList=" + notFoundTrackIdList +
                '}';
    }
}
