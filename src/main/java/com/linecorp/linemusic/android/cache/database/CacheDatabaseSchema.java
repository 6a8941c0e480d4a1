/*
 * Builds the SQLite DDL for a cache database and hands it out as arrays of single statements
 * through the DatabaseSchemaObject interface. The tables hold album, artist, track and playlist
 * metadata, track-to-artist and playlist-to-track mappings, and a downloader queue, with joined
 * views over them. getCreateStatement lays out a fresh schema by running appendTableStatements and
 * then appendTriggerStatements. getUpgradeStatement checks the old version against each step in
 * ascending order and emits that step's drops, alterations and recreations. Triggers keep the
 * TRACK_COUNT columns in step with row inserts and deletes, so tables must exist before their
 * triggers.
 */
package com.linecorp.linemusic.android.cache.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.DatabaseSchemaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no instance state; every statement is a static constant, so the create path and the
 * upgrade path emit identical DDL text.
 */
public class CacheDatabaseSchema implements DatabaseSchemaObject {

    // Constants
    public static final int DB_VERSION = 9;

    /**
     * TRACK_COUNT starts at 0 and is changed only by the triggers on MetadataTrackV3 shown below;
     * TITLE_NORMALIZED exists here for fresh installs and is added by ALTER for databases upgraded
     * from version 7 or 8.
     */
    public static final String DDL_METADATA_ALBUM
            = "CREATE TABLE MetadataAlbumV3 (\n"
            + "\tID TEXT PRIMARY KEY,\n"
            + "\tTITLE TEXT,\n"
            + "\tTITLE_NORMALIZED TEXT,\n"
            + "\tNAMES TEXT,\n"
            + "\tIMAGE TEXT,\n"
            + "\tTRACK_COUNT INTEGER DEFAULT 0\n"
            + ");\n";
    /**
     * TRACK_COUNT is moved by triggers on MapTrackArtistV3, so it counts mapping rows
     * (track-artist pairs), not rows of the track table.
     */
    public static final String DDL_METADATA_ARTIST
            = "CREATE TABLE MetadataArtistV3 (\n"
            + "\tID TEXT PRIMARY KEY,\n"
            + "\tNAME TEXT,\n"
            + "\tNAME_NORMALIZED TEXT,\n"
            + "\tIMAGE TEXT,\n"
            + "\tTRACK_COUNT INTEGER DEFAULT 0\n"
            + ");\n";
    /**
     * ALBUM_ID has no foreign key, so a track may reference an album row that does not exist yet;
     * the increment trigger then updates no row, and inserting the album later starts it at 0 even
     * if 3 tracks already point to it.
     */
    public static final String DDL_METADATA_TRACK
            = "CREATE TABLE MetadataTrackV3 (\n"
            + "\tID TEXT PRIMARY KEY,\n"
            + "\tTITLE TEXT,\n"
            + "\tTITLE_NORMALIZED TEXT,\n"
            + "\tALBUM_ID TEXT,\n"
            + "\tALBUM_TITLE TEXT,\n"
            + "\tALBUM_IMAGE TEXT,\n"
            + "\tARTIST_IDS TEXT,\n"
            + "\tARTIST_NAMES TEXT,\n"
            + "\tARTIST_IMAGES TEXT,\n"
            + "\tDOWNLOAD_TYPE TEXT,\n"
            + "\tDOWNLOAD_STATE INTEGER,\n"
            + "\tMETA_VERSION INTEGER\n"
            + ");\n";
    /**
     * Each array element is one complete statement and is appended as its own entry by
     * appendTableStatements.
     */
    public static final String[] DDL_METADATA_TRACK_INDEXES = {
            "CREATE INDEX MetadataTrackV3_ALBUM_ID ON MetadataTrackV3 (ALBUM_ID);\n",
            "CREATE INDEX MetadataTrackV3_DOWNLOAD_TYPE ON MetadataTrackV3 (DOWNLOAD_TYPE);\n",
            "CREATE INDEX MetadataTrackV3_DOWNLOAD_STATE ON MetadataTrackV3 (DOWNLOAD_STATE);\n",
            "CREATE INDEX MetadataTrackV3_META_VERSION ON MetadataTrackV3 (META_VERSION);\n"
    };
    /**
     * There is no unique constraint on (TRACK_ID, ARTIST_ID), so inserting the same pair twice
     * adds two rows and raises the artist's TRACK_COUNT by 2.
     */
    public static final String DDL_MAP_TRACK_ARTIST
            = "CREATE TABLE MapTrackArtistV3 (\n"
            + "\tID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
            + "\tTRACK_ID TEXT,\n"
            + "\tARTIST_ID TEXT\n"
            + ");\n";
    public static final String[] DDL_MAP_TRACK_ARTIST_INDEXES = {
            "CREATE INDEX MapTrackArtistV3_TRACK_ID ON MapTrackArtistV3 (TRACK_ID);\n",
            "CREATE INDEX MapTrackArtistV3_ARTIST_ID ON MapTrackArtistV3 (ARTIST_ID);\n"
    };
    /**
     * INNER JOIN drops mapping rows whose track is missing from MetadataTrackV3; META_ORDER comes
     * from the track row's ROWID, so ordering follows the track table rather than the mapping
     * table.
     */
    public static final String DDL_VIEW_MAP_TRACK_ARTIST
            = "CREATE VIEW ViewMapTrackArtistV3 AS\n"
            + "SELECT\n"
            + "\tMTA.ID,\n"
            + "\tMTA.ARTIST_ID,\n"
            + "\tMT.ID AS TRACK_ID,\n"
            + "\tMT.TITLE AS TRACK_TITLE,\n"
            + "\tMT.TITLE_NORMALIZED AS TRACK_TITLE_NORMALIZED,\n"
            + "\tMT.ALBUM_ID,\n"
            + "\tMT.ALBUM_TITLE,\n"
            + "\tMT.ALBUM_IMAGE,\n"
            + "\tMT.ARTIST_IDS,\n"
            + "\tMT.ARTIST_NAMES,\n"
            + "\tMT.ARTIST_IMAGES,\n"
            + "\tMT.DOWNLOAD_TYPE,\n"
            + "\tMT.DOWNLOAD_STATE,\n"
            + "\tMT.ROWID AS META_ORDER\n"
            + "FROM MapTrackArtistV3 AS MTA\n"
            + "INNER JOIN MetadataTrackV3 AS MT ON MTA.TRACK_ID = MT.ID;\n";
    /**
     * META_ORDER gives the playlist ordering and is indexed below; TRACK_COUNT is maintained by
     * triggers on MapPlaylistTrackV3.
     */
    public static final String DDL_METADATA_PLAYLIST
            = "CREATE TABLE MetadataPlaylistV3 (\n"
            + "\tID TEXT PRIMARY KEY,\n"
            + "\tEXTERNAL_ID TEXT,\n"
            + "\tTITLE TEXT,\n"
            + "\tTITLE_NORMALIZED TEXT,\n"
            + "\tDESCRIPTION TEXT,\n"
            + "\tTYPE TEXT DEFAULT N,\n"
            + "\tOWNER_TYPE TEXT,\n"
            + "\tIMAGES TEXT,\n"
            + "\tTRACK_COUNT INTEGER DEFAULT 0,\n"
            + "\tMETA_ORDER INTEGER DEFAULT 0\n"
            + ");\n";
    /**
     * The first index is named ENTITY_ID but covers the EXTERNAL_ID column; any DROP INDEX must
     * use the name as written.
     */
    public static final String[] DDL_METADATA_PLAYLIST_INDEXES = {
            "CREATE INDEX MetadataPlaylistV3_ENTITY_ID ON MetadataPlaylistV3 (EXTERNAL_ID);\n",
            "CREATE INDEX MetadataPlaylistV3_META_ORDER ON MetadataPlaylistV3 (META_ORDER);\n"
    };
    /**
     * META_ORDER lives on the mapping row, so a track's position is per playlist; with no
     * uniqueness on (PLAYLIST_ID, TRACK_ID) the same track can appear more than once, and each row
     * counts toward TRACK_COUNT.
     */
    public static final String DDL_MAP_PLAYLIST_TRACK
            = "CREATE TABLE MapPlaylistTrackV3 (\n"
            + "\tID INTEGER PRIMARY KEY AUTOINCREMENT,\n"
            + "\tPLAYLIST_ID TEXT,\n"
            + "\tTRACK_ID TEXT,\n"
            + "\tMETA_ORDER INTEGER DEFAULT 0\n"
            + ");\n";
    public static final String[] DDL_MAP_PLAYLIST_TRACK_INDEXES = {
            "CREATE INDEX MapPlaylistTrackV3_PLAYLIST_ID ON MapPlaylistTrackV3 (PLAYLIST_ID);\n",
            "CREATE INDEX MapPlaylistTrackV3_META_ORDER ON MapPlaylistTrackV3 (META_ORDER);\n"
    };
    /**
     * Unlike the track-artist view, META_ORDER here is the mapping row's own order column, so
     * results can be sorted by position within the playlist.
     */
    public static final String DDL_VIEW_MAP_PLAYLIST_TRACK
            = "CREATE VIEW ViewMapPlaylistTrackV3 AS\n"
            + "SELECT\n"
            + "\tMPT.ID,\n"
            + "\tMPT.PLAYLIST_ID,\n"
            + "\tMT.ID AS TRACK_ID,\n"
            + "\tMT.TITLE AS TRACK_TITLE,\n"
            + "\tMT.TITLE_NORMALIZED AS TRACK_TITLE_NORMALIZED,\n"
            + "\tMT.ALBUM_ID,\n"
            + "\tMT.ALBUM_TITLE,\n"
            + "\tMT.ALBUM_IMAGE,\n"
            + "\tMT.ARTIST_IDS,\n"
            + "\tMT.ARTIST_NAMES,\n"
            + "\tMT.ARTIST_IMAGES,\n"
            + "\tMT.DOWNLOAD_TYPE,\n"
            + "\tMT.DOWNLOAD_STATE,\n"
            + "\tMPT.META_ORDER\n"
            + "FROM MapPlaylistTrackV3 AS MPT\n"
            + "INNER JOIN MetadataTrackV3 AS MT ON MPT.TRACK_ID = MT.ID;\n";

