/*
 * Pairs a track with a flag saying whether it has a cache. Both fields are final, so the pair
 * cannot change after construction, and it can travel through parcels or Java serialization.
 * Parceling writes the flag as one byte and then the track, and the Parcel constructor reads them
 * back in that order.
 */
package com.linecorp.linemusic.android.model.track;

import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class UserCacheTrackInfo extends BaseModel implements Parcelable, Serializable {
    private static final long serialVersionUID = -6988727024432709022L;

    public final boolean hasCache;
    public final Track track;

    public UserCacheTrackInfo(boolean hasCache, Track track) {
        this.hasCache = hasCache;
        this.track = track;
    }

    public UserCacheTrackInfo(Parcel in) {
        // Any byte other than 1 reads as false; writeToParcel only ever writes 1 or 0.
        hasCache = in.readByte() == 1;
        // Passing Track's class loader lets the parcel find Track's creator when it rebuilds the
        // nested object.
        track = in.readParcelable(Track.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (hasCache ? 1 : 0));
        dest.writeParcelable(track, flags);
    }

    public static final Creator<UserCacheTrackInfo> CREATOR = new Creator<UserCacheTrackInfo>() {
        @Override
        public UserCacheTrackInfo createFromParcel(Parcel in) {
            return new UserCacheTrackInfo(in);
        }

        @Override
        public UserCacheTrackInfo[] newArray(int size) {
            return new UserCacheTrackInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserCacheTrackInfo)) return false;

        UserCacheTrackInfo that = (UserCacheTrackInfo) o;

        if (hasCache != that.hasCache) return false;
        return track != null ? track.equals(that.track) : that.track == null;

    }

    @Override
    public int hashCode() {
        // The hash starts at 1 or 0 from the flag and then mixes in the track's hash, covering the
        // same two fields that equals compares.
        int result = hasCache ? 1 : 0;
        result = 31 * result + (track != null ? track.hashCode() : 0);
        return result;
    }
}
