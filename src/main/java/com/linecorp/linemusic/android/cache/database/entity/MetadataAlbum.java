/*
 * Caches album metadata in table MetadataAlbumV3. The outer class is a row to insert or update and
 * also a select that filters by album id plus a search on TITLE_NORMALIZED, turning rows into
 * Album objects ordered by localized title. InsertOrUpdate first counts rows with the album's ID
 * to answer INSERT or UPDATE, then builds the matching MetadataAlbum from an Album, deriving
 * artist names, the image string and a normalized title. Delete, ImageUpdate and NamesUpdate each
 * target one row by ID, while GarbageDeleteExpression collects albums whose TRACK_COUNT is 0,
 * deletes them and reports each id to an OnMetadataDelete listener.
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
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class MetadataAlbum implements DatabaseInsertObject, DatabaseSelectObject<Album>, DatabaseSelectObject.OrderBy, DatabaseUpdateObject {
    /**
     * Column key; separate from the albumId field, which is only the query argument.
     */
    @BindModel("ID")
    @PrimaryKey
    public String id;
    /**
     * Filled by InsertOrUpdate from MessageUtils.normalizeJp of the title, and matched against
     * searchText in getWhere.
     */
    @BindModel("TITLE_NORMALIZED")
    public String titleNormalized;
    /**
     * Comma-joined artist names, or Album.artistNames when that is non-empty; see toMetadataAlbum.
     */
    @BindModel("NAMES")
    @UpdateSkipField
    private String mNames;
    @BindModel("TITLE")
    public String title;
    /**
     * GarbageDeleteExpression deletes every row whose TRACK_COUNT is 0.
     */
    @BindModel("TRACK_COUNT")
    @UpdateSkipField
    public int trackCount;
    @BindModel("IMAGE")
    private String mImageJson;
    /**
     * Query inputs, not bound columns: albumId narrows a select or update to one row and
     * searchText drives the title search; the no-argument constructor leaves both null.
     */
    private final String albumId;
    private final String searchText;

    public MetadataAlbum() {
        this(null, null);
    }

    public MetadataAlbum(final String albumId, final String searchText) {
        this.albumId = albumId;
        this.searchText = searchText;
    }

    @Nullable
    @Override
    public String getWhere() {
        // With a null or empty album id no ID = ? clause is passed, and getWhereArguments returns
        // null under the same test, so the clause and its arguments stay consistent.
        if (TextUtils.isEmpty(this.albumId)) {
            return DatabaseObjectHelper.getSearchWhere(null, "TITLE_NORMALIZED", this.searchText);
        }
        return DatabaseObjectHelper.getSearchWhere("ID" + " = ?", "TITLE_NORMALIZED", this.searchText);
    }

    @Nullable
    @Override
    public String[] getWhereArguments() {
        if (TextUtils.isEmpty(this.albumId)) {
            return null;
        }
        return new String[]{
                this.albumId
        };
    }

    @Override
    public Album valueOf(@NonNull final Cursor cursor) throws Exception {
        return MetadataFactory.albumFromCursor(cursor);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("MetadataAlbum{");
        sb.append("id='").append(id).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", titleNormalized='").append(titleNormalized).append('\'');
        sb.append(", mNames='").append(mNames).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Nullable
    @Override
    public Album copyValueOf(@NonNull Album object) {
        return null;
    }

    @Nullable
    @Override
    public String getOrderBy() {
        // LOCALIZED collation orders titles by the device locale rather than by raw byte order.
        return "TITLE" + " " + " COLLATE LOCALIZED ASC";
    }

    @NonNull
    @Override
    public String getTable() {
        return "MetadataAlbumV3";
    }

    @Nullable
    @Override
    public ContentValues valueOf(@NonNull final DatabaseInsertObject object) throws Exception {
        return null;
    }

    @Nullable
    @Override
    public ContentValues valueOf(@NonNull final DatabaseUpdateObject object) throws Exception {
        return null;
    }

    public static final class InsertOrUpdate implements DatabaseExpressionObject {

        final Album album;

        public InsertOrUpdate(final Album album) {
            this.album = album;
        }

        @Override
        public Type getDatabaseObjectType(final SQLiteDatabase database) {
            Type type = Type.INSERT;

            Cursor cursor = null;
            try {
                // Reads only the ID column, because only the number of matching rows matters here;
                // that count picks the returned Type.
                cursor = database.query(
                        "MetadataAlbumV3",
                        new String[]{
                                "ID"
                        },
                        "ID" + " = ?",
                        new String[]{
                                this.album.id
                        },
                        null,
                        null,
                        null
                );
                int size = cursor.getCount();
                if (size == 0) {
                    // Not stored yet
                    type = Type.INSERT;
                } else if (size == 1) {
                    // Already stored
                    type = Type.UPDATE;
                } else {
                    // Two or more rows with the same ID leave no single row to update, so the
                    // lookup fails with the album in the message instead of choosing one.
                    throw new IllegalStateException(this.album.toString());
                }

            } finally {
                // Closing in finally releases the cursor even when the count check throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return type;
        }

        @Nullable
        @Override
        public DatabaseInsertObject getInsertObject() {
            // The insert copy is built without an albumId, while the update copy keeps it, so its
            // getWhere and getWhereArguments restrict the update to that album's ID.
            return toMetadataAlbum(this.album, false);
        }

        @Nullable
        @Override
        public DatabaseUpdateObject getUpdateObject() {
            return toMetadataAlbum(this.album, true);
        }

        @Nullable
        @Override
        public DatabaseDeleteObject getDeleteObject() {
            return null;
        }

        @Nullable
        @Override
        public List<DatabaseExpressionObject> getPostTriggerObject(final Type type, final Result<?> result) {
            return null;
        }

        private MetadataAlbum toMetadataAlbum(final Album sourceAlbum, boolean isUpdate) {
            // isUpdate decides only the query albumId; the column fields below are copied the same
            // way in both cases.
            final MetadataAlbum album = new MetadataAlbum(isUpdate ? sourceAlbum.id : null, null);

            album.id = sourceAlbum.id;
            album.title = sourceAlbum.title;
            // Prefers the ready-made artistNames string; otherwise joins the artistList names with
            // commas, e.g. artists A, B and C give "A,B,C", and a null or empty list leaves mNames
            // null.
            if (!TextUtils.isEmpty(sourceAlbum.artistNames)) {
                album.mNames = sourceAlbum.artistNames;
            } else {
                int size = (sourceAlbum.artistList == null) ? 0 : sourceAlbum.artistList.size();
                if (size > 0) {
                    // Create names
                    List<Artist> artists = sourceAlbum.artistList;
                    // The first name is appended on its own so commas fall only between names.
                    Artist artist = artists.get(0);
                    StringBuilder builder = new StringBuilder();
                    builder.append(artist.name);
                    for (int i = 1; i < size; i++) {
                        artist = artists.get(i);
                        builder.append(",").append(artist.name);
                    }
                    album.mNames = builder.toString();
                }
            }
            // IMAGE is written from the same parseImage call that ImageUpdate makes, so both paths
            // store the image alike.
            album.mImageJson = DatabaseObjectHelper.parseImage(sourceAlbum.image, true, sourceAlbum.id);
            // This normalized title is what getWhere searches through TITLE_NORMALIZED.
            album.titleNormalized = MessageUtils.normalizeJp(sourceAlbum.title, true, true);
            return album;
        }
    }

    public static class Delete implements DatabaseDeleteObject {

        private final String albumId;
        private final OnMetadataDelete listener;

        public Delete(final String albumId, final OnMetadataDelete listener) {
            this.albumId = albumId;
            this.listener = listener;
        }

        @Nullable
        @Override
        public String[] getWhereArguments() {
            return new String[]{
                    this.albumId
            };
        }

        @NonNull
        @Override
        public String getTable() {
            return "MetadataAlbumV3";
        }

        @Nullable
        @Override
        public String getWhere() {
            return "ID" + " = ?";
        }
    }

    /**
     * Rewrites only the IMAGE column of the row whose ID is albumId, converting the Image with the
     * same parseImage call used on insert.
     */
    public static class ImageUpdate implements DatabaseUpdateObject {

        private final String albumId;
        @BindModel("IMAGE")
        private final String mImageJson;

        public ImageUpdate(final String albumId, final Image image) {
            this.albumId = albumId;
            this.mImageJson = DatabaseObjectHelper.parseImage(image, true, albumId);

        }

        @Nullable
        @Override
        public String[] getWhereArguments() {
            return new String[]{
                    this.albumId
            };
        }

        @NonNull
        @Override
        public String getTable() {
            return "MetadataAlbumV3";
        }

        @Nullable
        @Override
        public String getWhere() {
            return "ID" + " = ?";
        }

        @Nullable
        @Override
        public ContentValues valueOf(@NonNull final DatabaseUpdateObject object) throws Exception {
            return null;
        }
    }

    /**
     * Rewrites only the NAMES column of one album; the names string is stored exactly as given,
     * without the joining toMetadataAlbum does.
     */
    public static class NamesUpdate implements DatabaseUpdateObject {

        private final String albumId;
        @BindModel("NAMES")
        private final String mNames;

        public NamesUpdate(final String albumId, final String names) {
            this.albumId = albumId;
            this.mNames = names;
        }

        @Nullable
        @Override
        public String[] getWhereArguments() {
            return new String[]{
                    this.albumId
            };
        }

        @NonNull
        @Override
        public String getTable() {
            return "MetadataAlbumV3";
        }

        @Nullable
        @Override
        public String getWhere() {
            return "ID" + " = ?";
        }

        @Nullable
        @Override
        public ContentValues valueOf(@NonNull final DatabaseUpdateObject object) throws Exception {
            return null;
        }
    }

    /**
     * Deletes albums whose TRACK_COUNT is 0. getDatabaseObjectType must run first, because it
     * fills deleteIds, which both getDeleteObject and getPostTriggerObject read.
     */
    public static class GarbageDeleteExpression implements DatabaseExpressionObject {

        /**
         * Set only by getDatabaseObjectType when at least one album matches; it stays null when
         * that method returns SKIP.
         */
        private List<String> deleteIds;
        private final OnMetadataDelete listener;

        public GarbageDeleteExpression(final OnMetadataDelete listener) {
            this.listener = listener;
        }

        @Override
        public Type getDatabaseObjectType(final SQLiteDatabase database) {
            Type type = Type.DELETE;

            Cursor cursor = null;
            try {
                // Selects the ID of every album with TRACK_COUNT 0; the zero is bound as the
                // string "0".
                cursor = database.query(
                        "MetadataAlbumV3",
                        new String[]{
                                "ID"
                        },
                        "TRACK_COUNT" + " = ?",
                        new String[]{
                                String.valueOf(0)
                        },
                        null,
                        null,
                        null
                );
                int size = cursor.getCount();
                if (size == 0) {
                    // Nothing to delete, so SKIP is returned and deleteIds stays null.
                    type = Type.SKIP;
                } else if (size >= 1) {
                    this.deleteIds = new ArrayList<String>(size);

                    // Copies every matching ID out before finally closes the cursor, because the
                    // delete object is built later from this list.
                    if (cursor.moveToFirst()) {
                        do {
                            this.deleteIds.add(cursor.getString(cursor.getColumnIndex("ID")));
                        } while (cursor.moveToNext());
                    }
                } else {
                    throw new IllegalStateException();
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return type;
        }

        @Nullable
        @Override
        public DatabaseInsertObject getInsertObject() {
            return null;
        }

        @Nullable
        @Override
        public DatabaseUpdateObject getUpdateObject() {
            return null;
        }

        @Nullable
        @Override
        public DatabaseDeleteObject getDeleteObject() {
            return new DatabaseDeleteObject() {
                @Nullable
                @Override
                public String getWhere() {
                    // One placeholder per collected id; e.g. three garbage albums give
                    // getPlaceHolders a count of 3 and getWhereArguments those three ids in list
                    // order.
                    return DatabaseObjectHelper.getPlaceHolders("ID", deleteIds.size());
                }

                @Nullable
                @Override
                public String[] getWhereArguments() {
                    return deleteIds.toArray(new String[] {});
                }

                @NonNull
                @Override
                public String getTable() {
                    return "MetadataAlbumV3";
                }
            };
        }

        @Nullable
        @Override
        public List<DatabaseExpressionObject> getPostTriggerObject(final Type type, final Result<?> result) {
            // Only a DELETE type notifies the listener, once per collected album id; any other
            // type returns without calling it.
            switch (type) {
                case DELETE: {
                    final OnMetadataDelete listener = this.listener;
                    final List<String> deleteIds = this.deleteIds;
                    for (int i = 0, n = deleteIds.size(); i < n; i++) {
                        listener.onAlbumDeleted(deleteIds.get(i));
                    }
                    break;
                }
            }
            return null;
        }
    }
}
