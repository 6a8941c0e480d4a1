/*
 * Maps artist rows of the MetadataArtistV3 table to and from the database layer's select, insert
 * and update objects. As a select object it filters by an optional artist id plus a search on
 * NAME_NORMALIZED, sorts by localized name, and turns each row into an Artist through
 * MetadataFactory. The nested InsertOrUpdate queries by id to decide between insert and update and
 * then builds a filled MetadataArtist for either path. ImageUpdate rewrites only the IMAGE column
 * of one row, and Delete removes one row by id. GarbageDeleteExpression finds rows with
 * TRACK_COUNT 0, deletes them and then reports each removed id to a listener, which needs
 * getDatabaseObjectType to run before its other methods.
 */
package com.linecorp.linemusic.android.cache.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.cache.database.OnMetadataDelete;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;
import com.linecorp.linemusic.android.io.database.model.UpdateSkipField;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class MetadataArtist
        implements DatabaseInsertObject, DatabaseSelectObject<Artist>, DatabaseSelectObject.OrderBy, DatabaseUpdateObject {

    @BindModel("ID")
    @PrimaryKey
    public String id;

    @BindModel("NAME")
    public String name;

    @BindModel("TRACK_COUNT")
    @UpdateSkipField
    public int trackCount;

    /**
     * Holds the image as text produced by DatabaseObjectHelper.parseImage; only
     * InsertOrUpdate.buildArtist sets it.
     */
    @BindModel("IMAGE")
    private String mImageJson;

    /**
     * getWhere runs the nameQuery search against this column, while getOrderBy sorts on NAME.
     */
    @BindModel("NAME_NORMALIZED")
    public String nameNormalized;

    private final String artistId;

    private final String nameQuery;

    /**
     * Both filters are null, so getWhere has no ID clause and getWhereArguments returns null.
     */
    public MetadataArtist() {
        this(null, null);
    }

    public MetadataArtist(String artistId, String nameQuery) {
        this.artistId = artistId;
        this.nameQuery = nameQuery;
    }

    @Override
    public Artist valueOf(@NonNull Cursor cursor) throws Exception {
        // MetadataFactory may return an Artist it already built for the same ID, refreshed from
        // this row, rather than a new one.
        return MetadataFactory.artistFromCursor(cursor);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("MetadataArtist{");
        sb.append("id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", nameNormalized='").append(nameNormalized).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Nullable
    @Override
    public Artist copyValueOf(@NonNull Artist artist) {
        return null;
    }

    @Nullable
    @Override
    public String getWhere() {
        final String where;
        // With an empty artistId the base clause is null, so only the name search filters.
        // Otherwise "ID = ?" is passed, and its placeholder is filled by the single argument from
        // getWhereArguments.
        if (TextUtils.isEmpty(artistId)) {
            where = DatabaseObjectHelper.getSearchWhere(
                    null,
                    "NAME_NORMALIZED",
                    this.nameQuery);
        } else {
            where = DatabaseObjectHelper.getSearchWhere(
                    "ID = ?",
                    "NAME_NORMALIZED",
                    this.nameQuery);
        }
        return where;
    }

    @Nullable
    @Override
    public String[] getWhereArguments() {
        // This test must stay in step with getWhere: arguments are returned exactly when the
        // clause holds "ID = ?". For artistId "a1" the result is {"a1"}; for null or "" it is
        // null.
        if (TextUtils.isEmpty(artistId)) {
            return null;
        }

        return new String[] {
                artistId
        };
    }

    @Nullable
    @Override
    public String getOrderBy() {
        // Sorts by NAME in ascending order under the LOCALIZED collation, not by the normalized
        // column.
        return "NAME COLLATE LOCALIZED ASC";
    }

    @NonNull
    @Override
    public String getTable() {
        return "MetadataArtistV3";
    }

    @Nullable
    @Override
    public ContentValues valueOf(@NonNull DatabaseInsertObject object) throws Exception {
        return null;
    }

    @Nullable
    @Override
    public ContentValues valueOf(@NonNull DatabaseUpdateObject object) throws Exception {
        return null;
    }

    /**
     * Writes one Artist as an insert or an update, chosen by whether its id already has a row.
     */
    public static final class InsertOrUpdate implements DatabaseExpressionObject {
        final Artist artist;

        public InsertOrUpdate(Artist artist) {
            this.artist = artist;
        }

        @Override
        public Type getDatabaseObjectType(SQLiteDatabase db) {
            Cursor cursor = null;

            try {
                // Reads only the ID column for rows whose ID equals artist.id, since all that is
                // needed is the row count.
                cursor = db.query(
                        "MetadataArtistV3",
                        new String[] { "ID" },
                        "ID = ?",
                        new String[] { artist.id },
                        null,
                        null,
                        null
                );

                final int count = cursor.getCount();
                if (count == 0) {
                    return Type.INSERT;
                }

                // A count of 0 returns INSERT above and 1 gives UPDATE. Two or more rows with the
                // same id throws, with the artist text as the message. The finally block still
                // closes the cursor on that path.
                if (count != 1) {
                    throw new IllegalStateException(artist.toString());
                }

                return Type.UPDATE;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public DatabaseInsertObject getInsertObject() {
            // keepId is false, so the insert object has no artistId and its getWhereArguments
            // returns null.
            return buildArtist(artist, false);
        }

        @Override
        public DatabaseUpdateObject getUpdateObject() {
            // keepId is true, so the update object's where clause includes "ID = ?" with artist.id
            // and applies only to that row.
            return buildArtist(artist, true);
        }

        @Override
        public DatabaseDeleteObject getDeleteObject() {
            return null;
        }

        @Override
        public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
            return null;
        }

        private MetadataArtist buildArtist(Artist artist, boolean keepId) {
            // id is always copied into the column field. Only the artistId filter depends on
            // keepId, and nameQuery stays null.
            final MetadataArtist object = new MetadataArtist(keepId ? artist.id : null, null);
            object.id = artist.id;
            object.name = artist.name;
            object.mImageJson = DatabaseObjectHelper.parseImage(artist.image, false, artist.id);
            // The normalized name is stored so that name searches run against NAME_NORMALIZED.
            object.nameNormalized = MessageUtils.normalizeJp(artist.name);
            return object;
        }
    }

    /**
     * Update whose only bound column is IMAGE, restricted by "ID = ?" to the given artistId.
     */
    public static class ImageUpdate implements DatabaseUpdateObject {

        private final String artistId;

        @BindModel("IMAGE")
        private final String mImageJson;

        public ImageUpdate(String artistId, Image image) {
            this.artistId = artistId;
            // Converts the Image with the same parseImage call and arguments that buildArtist
            // uses, so both write paths store the same form.
            this.mImageJson = DatabaseObjectHelper.parseImage(image, false, artistId);
        }

        @Nullable
        @Override
        public String getWhere() {
            return "ID = ?";
        }

        @Nullable
        @Override
        public String[] getWhereArguments() {
            return new String[] {
                    artistId
            };
        }

        @NonNull
        @Override
        public String getTable() {
            return "MetadataArtistV3";
        }

        @Nullable
        @Override
        public ContentValues valueOf(@NonNull DatabaseUpdateObject object) throws Exception {
            return null;
        }

    }

    /**
     * Removes every artist row whose TRACK_COUNT is 0 and then tells deleteListener about each
     * removed id.
     */
    public static class GarbageDeleteExpression implements DatabaseExpressionObject {

        /**
         * Filled only by getDatabaseObjectType when it returns DELETE. getDeleteObject and
         * getPostTriggerObject read it, so they depend on that call having come first.
         */
        private List<String> deleteIds;
        private final OnMetadataDelete deleteListener;

        public GarbageDeleteExpression(OnMetadataDelete deleteListener) {
            this.deleteListener = deleteListener;
        }

        @Override
        public Type getDatabaseObjectType(SQLiteDatabase db) {
            Cursor cursor = null;

            try {
                // The 0 is passed as the string "0" because query selection arguments are strings.
                cursor = db.query(
                        "MetadataArtistV3",
                        new String[] { "ID" },
                        "TRACK_COUNT = ?",
                        new String[] { String.valueOf(0) },
                        null,
                        null,
                        null
                );

                final int count = cursor.getCount();
                if (count == 0) {
                    return Type.SKIP;
                }

                if (count < 1) {
                    throw new IllegalStateException();
                }

                // Sized to the row count, then filled with each row's ID in cursor order; the same
                // order is used later for listener calls.
                deleteIds = new ArrayList<>(count);

                if (cursor.moveToFirst()) {
                    do {
                        final String id = cursor.getString(cursor.getColumnIndex("ID"));
                        deleteIds.add(id);
                    } while (cursor.moveToNext());
                }

                return Type.DELETE;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public DatabaseInsertObject getInsertObject() {
            return null;
        }

        @Override
        public DatabaseUpdateObject getUpdateObject() {
            return null;
        }

        @Override
        public DatabaseDeleteObject getDeleteObject() {
            // The clause comes from DatabaseObjectHelper.getPlaceHolders for deleteIds.size()
            // values, and the arguments are deleteIds in the same order, so both must be read from
            // the same list.
            return new DatabaseDeleteObject() {
                @Nullable
                @Override
                public String getWhere() {
                    return DatabaseObjectHelper.getPlaceHolders(
                            "ID", deleteIds.size());
                }

                @Nullable
                @Override
                public String[] getWhereArguments() {
                    return deleteIds.toArray(new String[0]);
                }

                @NonNull
                @Override
                public String getTable() {
                    return "MetadataArtistV3";
                }
            };
        }

        @Override
        public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
            switch (type) {
                case DELETE: {
                    // Only DELETE triggers callbacks, one onArtistDeleted per collected id. Other
                    // types do nothing, and no follow-up expressions are returned.
                    final OnMetadataDelete deleteListener = this.deleteListener;
                    final List<String> deleteIds = this.deleteIds;
                    final int length = deleteIds.size();

                    for (int i = 0; i < length; ++i) {
                        deleteListener.onArtistDeleted(deleteIds.get(i));
                    }
                    break;
                }
            }
            return null;
        }
    }

    /**
     * Deletes the single MetadataArtistV3 row whose ID equals the given id.
     */
    public static class Delete implements DatabaseDeleteObject {

        private final String artistId;
        private final OnMetadataDelete deleteListener;

        public Delete(String id, OnMetadataDelete deleteListener) {
            this.artistId = id;
            this.deleteListener = deleteListener;
        }

        @Nullable
        @Override
        public String getWhere() {
            return "ID = ?";
        }

        @Nullable
        @Override
        public String[] getWhereArguments() {
            return new String[] {
                    artistId
            };
        }

        @NonNull
        @Override
        public String getTable() {
            return "MetadataArtistV3";
        }
    }

}