    /**
     * TRACK_ID is the primary key, so a track is queued at most once; a second plain INSERT for
     * the same track fails on the constraint.
     */
    public static final String DDL_DOWNLOADER
            = "CREATE TABLE DownloaderV3 (\n"
            + "\tTRACK_ID TEXT PRIMARY KEY,\n"
            + "\tMETA_ORDER INTEGER DEFAULT 0\n"
            + ");\n";
    public static final String DDL_DOWNLOADER_INDEXES
            = "CREATE INDEX DownloaderV3_META_ORDER ON DownloaderV3 (META_ORDER);\n";
    /**
     * The join pulls display fields from MetadataTrackV3, so queue entries whose track has no
     * metadata row do not appear in this view.
     */
    public static final String DDL_VIEW_DOWNLOADER
            = "CREATE VIEW ViewDownloaderV3 AS \n"
            + "SELECT\n"
            + "\tMT.ID,\n"
            + "\tMT.TITLE,\n"
            + "\tMT.ALBUM_IMAGE,\n"
            + "\tMT.DOWNLOAD_TYPE,\n"
            + "\tMT.DOWNLOAD_STATE,\n"
            + "\tDL.META_ORDER\n"
            + "FROM DownloaderV3 AS DL\n"
            + "INNER JOIN MetadataTrackV3 AS MT ON DL.TRACK_ID = MT.ID;\n";

