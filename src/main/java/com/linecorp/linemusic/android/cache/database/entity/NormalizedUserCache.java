/*
 * Copies a user's cached library from the old tables (UserCache, UserCachePlaylist, the Metadata
 * tables and the download queue) into the V3 tables, then drops the old tables. Count is a select
 * object over UserCache. MigrationExpression does all of its work as a side effect of
 * getDatabaseObjectType: it runs its statements in a fixed order and supplies no delete, update or
 * insert object. The JSON image rewrites come before the copies that read them, and the drops come
 * last because every insert reads from the tables being dropped.
 */
package com.linecorp.linemusic.android.cache.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.List;

public class NormalizedUserCache {

    /**
     * Source table name, also returned by Count.getTable().
     */
    public static final String TABLE = "UserCache";

    /**
     * Select object whose single bound column counts UserCache rows; with a null where clause and
     * no arguments, every row is counted.
     */
    public static final class Count implements DatabaseSelectObject<Long> {
        /**
         * The alias names the result column that the binding reads; COUNT(PK) leaves out rows
         * whose PK is null.
         */
        @BindModel(value = "COUNT(PK) AS COUNT", alias = "COUNT")
        public long count;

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
        public Long copyValueOf(@NonNull Long lastParsedResult) {
            return null;
        }

        @Override
        public Long valueOf(@NonNull Cursor cursor) throws Exception {
            return null;
        }
    }

    public static final class MigrationExpression implements DatabaseExpressionObject {

        /**
         * Builds one playlist row with ID "MIGRATION" and META_ORDER -99. Its images are a JSON
         * array made by GROUP_CONCAT of the album image of each track-type UserCache entry. The
         * title and owner name are read from string resources when the class is initialised. The
         * query aggregates without GROUP BY, so it always yields one row, even when there are no
         * tracks.
         */
        private static final String migrationPlaylistSql =
                "INSERT INTO MetadataPlaylistV3 (ID, EXTERNAL_ID, TITLE, DESCRIPTION, TYPE, OWNER_TYPE, IMAGES, META_ORDER)\n"
                        + "SELECT \"MIGRATION\",\n"
                        + "       \"MIGRATION\",\n"
                        + "       \"" + ResourceHelper.getString(R.string.migration_playlist_title) + "\",\n"
                        + "       \"\",\n"
                        + "       \"N\",\n"
                        + "       '{\"name\": \"" + ResourceHelper.getString(R.string.migration_playlist_owner) + "\"}',\n"
                        + "       '['||GROUP_CONCAT(ML.IMAGE)||']',\n"
                        + "      \"-99\"\n"
                        + "FROM UserCache AS UC\n"
                        + "INNER JOIN MetadataTrack AS MT ON UC.TRID = MT.TRID\n"
                        + "INNER JOIN MetadataAlbum AS ML ON MT.ALID = ML.ALID WHERE UC.TYPE = 'track'\n"
                        + "ORDER BY UC.ORDERING ASC, UC.rowid;\n";

        /**
         * Run only after every copy, since the inserts read these tables; IF EXISTS keeps an
         * absent table from raising an error.
         */
        private static final String[] dropTableSqls = new String[]{
                "DROP TABLE IF EXISTS UserCacheAlbum;\n",
                "DROP TABLE IF EXISTS UserCachePlaylist;\n",
                "DROP TABLE IF EXISTS UserCache;\n",
                "DROP TABLE IF EXISTS DownloadQueue;\n",
                "DROP TABLE IF EXISTS DownloadQueueDetail;\n",
                "DROP TABLE IF EXISTS MetadataTrackArtist;\n",
                "DROP TABLE IF EXISTS MetadataAlbum;\n",
                "DROP TABLE IF EXISTS MetadataArtist;\n",
                "DROP TABLE IF EXISTS MetadataTrack;",

        };
        /**
         * Returns null, as the two methods below do, so no delete, update or insert object is
         * supplied.
         */
        @Override
        public DatabaseDeleteObject getDeleteObject() {
            return null;
        }

        @Override
        public DatabaseUpdateObject getUpdateObject() {
            return null;
        }

        @Override
        public DatabaseInsertObject getInsertObject() {
            return null;
        }

