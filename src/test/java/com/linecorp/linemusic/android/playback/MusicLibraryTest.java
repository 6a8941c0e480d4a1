/*
 * Covers two parts of MusicLibrary. unzipMusicMetadata reads a gzip-compressed, parceled list of
 * MusicMetadata. startServiceSafely starts a service. The tests check that ids, titles, nested
 * album and artist metadata and the local flag come back, and that null, empty or corrupt input
 * gives an empty list. They also check that a plain start marks the intent as not started in the
 * foreground.
 */
package com.linecorp.linemusic.android.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * The track list a partner app hands over with a PLAY_LIST command, and the way services are
 * started for it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    /**
     * Builds input in the form unzipMusicMetadata reads: writeTypedList, then marshall for the raw
     * bytes, then gzip. Closing the gzip stream in try-with-resources writes its trailer before
     * toByteArray reads the buffer.
     */
    private static byte[] zip(List<MusicLibrary.MusicMetadata> list) throws Exception {
        final Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(list);
        final byte[] raw = parcel.marshall();
        parcel.recycle();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(raw);
        }
        return out.toByteArray();
    }

    @Test
    public void handedOverTrackListIsReadBack() throws Exception {
        final List<MusicLibrary.MusicMetadata> sent = new ArrayList<>();
        sent.add(new MusicLibrary.MusicMetadata.Builder("mt01")
                .setTrackTitle("First")
                .setAlbum(new MusicLibrary.ImageMetadata.Builder("al01").setName("Album").setThumbnailUrl("http://img/al01").create())
                .addTrackArtist(new MusicLibrary.ImageMetadata.Builder("ar01").setName("Anna").create())
                .addTrackArtist(new MusicLibrary.ImageMetadata.Builder("ar02").setName("Ben").create())
                .addAlbumArtist(new MusicLibrary.ImageMetadata.Builder("ar01").setName("Anna").create())
                .create());
        // The second track has no album and no artists, and has the local flag set, which covers
        // the empty cases.
        sent.add(new MusicLibrary.MusicMetadata.Builder("mt02").setTrackTitle("Second").setLocalMusic(true).create());

        final ArrayList<MusicLibrary.MusicMetadata> read = MusicLibrary.getInstance().unzipMusicMetadata(zip(sent));

        assertEquals(2, read.size());
        assertEquals("mt01", read.get(0).musicId);
        assertEquals("al01", read.get(0).album.id);
        assertEquals("http://img/al01", read.get(0).album.thumbnailUrl);
        // Track artist names are joined with a comma and a space, in the order they were added.
        assertEquals("Anna, Ben", read.get(0).getTrackArtistNames());
        assertEquals(1, read.get(0).albumArtistList.size());
        assertEquals("Second", read.get(1).trackTitle);
        assertTrue(read.get(1).isLocalMusic);
        // No track artists gives an empty string, not null.
        assertEquals("", read.get(1).getTrackArtistNames());
    }

    @Test
    public void missingOrBrokenTrackListGivesAnEmptyList() {
        assertTrue(MusicLibrary.getInstance().unzipMusicMetadata(null).isEmpty());
        assertTrue(MusicLibrary.getInstance().unzipMusicMetadata(new byte[0]).isEmpty());
        // Four bytes that are not gzip data still give an empty list rather than an exception.
        assertTrue(MusicLibrary.getInstance().unzipMusicMetadata(new byte[]{1, 2, 3, 4}).isEmpty());
    }

    @Test
    public void plainStartTellsTheServiceItIsNotInTheForeground() {
        final Application app = RuntimeEnvironment.getApplication();
        // Uses an explicit component and an action of its own, so the check below can find that
        // exact intent among the recorded starts.
        MusicLibrary.startServiceSafely(app, new Intent("some.action").setClassName(app, "x.Service"));

        final Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("some.action", started.getAction());
        // ForegroundServiceHelper reads a missing extra as "started in the foreground".
        assertTrue(started.hasExtra("startedForegroundService"));
        // The default of true makes this strict: the extra must be present and explicitly false.
        assertFalse(started.getBooleanExtra("startedForegroundService", true));
    }
}