    public static final String DDL_TRIGGER_LOGS
            = "CREATE TABLE TriggerLogsV3 (\n"
            + "\tTIME INTEGER PRIMARY KEY DEFAULT CURRENT_TIMESTAMP,\n"
            + "\tWHO TEXT,\n"
            + "\tWHAT TEXT,\n"
            + "\tWHY TEXT,\n"
            + "\tID TEXT,\n"
            + "\tVALUE TEXT\n"
            + ");\n";

    /**
     * The lines starting with -- are SQL comments, so each trigger body runs only its UPDATE. For
     * example, inserting 3 tracks with ALBUM_ID A gives album A a TRACK_COUNT of 3, and deleting
     * one gives 2. No trigger handles UPDATE, so changing a track's ALBUM_ID leaves both albums'
     * counts unchanged.
     */
    public static final String[] DDL_TRIGGER_ALBUM_TRACK_COUNT = {
            "CREATE TRIGGER MetadataAlbumV3_INCREMENT_TRACK_COUNT\n"
              + "AFTER INSERT ON MetadataTrackV3 FOR EACH ROW\n"
              + "BEGIN\n"
              + "\t--DEBUG INSERT INTO TriggerLogsV3 ( WHO, WHAT, WHY, ID, VALUE ) \n"
              + "\t--DEBUG VALUES ( 'TRACK', 'ALBUM_TRACK_COUNT', 'TRACK_AFTER_INSERT', NEW.ALBUM_ID, ( SELECT TRACK_COUNT FROM MetadataAlbumV3 WHERE ID = NEW.ALBUM_ID ));\n"
              + "\tUPDATE MetadataAlbumV3 SET TRACK_COUNT = TRACK_COUNT + 1 WHERE ID = NEW.ALBUM_ID;\n"
              + "END;\n",

            "CREATE TRIGGER MetadataAlbumV3_DECREMENT_TRACK_COUNT\n"
              + "AFTER DELETE ON MetadataTrackV3 FOR EACH ROW\n"
              + "BEGIN\n"
              + "\t--DEBUG INSERT INTO TriggerLogsV3 ( WHO, WHAT, WHY, ID, VALUE ) \n"
              + "\t--DEBUG VALUES ( 'TRACK', 'ALBUM_TRACK_COUNT', 'TRACK_AFTER_DELETE', OLD.ALBUM_ID, ( SELECT TRACK_COUNT FROM MetadataAlbumV3 WHERE ID = OLD.ALBUM_ID ));\n"
              + "\tUPDATE MetadataAlbumV3 SET TRACK_COUNT = TRACK_COUNT - 1 WHERE ID = OLD.ALBUM_ID;\n"
              + "END;\n",
    };

