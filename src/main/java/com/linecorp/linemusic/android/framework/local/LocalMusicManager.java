/*
 * Reads the device's audio library through Android's MediaStore provider and turns the rows into
 * Track, Album and Artist models for the caller. Each public loader checks its context and
 * listener, gets a ContentResolver, and runs its query on ExecutorPool.TASK. It builds a MoreList
 * from the cursor, hands it to atCompleted on that worker thread, and then posts onCompleted
 * through MainThreadExecutor. A thrown query exception, a null cursor or an empty result instead
 * reaches onFailed through the same executor. Track images come from a second query that maps
 * album id to art path, and artist images reuse that map through the artist's albums. getCount
 * follows the same threading to report three row counts through an OnResult.
 */
package com.linecorp.linemusic.android.framework.local;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.OnResult;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class LocalMusicManager {
    /**
     * Keys of the map that getCount delivers. A key is put only when its query returned at least
     * one row, so a missing key means zero rows or a null cursor, never a stored 0.
     */
    public static final String COLUMN_LOCAL_TRACK_COUNT = "localTrackCount";
    public static final String COLUMN_LOCAL_ALBUM_COUNT = "localAlbumCount";
    public static final String COLUMN_LOCAL_ARTIST_COUNT = "localArtistCount";

    /**
     * Columns for every track query. Rows are read through getColumnIndex by name, so the order of
     * entries here does not matter to the loops.
     */
    private static final String[] TRACK_PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.TRACK
    };

    /**
     * Columns for loadAlbumList. ALBUM_ART is read straight into each album's image, so that
     * loader needs no separate art map.
     */
    private static final String[] ALBUM_PROJECTION = {
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ALBUM_ART,
            MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS
    };

    /**
     * Columns for loadArtistList. There is no image column, so artist images are built separately
     * by getArtistArtMap.
     */
    private static final String[] ARTIST_PROJECTION = {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
    };

    /**
     * Public method to get instance of this
     * @return Instance of {@link LocalMusicManager}
     */
    public static LocalMusicManager getInstance() {
        // Initialization-on-demand holder: INSTANCE is created when InstanceHolder is first
        // initialized, which happens on the first call here. Class initialization runs once, so
        // concurrent first callers get the same object.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder of the single {@link LocalMusicManager} instance
     */
    static final class InstanceHolder {
        private static LocalMusicManager INSTANCE = new LocalMusicManager();
    }

    /**
     * private Constructor of {@link LocalMusicManager}
     */
    private LocalMusicManager() {

    }


    /**
     * Builds a local Track from one media row: setLocalTrack marks it local with the file path
     * from DATA. It gets exactly one Artist with id and name, and an Album whose image is a
     * RAW-typed Image around albumArt. albumArt is null when the album has no entry in the art
     * map.
     */
    private Track createTrack(final String id, final String title, final String localPath, final String albumId, final String albumTitle, final String albumArt, final String artistId, final String artistTitle) {
        Track track = new Track();

        track.id = id;
        track.setLocalTrack(true, localPath);
        track.title = title;

        ArrayList<Artist> artistList = new ArrayList<>();
        Artist artist = new Artist();
        artist.id = artistId;
        artist.name = artistTitle;
        artistList.add(artist);
        track.artistList = artistList;

        Album album = new Album();
        album.title = albumTitle;
        album.id = albumId;
        album.image = new Image(Image.ResourceType.RAW.code, albumArt);

        track.album = album;
        return track;
    }

    /**
     * The album's single artist carries only a name, because the albums projection has an artist
     * name column but no artist id.
     */
    private Album createAlbum(final String id, final String title, final String imageUrl, final String artist, final int trackCount) {
        Album album = new Album();

        album.id = id;
        album.title = title;
        album.trackCount = trackCount;
        // imageUrl is the ALBUM_ART path from the provider row, which may be null when the album
        // has no art.
        album.image = new Image(Image.ResourceType.RAW.code, imageUrl);

        ArrayList<Artist> artistList = new ArrayList<>();
        Artist albumArtist = new Artist();
        albumArtist.name = artist;
        artistList.add(albumArtist);
        album.artistList = artistList;

        return album;
    }

    /**
     * Wraps imageUrl, taken from getArtistArtMap, in a RAW Image; it is null for an artist none of
     * whose albums has art.
     */
    private Artist createArtist(final String id, final String title, final String imageUrl, final int trackCount, final int albumCount) {
        Artist artist = new Artist();
        artist.id = id;
        artist.name = title;
        artist.trackCount = trackCount;
        artist.image = new Image(Image.ResourceType.RAW.code, imageUrl);

        return artist;
    }

    /**
     * Result callbacks for the loaders. On success atCompleted runs first, synchronously on the
     * worker thread, before onCompleted is posted. onFailed receives the query exception, or null
     * when there was no resolver, no cursor or no matching rows.
     */
    public interface OnLoadListener<T> {
        @WorkerThread
        void atCompleted(MoreList<T> list);

        void onCompleted(MoreList<T> list);

        void onFailed(Exception e);
    }

    /**
     * COLLATE LOCALIZED makes SQLite sort titles by the device locale rather than raw byte order.
     */
    public void loadTrackListByTitleOrder(Context context, final OnLoadListener<Track> listener) {
        String sortOrder = MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC";
        queryTracks(context, sortOrder, listener);
    }

    /**
     * Newest first: DATE_ADDED descending.
     */
    public void loadTrackListByDateOrder(Context context, final OnLoadListener<Track> listener) {
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";

        queryTracks(context, sortOrder, listener);
    }

    /**
     * The limit is appended to the sort string, so it ends up in the SQL after ORDER BY. For
     * example, limitCount 20 gives "date_added DESC limit 20", and at most 20 rows come back.
     * totalCount then counts only those returned rows, not the whole library.
     */
    public void loadTrackListByDateOrder(Context context, int limitCount, final OnLoadListener<Track> listener) {
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC limit " + limitCount;

        queryTracks(context, sortOrder, listener);
    }

    /**
     * Shared body of the three track-list loaders, which differ only in sortOrder. Selection and
     * projection are fixed here.
     */
    private void queryTracks(Context context, final String sortOrder, final OnLoadListener<Track> listener) {
        // A null context or listener returns with no callback at all, so the caller hears nothing.
        if (context == null || listener == null) {
            return ;
        }
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            // A missing resolver is reported like an empty result: onFailed(null), posted through
            // MainThreadExecutor.
            dispatchNullFailure(listener);
            return ;
        }
        // The query and the cursor walk both run on this pool thread, so the caller's thread is
        // never blocked by provider I/O.
        ExecutorPool.TASK.execute(new Runnable() {
            @Override
            public void run() {
                // Keeps only rows MediaStore flags as music.
                final String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

                Cursor cursor;
                try {
                    // Only the query call is inside the try; an exception here goes to onFailed
                    // with that exception and nothing else is sent.
                    cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_PROJECTION, selection, null, sortOrder);
                } catch (Exception e) {
                    dispatchFailure(listener, e);
                    return ;
                }

                if (cursor == null) {
                    dispatchNullFailure(listener);
                    return ;
                }
                // An empty result counts as a failure with a null exception, not as an empty list.
                // The cursor is closed before returning.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    dispatchNullFailure(listener);
                    return ;
                }

                // The art map is built only after rows are known to exist, so an empty library
                // skips this second albums query.
                final HashMap<String, String> albumImageMap = getAlbumArtMap(resolver);

                // Column indices are looked up once, outside the loop, and reused for every row.
                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int artistTitleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int albumTitleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);

                final MoreList<Track> trackList = new MoreList<Track>();
                // getCount is the number of rows returned, which matches itemList's size once the
                // loop has added one Track per row.
                trackList.totalCount = cursor.getCount();
                trackList.itemList = new ArrayList<Track>();

                // do-while because moveToFirst has already placed the cursor on the first row; a
                // plain while on moveToNext would skip it.
                do {
                    String id = cursor.getString(idIndex);
                    String title = cursor.getString(titleIndex);
                    String data = cursor.getString(dataIndex);
                    String albumId = cursor.getString(albumIdIndex);
                    String albumTitle = cursor.getString(albumTitleIndex);
                    String artistId = cursor.getString(artistIdIndex);
                    String artistTitle = cursor.getString(artistTitleIndex);
                    // Lookup by the album id string; it gives null when that album had empty or no
                    // art in getAlbumArtMap.
                    String imageUrl = albumImageMap.get(albumId);

                    Track track = createTrack(id, title, data, albumId, albumTitle, imageUrl, artistId, artistTitle);
                    trackList.itemList.add(track);
                } while (cursor.moveToNext());

                // The cursor is closed and the temporary map is emptied before any callback, so
                // listeners never see an open cursor.
                cursor.close();
                albumImageMap.clear();

                // atCompleted gets the list on this worker thread. onCompleted later gets the same
                // list object through MainThreadExecutor, so changes made in atCompleted are
                // visible there.
                listener.atCompleted(trackList);
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted(trackList);
                    }
                }, null);

            }
        });
    }

    /**
     * Loads the music tracks of one album, numbered tracks in order and ties broken by date added.
     * Null checks, failure paths and threading match queryTracks.
     */
    public void loadAlbumTrackList(Context context, final String albumId, final OnLoadListener<Track> listener) {
        if (context == null || listener == null) {
            return ;
        }
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            dispatchNullFailure(listener);
            return ;
        }
        ExecutorPool.TASK.execute(new Runnable() {
            @Override
            public void run() {
                // albumId is bound through the "?" placeholder from selectionArgs, so its value is
                // never spliced into the SQL text.
                final String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 and " + MediaStore.Audio.Media.ALBUM_ID + " =? ";
                final String[] selectionArgs = new String[] { albumId };
                final String sortOrder = MediaStore.Audio.Media.TRACK + " ASC, " + MediaStore.Audio.Media.DATE_ADDED +" ASC";

                Cursor cursor;
                try {
                    cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_PROJECTION, selection, selectionArgs, sortOrder);
                } catch (Exception e) {
                    dispatchFailure(listener, e);
                    return ;
                }

                if (cursor == null) {
                    dispatchNullFailure(listener);
                    return ;
                }

                // No rows, for example an unknown albumId, again reaches onFailed(null) rather
                // than an empty list.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    dispatchNullFailure(listener);
                    return ;
                }

                // The art map covers every album in the library, even though rows here all share
                // one album id.
                final HashMap<String, String> albumImageMap = getAlbumArtMap(resolver);

                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int albumTitleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);

                int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int artistTitleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

                final MoreList<Track> trackMoreList = new MoreList<Track>();
                trackMoreList.totalCount = cursor.getCount();
                trackMoreList.itemList = new ArrayList<Track>();

                do {
                    String id = cursor.getString(idIndex);
                    String title = cursor.getString(titleIndex);
                    String data = cursor.getString(dataIndex);
                    String albumId = cursor.getString(albumIdIndex);
                    String albumTitle = cursor.getString(albumTitleIndex);
                    String artistId = cursor.getString(artistIdIndex);
                    String artistTitle = cursor.getString(artistTitleIndex);
                    String imageUrl = albumImageMap.get(albumId);

                    Track track = createTrack(id, title, data, albumId, albumTitle, imageUrl, artistId, artistTitle);
                    trackMoreList.itemList.add(track);

                } while (cursor.moveToNext());

                cursor.close();
                albumImageMap.clear();

                // Same two-step delivery as queryTracks: worker-thread atCompleted, then
                // onCompleted through MainThreadExecutor.
                listener.atCompleted(trackMoreList);
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted(trackMoreList);
                    }
                }, null);
            }
        });
    }

    /**
     * Loads every album sorted by localized title, with no IS_MUSIC filter, since the albums table
     * is queried directly. Art comes from each row's ALBUM_ART column, so no art map is built.
     */
    public void loadAlbumList(Context context, final OnLoadListener<Album> listener) {
        if (context == null || listener == null) {
            return ;
        }
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            dispatchNullFailure(listener);
            return ;
        }
        ExecutorPool.TASK.execute(new Runnable() {
            @Override
            public void run() {
                final String sortOrder = MediaStore.Audio.Albums.ALBUM + " COLLATE LOCALIZED ASC";

                Cursor cursor;
                try {
                    cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_PROJECTION, null, null, sortOrder);
                } catch (Exception e) {
                    dispatchFailure(listener, e);
                    return ;
                }

                if (cursor == null) {
                    dispatchNullFailure(listener);
                    return ;
                }
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    dispatchNullFailure(listener);
                    return ;
                }

                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
                int albumTitleIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                int albumArtIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
                // NUMBER_OF_SONGS is read with getInt and becomes each album's trackCount.
                int trackCountIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);

                final MoreList<Album> albumMoreList = new MoreList<Album>();
                albumMoreList.totalCount = cursor.getCount();
                albumMoreList.itemList = new ArrayList<Album>();

                do {
                    String id = cursor.getString(idIndex);
                    String title = cursor.getString(albumTitleIndex);
                    String artPath = cursor.getString(albumArtIndex);
                    String artist = cursor.getString(artistIndex);
                    int trackCount = cursor.getInt(trackCountIndex);

                    Album album = createAlbum(id, title, artPath, artist, trackCount);
                    albumMoreList.itemList.add(album);
                } while (cursor.moveToNext());

                cursor.close();

                // atCompleted runs here on the pool thread; onCompleted is posted afterwards with
                // the same list.
                listener.atCompleted(albumMoreList);
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted(albumMoreList);
                    }
                }, null);
            }
        });

    }

    /**
     * Loads the music tracks of one artist, grouped by album title, then track number, then date
     * added. Each Track keeps the artist id from its own row.
     */
    public void loadArtistTrackList(Context context, final String artistId, final OnLoadListener<Track> listener) {
        if (context == null || listener == null) {
            return ;
        }
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            dispatchNullFailure(listener);
            return ;
        }
        ExecutorPool.TASK.execute(new Runnable() {
            @Override
            public void run() {
                // artistId is bound through selectionArgs, the same way as albumId in
                // loadAlbumTrackList.
                final String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 and " + MediaStore.Audio.Media.ARTIST_ID + " =? ";
                final String[] selectionArgs = new String[] { artistId };
                // Album title is ordered plainly here, not with COLLATE LOCALIZED as in the
                // title-ordered lists.
                final String sortOrder = MediaStore.Audio.Media.ALBUM + " ASC, " + MediaStore.Audio.Media.TRACK + " ASC, " + MediaStore.Audio.Media.DATE_ADDED + " ASC";
                Cursor cursor;

                try {
                    cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_PROJECTION, selection, selectionArgs, sortOrder);
                } catch (Exception e) {
                    dispatchFailure(listener, e);
                    return ;
                }

                if (cursor == null) {
                    dispatchNullFailure(listener);
                    return ;
                }
                // An artist with no music rows yields onFailed(null).
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    dispatchNullFailure(listener);
                    return ;
                }
                // Art is looked up per row by album id, so tracks from different albums of the
                // artist can carry different images.
                final HashMap<String, String> albumImageMap = getAlbumArtMap(resolver);

                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int albumTitleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                
                int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int artistTitleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

                final MoreList<Track> trackMoreList = new MoreList<Track>();
                trackMoreList.totalCount = cursor.getCount();
                trackMoreList.itemList = new ArrayList<Track>();

                do {
                    String id = cursor.getString(idIndex);
                    String title = cursor.getString(titleIndex);
                    String data = cursor.getString(dataIndex);
                    String albumId = cursor.getString(albumIdIndex);
                    String albumTitle = cursor.getString(albumTitleIndex);
                    String trackArtistId = cursor.getString(artistIdIndex);
                    String artistTitle = cursor.getString(artistTitleIndex);
                    String imageUrl = albumImageMap.get(albumId);
                    
                    Track track = createTrack(id, title, data, albumId, albumTitle, imageUrl, trackArtistId, artistTitle);
                    trackMoreList.itemList.add(track);
                } while (cursor.moveToNext());

                cursor.close();
                albumImageMap.clear();

                listener.atCompleted(trackMoreList);
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted(trackMoreList);
                    }
                }, null);
            }
        });
    }

    /**
     * Loads all artists sorted by localized name. Each image comes from getArtistArtMap, which
     * runs two more queries, one over music tracks and one over albums.
     */
    public void loadArtistList(Context context, final OnLoadListener<Artist> listener) {
        if (context == null || listener == null) {
            return ;
        }
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            dispatchNullFailure(listener);
            return ;
        }
        ExecutorPool.TASK.execute(new Runnable() {
            @Override
            public void run() {
                final String sortOrder = MediaStore.Audio.Artists.ARTIST + " COLLATE LOCALIZED ASC";
                Cursor cursor;
                
                try {
                    cursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, ARTIST_PROJECTION, null, null, sortOrder);
                } catch (Exception e) {
                    dispatchFailure(listener, e);
                    return ;
                }
                if (cursor == null) {
                    dispatchNullFailure(listener);
                    return ;
                }
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    dispatchNullFailure(listener);
                    return ;
                }
                // Fetched only after the artist cursor has rows, so an empty artist table costs no
                // extra queries.
                final HashMap<String, String> artistImageMap = getArtistArtMap(resolver);

                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
                int artistTitleIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                int numTracksIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
                int numAlbumsIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);

                final MoreList<Artist> artistMoreList = new MoreList<Artist>();
                artistMoreList.totalCount = cursor.getCount();
                artistMoreList.itemList = new ArrayList<Artist>();
                
                do {
                    String id = cursor.getString(idIndex);
                    String title = cursor.getString(artistTitleIndex);
                    int trackCount = cursor.getInt(numTracksIndex);
                    int albumCount = cursor.getInt(numAlbumsIndex);
                    // This map is keyed by artist id, unlike the track loaders' map, which is
                    // keyed by album id.
                    String imageUrl = artistImageMap.get(id);
                    
                    Artist artist = createArtist(id, title, imageUrl, trackCount, albumCount);
                    artistMoreList.itemList.add(artist);
                } while (cursor.moveToNext());

                cursor.close();
                // Emptied before delivery; the map is local to this run and is not reused.
                artistImageMap.clear();

                listener.atCompleted(artistMoreList);
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted(artistMoreList);
                    }
                }, null);
            }
        });
    }

    /**
     * Sends onFailed(null), which stands for no resolver, no cursor or no rows. A non-null
     * argument therefore always means the query threw.
     */
    private void dispatchNullFailure(final OnLoadListener listener) {
        dispatchFailure(listener, null);
    }

    /**
     * Takes a raw OnLoadListener so that one helper serves the Track, Album and Artist loaders
     * alike; onFailed runs through MainThreadExecutor.
     */
    private void dispatchFailure(final OnLoadListener listener, final Exception e) {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(e);
            }
        }, null);
    }

    /**
     * Maps album id to album art path. Media._ID and Albums._ID are both "_id", so on the albums
     * URI that column holds the album id. Rows with null or empty art are left out, and the first
     * row seen for an id wins. An empty map comes back when the cursor is null or has no rows.
     */
    private HashMap<String, String> getAlbumArtMap(final ContentResolver resolver) {
        final String[] projByAlbum = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Albums.ALBUM_ART
        };
        // This query is outside any try here; an exception propagates into the calling
        // worker-thread runnable.
        final Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projByAlbum, null, null, null);
        final HashMap<String, String> albumImageMap = new HashMap<String, String>();
        if (cursor == null) {
            return albumImageMap;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return albumImageMap;
        }

        int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        int imageUrlIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

        do {
            String albumId = cursor.getString(idIndex);
            String albumImage = cursor.getString(imageUrlIndex);
            // Example: rows (3, "") then (3, "/a.jpg") give {3: "/a.jpg"}; a third row for id 3
            // would leave that entry unchanged.
            if (!albumImageMap.containsKey(albumId) && !TextUtils.isEmpty(albumImage)) {
                albumImageMap.put(albumId, albumImage);
            }
        } while (cursor.moveToNext());

        cursor.close();
        return albumImageMap;
    }

    /**
     * Maps artist id to an art path by walking music tracks as (artist, album) pairs and looking
     * each album up in getAlbumArtMap. The cursor has no sort order, so which qualifying album
     * wins follows the provider's row order. Artists whose albums all lack art get no entry.
     */
    private HashMap<String, String> getArtistArtMap(final ContentResolver resolver) {
        final String[] projByArtist = new String[] {
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID
        };
        final String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        final Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projByArtist, where, null, null);

        final HashMap<String, String> artistImageMap = new HashMap<String, String>();
        if (cursor == null) {
            return artistImageMap;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return artistImageMap;
        }

        // Built after the track cursor is known to have rows, which avoids the albums query when
        // there is no music.
        final HashMap<String, String> albumArtMap = getAlbumArtMap(resolver);

        int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
        int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        do {
            String albumId = cursor.getString(albumIdIndex);
            String artistId = cursor.getString(artistIdIndex);

            // An artist takes the art of the first of its albums that has one
            String albumImageUrl = albumArtMap.get(albumId);

            // Example: artist 9 on album 5 (no art) then album 7 ("/x.jpg") maps to "/x.jpg"; a
            // later album of artist 9 with art does not replace it.
            if (!artistImageMap.containsKey(artistId) && !TextUtils.isEmpty(albumImageUrl)) {
                artistImageMap.put(artistId, albumImageUrl);
            }
        } while (cursor.moveToNext());

        cursor.close();
        // Only the artist map is returned; the intermediate album map is emptied.
        albumArtMap.clear();
        return artistImageMap;
    }

    public void getCount(@NonNull final Context context,
                         @NonNull OnResult<Map<String, Integer>> listener) {

        if (context == null || listener == null) {
            return ;
        }

        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            // A missing resolver is reported as a new NullPointerException, while the load paths
            // report null.
            dispatchCountFailure(listener, new NullPointerException());
            return ;
        }

        ExecutorPool.TASK.execute(new Runnable() {
            @Override
            public void run() {

                // Filled on the worker thread and handed to onResult only after all three queries
                // have finished.
                final Map<String, Integer> countMap = new HashMap<>();

                try {
                    // Track Count
                    final String trackSelection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

                    // Only _ID is requested, since only the row count is used.
                    Cursor trackCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Audio.Media._ID},
                            trackSelection, null, null);

                    // A null cursor or zero rows leaves this key out of the map instead of storing
                    // 0.
                    if (trackCursor != null) {
                        if (trackCursor.moveToFirst()) {
                            countMap.put(COLUMN_LOCAL_TRACK_COUNT, trackCursor.getCount());
                        }
                        trackCursor.close();
                    }

                    // Album Count
                    Cursor albumCursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Audio.Media._ID},
                            null, null, null);

                    // The albums and artists URIs are counted without the IS_MUSIC filter used for
                    // tracks, so their counts cover every row of those tables.
                    if (albumCursor != null) {
                        if (albumCursor.moveToFirst()) {
                            countMap.put(COLUMN_LOCAL_ALBUM_COUNT, albumCursor.getCount());
                        }
                        albumCursor.close();
                    }

                    // Artist Count
                    Cursor artistCursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Audio.Media._ID},
                            null, null, null);

                    if (artistCursor != null) {
                        if (artistCursor.moveToFirst()) {
                            countMap.put(COLUMN_LOCAL_ARTIST_COUNT, artistCursor.getCount());
                        }
                        artistCursor.close();
                    }

                } catch (Exception e) {
                    // If any of the three queries throws, the counts gathered so far are dropped
                    // and the listener gets only onFail.
                    dispatchCountFailure(listener, e);
                    return;
                }

                // Success goes through dispatchRunnableOnHandler, while failures use the IfNeeded
                // variant in dispatchCountFailure.
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(countMap);
                    }
                }, null);
            }
        });
    }

    /**
     * Used both from the caller's thread, for a missing resolver, and from the worker thread, for
     * query exceptions, through MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded.
     */
    private void dispatchCountFailure(final OnResult<Map<String, Integer>> listener, final Throwable throwable) {
        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {
            @Override
            public void run() {
                listener.onFail(throwable);
            }
        }, null);
    }

}
