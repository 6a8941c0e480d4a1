/*
 * Database mapping objects for the DownloaderV3 table, which holds one row per downloaded track ID
 * plus a META_ORDER sort key, and for its read view ViewDownloaderV3. Downloader is the inserted
 * row. Delete removes rows by track, album, artist, playlist or playlist-mapping ID, using
 * subqueries into the metadata and mapping tables. OrderUpdate rewrites one row's order, and
 * InsertOrSkip yields an insert only when no row exists yet. View reads tracks sorted by
 * META_ORDER, optionally filtered by download type and limited to one row.
 */
package com.linecorp.linemusic.android.cache.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;
import com.linecorp.linemusic.android.io.database.model.UpdateSkipField;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

public class Downloader implements DatabaseInsertObject {

    /**
     * Primary key; InsertOrSkip depends on there being at most one row per track ID.
     */
    @PrimaryKey
    @BindModel("TRACK_ID") public String trackId;

    /**
     * Not set by the constructor, so a new Downloader holds 0; an existing row's order is changed
     * through OrderUpdate.
     */
    @UpdateSkipField
    @BindModel("META_ORDER") private int mMetaOrder;

    public Downloader(String trackId) {
        this.trackId = trackId;
    }

    @NonNull
    @Override public String getTable() {
        return "DownloaderV3";
    }

    @Nullable
    @Override public ContentValues valueOf(final @NonNull DatabaseInsertObject object) throws Exception
    {
        return null;
    }

    public static final class Delete implements DatabaseDeleteObject {
        /**
         * Each type supplies a WHERE clause with exactly one ?, bound to the single value from
         * getWhereArguments. ALBUM_ID matches tracks in MetadataTrackV3 with that album. ARTIST_ID
         * and PLAYLIST_ID go through the mapping tables. MAP_PLAYLIST_TRACK_ID compares with =
         * against the track of a mapping row looked up by its own ID.
         */
        public enum SelectionType {
            TRACK_ID("TRACK_ID = ?"),

            ALBUM_ID("TRACK_ID IN ( SELECT MT.ID FROM MetadataTrackV3 MT WHERE MT.ALBUM_ID = ? )"),

            ARTIST_ID("TRACK_ID IN ( SELECT MTA.TRACK_ID FROM MapTrackArtistV3 MTA WHERE MTA.ARTIST_ID = ? )"),

            PLAYLIST_ID("TRACK_ID IN ( SELECT MPT.TRACK_ID FROM MapPlaylistTrackV3 MPT WHERE MPT.PLAYLIST_ID = ? )"),

            MAP_PLAYLIST_TRACK_ID("TRACK_ID = ( SELECT MPT.TRACK_ID FROM MapPlaylistTrackV3 MPT WHERE MPT.ID = ? )"),
            ;

            final String where;

            SelectionType(String where) {
                this.where = where;
            }
        }

        private final String value;
        private final SelectionType selectionType;

        /**
         * value must be the kind of ID that the chosen type expects, for example an album ID with
         * ALBUM_ID.
         */
        public Delete(String value, SelectionType selectionType) {
            this.value = value;
            this.selectionType = selectionType;
        }

        @Nullable
        @Override public String getWhere() {
            return selectionType.where;
        }

        @Nullable
        @Override public String[] getWhereArguments() {
            return new String[]{
                    value
            };
        }

        @NonNull @Override
        public String getTable() {
            return "DownloaderV3";
        }
    }

    /**
     * Sets META_ORDER for one track: the new value is carried in the bound field, and the row is
     * matched by TRACK_ID.
     */
    public static class OrderUpdate implements DatabaseUpdateObject {
        private final String trackId;
        @BindModel("META_ORDER") private final int mMetaOrder;

        public OrderUpdate(String trackId, int metaOrder) {
            this.trackId = trackId;
            this.mMetaOrder = metaOrder;
        }

        @Nullable @Override
        public String[] getWhereArguments() {
            return new String[]{
                    trackId
            };
        }

        @NonNull
        @Override public String getTable() {
            return "DownloaderV3";
        }