    /**
     * Fires per mapping row; a track with two artists inserts two map rows and raises two
     * different artists' counts by 1 each.
     */
    public static final String[] DDL_TRIGGER_ARTIST_TRACK_COUNT = {
            "CREATE TRIGGER MetadataArtistV3_INCREMENT_TRACK_COUNT\n"
              + "AFTER INSERT ON MapTrackArtistV3 FOR EACH ROW\n"
              + "BEGIN\n"
              + "\t--DEBUG INSERT INTO TriggerLogsV3 ( WHO, WHAT, WHY, ID, VALUE ) \n"
              + "\t--DEBUG VALUES ( 'ARTIST_MAP', 'ARTIST_TRACK_COUNT', 'ARTIST_MAP_AFTER_INSERT', NEW.ARTIST_ID, ( SELECT TRACK_COUNT FROM MetadataArtistV3 WHERE ID = NEW.ARTIST_ID ));\n"
              + "\tUPDATE MetadataArtistV3 SET TRACK_COUNT = TRACK_COUNT + 1 WHERE ID = NEW.ARTIST_ID;\n"
              + "END;\n",

            "CREATE TRIGGER MetadataArtistV3_DECREMENT_TRACK_COUNT\n"
              + "AFTER DELETE ON MapTrackArtistV3 FOR EACH ROW\n"
              + "BEGIN\n"
              + "\t--DEBUG INSERT INTO TriggerLogsV3 ( WHO, WHAT, WHY, ID, VALUE ) \n"
              + "\t--DEBUG VALUES ( 'ARTIST_MAP', 'ARTIST_TRACK_COUNT', 'ARTIST_MAP_AFTER_DELETE', OLD.ARTIST_ID, ( SELECT TRACK_COUNT FROM MetadataArtistV3 WHERE ID = OLD.ARTIST_ID ));\n"
              + "\tUPDATE MetadataArtistV3 SET TRACK_COUNT = TRACK_COUNT - 1 WHERE ID = OLD.ARTIST_ID;\n"
              + "END;\n",
    };

