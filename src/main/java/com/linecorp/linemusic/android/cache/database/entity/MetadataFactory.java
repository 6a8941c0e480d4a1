/*
 * Builds Track, Album, Artist and Playlist models from cursor rows of the cache database, and
 * keeps each built object in a static two-level map keyed by a class token and an id. When the
 * same id is read again, the existing object is returned after its changeable fields are rebound
 * from the new row. Fields set only at creation, such as ids, titles and album id/title, keep
 * their first values until cleanCache empties the map. Separate parsers turn the quoted,
 * comma-joined artist columns and JSON image and owner columns into model objects.
 * applyDownloadState maps the stored download state and type onto each track.
 */
package com.linecorp.linemusic.android.cache.database.entity;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.GsonHelper;
import com.linecorp.linemusic.android.model.DownloadType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Owner;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MetadataFactory {

    private static final TypeToken<Owner> ownerType = new TypeToken<Owner>() {};
    private static final TypeToken<ArrayList<Image>> imageListType = new TypeToken<ArrayList<Image>>() {};

    /**
     * Outer key is the class token a reader passes (MetadataTrack.class, Downloader.View.class and
     * so on), inner key is that reader's id. Tokens keep identical ids from different views apart.
     */
    private static final Map<Class, Map<String, Object>> cacheByClass = new HashMap<>();

    /**
     * Clears every inner map and then the outer map, so the next read of any id builds a fresh
     * object.
     */
    public static void cleanCache() {
        final Collection<Map<String, Object>> values = cacheByClass.values();
        if (values == null || values.isEmpty()) {
            return;
        }

        for (Map<String, Object> cacheById : values) {
            cacheById.clear();
        }

        cacheByClass.clear();
    }

    @SuppressWarnings("unchecked")
    private static <T> T getCached(Class<?> cacheName, String id) {
        final Map<String, Object> cacheById = cacheByClass.get(cacheName);
        if (cacheById != null && cacheById.containsKey(id)) {
            return (T) cacheById.get(id);
        }
        return null;
    }

    /**
     * Creates the inner map for a class token on first use. A later put with the same id replaces
     * the earlier object.
     */
    private static void putCached(Class<?> cacheName, String id, Object object) {
        Map<String, Object> cacheById = cacheByClass.get(cacheName);
        if (cacheById == null) {
            cacheById = new HashMap<>();
            cacheByClass.put(cacheName, cacheById);
        }

        cacheById.put(id, object);
    }

    /**
     * On a cache hit only bindTrack runs, so TITLE, ALBUM_ID and ALBUM_TITLE from this row are
     * ignored and the first-read values stay. A miss builds the Track and its Album, binds them
     * and caches them under MetadataTrack.class and ID.
     */
    static Track trackFromCursor(Cursor cursor) throws Exception {
        final String id = readString(cursor, "ID");
        Track track = getCached(MetadataTrack.class, id);

        if (track != null) {
            bindTrack(cursor, track, track.album);
            return track;
        }

        track = new Track();
        track.id = id;
        track.title = readString(cursor, "TITLE");

        final Album album = new Album();
        album.id = readString(cursor, "ALBUM_ID");
        album.title = readString(cursor, "ALBUM_TITLE");
        track.album = album;

        bindTrack(cursor, track, album);

        // Cached only after binding, so an exception thrown while reading a column leaves nothing
        // in the cache for this id.
        putCached(MetadataTrack.class, id, track);

        return track;
    }

    /**
     * Refreshes the download state, purchase flag, artist list, selection and album image on every
     * read, cache hits included.
     */
    private static void bindTrack(Cursor cursor, Track track, Album album) throws Exception {
        final int downloadState = readInt(cursor, "DOWNLOAD_STATE");
        final String downloadType = readString(cursor, "DOWNLOAD_TYPE");

        track.downloadState = downloadState;
        applyDownloadState(downloadState, downloadType, track);
        // Set after applyDownloadState, so this value decides purchased: true only for type
        // PURCHASE and false otherwise, even when the type is null.
        track.purchased = DownloadType.typeOf(downloadType) == DownloadType.PURCHASE;

        final String artistIdSequence = readString(cursor, "ARTIST_IDS");
        final String artistNameSequence = readString(cursor, "ARTIST_NAMES");
        final String artistImageSequence = readString(cursor, "ARTIST_IMAGES");
        track.artistList = parseArtists(artistIdSequence, artistNameSequence, artistImageSequence);
        // Selection is reset to false on every read, so a reused cached Track loses its earlier
        // selection.
        track.setSelect(false);

        album.image = DatabaseObjectHelper.instantiateImage(
                readString(cursor, "ALBUM_IMAGE"));
    }

    /**
     * Unlike the other track readers, this one reads no album id or title and no artist list. Its
     * Album gets only an image, and the track is cached under Downloader.View.class.
     */
    static Track trackFromDownloaderView(Cursor cursor) throws Exception {
        final String id = readString(cursor, "ID");
        Track track = getCached(Downloader.View.class, id);

        if (track != null) {
            bindDownloaderTrack(cursor, track, track.album);
            return track;
        }

        track = new Track();
        track.id = id;
        track.title = readString(cursor, "TITLE");

        final Album album = track.album = new Album();

        bindDownloaderTrack(cursor, track, album);

        putCached(Downloader.View.class, id, track);

        return track;
    }

    private static void bindDownloaderTrack(Cursor cursor, Track track, Album album) throws Exception {
        final int downloadState = readInt(cursor, "DOWNLOAD_STATE");
        final String downloadType = readString(cursor, "DOWNLOAD_TYPE");
        track.downloadState = downloadState;
        applyDownloadState(downloadState, downloadType, track);
        track.purchased = DownloadType.typeOf(downloadType) == DownloadType.PURCHASE;

        album.image = DatabaseObjectHelper.instantiateImage(
                readString(cursor, "ALBUM_IMAGE"));
    }

    /**
     * TRACK_ID gives the track's own id, while the integer ID column of the map row is the cache
     * key.
     */
    static Track trackFromPlaylistTrack(Cursor cursor) throws Exception {
        final String id = readString(cursor, "TRACK_ID");
        final String wrapId = String.valueOf(readInt(cursor, "ID"));
        Track track = getCached(MapPlaylistTrack.View.class, wrapId);

        if (track != null) {
            bindPlaylistTrack(cursor, track, track.album);
            return track;
        }

        track = new Track();
        track.id = id;
        track.title = readString(cursor, "TRACK_TITLE");
        // The wrap id comes from the map row's integer ID. Tracks are cached by this wrap id, so
        // each map row keeps its own instance.
        track.setWrapTrackId(wrapId);

        final Album album = new Album();
        album.id = readString(cursor, "ALBUM_ID");
        album.title = readString(cursor, "ALBUM_TITLE");
        track.album = album;

        bindPlaylistTrack(cursor, track, album);

        putCached(MapPlaylistTrack.View.class, wrapId, track);

        return track;
    }

    private static void bindPlaylistTrack(Cursor cursor, Track track, Album album) throws Exception {
        final int downloadState = readInt(cursor, "DOWNLOAD_STATE");
        final String downloadType = readString(cursor, "DOWNLOAD_TYPE");
        track.downloadState = downloadState;
        applyDownloadState(downloadState, downloadType, track);
        track.purchased = DownloadType.typeOf(downloadType) == DownloadType.PURCHASE;

        final String artistIdSequence = readString(cursor, "ARTIST_IDS");
        final String artistNameSequence = readString(cursor, "ARTIST_NAMES");
        final String artistImageSequence = readString(cursor, "ARTIST_IMAGES");
        track.artistList = parseArtists(artistIdSequence, artistNameSequence, artistImageSequence);
        track.setSelect(false);

        album.image = DatabaseObjectHelper.instantiateImage(
                readString(cursor, "ALBUM_IMAGE"));
    }

    /**
     * Same flow as trackFromCursor, but ids and titles come from TRACK_ID and TRACK_TITLE, and the
     * cache key is MapTrackArtist.View.class plus the track id.
     */
    static Track trackFromTrackArtist(Cursor cursor) throws Exception {
        final String id = readString(cursor, "TRACK_ID");
        Track track = getCached(MapTrackArtist.View.class, id);

        if (track != null) {
            bindTrackArtist(cursor, track, track.album);
            return track;
        }

        track = new Track();
        track.id = id;
        track.title = readString(cursor, "TRACK_TITLE");

        final Album album = new Album();
        album.id = readString(cursor, "ALBUM_ID");
        album.title = readString(cursor, "ALBUM_TITLE");
        track.album = album;

        bindTrackArtist(cursor, track, album);

        putCached(MapTrackArtist.View.class, id, track);

        return track;
    }

    private static void bindTrackArtist(Cursor cursor, Track track, Album album) throws Exception {
        final int downloadState = readInt(cursor, "DOWNLOAD_STATE");
        final String downloadType = readString(cursor, "DOWNLOAD_TYPE");
        track.downloadState = downloadState;
        applyDownloadState(downloadState, downloadType, track);
        track.purchased = DownloadType.typeOf(downloadType) == DownloadType.PURCHASE;

        final String artistIdSequence = readString(cursor, "ARTIST_IDS");
        final String artistNameSequence = readString(cursor, "ARTIST_NAMES");
        final String artistImageSequence = readString(cursor, "ARTIST_IMAGES");
        track.artistList = parseArtists(artistIdSequence, artistNameSequence, artistImageSequence);
        track.setSelect(false);

        album.image = DatabaseObjectHelper.instantiateImage(
                readString(cursor, "ALBUM_IMAGE"));
    }


    /**
     * Cached by album ID. A hit refreshes only artists, image and track count, keeping the first
     * TITLE.
     */
    static Album albumFromCursor(Cursor cursor) throws Exception {
        final String id = readString(cursor, "ID");
        Album album = getCached(MetadataAlbum.class, id);

        if (album != null) {
            bindAlbum(cursor, album);
            return album;
        }

        album = new Album();
        album.id = id;
        album.title = readString(cursor, "TITLE");

        bindAlbum(cursor, album);

        putCached(MetadataAlbum.class, id, album);

        return album;
    }

    private static void bindAlbum(Cursor cursor, Album album) throws Exception {
        final String artistNames = readString(cursor, "NAMES");
        // removeQuote is false, so each comma-separated part of NAMES becomes an artist name
        // unchanged, and artists get no id.
        album.artistList = parseArtistNames(artistNames, false);
        album.image = DatabaseObjectHelper.instantiateImage(
                readString(cursor, "IMAGE"));
        album.trackCount = readInt(cursor, "TRACK_COUNT");
    }

    /**
     * Cached by artist ID. A hit refreshes image and TRACK_COUNT but keeps the first NAME.
     */
    static Artist artistFromCursor(Cursor cursor) throws Exception {
        final String id = readString(cursor, "ID");
        Artist artist = getCached(MetadataArtist.class, id);

        if (artist != null) {
            bindArtist(cursor, artist);
            return artist;
        }

        artist = new Artist();
        artist.id = id;
        artist.name = readString(cursor, "NAME");

        bindArtist(cursor, artist);
        putCached(MetadataArtist.class, id, artist);

        return artist;
    }

    private static void bindArtist(Cursor cursor, Artist artist) throws Exception {
        artist.image = DatabaseObjectHelper.instantiateImage(
                readString(cursor, "IMAGE"));

        artist.trackCount = readInt(cursor, "TRACK_COUNT");
    }

    /**
     * Keyed by EXTERNAL_ID, which also becomes playlist.id, while the row's ID column goes to
     * entityId.
     */
    static Playlist playlistFromCursor(Cursor cursor) throws Exception {
        final String id = readString(cursor, "EXTERNAL_ID");
        Playlist playlist = getCached(MetadataPlaylist.class, id);

        if (playlist != null) {
            bindPlaylist(cursor, playlist);
            return playlist;
        }

        playlist = new Playlist();
        playlist.id = id;
        playlist.entityId = readString(cursor, "ID");

        bindPlaylist(cursor, playlist);
        putCached(MetadataPlaylist.class, id, playlist);

        return playlist;
    }

    private static void bindPlaylist(Cursor cursor, Playlist playlist) throws Exception {
        playlist.setTitle(readString(cursor, "TITLE"));
        playlist.setDescription(readString(cursor, "DESCRIPTION"));
        final String ownerJson = readString(cursor, "OWNER_TYPE");
        playlist.owner = parseOwner(ownerJson);
        playlist.type = readString(cursor, "TYPE");
        playlist.trackCount = readInt(cursor, "TRACK_COUNT");

        final String imageJson = readString(cursor, "IMAGES");
        playlist.thumbnailList = parseImages(imageJson);
        // The first thumbnail also becomes the main image. With no thumbnails, image is left as it
        // was, so a cached playlist keeps its old image.
        if (playlist.thumbnailList != null && !playlist.thumbnailList.isEmpty()) {
            playlist.image = playlist.thumbnailList.get(0);
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so every column
     * these readers name must be in the cursor's projection.
     */
    static int readInt(Cursor cursor, String name) throws Exception {
        return cursor.getInt(cursor.getColumnIndexOrThrow(name));
    }

    static String readString(Cursor cursor, String name) throws Exception {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    /**
     * Returns null unless all three sequences are non-empty. The id count sets the number of
     * artists, and names are paired with ids by position.
     */
    private static ArrayList<Artist> parseArtists(String artistIdSequence, String artistNameSequence, String imageJson) {
        if (TextUtils.isEmpty(artistIdSequence) ||
                TextUtils.isEmpty(artistNameSequence) ||
                TextUtils.isEmpty(imageJson)) {
            return null;
        }

        // Ids are split on every comma, so for "\"a1\",\"a2\"" the parts are "\"a1\"" and
        // "\"a2\"".
        final String[] quotedIds = artistIdSequence.split(Pattern.quote(","));

        // Names are split on the quote-comma-quote sequence instead, so a comma inside a name does
        // not start a new part.
        final String[] quotedArtistNames = splitQuoted(quotedIds.length, artistNameSequence);

        final int artistCount = quotedIds.length;
        final ArrayList<Artist> artists = new ArrayList<>(artistCount);

        for (int i = 0; i < artistCount; ++i) {
            final Artist artist = new Artist();
            // Drops the first and last character of each part, so "\"a1\"" becomes a1 and a name
            // part loses its surrounding quotes.
            artist.id = quotedIds[i].substring(1, quotedIds[i].length() - 1);
            artist.name = quotedArtistNames[i].substring(1, quotedArtistNames[i].length() - 1);
            artists.add(artist);
        }

        // Move a misplaced closing bracket to the end so the image list parses as a JSON array
        if (imageJson.lastIndexOf("]") != imageJson.length() - 1) {
            // Example: "[a]b" has its last "]" at index 2, not 3, so it becomes "[a" + "b" + "]" =
            // "[ab]".
            final int index = imageJson.lastIndexOf("]");
            imageJson = imageJson.substring(0, index)
                    + imageJson.substring(index + 1, imageJson.length())
                    + "]";
        }

        final List<Image> images = parseImages(imageJson);

        // Images are only attached when the parsed list has exactly one entry per artist. On any
        // other count, or a parse result of null, the artists keep no image.
        if (images != null && images.size() == artistCount) {
            for (int i = 0; i < artistCount; ++i) {
                final Artist artist = artists.get(i);
                if (artist != null) {
                    artist.image = images.get(i);
                }
            }
        }

        return artists;
    }

    // Splits a sequence of quoted values separated by "," into the given number of quoted parts
    private static String[] splitQuoted(int requiredLength, String sequence) {
        try {
            // With one required part the whole sequence is returned as is, quotes included. The
            // caller then strips them.
            if (requiredLength == 1) {
                return new String[] { sequence };
            }

            final String[] quoted = new String[requiredLength];

            int sequenceIndex = 0;
            for (int i = 0; i < requiredLength; ++i) {
                // Each part runs from the next opening quote to the closing quote just before the
                // next quote-comma-quote, and the last part takes the rest. Example: with 2 parts
                // and "\"a,b\",\"c\"", the separator is found at 4, so the first part is the range
                // 0 to 4, "\"a,b\"", and the second starts at 6 and is "\"c\"".
                final int firstQuote = sequence.indexOf("\"", sequenceIndex);
                int quoteCommaQuote = sequence.indexOf("\",\"", sequenceIndex);
                if (quoteCommaQuote == -1 || i + 1 == requiredLength) {
                    quoted[i] = sequence.substring(firstQuote);
                } else {
                    quoted[i] = sequence.substring(firstQuote, quoteCommaQuote + 1);
                }
                // Moves the search start to the opening quote of the next value, which follows the
                // quote-comma-quote found above.
                sequenceIndex = quoteCommaQuote + 2;
            }

            return quoted;
        } catch (Exception e) {
            final String[] values = new String[requiredLength];

            for (int i = 0; i < requiredLength; ++i) {
                if (i == 0) {
                    values[i] = sequence == null ? "" : sequence;
                } else {
                    values[i] = "";
                }
            }

            return values;
        }
    }

    private static ArrayList<Artist> parseArtistNames(String artistNameSequence, boolean removeQuote) {
        if (TextUtils.isEmpty(artistNameSequence)) {
            return null;
        }

        final String[] quotedArtistNames = artistNameSequence.split(Pattern.quote(","));

        final ArrayList<Artist> artists = new ArrayList<>(quotedArtistNames.length);

        for (String quotedArtistName : quotedArtistNames) {
            final Artist artist = new Artist();
            // With removeQuote true only the final character is dropped. With false the split part
            // is kept unchanged.
            artist.name = removeQuote ? quotedArtistName.substring(0, quotedArtistName.length() - 1)
                                      : quotedArtistName;
            artists.add(artist);
        }

        return artists;
    }

    private static Owner parseOwner(String ownerJson) {
        return GsonHelper.valueOf(ownerJson, ownerType, null);
    }

    /**
     * Null or empty text gives null without calling GsonHelper. Otherwise null is passed to
     * GsonHelper.valueOf as its fallback value.
     */
    private static ArrayList<Image> parseImages(String json) {
        return TextUtils.isEmpty(json) ? null : GsonHelper.valueOf(json, imageListType, null);
    }

    /**
     * With a null downloadType nothing here changes, so status, dimmed and visibility keep
     * whatever values the track already had, such as those from an earlier read of a cached track.
     */
    private static void applyDownloadState(int state, String downloadType, Track track) {
        if (track == null || downloadType == null) {
            return;
        }

        // The raw state feeds both the UI download status and the dimmed flag, which is set when
        // CacheState reports the state as blocked.
        track.setDownloadStatus(CacheServiceUIManager.DownloadStatus.convertToDownloadStatus(state));
        track.dimmed = CacheState.isBlockedState(state);

        final DownloadType type = DownloadType.typeOf(downloadType);

        switch (type) {
            case OFFLINE: {
                // OFFLINE tracks are shown only while the user has an active ticket. Other types
                // leave visibility unchanged.
                track.setVisible(UserManager.getInstance().isAvailableActiveTicket());
                break;
            }

            case PURCHASE: {
                track.purchased = true;
                break;
            }
        }
    }
}
