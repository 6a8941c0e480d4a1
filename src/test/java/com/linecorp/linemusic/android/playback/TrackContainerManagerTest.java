/*
 * Exercises the shared TrackContainerManager singleton in slot 0. The first test adds a
 * three-track list with playlist metadata, takes refer keys by play index, and moves around the
 * queue with next and previous. The second test turns shuffle on, queues a track with no next key,
 * and checks that it is last in both base and play order. Both tests share one instance, so the
 * shuffle test toggles the mode back in finally.
 */
package com.linecorp.linemusic.android.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.linecorp.linemusic.android.io.playback.PlaybackParam;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.track.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue: moving through it with and without repeat, and the list it was queued from.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackContainerManagerTest {

    /**
     * A minimal track: an id for lookups and a title derived from it.
     */
    private static Track track(String id) {
        final Track track = new Track();
        track.id = id;
        track.title = "Title " + id;
        return track;
    }

    @Test
    public void queueMovesInOrderAndWrapsOnlyWithRepeat() {
        final TrackContainerManager manager = TrackContainerManager.getInstance();
        final List<Track> tracks = new ArrayList<>();
        tracks.add(track("t1"));
        tracks.add(track("t2"));
        tracks.add(track("t3"));
        // Slot 0 gets the three tracks with list id pl01, which getListId returns later.
        manager.addTrack(0, new PlaybackParam.Builder(new ListMetadataImpl("playlist", "pl01")).setTrack(tracks).create());

        // Queue entries are addressed by refer key, not by track id. Play indexes 0 and 2 are the
        // first and last entries in play order.
        final String first = manager.getReferKeyFromPlayIndex(0, 0);
        final String last = manager.getReferKeyFromPlayIndex(0, 2);
        assertEquals(3, manager.size(0));

        assertTrue(manager.setCurrentReferKey(first));
        // next(false) returns the key after the current one without moving. hasPrevious is still
        // false afterwards, and previous(true) from the first entry wraps to the last.
        assertEquals("t2", manager.getTrack(0, manager.next(false)).id);
        assertFalse(manager.hasPrevious());
        assertEquals(last, manager.previous(true));
        assertEquals("pl01", manager.getListId());

        assertTrue(manager.setCurrentReferKey(last));
        assertFalse(manager.hasNext());
        // At the last entry, next without repeat gives null, and with repeat it wraps to the first
        // key.
        assertNull(manager.next(false));
        assertEquals(first, manager.next(true));

        // A key that is not in the queue clears the position.
        assertFalse(manager.setCurrentReferKey("missing"));
    }

    @Test
    public void aTrackAddedAtTheEndWhileShufflingJoinsThePlayOrder() {
        final TrackContainerManager manager = TrackContainerManager.getInstance();
        final List<Track> tracks = new ArrayList<>();
        tracks.add(track("t1"));
        tracks.add(track("t2"));
        tracks.add(track("t3"));
        manager.addTrack(0, new PlaybackParam.Builder(new ListMetadataImpl("playlist", "pl01")).setTrack(tracks).create());
        // Toggles only when the mode is not 1, so the body always runs in mode 1.
        if (manager.getShuffleMode(0) != 1) {
            manager.toggleShuffle(0);
        }

        try {
            // No next key: the track goes to the end of the queue and is played last.
            manager.addTrackToNext(0, track("t4"), null, new ListMetadataImpl("playlist", "pl01"));
            // Base index 3 is the fourth entry in added order. The same key at play index 3 shows
            // it was placed last in the shuffled order too.
            final String added = manager.getReferKeyFromBaseIndex(0, 3);
            assertEquals("t4", manager.getTrack(0, added).id);
            assertEquals(added, manager.getReferKeyFromPlayIndex(0, 3));
        } finally {
            // Runs even when an assertion fails, so the shared singleton is not left in the mode
            // this test set.
            manager.toggleShuffle(0);
        }
    }
}