    /**
     * Same increment/decrement pattern keyed on PLAYLIST_ID; deleting a playlist row alone does
     * not remove its mapping rows, so their triggers do not fire.
     */
    public static final String[] DDL_TRIGGER_PLAYLIST_TRACK_COUNT = {
            "CREATE TRIGGER MetadataPlaylistV3_INCREMENT_TRACK_COUNT\n"
              + "AFTER INSERT ON MapPlaylistTrackV3 FOR EACH ROW\n"
              + "BEGIN\n"
              + "\t--DEBUG INSERT INTO TriggerLogsV3 ( WHO, WHAT, WHY, ID, VALUE ) \n"
              + "\t--DEBUG VALUES ( 'PLAYLIST_MAP', 'PLAYLIST_TRACK_COUNT', 'PLAYLIST_MAP_AFTER_INSERT', NEW.PLAYLIST_ID, ( SELECT TRACK_COUNT FROM MetadataPlaylistV3 WHERE ID = NEW.PLAYLIST_ID ));\n"
              + "\tUPDATE MetadataPlaylistV3 SET TRACK_COUNT = TRACK_COUNT + 1 WHERE ID = NEW.PLAYLIST_ID;\n"
              + "END;\n",

            "CREATE TRIGGER MetadataPlaylistV3_DECREMENT_TRACK_COUNT\n"
              + "AFTER DELETE ON MapPlaylistTrackV3 FOR EACH ROW\n"
              + "BEGIN\n"
              + "\t--DEBUG INSERT INTO TriggerLogsV3 ( WHO, WHAT, WHY, ID, VALUE ) \n"
              + "\t--DEBUG VALUES ( 'PLAYLIST_MAP', 'PLAYLIST_TRACK_COUNT', 'PLAYLIST_MAP_AFTER_DELETE', OLD.PLAYLIST_ID, ( SELECT TRACK_COUNT FROM MetadataPlaylistV3 WHERE ID = OLD.PLAYLIST_ID ));\n"
              + "\tUPDATE MetadataPlaylistV3 SET TRACK_COUNT = TRACK_COUNT - 1 WHERE ID = OLD.PLAYLIST_ID;\n"
              + "END;\n",
    };

    /**
     * The counts are computed when the view is queried, so it always returns a single row with
     * current totals; COUNT(ID) counts non-null IDs only.
     */
    public static final String DDL_VIEW_METADATA_COUNT
            = "CREATE VIEW ViewMetadataCount AS\n"
            + "SELECT\n"
            + "(SELECT COUNT(ID) FROM MetadataTrackV3) AS TRACK_COUNT,\n"
            + "(SELECT COUNT(ID) FROM MetadataAlbumV3) AS ALBUM_COUNT,\n"
            + "(SELECT COUNT(ID) FROM MetadataArtistV3) AS ARTIST_COUNT,\n"
            + "(SELECT COUNT(ID) FROM MetadataPlaylistV3) AS PLAYLIST_COUNT;";

    // Overridden Methods

    @Override
    @NonNull
    public String[] getCreateStatement() {
        // Tables, indexes and views come first because SQLite rejects CREATE TRIGGER on a table
        // that does not exist yet.
        List<String> statements = new ArrayList<>();

        // Tables and View
        appendTableStatements(statements, true);

        // Triggers
        appendTriggerStatements(statements);

        // Passing a zero-length array lets toArray allocate a String array of exactly the list's
        // size.
        return statements.toArray(new String[0]);
    }

