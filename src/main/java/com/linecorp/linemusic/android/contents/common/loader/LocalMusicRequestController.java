/*
 * Queries the device's MediaStore audio tables on a worker thread and turns the rows into MoreList
 * models of tracks, albums or artists, then reports the result through performSuccess or
 * performFail from RequestController. A subclass supplies four things: the ContentType (URI,
 * projection and WHERE clause), the selection arguments, the sort order and the Fragment that
 * gives the Context. dispatchRequest runs the query, builds an art map that fits the content type,
 * and hands the cursor to the matching create*List method. Those methods read with a do-while
 * loop, so they need a cursor already on its first row. The main cursor is closed in a finally
 * block, and the helper methods close their own cursors.
 */
package com.linecorp.linemusic.android.contents.common.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class LocalMusicRequestController<T> extends RequestController<T> {

    /**
     * Each constant bundles the URI, column list and WHERE clause passed to ContentResolver.query.
     * The TRACK_OF_* selections each hold one "?" placeholder, so getParameters has to return one
     * argument (the album or artist id) for them, while the others bind nothing.
     */
    public enum ContentType {
        /**
         * IS_MUSIC != 0 keeps only audio rows that MediaStore flags as music.
         */
        TRACK_LIST(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            TRACK_COLUMNS,
            MediaStore.Audio.Media.IS_MUSIC + " != 0"),
        ALBUM_LIST(
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            ALBUM_COLUMNS,
            null),
        TRACK_OF_ALBUM_LIST(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            TRACK_COLUMNS,
            MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.ALBUM_ID + " = ? "),
        ARTIST_LIST(
            MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
            ARTIST_COLUMNS,
            null),
        TRACK_OF_ARTIST_LIST(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            TRACK_COLUMNS,
            MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.ARTIST_ID + " = ? ");

        final Uri contentUri;
        final String[] projection;
        final String selection;

        ContentType(Uri contentUri, String[] projection, String selection) {
            this.contentUri = contentUri;
            this.projection = projection;
            this.selection = selection;
        }
    }

    /**
     * Each value is a ready-made ORDER BY clause passed straight to query; COLLATE LOCALIZED sorts
     * text by the device locale. TRACK_TITLE_AND_ADDED sorts by the TRACK column and then by date
     * added, and LATEST puts the most recently added rows first.
     */
    public enum OrderType {
        TRACK_TITLE(MediaStore.Audio.AudioColumns.TITLE + " COLLATE LOCALIZED ASC"),
        TRACK_TITLE_AND_ADDED(MediaStore.Audio.AudioColumns.TRACK + " ASC, " + MediaStore.Audio.AudioColumns.DATE_ADDED + " ASC"),
        ALBUM_TITLE(MediaStore.Audio.AlbumColumns.ALBUM + " COLLATE LOCALIZED ASC"),
        ALBUM_TITLE_TRACK_TITLE_AND_ADDED(MediaStore.Audio.AlbumColumns.ALBUM + " ASC, " + MediaStore.Audio.AudioColumns.TRACK + " ASC, " + MediaStore.Audio.AudioColumns.DATE_ADDED + " ASC"),
        ARTIST_TITLE(MediaStore.Audio.ArtistColumns.ARTIST + " COLLATE LOCALIZED ASC"),
        LATEST(MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC");

        final String sortOrder;

        OrderType(String sortOrderArg) {
            sortOrder = sortOrderArg;
        }
    }

    /**
     * Columns read by createTrackList. Any column it looks up by name must be in this list, or
     * getColumnIndex returns -1 and the read throws, which ends in performFail.
     */
    private static final String[] TRACK_COLUMNS = {
        MediaStore.Audio.AudioColumns._ID,
        MediaStore.Audio.AudioColumns.TITLE,
        MediaStore.Audio.AudioColumns.DATA,
        MediaStore.Audio.AudioColumns.ALBUM_ID,
        MediaStore.Audio.AudioColumns.ALBUM,
        MediaStore.Audio.AudioColumns.ARTIST_ID,
        MediaStore.Audio.AudioColumns.ARTIST,
        MediaStore.Audio.AudioColumns.DATE_ADDED,
        MediaStore.Audio.AudioColumns.TRACK
    };

    /**
     * Columns read by createAlbumList; ALBUM_ART holds the file path of the album's cover image.
     */
    private static final String[] ALBUM_COLUMNS = {
        MediaStore.Audio.Albums._ID,
        MediaStore.Audio.Albums.ALBUM,
        MediaStore.Audio.Albums.ALBUM_ART,
        MediaStore.Audio.Albums.ARTIST,
        MediaStore.Audio.Albums.NUMBER_OF_SONGS
    };

    /**
     * Columns read by createArtistList. The artists table has no art column, so artist images come
     * from getArtistArtMap instead.
     */
    private static final String[] ARTIST_COLUMNS = {
        MediaStore.Audio.Artists._ID,
        MediaStore.Audio.Artists.ARTIST,
        MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
    };

    /**
     * Only the id and the art path, which is all that getAlbumArtMap needs to map album ids to
     * images.
     */
    private static final String[] ALBUM_ART_COLUMNS = {
        MediaStore.Audio.Albums._ID,
        MediaStore.Audio.Albums.ALBUM_ART
    };

    public LocalMusicRequestController(@NonNull DataHolder<T> dataHolder) {
        super(dataHolder);
    }

    /**
     * getFragment supplies the Context for the ContentResolver and the fragment wrapped in
     * FragmentResponsable for the executor. The entireLoad flag passed to the other hooks lets a
     * subclass build a different query for a full load than for other loads.
     */
    protected abstract @NonNull Fragment getFragment();
    protected abstract String[] getParameters(boolean entireLoad, @NonNull ContentType contentType);
    protected abstract @Nullable OrderType getOrderType(boolean entireLoad, @NonNull ContentType contentType);
    protected abstract @NonNull ContentType getContentType(boolean entireLoad);

    /**
     * Resolves the fragment, context and content type on the calling thread, then runs the query
     * as a task on WorkThreadExecutor. An empty cursor gives success with null. A cursor with rows
     * gives a MoreList cast to T. A null cursor, a failed moveToFirst or any thrown exception
     * gives failure.
     */
    @Override
    protected void dispatchRequest(final boolean entireLoad, @NonNull final DataHolder<T> dataHolder, @NonNull final RequestCallbackImpl<T> callback) {
        final Fragment fragment = getFragment();
        final Context context = fragment.getContext();
        final ContentType contentType = getContentType(entireLoad);
        // A missing piece is reported through the normal failure callbacks instead of being thrown
        // to the caller.
        if (fragment == null || context == null || contentType == null) {
            performFail(entireLoad, new NullPointerException());
            return ;
        }

        WorkThreadExecutor.dispatchRunnableOnExecutor(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // These hooks are called inside the worker task, so subclass code for them
                    // runs off the main thread.
                    String[] parameters = getParameters(entireLoad, contentType);
                    OrderType orderType = getOrderType(entireLoad, contentType);
                    ContentResolver contentResolver = context.getContentResolver();
                    cursor = contentResolver.query(
                        contentType.contentUri,
                        contentType.projection,
                        contentType.selection,
                        parameters,
                        orderType != null ? orderType.sortOrder : null);

                    if (cursor != null) {
                        // Zero rows counts as success with a null result, not an empty list, so
                        // callers must handle null. For example, an album id that matches no music
                        // tracks ends here.
                        if (cursor.getCount() == 0) {
                            performSuccess(entireLoad, null);
                        } else if (cursor.moveToFirst()) {
                            Map<String, String> imageMap = null;
                            MoreList list = null;

                            // Track and album lists take art keyed by album id, and artist lists
                            // take art keyed by artist id, so each map builder must match the key
                            // its list builder looks up.
                            switch (contentType) {
                                case TRACK_LIST:
                                case TRACK_OF_ALBUM_LIST:
                                case TRACK_OF_ARTIST_LIST:
                                    imageMap = getAlbumArtMap(contentResolver);
                                    list = createTrackList(cursor, imageMap);
                                    break;
                                case ALBUM_LIST:
                                    imageMap = getAlbumArtMap(contentResolver);
                                    list = createAlbumList(cursor, imageMap);
                                    break;
                                case ARTIST_LIST:
                                    imageMap = getArtistArtMap(contentResolver);
                                    list = createArtistList(cursor, imageMap);
                                    break;
                            }

                            // The map is cleared once the list is built, because nothing reads it
                            // after this point.
                            if (imageMap != null) {
                                imageMap.clear();
                            }

                            // The cast is unchecked, so a subclass's T must match the MoreList
                            // element type that its ContentType produces (Track, Album or Artist).
                            performSuccess(entireLoad, (T) list);
                        } else {
                            performFail(entireLoad, new IllegalStateException());
                        }
                    } else {
                        performFail(entireLoad, new NullPointerException());
                    }
                } catch (Exception e) {
                    performFail(entireLoad, e);
                } finally {
                    // Runs on success, on failure and after an exception. The art-map cursors are
                    // not covered here because their own methods close them.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }, new FragmentResponsable(fragment));
    }

    /**
     * Reads every album row and maps album id to art path. A null cursor or an empty table gives
     * an empty map. For example, rows (5, "/a.jpg") and (6, null) give {"5" → "/a.jpg"}.
     */
    private Map<String, String> getAlbumArtMap(ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            ALBUM_ART_COLUMNS,
            null,
            null,
            null);

        Map<String, String> albumArtMap = new HashMap<>();
        if (cursor == null) {
            return albumArtMap;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return albumArtMap;
        }

        int idIndex = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
        int albumArtIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

        String albumId;
        String albumArt;
        do {
            albumId = cursor.getString(idIndex);
            albumArt = cursor.getString(albumArtIndex);

            // containsKey keeps the first art seen when an id repeats, and TextUtils.isEmpty
            // rejects both null and "" art paths.
            if (!albumArtMap.containsKey(albumId) && !TextUtils.isEmpty(albumArt)) {
                albumArtMap.put(albumId, albumArt);
            }
        } while (cursor.moveToNext());

        cursor.close();
        return albumArtMap;
    }

    /**
     * Walks every music track, looks up its album's art in a fresh album-art map, and stores that
     * art under the track's artist id. No sort order is passed, so "first" follows whatever row
     * order the provider returns. Example: the rows (artist 3, album 5) and then (artist 3, album
     * 6), where only album 6 has art. The first row stores nothing, and the second stores album
     * 6's art under "3".
     */
    private Map<String, String> getArtistArtMap(ContentResolver contentResolver) {
        // Each artist gets the art of the first of its albums that has one.
        String[] projection = {
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID
        };

        Cursor cursor = contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            projection,
            MediaStore.Audio.Media.IS_MUSIC + " != 0",
            null,
            null);

        Map<String, String> artistArtMap = new HashMap<>();
        if (cursor == null) {
            return artistArtMap;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return artistArtMap;
        }

        // The album map is built only after the tracks query is known to have rows, so an empty
        // library costs a single query.
        Map<String, String> albumArtMap = getAlbumArtMap(contentResolver);

        int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
        int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

        String albumId;
        String artistId;
        String albumArt;
        do {
            albumId = cursor.getString(albumIdIndex);
            artistId = cursor.getString(artistIdIndex);
            albumArt = albumArtMap.get(albumId);

            if (!artistArtMap.containsKey(artistId) && !TextUtils.isEmpty(albumArt)) {
                artistArtMap.put(artistId, albumArt);
            }
        } while (cursor.moveToNext());

        cursor.close();
        // The intermediate album map is no longer needed once every artist entry has been
        // recorded.
        albumArtMap.clear();

        return artistArtMap;
    }

    /**
     * Builds one Track per row, from the current (first) row to the end, with totalCount set to
     * the cursor's row count. An album with no entry in the art map gives null, which is passed on
     * into the album's Image.
     */
    private MoreList<Track> createTrackList(Cursor cursor, Map<String, String> artworkMap) {
        int idIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
        int titleIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
        int dataIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
        int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
        int albumIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
        int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID);
        int artistIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);

        String id, title, data, albumId, album, artistId, artist, image;
        MoreList<Track> list = new MoreList<>();
        list.totalCount = cursor.getCount();
        list.itemList = new ArrayList<>();

        do {
            id = cursor.getString(idIndex);
            title = cursor.getString(titleIndex);
            data = cursor.getString(dataIndex);
            albumId = cursor.getString(albumIdIndex);
            album = cursor.getString(albumIndex);
            artistId = cursor.getString(artistIdIndex);
            artist = cursor.getString(artistIndex);

            // The track image is the art of its album.
            image = artworkMap.get(albumId);

            Track track = createTrack(id, title, data, albumId, album, image, artistId, artist);
            list.itemList.add(track);
        } while (cursor.moveToNext());

        return list;
    }

    /**
     * Builds a Track whose local file path comes from the DATA column and is passed with true to
     * setLocalTrack. Its single-artist list carries only the artist's id and name, and its Album
     * carries the id, the title and a RAW-type Image of the art path.
     */
    private Track createTrack(
        String id, String title, String data, String albumId, String album,
        String albumArt, String artistId, String artist) {

        Track track = new Track();
        track.id = id;
        track.setLocalTrack(true, data);
        track.title = title;

        Artist artistObj = new Artist();
        artistObj.id = artistId;
        artistObj.name = artist;

        ArrayList<Artist> artistList = new ArrayList<>();
        artistList.add(artistObj);
        track.artistList = artistList;

        Album albumObj = new Album();
        albumObj.title = album;
        albumObj.id = albumId;
        albumObj.image = new Image(Image.ResourceType.RAW.code, albumArt);
        track.album = albumObj;

        return track;
    }

    /**
     * Builds one Album per row, from the current row to the end. The art path comes straight from
     * the row's ALBUM_ART column, and the track count comes from NUMBER_OF_SONGS, read with
     * getInt.
     */
    private MoreList<Album> createAlbumList(Cursor cursor, Map<String, String> artworkMap) {
        int idIndex = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
        int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
        int imageIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
        int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
        int trackCountIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);

        String id, album, image, artist;
        int trackCount;
        MoreList<Album> list = new MoreList<>();
        list.totalCount = cursor.getCount();
        list.itemList = new ArrayList<>();

        do {
            id = cursor.getString(idIndex);
            album = cursor.getString(albumIndex);
            image = cursor.getString(imageIndex);
            artist = cursor.getString(artistIndex);
            trackCount = cursor.getInt(trackCountIndex);

            Album albumObj = createAlbum(id, album, image, artist, trackCount);
            list.itemList.add(albumObj);
        } while (cursor.moveToNext());

        return list;
    }

    /**
     * The album's artist is a single Artist with only a name, because the albums projection
     * carries no artist id.
     */
    private Album createAlbum(String id, String album, String imagePath, String artist, int trackCount) {

        Album albumObj = new Album();
        albumObj.id = id;
        albumObj.title = album;
        albumObj.trackCount = trackCount;
        albumObj.image = new Image(Image.ResourceType.RAW.code, imagePath);

        Artist artistObj = new Artist();
        artistObj.name = artist;

        ArrayList<Artist> artistList = new ArrayList<>();
        artistList.add(artistObj);
        albumObj.artistList = artistList;

        return albumObj;
    }

    /**
     * Builds one Artist per row. The image is looked up by the artist's own id in the map from
     * getArtistArtMap, and it is null when none of that artist's tracks pointed to an album with
     * art.
     */
    private MoreList<Artist> createArtistList(Cursor cursor, Map<String, String> artworkMap) {
        int idIndex = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
        int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
        int trackCountIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
        int albumCountIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);

        String id, artist, image;
        int trackCount, albumCount;
        MoreList<Artist> list = new MoreList<>();
        list.totalCount = cursor.getCount();
        list.itemList = new ArrayList<>();

        do {
            id = cursor.getString(idIndex);
            artist = cursor.getString(artistIndex);
            trackCount = cursor.getInt(trackCountIndex);
            albumCount = cursor.getInt(albumCountIndex);

            // The artist image is the art of one of the artist's albums.
            image = artworkMap.get(id);

            Artist artistObj = createArtist(id, artist, image, trackCount, albumCount);
            list.itemList.add(artistObj);
        } while (cursor.moveToNext());

        return list;
    }

    /**
     * Fills in the id, name, track count and a RAW-type Image of the art path, which may be null.
     */
    private Artist createArtist(String id, String name, String imagePath, int trackCount, int albumCount) {

        Artist artistObj = new Artist();
        artistObj.id = id;
        artistObj.name = name;
        artistObj.trackCount = trackCount;
        artistObj.image = new Image(Image.ResourceType.RAW.code, imagePath);

        return artistObj;
    }
}
