/*
 * Reads the ViewMetadataCount view, whose row holds four totals: tracks, albums, artists and
 * playlists. Each total is bound by column name to an int field through BindModel. No where clause
 * or arguments are given, so the view is read unfiltered.
 */
package com.linecorp.linemusic.android.cache.database.entity;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;

import java.util.Map;

public class ViewMetadataCount implements DatabaseSelectObject<Map<String, Integer>> {

    public static final String TABLE = "ViewMetadataCount";

    /**
     * These names are used in the BindModel annotations below and must match the view's column
     * names.
     */
    public static final String COLUMN_TRACK_COUNT = "TRACK_COUNT";
    public static final String COLUMN_ALBUM_COUNT = "ALBUM_COUNT";
    public static final String COLUMN_ARTIST_COUNT = "ARTIST_COUNT";
    public static final String COLUMN_PLAYLIST_COUNT = "PLAYLIST_COUNT";

    /**
     * Each field gets the value of the column named in its annotation.
     */
    @BindModel(COLUMN_TRACK_COUNT)
    public int trackCount;

    @BindModel(COLUMN_ALBUM_COUNT)
    public int albumCount;

    @BindModel(COLUMN_ARTIST_COUNT)
    public int artistCount;

    @BindModel(COLUMN_PLAYLIST_COUNT)
    public int playlistCount;

    @NonNull
    @Override
    public String getTable() {
        return TABLE;
    }

    @Nullable
    @Override
    public String getWhere() {
        return null;
    }

    @Nullable
    @Override
    public String[] getWhereArguments() {
        return null;
    }

    @Nullable
    @Override
    public Map<String, Integer> copyValueOf(@NonNull final Map<String, Integer> lastParsedResult) {
        return null;
    }

    @Override
    public Map<String, Integer> valueOf(@NonNull final Cursor cursor) throws Exception {
        return null;
    }

}