    /**
     * Every version check is a separate if, not else-if, so the steps add up: from version 2 every
     * block runs in order, from 7 only the 8 and 9 blocks, from 8 only the 9 block. newVersion is
     * not read.
     */
    @Nullable
    @Override
    public String[] getUpgradeStatement(int oldVersion, int newVersion) {
        List<String> statements = new ArrayList<>();

        // UserCachePlaylist is a legacy table that this class never creates; the version 7 step
        // later drops only views, triggers and indexes, not this table.
        if (oldVersion < 3) {
            statements.add("ALTER TABLE UserCachePlaylist ADD COLUMN TYPE TEXT DEFAULT N");
        }

        // IF EXISTS makes each drop a no-op when the view is absent, so views dropped here can be
        // listed again in the version 7 step without error.
        if (oldVersion < 4) {
            statements.add("DROP VIEW IF EXISTS ViewUserCachePlaylist");
            statements.add("DROP VIEW IF EXISTS ViewTopMyMusic");
            statements.add("DROP VIEW IF EXISTS ViewUserCache");
        }

        if (oldVersion < 5) {
            statements.add("DROP VIEW IF EXISTS ViewUserCacheStates");
            statements.add("DROP VIEW IF EXISTS ViewMetadataTrackMinVersion");
        }

        if (oldVersion < 6) {
            statements.add("DROP VIEW IF EXISTS ViewUserCacheInfo");
            statements.add("DROP VIEW IF EXISTS ViewMetadataInfo");
        }

        // This step removes the legacy views, triggers and indexes, then creates the V3 schema. It
        // passes false for the count view because the version 8 block right after it adds
        // ViewMetadataCount; passing true would emit a second plain CREATE VIEW for the same name,
        // which fails.
        if (oldVersion < 7) {
            // Drop Views
            statements.add("DROP VIEW IF EXISTS ViewTopMyMusic");
            statements.add("DROP VIEW IF EXISTS ViewUserCache");
            statements.add("DROP VIEW IF EXISTS ViewUserCacheTrackTypeAlbum");
            statements.add("DROP VIEW IF EXISTS ViewUserCacheTrackTypeArtist");
            statements.add("DROP VIEW IF EXISTS ViewUserCacheAlbum");
            statements.add("DROP VIEW IF EXISTS ViewUserCachePlaylist");
            statements.add("DROP VIEW IF EXISTS ViewDownloadQueue");
            statements.add("DROP VIEW IF EXISTS ViewDownloadQueueDetail");
            statements.add("DROP VIEW IF EXISTS ViewDownloadQueueFetch");
            statements.add("DROP VIEW IF EXISTS ViewUserCacheInfo");
            statements.add("DROP VIEW IF EXISTS ViewMetadataInfo");

            // Drop Triggers
            statements.add("DROP TRIGGER IF EXISTS UserCacheIncrementReferenceCount");
            statements.add("DROP TRIGGER IF EXISTS MetadataTrackArtistIncrementReferenceCount");
            statements.add("DROP TRIGGER IF EXISTS UserCacheDecrementReferenceCount");
            statements.add("DROP TRIGGER IF EXISTS MetadataTrackArtistDecrementReferenceCount");

            // Drop Indexes
            statements.add("DROP INDEX IF EXISTS MetadataTrack_INDEX1");
            statements.add("DROP INDEX IF EXISTS MetadataTrack_INDEX2");
            statements.add("DROP INDEX IF EXISTS MetadataArtist_INDEX1");
            statements.add("DROP INDEX IF EXISTS MetadataAlbum_INDEX1");
            statements.add("DROP INDEX IF EXISTS MetadataTrackArtist_INDEX1");
            statements.add("DROP INDEX IF EXISTS MetadataTrackArtist_INDEX2");
            statements.add("DROP INDEX IF EXISTS UserCache_INDEX1");
            statements.add("DROP INDEX IF EXISTS UserCache_INDEX2");
            statements.add("DROP INDEX IF EXISTS UserCacheAlbum_INDEX1");
            statements.add("DROP INDEX IF EXISTS UserCachePlaylist_INDEX1");
            statements.add("DROP INDEX IF EXISTS DownloadQueue_INDEX1");
            statements.add("DROP INDEX IF EXISTS DownloadQueue_INDEX2");
            statements.add("DROP INDEX IF EXISTS DownloadQueueDetail_INDEX1");
            statements.add("DROP INDEX IF EXISTS DownloadQueueDetail_INDEX2");
            statements.add("DROP INDEX IF EXISTS DownloadQueueDetail_INDEX3");

            // Tables and View
            appendTableStatements(statements, false);

            // Triggers
            appendTriggerStatements(statements);
        }

        // For an old version of 6 or lower this is the only place the count view gets created,
        // since the version 7 step leaves it out.
        if (oldVersion < 8) {
            statements.add(DDL_VIEW_METADATA_COUNT);
        }

        // The views are dropped and recreated because they select TITLE_NORMALIZED, which must
        // exist on MetadataTrackV3 first. That is why the ALTERs come before them. For old
        // versions below 7, the views were created earlier in this same list and are recreated
        // identically.
        if (oldVersion < 9) {
            // Alter tables (tables created by the version 7 step already have these columns)
            if (oldVersion >= 7) {
                // Existing rows get NULL in each new column; nothing here fills in normalized
                // values.
                statements.add("ALTER TABLE MetadataAlbumV3 ADD COLUMN TITLE_NORMALIZED TEXT");
                statements.add("ALTER TABLE MetadataArtistV3 ADD COLUMN NAME_NORMALIZED TEXT");
                statements.add("ALTER TABLE MetadataTrackV3 ADD COLUMN TITLE_NORMALIZED TEXT");
                statements.add("ALTER TABLE MetadataPlaylistV3 ADD COLUMN TITLE_NORMALIZED TEXT");
            }

            // Recreate Views
            statements.add("DROP VIEW IF EXISTS ViewMapTrackArtistV3");
            statements.add(DDL_VIEW_MAP_TRACK_ARTIST);
            statements.add("DROP VIEW IF EXISTS ViewMapPlaylistTrackV3");
            statements.add(DDL_VIEW_MAP_PLAYLIST_TRACK);
        }

        // Returns null instead of an empty array when no step applies, e.g. when oldVersion is
        // already 9.
        return statements.isEmpty() ? null : statements.toArray(new String[0]);
    }

