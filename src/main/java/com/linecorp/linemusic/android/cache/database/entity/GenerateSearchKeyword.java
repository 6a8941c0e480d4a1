/*
 * Fills in normalized search columns for metadata rows that lack them. Each of the four selectors
 * picks rows of one metadata table whose normalized column is NULL. It turns each row into a
 * NormalizedSearchKeyword, an update that writes normalizeJp of the title or name into that column
 * for the row's ID. Rows that receive a non-null value no longer match IS NULL, so a repeated pass
 * only touches rows still missing one.
 */
package com.linecorp.linemusic.android.cache.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.util.MessageUtils;

public class GenerateSearchKeyword {
    /**
     * Update for a single row: the WHERE clause is idColumn = ? bound to id, and titleColumn is
     * the only column written. The constructor is private, so only the selectors below create
     * instances.
     */
    public static final class NormalizedSearchKeyword implements DatabaseUpdateObject {

        private final String table;
        private final String id;
        private final String idColumn;
        private final String title;
        private final String titleColumn;

        private NormalizedSearchKeyword(final String table, final String id, final String idColumn, final String title, final String titleColumn) {
            this.table = table;
            this.id = id;
            this.idColumn = idColumn;
            this.title = title;
            this.titleColumn = titleColumn;
        }

        @NonNull @Override public String getTable() {
            return table;
        }

        @Nullable @Override public String getWhere() {
            return idColumn + " = ?";
        }

        @Nullable @Override public String[] getWhereArguments() {
            return new String[]{
                    id
            };
        }

        /**
         * Builds the values from its own fields and ignores the object argument. normalizeJp gets
         * the same flags as the LIKE filter in DatabaseObjectHelper.getSearchWhere, so stored
         * values and search keywords are normalized alike.
         */
        @Nullable @Override public ContentValues valueOf(final @NonNull DatabaseUpdateObject object) throws Exception {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(titleColumn, MessageUtils.normalizeJp(this.title, true, true));

            return contentValues;
        }
    }

    public static final class Playlist implements DatabaseSelectObject<NormalizedSearchKeyword> {

        @BindModel("ID") private String mId;
        @BindModel("TITLE") private String mTitle;

        /**
         * Reads ID and TITLE from the current row into the fields, so after a pass they hold the
         * last row's values. The update targets TITLE_NORMALIZED in MetadataPlaylistV3, the same
         * table this selector reads.
         */
        @Override public NormalizedSearchKeyword valueOf(final @NonNull Cursor cursor) throws Exception {
            mId = MetadataFactory.readString(cursor, "ID");
            mTitle = MetadataFactory.readString(cursor, "TITLE");
            return new NormalizedSearchKeyword("MetadataPlaylistV3", mId, "ID", mTitle, "TITLE_NORMALIZED");
        }

        @Nullable @Override public NormalizedSearchKeyword copyValueOf(final @NonNull NormalizedSearchKeyword object) {
            return null;
        }

        @NonNull @Override public String getTable() {
            return "MetadataPlaylistV3";
        }

        /**
         * Selects only rows not yet normalized; the clause has no placeholder, so there are no
         * arguments.
         */
        @Nullable @Override public String getWhere() {
            return "TITLE_NORMALIZED IS NULL";
        }

        @Nullable @Override public String[] getWhereArguments() {
            return null;
        }
    }

    public static final class Artist implements DatabaseSelectObject<NormalizedSearchKeyword> {

        @BindModel("ID") private String mId;
        @BindModel("NAME") private String mName;

        /**
         * Artists store NAME rather than TITLE, so NAME is the value normalized into
         * NAME_NORMALIZED of MetadataArtistV3.
         */
        @Override public NormalizedSearchKeyword valueOf(final @NonNull Cursor cursor) throws Exception {
            mId = MetadataFactory.readString(cursor, "ID");
            mName = MetadataFactory.readString(cursor, "NAME");
            return new NormalizedSearchKeyword("MetadataArtistV3", mId, "ID", mName, "NAME_NORMALIZED");
        }

        @Nullable @Override public NormalizedSearchKeyword copyValueOf(final @NonNull NormalizedSearchKeyword object) {
            return null;
        }

        @NonNull @Override public String getTable() {
            return "MetadataArtistV3";
        }

        @Nullable @Override public String getWhere() {
            return "NAME_NORMALIZED IS NULL";
        }

        @Nullable @Override public String[] getWhereArguments() {
            return null;
        }
    }

    public static final class Album implements DatabaseSelectObject<NormalizedSearchKeyword> {

        @BindModel("ID") private String mId;
        @BindModel("TITLE") private String mTitle;

        /**
         * Album rows normalize TITLE into TITLE_NORMALIZED of MetadataAlbumV3.
         */
        @Override public NormalizedSearchKeyword valueOf(final @NonNull Cursor cursor) throws Exception {
            mId = MetadataFactory.readString(cursor, "ID");
            mTitle = MetadataFactory.readString(cursor, "TITLE");
            return new NormalizedSearchKeyword("MetadataAlbumV3", mId, "ID", mTitle, "TITLE_NORMALIZED");
        }

        @Nullable @Override public NormalizedSearchKeyword copyValueOf(final @NonNull NormalizedSearchKeyword object) {
            return null;
        }

        @NonNull @Override public String getTable() {
            return "MetadataAlbumV3";
        }

        @Nullable @Override public String getWhere() {
            return "TITLE_NORMALIZED IS NULL";
        }

        @Nullable @Override public String[] getWhereArguments() {
            return null;
        }
    }

    public static final class Track implements DatabaseSelectObject<NormalizedSearchKeyword> {

        @BindModel("ID") private String mId;
        @BindModel("TITLE") private String mTitle;

        /**
         * Track rows normalize TITLE into TITLE_NORMALIZED of MetadataTrackV3. The table name
         * passed here must match getTable so the update reaches the row that was read.
         */
        @Override public NormalizedSearchKeyword valueOf(final @NonNull Cursor cursor) throws Exception {
            mId = MetadataFactory.readString(cursor, "ID");
            mTitle = MetadataFactory.readString(cursor, "TITLE");
            return new NormalizedSearchKeyword("MetadataTrackV3", mId, "ID", mTitle, "TITLE_NORMALIZED");
        }

        @Nullable @Override public NormalizedSearchKeyword copyValueOf(final @NonNull NormalizedSearchKeyword object) {
            return null;
        }

        @NonNull @Override public String getTable() {
            return "MetadataTrackV3";
        }

        @Nullable @Override public String getWhere() {
            return "TITLE_NORMALIZED IS NULL";
        }

        @Nullable @Override public String[] getWhereArguments() {
            return null;
        }
    }
}
