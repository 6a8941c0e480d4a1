/*
 * Links tracks to artists in table MapTrackArtistV3, one insertable row per track-artist pair
 * keyed by an auto-increment ID. Delete removes rows through a one-argument WHERE clause picked
 * from SelectionType, most of which find the affected tracks through MetadataTrackV3 or
 * MapPlaylistTrackV3 subqueries. View reads ViewMapTrackArtistV3 for one artist, also filtered by
 * download states through DatabaseObjectHelper, and turns each row into a Track via
 * MetadataFactory.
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
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;
import com.linecorp.linemusic.android.model.track.Track;

public class MapTrackArtist implements DatabaseInsertObject {
    @BindModel("ID")
    @PrimaryKey
    @AutoIncrement
    public int id;
    @BindModel("TRACK_ID")
    public String mTrackId;
    @BindModel("ARTIST_ID")
    public String mArtistId;

    public MapTrackArtist(String trackId, String artistId) {
        this.mTrackId = trackId;
        this.mArtistId = artistId;
    }

    @NonNull
    @Override
    public String getTable() {
        return "MapTrackArtistV3";
    }

    @Nullable
    @Override
    public ContentValues valueOf(@NonNull DatabaseInsertObject object) throws Exception {
        return null;
    }

    public static class Delete implements DatabaseDeleteObject {

        /**
         * Every clause matches on TRACK_ID and holds one ? placeholder bound to whereArgument;
         * they differ only in how the set of track ids is found.
         */
        public enum SelectionType {

            TRACK_ID("TRACK_ID" + " = ?"),
            /**
             * The inner ID = ? resolves to MT.ID, so only the track with that ID qualifies, and
             * only while its DOWNLOAD_STATE is not 1.
             */
            NOT_DOWNLOADED_TRACK_ID("TRACK_ID" + " IN ( SELECT MT." + "ID" + " FROM " + "MetadataTrackV3" + " MT WHERE ID = ? AND " + "DOWNLOAD_STATE" + " != " + 1 + " )"),
            /**
             * Deletes all artist links, including links to other artists, of every track that is
             * linked to the given artist.
             */
            ARTIST_TRACK_ID("TRACK_ID" + " IN ( SELECT MTA.TRACK_ID FROM MapTrackArtistV3 MTA WHERE MTA.ARTIST_ID = ? )"),
            ALBUM_ID("TRACK_ID" + " IN ( SELECT MT.ID FROM " + "MetadataTrackV3" + " MT WHERE MT.ALBUM_ID = ? )"),
            /**
             * Deletes the artist links of every track that appears in the given playlist.
             */
            PLAYLIST_ID("TRACK_ID" + " IN ( SELECT MPT.TRACK_ID FROM " + "MapPlaylistTrackV3" + " MPT WHERE MPT.PLAYLIST_ID = ? )"),
            /**
             * The argument is a MapPlaylistTrackV3 row ID, not a track id; when no such row exists
             * the subquery gives NULL and no row is deleted.
             */
            MAP_PLAYLIST_TRACK_ID("TRACK_ID" + " = ( SELECT MPT." + "TRACK_ID" + " FROM " + "MapPlaylistTrackV3" + " MPT WHERE MPT." + "ID" + " = ? )");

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
            // A single-element array matches the one placeholder that every SelectionType clause
            // has.
            return new String[]{
                    this.whereArgument
            };
        }

        @NonNull
        @Override
        public String getTable() {
            return "MapTrackArtistV3";
        }
    }

    public static final class View implements DatabaseInstantiateObject, DatabaseSelectObject<Track>, DatabaseSelectObject.OrderBy {

        @BindModel("ID")
        @PrimaryKey
        public int id;
        @BindModel("META_ORDER")
        public int metaOrder;
        @BindModel("TRACK_ID")
        public String trackId;
        @BindModel("TRACK_TITLE")
        public String trackTitle;
        @BindModel("TRACK_TITLE_NORMALIZED")
        public String trackTitleNormalized;
        @BindModel("DOWNLOAD_STATE")
        public int downloadState;
        @BindModel("DOWNLOAD_TYPE")
        public String downloadType;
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
         * Each view row carries one ARTIST_ID, the column the WHERE clause compares with
         * artistIdArg.
         */
        @BindModel("ARTIST_ID")
        public String artistId;
        /**
         * Filter inputs rather than bound columns; instantiate passes both on to the new View.
         */
        private final String artistIdArg;
        private final int[] downloadStates;

        public View(final int[] downloadStates, final String artistIdArg) {
            this.downloadStates = downloadStates;
            this.artistIdArg = artistIdArg;
        }

        @Nullable
        @Override
        public String getWhere() {
            // getWhereArguments hands the helper the same downloadStates array, so the
            // DOWNLOAD_STATE filter and its arguments are built from one source.
            return DatabaseObjectHelper.getWhere("ARTIST_ID" + " = ?", "DOWNLOAD_STATE", downloadStates);
        }

        @Nullable
        @Override
        public String[] getWhereArguments() {
            return DatabaseObjectHelper.getWhereArguments(new String[]{this.artistIdArg}, this.downloadStates);
        }

        @NonNull
        @Override
        public DatabaseObject instantiate() {
            // A fresh View with the same artist and download-state filter, so it produces the same
            // query.
            return new View(this.downloadStates, this.artistIdArg);
        }

        @Override
        public Track valueOf(@NonNull Cursor cursor) throws Exception {
            // Each cursor row becomes a Track through MetadataFactory.trackFromTrackArtist; the
            // bound fields above name the columns this view exposes.
            return MetadataFactory.trackFromTrackArtist(cursor);
        }

        @Nullable
        @Override
        public Track copyValueOf(@NonNull Track object) {
            return null;
        }

        @Nullable
        @Override
        public String getOrderBy() {
            // Tracks are grouped by album title, then by META_ORDER, and track id only breaks ties
            // between rows that share both.
            return "ALBUM_TITLE" + " ASC"
                    + ", "
                    + "META_ORDER" + " ASC"
                    + ", "
                    + "TRACK_ID" + " ASC";
        }

        @NonNull
        @Override
        public String getTable() {
            return "ViewMapTrackArtistV3";
        }
    }
}
