/*
 * Tests of the offline cache database that run CacheDatabaseAdapter against Robolectric's SQLite.
 * Each test writes tracks, alone or within playlists, through the adapter's asynchronous insert
 * and then reads them back by state, page, title search, playlist or artist. A Result listener
 * records what the adapter reports, and its await method lets the test thread wait for it. Two
 * tests go further: one sets an older schema version on the database file before the adapter uses
 * it, and another runs an adapter-built selection straight against the raw database.
 */
package com.linecorp.linemusic.android.cache.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.cache.database.entity.MetadataTrack;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The offline cache database: tracks written with their albums come back by state, page and
 * title.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheDatabaseAdapterTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own adapter.
     */
    private final CacheDatabaseAdapter adapter = new CacheDatabaseAdapter();

    /**
     * Collects the callbacks of one adapter call so the test thread can wait for them and then
     * inspect the result or the exception.
     */
    static final class Result<T> extends SimpleOnResultListener<T> {
        T result;
        Exception exception;
        boolean finished;

        @Override
        public void onResult(DataParam param, T result) {
            super.onResult(param, result);
            // Each callback calls super first, so the base listener's handling still runs before
            // the value is kept.
            this.result = result;
        }

        @Override
        public void onFail(DataParam param, @NonNull Exception e) {
            super.onFail(param, e);
            this.exception = e;
        }

        @Override
        public void onFinally(DataParam param) {
            super.onFinally(param);
            // await watches only this flag, and the tests read result and exception once it is
            // set.
            finished = true;
        }

        /**
         * Polls at most 500 rounds with a 10 ms sleep each, about 5 s of wall time, before the
         * test fails. It returns this so a call can chain, as in inserted.await().exception.
         */
        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && !finished; i++) {
                // Callbacks the adapter posts to the main looper run only when the test idles it;
                // the sleep lets work on other threads progress between rounds.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // A call that never finishes fails here with a message, instead of a later null result
            // causing a NullPointerException.
            assertTrue("the database call did not finish", finished);
            return this;
        }
    }

    /**
     * Each track gets its own Album object; tracks given the same albumId share only the id and
     * the title "Album " + albumId.
     */
    private static Track track(String id, String title, String albumId) {
        final Track track = new Track();
        track.id = id;
        track.title = title;
        track.album = new Album();
        track.album.id = albumId;
        track.album.title = "Album " + albumId;
        return track;
    }

    /**
     * Uses the list form of insertOrUpdateTrack with null as its second and fourth arguments, and
     * fails the test if the write reports an exception.
     */
    private void insert(Track... tracks) throws InterruptedException {
        final Result<List<Object>> inserted = new Result<>();
        adapter.insertOrUpdateTrack(Arrays.asList(tracks), null, inserted, null);
        assertNull(inserted.await().exception);
    }

    @Test
    public void insertedTracksComeBackAsAPageWithCounts() throws Exception {
        // Three tracks on two albums; in title order they sort Blue, Green, Red.
        insert(track("t1", "Blue", "a1"), track("t2", "Green", "a1"), track("t3", "Red", "a2"));

        final Result<List<List<Object>>> page = new Result<>();
        // The paging arguments "0" and "2" limit the first list to two tracks, while the list of
        // lists also carries two count rows.
        adapter.selectTrackWithCount(CacheState.FLAG_NORMAL_STATE | CacheState.FLAG_PREPARED_STATE,
                "0", "2", null, null, MetadataTrack.OrderType.ALPHABET, page, null);
        page.await();

        assertNull(page.exception);
        assertEquals(3, page.result.size());
        assertEquals(2, page.result.get(0).size());
        // With ALPHABET order, Blue, the first title, comes first, and it still carries its album
        // id.
        assertEquals("Blue", ((Track) page.result.get(0).get(0)).title);
        assertEquals("a1", ((Track) page.result.get(0).get(0)).album.id);
        // With no title filter, both counts equal all three inserted tracks.
        assertEquals(3, ((MetadataTrack.Count) page.result.get(1).get(0)).count);
        assertEquals(3, ((MetadataTrack.Count) page.result.get(2).get(0)).count);
    }

    @Test
    public void titleSearchNarrowsTheMatchCountButNotTheTotal() throws Exception {
        insert(track("t1", "Blue", "a1"), track("t2", "Green", "a1"));

        final Result<List<List<Object>>> page = new Result<>();
        // "gre" is the title search; as the asserts show, the lower-case text still finds "Green".
        adapter.selectTrackWithCount(CacheState.FLAG_NORMAL_STATE | CacheState.FLAG_PREPARED_STATE,
                null, null, "gre", null, MetadataTrack.OrderType.ALPHABET, page, null);
        page.await();

        assertNull(page.exception);
        assertEquals(1, page.result.get(0).size());
        assertEquals("t2", ((Track) page.result.get(0).get(0)).id);
        // The second list counts only the matches (1), while the third still counts all tracks in
        // the states (2).
        assertEquals(1, ((MetadataTrack.Count) page.result.get(1).get(0)).count);
        assertEquals(2, ((MetadataTrack.Count) page.result.get(2).get(0)).count);
    }

    /** A cache kept by an older version of the app (database version 6) is upgraded and takes songs. */
    @Test
    public void aCacheFromAnOlderVersionIsUpgradedAndTakesTracks() throws Exception {
        // Opening the adapter's database file directly and setting version 6 means the adapter's
        // next open finds that older version.
        final SQLiteDatabase old = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase(CacheDatabaseAdapter.DB_FILE, 0, null);
        old.setVersion(6);
        old.close();

        // The insert asserts no exception, so this fails if the upgraded database cannot take a
        // track.
        insert(track("t1", "Blue", "a1"));

        final Result<List<Track>> tracks = new Result<>();
        adapter.selectTrack(CacheState.FLAG_NORMAL_STATE | CacheState.FLAG_PREPARED_STATE,
                null, null, null, null, MetadataTrack.OrderType.ASC, tracks, null);
        assertNull(tracks.await().exception);
        assertEquals("t1", tracks.result.get(0).id);
    }

    /** A song in two playlists carries, in each, the id of its own place there. */
    @Test
    public void aSongInTwoPlaylistsCarriesTheIdOfEachPlace() throws Exception {
        final Playlist first = new Playlist();
        first.id = "ext1";
        first.entityId = "pl1";
        final Playlist second = new Playlist();
        second.id = "ext2";
        second.entityId = "pl2";
        final Result<List<Object>> firstInserted = new Result<>();
        // Playlist form of the insert: t1 goes into both playlists, and t2 only into the first.
        adapter.insertOrUpdateTrack(first, Arrays.asList(track("t1", "Blue", "a1"), track("t2", "Green", "a1")),
                null, firstInserted, null);
        assertNull(firstInserted.await().exception);
        final Result<List<Object>> secondInserted = new Result<>();
        adapter.insertOrUpdateTrack(second, Arrays.asList(track("t1", "Blue", "a1")), null, secondInserted, null);
        assertNull(secondInserted.await().exception);

        final Result<List<Track>> inFirst = new Result<>();
        adapter.selectTrackOfPlaylist(CacheState.FLAG_NORMAL_STATE | CacheState.FLAG_PREPARED_STATE, first, inFirst, null);
        inFirst.await();
        final Result<List<Track>> inSecond = new Result<>();
        adapter.selectTrackOfPlaylist(CacheState.FLAG_NORMAL_STATE | CacheState.FLAG_PREPARED_STATE, second, inSecond, null);
        inSecond.await();

        assertEquals("t1", inFirst.result.get(0).id);
        assertEquals("t1", inSecond.result.get(0).id);
        // Same track id in both playlists, yet each row carries its own wrap track id.
        assertNotEquals(inFirst.result.get(0).getWrapTrackId(), inSecond.result.get(0).getWrapTrackId());
    }

    /** The tracks of an artist leave out those of an artist whose id only holds that id. */
    @Test
    public void tracksOfAnArtistLeaveOutAnArtistWhoseIdHoldsItsId() throws Exception {
        final Track[] tracks = {track("t1", "Blue", "a1"), track("t2", "Green", "a1")};
        // "ar12" begins with "ar1", so a match that is not exact on the id would also catch t2.
        final String[] artistIds = {"ar1", "ar12"};
        for (int i = 0; i < tracks.length; i++) {
            final Artist artist = new Artist();
            artist.id = artistIds[i];
            artist.name = "Artist " + artistIds[i];
            tracks[i].artistList = new ArrayList<>(Arrays.asList(artist));
        }
        insert(tracks);

        // The selection is built for artist "ar1" and is run below on the raw database, which
        // checks the where clause itself rather than the adapter's select.
        final MetadataTrack ofArtist = new MetadataTrack(null, MetadataTrack.SelectionType.ARTIST, "ar1",
                MetadataTrack.OrderType.ASC, null, null, null);
        final SQLiteDatabase database = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase(CacheDatabaseAdapter.DB_FILE, 0, null);
        // Only the ID column is read, which is enough to tell which tracks matched.
        final Cursor cursor = database.query(ofArtist.getTable(), new String[]{"ID"},
                ofArtist.getWhere(), ofArtist.getWhereArguments(), null, null, null);
        final List<String> found = new ArrayList<>();
        while (cursor.moveToNext()) {
            found.add(cursor.getString(0));
        }
        cursor.close();
        database.close();
        // Only t1 comes back, so the artist match is on the whole id.
        assertEquals(Arrays.asList("t1"), found);
    }
}
