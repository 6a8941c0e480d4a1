/*
 * Keeps which tracks belong to which playlist in table MapPlaylistTrackV3, one insertable row per
 * playlist-track pair with an auto-increment ID; the constructor fills only the two ids. Delete
 * issues a one-argument delete whose WHERE clause comes from SelectionType, and several of those
 * clauses reach into MetadataTrackV3 or MapTrackArtistV3 through subqueries. OrderUpdate rewrites
 * META_ORDER for a single row chosen by ID. View reads ViewMapPlaylistTrackV3 for one playlist,
 * also filtered by download states through DatabaseObjectHelper, turns each cursor row into a
 * Track and sorts by META_ORDER.
 */
package com.linecorp.linemusic.android.cache.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.io.database.model.AutoIncrement;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInstantiateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;
import com.linecorp.linemusic.android.io.database.model.UpdateSkipField;
import com.linecorp.linemusic.android.model.track.Track;

/**
 * {@link MapPlaylistTrack} represents the order of tracks belonged to a playlist.
 */
public class MapPlaylistTrack implements DatabaseInsertObject {
    /**
     * Row key; OrderUpdate and the TRACK_ID_FROM_ID delete both take an ID value of this table as
     * their argument.
     */
    @BindModel("ID")
    @PrimaryKey
    @AutoIncrement
    public int id;
    @BindModel("PLAYLIST_ID")
    public String playlistId;
    @BindModel("TRACK_ID")
    public String trackId;
    /**
     * Position of the row within its playlist: View sorts ascending by this column, and
     * OrderUpdate changes it for one row.
     */
    @BindModel("META_ORDER")
    @UpdateSkipField
    private int mMetaOrder;

    public MapPlaylistTrack(final String playlistId, final String trackId) {
        this.playlistId = playlistId;
        this.trackId = trackId;
    }

    @Override
    @NonNull
    public String getTable() {
        return "MapPlaylistTrackV3";
    }

    @Nullable
    @Override
    public ContentValues valueOf(@NonNull DatabaseInsertObject object) throws Exception {
        return null;
    }

    public static class Delete implements DatabaseDeleteObject {

        /**
         * Each constant is a complete WHERE clause with exactly one ? placeholder, which
         * getWhereArguments fills with whereArgument; the subquery variants find rows through a
         * related key rather than this table's own columns.
         */
        public enum SelectionType {

            PLAYLIST_ID("PLAYLIST_ID" + " = ?"),
            TRACK_ID("TRACK_ID" + " = ?"),
            /**
             * Deletes every mapping row for the track referenced by the mapping row with ID = ?,
             * so that track leaves all playlists, not only the one holding that row; if no row has
             * that ID the subquery yields NULL and nothing matches.
             */
            TRACK_ID_FROM_ID("TRACK_ID" + " = ( SELECT MPT." + "TRACK_ID" + " FROM " + "MapPlaylistTrackV3" + " MPT WHERE MPT." + "ID" + " = ? )"),
            /**
             * Removes every mapping row, in any playlist, whose track also appears in the given
             * playlist.
             */
            TRACK_ID_FROM_PLAYLIST_ID("TRACK_ID" + " IN ( SELECT DISTINCT MPT." + "TRACK_ID" + " FROM " + "MapPlaylistTrackV3" + " MPT WHERE MPT." + "PLAYLIST_ID" + " = ? )"),
            /**
             * The inner ID = ? resolves to MT.ID, so this matches only the track with that ID, and
             * only while its DOWNLOAD_STATE is not 1.
             */
            NOT_DOWNLOADED_TRACK_ID("TRACK_ID" + " IN ( SELECT MT." + "ID" + " FROM " + "MetadataTrackV3" + " MT WHERE ID = ? AND " + "DOWNLOAD_STATE" + " != " + 1 + " )"),
            ARTIST_ID("TRACK_ID" + " IN ( SELECT MTA.TRACK_ID FROM " + "MapTrackArtistV3" + " MTA WHERE MTA.ARTIST_ID = ? )"),
            ALBUM_ID("TRACK_ID" + " IN ( SELECT MT.ID FROM " + "MetadataTrackV3" + " MT WHERE MT.ALBUM_ID = ? )");

            final String whereClause;

            SelectionType(final String whereClause) {
                this.whereClause = whereClause;
            }
        }

        private final String whereArgument;
        private final SelectionType selectionType;

        public Delete(final String whereArgument, final SelectionType selectionType) {
            this.whereArgument = whereArgument;
            this.selectionType = selectionType;
        }

