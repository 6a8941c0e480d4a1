/*
 * Maps playlist metadata to rows of the MetadataPlaylistV3 table and back. It is a select object
 * that filters by ID, TYPE and a normalized-title search, ordered by META_ORDER, and an
 * insert/update object whose @BindModel fields carry the column values. Nested expression objects
 * drive multi-step work: InsertOrUpdate picks insert or update from an existence check on ID.
 * UpdateAllPlaylistImagesExpression reads thumbnails from ViewMapPlaylistTrackV3 and rewrites
 * IMAGES through post triggers. GarbageDeleteExpression removes rows whose TRACK_COUNT is 0. Each
 * expression object keeps what it learns during getDatabaseObjectType in instance state, so that
 * call must come before the getters that use it.
 */
package com.linecorp.linemusic.android.cache.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.helper.GsonHelper;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;
import com.linecorp.linemusic.android.io.database.model.UpdateSkipField;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.playlist.Owner;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is either a query (built with filters) or a row to write (built with no filters and
 * fields filled in). Both roles are configured only through the constructors and public fields.
 */
public class MetadataPlaylist implements DatabaseInsertObject, DatabaseSelectObject<Playlist>, DatabaseSelectObject.OrderBy, DatabaseUpdateObject {
    // Type token
    private static final TypeToken<Owner> ownerTypeToken        = new TypeToken<Owner>() {};
    /**
     * Keeps the generic element type for Gson, so an image list is written as an ArrayList of
     * Image and not as a raw list.
     */
    private static final TypeToken<ArrayList<Image>> imageListTypeToken = new TypeToken<ArrayList<Image>>() {};

    /**
     * Turns the owner into the string stored in OWNER_TYPE, using GsonHelper with the Owner type
     * token.
     */
    public static String parseOwner(Owner owner) {
        return GsonHelper.valueOf(owner, ownerTypeToken);
    }

    /**
     * An empty list gives null rather than a serialized empty array, so IMAGES stays null when a
     * playlist has no thumbnails.
     */
    public static String parseImageList(List<Image> imageList) {
        if (imageList != null && !imageList.isEmpty()) {
            return GsonHelper.valueOf(imageList, imageListTypeToken);
        }

        return null;
    }

    /**
     * Builds the thumbnail list from the tracks' album images, in track order. It returns null for
     * a null or empty track list, and also when no track has an album image, because
     * parseImageList then receives an empty list.
     */
    public static String parseAlbumImageList(List<Track> trackList) {
        if (trackList != null && !trackList.isEmpty()) {
            List<Image> imageList = new ArrayList<>();
            for (int i = 0, size = trackList.size(); i < size; i++) {
                Track track = trackList.get(i);
                // Tracks with no album, or an album with no image, are skipped and take no
                // thumbnail slot.
                Image image = track.album == null ? null : track.album.image;
                if (image != null) {
                    // This writes into the Image object that the track's album holds, so the
                    // caller's track data also ends up with idType 0 and the album id.
                    image.idType = 0;
                    image.id = track.album.id;
                    imageList.add(image);
                    // The check runs after the add, so the list stops as soon as
                    // Playlist.isHasMoreSpaceOnThumbnailList says the current size has no more
                    // room. For example, if the limit allowed four, the fifth usable track would
                    // never be read.
                    if (!Playlist.isHasMoreSpaceOnThumbnailList(imageList.size())) {
                        break;
                    }
                }
            }
            return parseImageList(imageList);
        }

        return null;
    }

    /**
     * Primary key. When written by InsertOrUpdate it holds playlist.entityId, while externalId
     * holds playlist.id.
     */
    @BindModel("ID")
    @PrimaryKey
    public String   id;
    @BindModel("EXTERNAL_ID")
    public String   externalId;
    @BindModel("TITLE")
    public String   title;
    @BindModel("TITLE_NORMALIZED")
    public String   titleNormalized;
    @BindModel("DESCRIPTION")
    public String   description;
    @BindModel("TYPE")
    public String   type;
    /**
     * Serialized image list written by parseAlbumImageList or parseImageList; null means no
     * thumbnails.
     */
    @BindModel("IMAGES")
    private String mImageJsonList;
    @BindModel("OWNER_TYPE")
    private String  mOwnerType;
    /**
     * Never set by InsertOrUpdate, so an inserted row gets 0 here. GarbageDeleteExpression treats
     * 0 as a row to remove.
     */
    @BindModel("TRACK_COUNT")
    @UpdateSkipField
    public int      trackCount;
    /**
     * Sort key used by getOrderBy, by UpdateAllPlaylistImagesExpression and by OrderUpdate.
     * InsertOrUpdate never sets it.
     */
    @BindModel("META_ORDER")
    @UpdateSkipField
    private int     mMetaOrder;

