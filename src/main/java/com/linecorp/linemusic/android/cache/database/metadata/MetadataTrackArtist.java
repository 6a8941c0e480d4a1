/*
 * Describes one insert-only row of MetadataTrackArtist that links a track id to an artist id. A
 * track with several artists gets one row per artist, each with its own PK.
 */
package com.linecorp.linemusic.android.cache.database.metadata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.AutoIncrement;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;

public class MetadataTrackArtist implements DatabaseInsertObject {

    /**
     * Marked both auto-increment and primary key. New instances leave the field at 0 until the
     * database layer handles it.
     */
    @AutoIncrement
    @PrimaryKey
    @BindModel("PK")
    public int primaryKey;

    @BindModel("TRID")
    public String trackId;

    @BindModel("ARID")
    public String artistId;

    @Override
    @NonNull
    public String getTable() {
        return "MetadataTrackArtist";
    }

    @Override
    @Nullable
    public String getNullColumnHack(int type) {
        // Returning null means no column is named for inserting an otherwise empty row.
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MetadataTrackArtist{");
        sb.append("primaryKey=").append(primaryKey);
        sb.append(", trackId='").append(trackId).append('\'');
        sb.append(", artistId='").append(artistId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