        /**
         * Runs the whole migration on the given database and returns SKIP. Any failure, checked or
         * not, is rethrown wrapped in an IllegalStateException.
         */
        @Override
        public Type getDatabaseObjectType(final SQLiteDatabase db) {
            try {
                // Rewrites each album IMAGE before it is copied. For example, with ALID "a1",
                // '"viewType": 0' becomes '"id": "a1", "idType": 0', so the V3 JSON names its own
                // album.
                closeCursor(db.rawQuery("UPDATE MetadataAlbum SET IMAGE = REPLACE(IMAGE, '\"viewType\": 0', '\"id\": \"'||ALID||'\", \"idType\": 0');\n", null));
                closeCursor(db.rawQuery("INSERT INTO MetadataAlbumV3 (ID, TITLE, NAMES, IMAGE)\n"
                        + "SELECT ALID, TITLE, NAMES, IMAGE\n"
                        + "FROM MetadataAlbum;\n", null));
                // Same rewrite for artists, using ARID and idType 1.
                closeCursor(db.rawQuery("UPDATE MetadataArtist SET IMAGE = REPLACE(IMAGE, '\"viewType\": 0', '\"id\": \"'||ARID||'\", \"idType\": 1');\n", null));
                closeCursor(db.rawQuery("INSERT INTO MetadataArtistV3 (ID, NAME, IMAGE)\n"
                        + "SELECT ARID, NAME, IMAGE\n"
                        + "FROM MetadataArtist;\n", null));

                // MetadataTrackArtist yields one row per artist, and GROUP BY UC.TRID folds them
                // into one track row. Artists A and B give ARTIST_IDS "A","B", each quoted and
                // joined with commas. Because all joins are inner joins, a track lacking an artist
                // row, track metadata or album metadata is not copied.
                closeCursor(db.rawQuery("INSERT INTO MetadataTrackV3 (ID, TITLE, ALBUM_ID, ALBUM_TITLE, ALBUM_IMAGE, ARTIST_IDS, ARTIST_NAMES, ARTIST_IMAGES, DOWNLOAD_TYPE, DOWNLOAD_STATE, META_VERSION)\n"
                        + "SELECT MT.TRID,\n"
                        + "       MT.TITLE,\n"
                        + "       MT.ALID,\n"
                        + "       ML.TITLE,\n"
                        + "       ML.IMAGE,\n"
                        + "       GROUP_CONCAT('\"'||MR.ARID||'\"'),\n"
                        + "       GROUP_CONCAT('\"'||MR.NAME||'\"'),\n"
                        + "       '['||GROUP_CONCAT(MR.IMAGE)||']',\n"
                        + "       \"O\",\n"
                        + "       UC.STATE,\n"
                        + "       MT.VERSION\n"
                        + "FROM MetadataTrackArtist AS MTA\n"
                        + "INNER JOIN UserCache AS UC ON MTA.TRID = UC.TRID\n"
                        + "INNER JOIN MetadataArtist AS MR ON MTA.ARID = MR.ARID\n"
                        + "INNER JOIN MetadataTrack AS MT ON MTA.TRID = MT.TRID\n"
                        + "INNER JOIN MetadataAlbum AS ML ON MT.ALID = ML.ALID\n"
                        + "GROUP BY UC.TRID\n"
                        + "ORDER BY UC.TIMESTAMP ASC;\n", null));

                // Must follow the track insert; state 4 is stored as 2 and every other state stays
                // as copied.
                closeCursor(db.rawQuery("UPDATE MetadataTrackV3 SET DOWNLOAD_STATE = 2 WHERE DOWNLOAD_STATE = 4\n", null));

                // Copies track-artist pairs unchanged.
                closeCursor(db.rawQuery("INSERT INTO MapTrackArtistV3 (TRACK_ID, ARTIST_ID)\n"
                        + "SELECT TRID, ARID\n"
                        + "FROM MetadataTrackArtist;\n", null));

                // Creates one row per playlist, with an image array built from the album images of
                // its entries. The subquery sorts UserCache by ORDERING and rowid before the join.
                // A playlist with no entry that joins to track and album metadata gets no row.
                closeCursor(db.rawQuery("INSERT INTO MetadataPlaylistV3 (ID, EXTERNAL_ID, TITLE, DESCRIPTION, TYPE, OWNER_TYPE, IMAGES)\n"
                        + "SELECT UCP.PLID,\n"
                        + "       UCP.PTLID,\n"
                        + "       UCP.TITLE,\n"
                        + "       UCP.DESCRIPTION,\n"
                        + "       UCP.TYPE,\n"
                        + "       UCP.OWNERTYPE,\n"
                        + "      '['||GROUP_CONCAT(ML.IMAGE)||']'\n"
                        + "FROM UserCachePlaylist AS UCP\n"
                        + "INNER JOIN (SELECT * FROM UserCache ORDER BY ORDERING ASC, rowid ASC) AS UC ON UCP.PLID = UC.PARENTID AND UC.TYPE = 'playlist'\n"
                        + "INNER JOIN MetadataTrack AS MT ON UC.TRID = MT.TRID\n"
                        + "INNER JOIN MetadataAlbum AS ML ON MT.ALID = ML.ALID\n"
                        + "GROUP BY UCP.PLID\n"
                        + "ORDER BY UCP.ORDERING ASC, UCP.rowid ASC;\n", null));

                // Creates one map row per playlist entry, keeping the UserCache PK as ID. Joining
                // through MetadataTrackArtist limits entries to tracks that have an artist.
                // Grouping then folds the per-artist rows back into one row.
                closeCursor(db.rawQuery("INSERT INTO MapPlaylistTrackV3 (ID, PLAYLIST_ID, TRACK_ID, META_ORDER)\n"
                        + "SELECT UC.PK, UC.PARENTID, UC.TRID, UC.ORDERING\n"
                        + "FROM MetadataTrackArtist AS MTA\n"
                        + "INNER JOIN UserCache AS UC ON MTA.TRID = UC.TRID AND UC.TYPE = \"playlist\"\n"
                        + "INNER JOIN MetadataArtist AS MR ON MTA.ARID = MR.ARID\n"
                        + "INNER JOIN MetadataTrack AS MT ON MTA.TRID = MT.TRID\n"
                        + "INNER JOIN MetadataAlbum AS ML ON MT.ALID = ML.ALID\n"
                        + "GROUP BY UC.PK, UC.TRID, UC.PARENTID\n"
                        + "ORDER BY UC.ORDERING ASC, UC.PK ASC, UC.rowid ASC;\n", null));


                // A queue entry of type track contributes its own ID, and any other entry
                // contributes the TRIDs of its detail rows. The DQ.TYPE != 'track' condition stops
                // track entries from matching detail rows. DISTINCT keeps a track queued twice to
                // a single row.
                closeCursor(db.rawQuery("INSERT INTO DownloaderV3 (TRACK_ID)\n"
                        + "SELECT DISTINCT CASE\n"
                        + "                    WHEN DQ.TYPE = 'track' THEN DQ.ID\n"
                        + "                    ELSE DQD.TRID\n"
                        + "                END AS CASE_TRID\n"
                        + "FROM DownloadQueue AS DQ\n"
                        + "LEFT OUTER JOIN DownloadQueueDetail AS DQD ON DQ.TYPE != 'track'\n"
                        + "AND DQ.ID = DQD.PARENTID\n"
                        + "ORDER BY DQ.ORDERING ASC, DQ.rowid ASC, DQD.ORDERING ASC, DQD.rowid ASC;\n", null));

                // The number of track-type entries decides whether the MIGRATION playlist is
                // created. This guard is needed because migrationPlaylistSql would insert a row
                // even with zero tracks.
                final Cursor trackCnkCursor = db.rawQuery("SELECT COUNT(PK) AS COUNT FROM UserCache WHERE TYPE = 'track'", null);
                if (trackCnkCursor.moveToFirst()) {
                    final int userCacheTrackCount = trackCnkCursor.getInt(trackCnkCursor.getColumnIndex("COUNT"));
                    closeCursor(trackCnkCursor);
                    if (userCacheTrackCount > 0) {
                        closeCursor(db.rawQuery(migrationPlaylistSql, null));
                        // Loose tracks become entries of the "MIGRATION" playlist, keeping their
                        // UserCache PK and ORDERING. Grouping by PK and TRID keeps a track with
                        // several artists to a single row.
                        closeCursor(db.rawQuery("INSERT INTO MapPlaylistTrackV3 (ID, PLAYLIST_ID, TRACK_ID, META_ORDER)\n"
                                + "SELECT UC.PK,\n"
                                + "       \"MIGRATION\",\n"
                                + "       UC.TRID,\n"
                                + "       UC.ORDERING\n"
                                + "FROM MetadataTrackArtist AS MTA\n"
                                + "INNER JOIN UserCache AS UC ON MTA.TRID = UC.TRID AND UC.TYPE = \"track\"\n"
                                + "INNER JOIN MetadataArtist AS MR ON MTA.ARID = MR.ARID\n"
                                + "INNER JOIN MetadataTrack AS MT ON MTA.TRID = MT.TRID\n"
                                + "INNER JOIN MetadataAlbum AS ML ON MT.ALID = ML.ALID\n"
                                + "GROUP BY UC.PK, UC.TRID\n"
                                + "ORDER BY UC.ORDERING ASC, UC.PK ASC, UC.rowid;", null));
                    }
                }

                // Drops run in array order, after all copies have read their sources.
                for (final String sql : dropTableSqls) {
                    closeCursor(db.rawQuery(sql, null));
                }

                return Type.SKIP;
            } catch (Throwable throwable) {
                throw new IllegalStateException(throwable);
            }
        }

        /**
         * Android's rawQuery returns a lazy cursor, so the statement only executes when the cursor
         * is first moved. moveToFirst forces that before close; without it, the INSERT, UPDATE and
         * DROP statements would not take effect. A null or already closed cursor is ignored.
         */
        private void closeCursor(final Cursor cursor) {
            if (cursor == null || cursor.isClosed()) {
                return;
            }

            cursor.moveToFirst();
            cursor.close();
        }

        /**
         * Returns null, so no further expressions follow the migration.
         */
        @Override
        public List<DatabaseExpressionObject> getPostTriggerObject(final Type type, final Result<?> result) {
            return null;
        }
    }

}