    /**
     * Query filters. An empty string counts the same as null because each check uses
     * TextUtils.isEmpty.
     */
    private final String idFilter;
    private final String titleFilter;
    private final String typeFilter;

    /**
     * Filterless instance: getWhere then reduces to the title search with no base condition, and
     * getWhereArguments returns null.
     */
    public MetadataPlaylist() {
        this(null, null, null);
    }

    public MetadataPlaylist(String idFilter, String titleFilter, String typeFilter) {
        this.idFilter    = idFilter;
        this.titleFilter = titleFilter;
        this.typeFilter  = typeFilter;
    }

    @Nullable
    @Override
    public String getWhere() {
        // With no ID filter, only TYPE can be the base condition. Either way the title search on
        // TITLE_NORMALIZED is combined in by DatabaseObjectHelper.getSearchWhere.
        if (TextUtils.isEmpty(idFilter)) {
            String where = TextUtils.isEmpty(typeFilter) ? null : "TYPE = ?";
            return DatabaseObjectHelper.getSearchWhere(where, "TITLE_NORMALIZED", titleFilter);
        } else {
            // For idFilter "p1" and typeFilter "x", the base is "ID = ?" joined with "TYPE = ?".
            // getWhereArguments then returns {"p1", "x"} in that same order.
            String where = TextUtils.isEmpty(typeFilter) ? "ID = ?" : DatabaseObjectHelper.concatWhereCondition("ID = ?", "TYPE = ?");
            return DatabaseObjectHelper.getSearchWhere(where, "TITLE_NORMALIZED", titleFilter);
        }
    }

    @Nullable
    @Override
    public String[] getWhereArguments() {
        // The branches mirror getWhere exactly, so the placeholder order (ID before TYPE) and the
        // argument order stay in step. titleFilter is never added here.
        if (TextUtils.isEmpty(idFilter)) {
            return TextUtils.isEmpty(typeFilter) ? null : new String[] { typeFilter };
        } else {
            return TextUtils.isEmpty(typeFilter) ? new String[]{ idFilter } : new String[] {
                    idFilter, typeFilter
            };
        }
    }

    @Override
    public Playlist valueOf(@NonNull Cursor cursor) throws Exception {
        // Reading a row is delegated entirely to MetadataFactory.playlistFromCursor, so the column
        // mapping for reads lives there and not in the @BindModel fields.
        return MetadataFactory.playlistFromCursor(cursor);
    }