        @Nullable
        @Override
        public String getWhere() {
            return this.selectionType.whereClause;
        }

        @Nullable
        @Override
        public String[] getWhereArguments() {
            // A one-element array is enough because every SelectionType clause has exactly one
            // placeholder.
            return new String[]{
                    this.whereArgument
            };
        }

        @NonNull
        @Override
        public String getTable() {
            return "MapPlaylistTrackV3";
        }
    }

    /**
     * Updates the order of the row with the given id.
     */
    public static class OrderUpdate implements DatabaseUpdateObject {

        private final String rowId;
        @BindModel("META_ORDER")
        private final int mMetaOrder;

        /**
         * The int id is kept as a string because where arguments are string arrays; id 42 is bound
         * as "42" to ID= ?.
         */
        public OrderUpdate(final int id, final int metaOrder) {
            this.rowId = String.valueOf(id);
            this.mMetaOrder = metaOrder;
        }

        @Nullable
        @Override
        public String[] getWhereArguments() {
            return new String[]{
                    this.rowId
            };
        }

        @NonNull
        @Override
        public String getTable() {
            return "MapPlaylistTrackV3";
        }

        @Nullable
        @Override
        public String getWhere() {
            return "ID" + "= ?";
        }

        @Nullable
        @Override
        public ContentValues valueOf(@NonNull DatabaseUpdateObject object) throws Exception {
            return null;
        }
    }

    public static class View implements DatabaseInstantiateObject, DatabaseSelectObject<Track>, DatabaseSelectObject.OrderBy {

        @BindModel("ID")
        @PrimaryKey
        public int id;
        @BindModel("DOWNLOAD_STATE")
        public int downloadState;
        @BindModel("DOWNLOAD_TYPE")
        public String downloadType;
        @BindModel("PLAYLIST_ID")
        public String playlistId;
        @BindModel("META_ORDER")
        private int mMetaOrder;
        @BindModel("TRACK_ID")
        public String trackId;
        @BindModel("TRACK_TITLE")
        public String trackTitle;
        @BindModel("TRACK_TITLE_NORMALIZED")
        public String trackTitleNormalized;
        @BindModel("ALBUM_ID")
        public String albumId;
        @BindModel("ALBUM_TITLE")
        public String albumTitle;
        @BindModel("ALBUM_IMAGE")
        private String mAlbumImageJson;
        @BindModel("ARTIST_IDS")
        private String mArtistIds;
        @BindModel("ARTIST_NAMES")
        private String mArtistNames;
        @BindModel("ARTIST_IMAGES")
        private String mArtistImagesJson;
        /**
         * Filter inputs with no BindModel, unlike the column fields above; instantiate passes both
         * on to the new View.
         */
        private final String playlistIdArg;
        private final int[] downloadStates;

        public View(final int[] downloadStates, final String playlistIdArg) {
            this.downloadStates = downloadStates;
            this.playlistIdArg = playlistIdArg;
        }

        @Nullable
        @Override
        public String getWhere() {
            // getWhereArguments hands the helper the same downloadStates array, so the
            // DOWNLOAD_STATE filter and its arguments are built from one source and stay in step.
            return DatabaseObjectHelper.getWhere("PLAYLIST_ID" + " = ?", "DOWNLOAD_STATE", downloadStates);
        }

        @Nullable
        @Override
        public String[] getWhereArguments() {
            return DatabaseObjectHelper.getWhereArguments(new String[]{this.playlistIdArg}, this.downloadStates);
        }

        @NonNull
        @Override
        public DatabaseObject instantiate() {
            // Returns a fresh View carrying the same playlist and download-state filter, so it
            // builds the same WHERE clause and arguments.
            return new View(this.downloadStates, this.playlistIdArg);
        }

        @Override
        public Track valueOf(@NonNull Cursor cursor) throws Exception {
            return MetadataFactory.trackFromPlaylistTrack(cursor);
        }

        @Nullable
        @Override
        public Track copyValueOf(@NonNull Track object) {
            // Copies go through Track.copyTrack instead of handing back the same instance.
            return object.copyTrack();
        }

        @Nullable
        @Override
        public String getOrderBy() {
            // Ascending META_ORDER gives the tracks in their playlist position order.
            return "META_ORDER" + " ASC";
        }

        @NonNull
        @Override
        public String getTable() {
            return "ViewMapPlaylistTrackV3";
        }
    }
}
