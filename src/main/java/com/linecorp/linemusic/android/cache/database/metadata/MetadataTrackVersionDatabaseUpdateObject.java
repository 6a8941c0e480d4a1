/*
 * Writes a new VERSION value into the MetadataTrack row whose TRID equals trackId. trackId has no
 * @BindModel, so it only supplies the WHERE argument and is never written as a column.
 */
package com.linecorp.linemusic.android.cache.database.metadata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

public class MetadataTrackVersionDatabaseUpdateObject implements DatabaseUpdateObject {

    private final String trackId;

    /**
     * The only bound field of this class, so an update through this object changes the VERSION
     * column and nothing else.
     */
    @BindModel("VERSION")
    private final int mVersion;

    @Override
    @NonNull
    public String getTable() {
        return "MetadataTrack";
    }

    @Override
    @Nullable
    public String getWhere(int type) {
        return "TRID = ?";
    }

    @Override
    @Nullable
    public String[] getWhereArguments(int type) {
        return new String[] { trackId };
    }

    public MetadataTrackVersionDatabaseUpdateObject(String trackId, int version) {
        this.trackId = trackId;
        this.mVersion = version;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MetadataTrackVersionDatabaseUpdateObject{");
        sb.append("mVersion=").append(mVersion);
        sb.append(", mTrackId='").append(trackId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