    @Override
    public String toString() {
        // Only the text fields are printed; images, track count and order are left out.
        final StringBuffer sb = new StringBuffer("MetadataPlaylist{");
        sb.append("id='").append(id).append('\'');
        sb.append(", externalId='").append(externalId).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", titleNormalized='").append(titleNormalized).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", mOwnerType='").append(mOwnerType).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Nullable
    @Override
    public Playlist copyValueOf(@NonNull Playlist original) {
        return null;
    }

    @Nullable
    @Override
    public String getOrderBy() {
        // Ascending META_ORDER gives the user-visible playlist order.
        return "META_ORDER ASC";
    }

    @Override
    @NonNull
    public String getTable() {
        return "MetadataPlaylistV3";
    }

    @Nullable
    @Override
    public ContentValues valueOf(@NonNull DatabaseInsertObject original) throws Exception {
        return null;
    }

    @Nullable
    @Override
    public ContentValues valueOf(@NonNull DatabaseUpdateObject original) throws Exception {
        return null;
    }

    /**
     * Upserts one playlist. The engine first calls getDatabaseObjectType, then getInsertObject or
     * getUpdateObject according to the answer.
     */
    public static final class InsertOrUpdate implements DatabaseExpressionObject {
        final Playlist playlist;
        final List<Track> tracks;

        public InsertOrUpdate(Playlist playlist, List<Track> tracks) {
            this.playlist = playlist;
            this.tracks = tracks;
        }

        @Override
        public Type getDatabaseObjectType(SQLiteDatabase database) {
            Cursor cursor = null;
            try {
                // Only the ID column is fetched, because only the row count is needed.
                cursor = database.query("MetadataPlaylistV3", new String[]{"ID"}, "ID = ?", new String[]{playlist.entityId}, null, null, null);
                final int count = cursor.getCount();
                if (count == 0) {
                    return Type.INSERT;
                } else if (count == 1) {
                    return Type.UPDATE;
                } else {
                    // More than one row for one ID breaks the primary-key rule, so it fails loudly
                    // with the playlist's text rather than guessing which row to update.
                    throw new IllegalStateException(playlist.toString());
                }
            } finally {
                // Runs on every path, including the throw, so the cursor is released.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public DatabaseInsertObject getInsertObject() {
            // The insert object has no idFilter. Its WHERE is then only the title search, which an
            // insert does not need.
            return toMetadata(playlist, tracks, false);
        }

        @Override
        public DatabaseUpdateObject getUpdateObject() {
            return toMetadata(playlist, tracks, true);
        }

        /**
         * Only the update copy gets idFilter = entityId, so its getWhere and getWhereArguments
         * become "ID = ?" with that id.
         */
        private MetadataPlaylist toMetadata(Playlist playlist, List<Track> tracks, boolean forUpdate) {
            MetadataPlaylist metadata = new MetadataPlaylist(forUpdate ? playlist.entityId : null, null, null);
            metadata.id = playlist.entityId;
            metadata.externalId = playlist.id;
            metadata.title = playlist.getTitle();
            metadata.description = playlist.getDescription();
            // Thumbnails come from the tracks passed in, not from images on the playlist. A null
            // or empty track list therefore stores null in IMAGES.
            metadata.mImageJsonList = parseAlbumImageList(tracks);
            metadata.mOwnerType = parseOwner(playlist.owner);
            metadata.type = playlist.type;
            // Stores a normalized form of the title, which getWhere searches through
            // TITLE_NORMALIZED.
            metadata.titleNormalized = MessageUtils.normalizeJp(playlist.getTitle(), true, true);

            return metadata;
        }

        @Override
        public DatabaseDeleteObject getDeleteObject() {
            return null;
        }

        @Override
        public List<DatabaseExpressionObject> getPostTriggerObject(DatabaseExpressionObject.Type requestType, DatabaseExpressionObject.Result<?> result) {
            return null;
        }
    }

    /**
     * Removes the single row whose ID equals playlistId.
     */
    public static class Delete implements DatabaseDeleteObject {
        private final String playlistId;

        public Delete(String playlistId) {
            this.playlistId = playlistId;
        }

        @Nullable
        @Override
        public String[] getWhereArguments() {
            return new String[] { playlistId };
        }

        @NonNull
        @Override
        public String getTable() {
            return "MetadataPlaylistV3";
        }

        @Nullable
        @Override
        public String getWhere() {
            return "ID = ?";
        }
    }

    public static class TypeUpdate implements DatabaseUpdateObject {
        private final String playlistId;
        @BindModel("TYPE")
        private final String mType;

        public TypeUpdate(String playlistId, String type) {
            this.playlistId = playlistId;
            mType = type;
        }

        @Nullable
        @Override
        public String[] getWhereArguments() {
            return new String[] { playlistId };
        }

        @NonNull
        @Override
        public String getTable() {
            return "MetadataPlaylistV3";
        }

        @Nullable
        @Override
        public String getWhere() {
            return "ID = ?";
        }

        @Nullable
        @Override
        public ContentValues valueOf(@NonNull DatabaseUpdateObject original) throws Exception {
            return null;
        }
    }

    /**
     * Writes a new META_ORDER for one playlist, which moves it within getOrderBy's ascending
     * order.
     */
    public static class OrderUpdate implements DatabaseUpdateObject {
        @BindModel("META_ORDER")
        private final int mMetaOrder;

        private final String playlistId;

        public OrderUpdate(String playlistId, int metaOrder) {
            this.playlistId = playlistId;
            mMetaOrder = metaOrder;
        }

        @Nullable
        @Override
        public String[] getWhereArguments() {
            return new String[] { playlistId };
        }

        @NonNull
        @Override
        public String getTable() {
            return "MetadataPlaylistV3";
        }

        @Nullable
        @Override
        public String getWhere() {
            return "ID= ?";
        }

        @Nullable
        @Override
        public ContentValues valueOf(@NonNull DatabaseUpdateObject original) throws Exception {
            return null;
        }
    }

    /**
     * Recomputes IMAGES for every playlist in two steps. getDatabaseObjectType only reads and
     * returns SKIP. The writes come back from getPostTriggerObject, one UPDATE per playlist.
     */
    public static final class UpdateAllPlaylistImagesExpression implements DatabaseExpressionObject {
        private List<Pair<String, List<Image>>> playlistImages;

        // Collects the thumbnail images of every playlist; the updates themselves are issued as post triggers.
        @Override
        public Type getDatabaseObjectType(SQLiteDatabase database) {
            Cursor cursor = null;

            try {
                // Playlist IDs are read first and this cursor is closed before the per-playlist
                // queries, so two cursors are never open at once.
                cursor = database.query("MetadataPlaylistV3", new String[] { "ID" }, null, null, null, null, "META_ORDER ASC", null);
                final int playlistCount = cursor.getCount();
                if (playlistCount <= 0) {
                    return Type.SKIP;
                }

                List<String> playlistIds = new ArrayList<>(playlistCount);
                if (cursor.moveToFirst()) {
                    do {
                        final String playlistId = cursor.getString(cursor.getColumnIndex("ID"));
                        playlistIds.add(playlistId);
                    } while (cursor.moveToNext());
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    // Set to null once closed, so the finally block does not try to close it
                    // again.
                    cursor = null;
                }

                List<Pair<String, List<Image>>> playlistImages = new ArrayList<>(playlistCount);
                for (int i = 0; i < playlistCount; i++) {
                    String playlistId = playlistIds.get(i);
                    // Tracks are ordered by META_ORDER with rowid as tie-breaker, so the first
                    // tracks of a playlist supply its thumbnails in a stable order.
                    cursor = database.query("ViewMapPlaylistTrackV3", new String[] { "ALBUM_IMAGE" }, "PLAYLIST_ID = ?", new String[] { playlistId }, null, null, "META_ORDER ASC, rowid ASC");
                    if (cursor.getCount() > 0) {
                        List<Image> images = new ArrayList<>(playlistCount);
                        if (cursor.moveToFirst()) {
                            do {
                                images.add(DatabaseObjectHelper.instantiateImage(cursor.getString(cursor.getColumnIndex("ALBUM_IMAGE"))));
                            } while (Playlist.isHasMoreSpaceOnThumbnailList(images.size()) && cursor.moveToNext());
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                            cursor = null;
                        }
                        playlistImages.add(new Pair<>(playlistId, images));
                    } else {
                        // A playlist with no mapped tracks gets a null list. parseImageList turns
                        // that into null, which clears its IMAGES.
                        playlistImages.add(new Pair<>(playlistId, null));
                    }
                }

                // Stored for getPostTriggerObject. SKIP stops the engine from writing here,
                // because the updates are run as post triggers.
                this.playlistImages = playlistImages;
                return Type.SKIP;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        @Override
        public DatabaseDeleteObject getDeleteObject() {
            return null;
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
        public List<DatabaseExpressionObject> getPostTriggerObject(DatabaseExpressionObject.Type requestType, Result<?> result) {
            // Nothing was collected when the table was empty or getDatabaseObjectType has not run,
            // so no triggers are produced.
            if (playlistImages == null || playlistImages.isEmpty()) {
                return null;
            }

            final List<Pair<String, List<Image>>> playlistImages = this.playlistImages;
            List<DatabaseExpressionObject> postTriggers = new ArrayList<>(playlistImages.size());
            for (Pair<String, List<Image>> playlistImage : playlistImages) {
                final String playlistId = playlistImage.first;
                // Serialized once per playlist, outside the anonymous classes, so each trigger
                // captures its own final playlistId and JSON.
                final String imagesJson = parseImageList(playlistImage.second);
                // Each trigger always reports UPDATE. Its update object binds only IMAGES, so no
                // other column of the row is touched.
                DatabaseExpressionObject trigger = new DatabaseExpressionObject() {
                    @Override
                    public Type getDatabaseObjectType(SQLiteDatabase database) {
                        return Type.UPDATE;
                    }

                    @Override
                    public DatabaseUpdateObject getUpdateObject() {
                        return new DatabaseUpdateObject() {
                            @BindModel("IMAGES")
                            final String images = imagesJson;

                            @Nullable
                            @Override
                            public String[] getWhereArguments() {
                                return new String[] { playlistId };
                            }

                            @NonNull
                            @Override
                            public String getTable() {
                                return "MetadataPlaylistV3";
                            }

                            @Nullable
                            @Override
                            public String getWhere() {
                                return "ID = ?";
                            }

                            @Nullable
                            @Override
                            public ContentValues valueOf(@NonNull DatabaseUpdateObject original) throws Exception {
                                return null;
                            }
                        };
                    }

                    @Override
                    public List<DatabaseExpressionObject> getPostTriggerObject(DatabaseExpressionObject.Type requestType, Result<?> result) {
                        return null;
                    }

                    @Override
                    public DatabaseDeleteObject getDeleteObject() {
                        return null;
                    }

                    @Override
                    public DatabaseInsertObject getInsertObject() {
                        return null;
                    }
                };
                postTriggers.add(trigger);
            }

            return postTriggers;
        }
    }


    /**
     * Deletes every playlist row whose TRACK_COUNT is 0, in one DELETE with an ID IN-style
     * placeholder list.
     */
    public static class GarbageDeleteExpression implements DatabaseExpressionObject {
        private List<String> garbageIds;

        @Override
        public DatabaseExpressionObject.Type getDatabaseObjectType(SQLiteDatabase database) {
            Cursor cursor = null;
            try {
                // The count is bound as the string "0", because query arguments are strings.
                cursor = database.query("MetadataPlaylistV3", new String[] { "ID" }, "TRACK_COUNT = ?", new String[] { String.valueOf(0) }, null, null, null);
                final int count = cursor.getCount();
                if (count == 0) {
                    return Type.SKIP;
                } else if (count >= 1) {
                    // Keeps the IDs for getDeleteObject, which builds its WHERE and arguments from
                    // this list.
                    garbageIds = new ArrayList<>(count);
                    if (cursor.moveToFirst()) {
                        do {
                            final String id = cursor.getString(cursor.getColumnIndex("ID"));
                            garbageIds.add(id);
                        } while (cursor.moveToNext());
                    }
                    // DELETE is returned only after garbageIds is filled. getDeleteObject depends
                    // on that, since it reads the list's size and contents.
                    return Type.DELETE;
                } else {
                    throw new IllegalStateException();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public DatabaseDeleteObject getDeleteObject() {
            return new DatabaseDeleteObject() {
                @Nullable
                @Override
                public String getWhere() {
                    // One placeholder is made per collected ID; for three IDs, getPlaceHolders
                    // gets "ID" and 3. getWhereArguments returns the same IDs in the same order.
                    return DatabaseObjectHelper.getPlaceHolders("ID", garbageIds.size());
                }

                @Nullable
                @Override
                public String[] getWhereArguments() {
                    return garbageIds.toArray(new String[0]);
                }

                @NonNull
                @Override
                public String getTable() {
                    return "MetadataPlaylistV3";
                }
            };
        }

        @Override
        public DatabaseInsertObject getInsertObject() {
            return null;
        }

        @Override
        public List<DatabaseExpressionObject> getPostTriggerObject(DatabaseExpressionObject.Type requestType, Result<?> result) {
            return null;
        }

        @Override
        public DatabaseUpdateObject getUpdateObject() {
            return null;
        }
    }

}