        @Nullable
        @Override public String getWhere()
        {
            return "TRACK_ID= ?";
        }

        @Nullable
        @Override public ContentValues valueOf(final @NonNull DatabaseUpdateObject object) throws Exception
        {
            return null;
        }
    }

    /**
     * Chooses between insert and skip by counting existing rows for the track. 0 gives INSERT,
     * served by getInsertObject; 1 gives SKIP. More than one throws IllegalStateException carrying
     * the track ID. The cursor is closed in finally on every path, including the throw.
     */
    public static final class InsertOrSkip implements DatabaseExpressionObject {
        final String trackId;

        public InsertOrSkip(String trackId) {
            this.trackId = trackId;
        }

        @Override
        public Type getDatabaseObjectType(SQLiteDatabase db) {
            Cursor cursor = null;
            try {
                cursor = db.query("DownloaderV3", new String[]{"TRACK_ID"}, "TRACK_ID = ?", new String[]{trackId}, null, null, null);

                final int count = cursor.getCount();
                if (count == 0)
                    return Type.INSERT;

                if (count == 1)
                    return Type.SKIP;

                throw new IllegalStateException(trackId);

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Returns a fresh row for the INSERT path. The update, delete and post-trigger objects are
         * null, since only INSERT or SKIP is ever returned.
         */
        @Override public DatabaseInsertObject getInsertObject() {
            return new Downloader(trackId);
        }

        @Override public DatabaseUpdateObject getUpdateObject() {
            return null;
        }

        @Override public DatabaseDeleteObject getDeleteObject() {
            return null;
        }

        @Override public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
            return null;
        }
    }

    /**
     * Reads Track objects from ViewDownloaderV3 in ascending META_ORDER, the order written through
     * OrderUpdate.
     */
    public static class View implements DatabaseSelectObject.Limit, DatabaseSelectObject.OrderBy, DatabaseSelectObject<Track> {
        public enum LimitationType
        {
            NONE,
            SINGLE,            ;
        }

        private final String typeFilter;
        private final LimitationType limitation;

        // region OBJECT_STRUCT

        @PrimaryKey
        @BindModel("ID") public String id;
        @BindModel("TITLE") public String title;
        @BindModel("DOWNLOAD_STATE") public int downloadState;
        @BindModel("DOWNLOAD_TYPE") public String downloadType;
        @BindModel("ALBUM_IMAGE") private String mAlbumImageJson;
        @BindModel("META_ORDER") private int mMetaOrder;

        // endregion

        public View(String typeFilter, LimitationType limitation) {
            this.typeFilter = typeFilter;
            this.limitation = limitation;
        }

        @Nullable
        @Override public String getLimitSize() {
            // NONE means no limit and SINGLE limits the result to "1". A constant added without
            // its own case throws.
            switch (limitation)
            {
                case NONE:
                    return null;

                case SINGLE:
                    return "1";

                default:
                    throw new IllegalArgumentException(limitation.name());
            }
        }

        @Nullable
        @Override public String getLimitOffset() {
            return null;
        }

        @Nullable
        @Override public String getOrderBy() {
            return "META_ORDER ASC";
        }

        @NonNull @Override
        public String getTable() {
            return "ViewDownloaderV3";
        }

        @Nullable
        @Override public String getWhere() {
            // getWhere and getWhereArguments test typeFilter the same way, so a clause is never
            // returned without its argument or the reverse. Null or empty means all download
            // types.
            if (TextUtils.isEmpty(typeFilter)) {
                return null;
            }

            return "DOWNLOAD_TYPE = ?";
        }

        @Nullable
        @Override public String[] getWhereArguments() {
            if (TextUtils.isEmpty(typeFilter)) {
                return null;
            }

            return new String[]{
                    typeFilter
            };
        }

        /**
         * Each row is converted by MetadataFactory.trackFromDownloaderView, which reads the view's
         * columns.
         */
        @Override public Track valueOf(final @NonNull Cursor cursor) throws Exception {
            return MetadataFactory.trackFromDownloaderView(cursor);
        }

        @Nullable
        @Override public Track copyValueOf(final @NonNull Track object) {
            return null;
        }
    }
}