    @Nullable
    @Override
    public String[] getDowngradeStatement(int oldVersion, int newVersion) {
        // Downgrades yield no statements for any version pair.
        return null;
    }

    // Methods

    private void appendTableStatements(List<String> statements, boolean createViewForCount) {
        // Metadata Tables
        statements.add(DDL_METADATA_ALBUM);
        // Each table is created before its indexes, and each view after both tables it joins.
        // createViewForCount decides whether ViewMetadataCount ends this part of the list.
        statements.add(DDL_METADATA_ARTIST);
        statements.add(DDL_METADATA_TRACK);
        statements.addAll(Arrays.asList(DDL_METADATA_TRACK_INDEXES));

        // Map Metadata Track and Artist Tables
        statements.add(DDL_MAP_TRACK_ARTIST);
        statements.addAll(Arrays.asList(DDL_MAP_TRACK_ARTIST_INDEXES));
        // Placed after both MapTrackArtistV3 and MetadataTrackV3 have been created, since the view
        // joins them.
        statements.add(DDL_VIEW_MAP_TRACK_ARTIST);

        // Metadata Playlist Table
        statements.add(DDL_METADATA_PLAYLIST);
        statements.addAll(Arrays.asList(DDL_METADATA_PLAYLIST_INDEXES));

        // Map Metadata Playlist and Track Table
        statements.add(DDL_MAP_PLAYLIST_TRACK);
        statements.addAll(Arrays.asList(DDL_MAP_PLAYLIST_TRACK_INDEXES));
        // Follows creation of MapPlaylistTrackV3 and MetadataTrackV3, the two tables it joins.
        statements.add(DDL_VIEW_MAP_PLAYLIST_TRACK);

        // Downloader Table and View
        statements.add(DDL_DOWNLOADER);
        statements.add(DDL_DOWNLOADER_INDEXES);
        // The downloader view follows its table and index; it selects no normalized column, so the
        // version 9 upgrade leaves it alone.
        statements.add(DDL_VIEW_DOWNLOADER);

        // ViewMetadataCount
        if (createViewForCount) {
            // The create path passes true; the version 7 upgrade passes false and relies on the
            // version 8 step instead.
            statements.add(DDL_VIEW_METADATA_COUNT);
        }
    }

    /**
     * Must run after appendTableStatements, because each trigger targets MetadataTrackV3,
     * MapTrackArtistV3 or MapPlaylistTrackV3.
     */
    private void appendTriggerStatements(List<String> statements) {
        statements.addAll(Arrays.asList(DDL_TRIGGER_ALBUM_TRACK_COUNT));
        statements.addAll(Arrays.asList(DDL_TRIGGER_ARTIST_TRACK_COUNT));
        // Each array contributes an increment trigger and a decrement trigger, so six triggers are
        // added in album, artist, playlist order.
        statements.addAll(Arrays.asList(DDL_TRIGGER_PLAYLIST_TRACK_COUNT));
    }
}
