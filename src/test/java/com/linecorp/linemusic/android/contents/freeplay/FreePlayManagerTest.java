/*
 * Checks the FreePlayManager singleton against a grant of two plays. tryConsume marks a track as
 * pending without using a play. consumed then uses one play for that pending track, up to the
 * grant. getAvailableTrackNum, getConsumedTracks and isLastConsumedTrack read the result. Seeding
 * via setFreePlayState at the start sets the grant this test relies on.
 */
package com.linecorp.linemusic.android.contents.freeplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.linecorp.linemusic.android.model.freeplay.FreePlayState;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The free-play trial: the server grants a number of full plays, each play the player confirms
 * uses one, and no play beyond the grant is counted.
 */
@RunWith(RobolectricTestRunner.class)
public class FreePlayManagerTest {

	/**
	 * A track with only its id set, which is all these calls look at in this test.
	 */
	private static Track track(String id) {
		Track track = new Track();
		track.id = id;
		return track;
	}

	@Test
	public void onlyConfirmedPlaysUpToTheGrantAreCounted() {
		FreePlayState granted = new FreePlayState();
		granted.freePlayListenedTracks = new ArrayList<Track>();
		granted.maxFreePlayCount = 2;
		granted.remainingFreePlayCount = 2;
		FreePlayManager manager = FreePlayManager.getInstance();
		manager.setFreePlayState(granted);

		// tryConsume alone leaves the count at 2, as asserted next.
		manager.tryConsume(track("t1"));
		assertEquals(2, manager.getAvailableTrackNum());
		// "T1" matches the pending "t1", so ids are compared ignoring case.
		assertTrue(manager.isLastConsumedTrack(track("T1")));
		manager.consumed();
		// The second consumed with no new tryConsume uses nothing: two calls leave 1, not 0.
		manager.consumed();
		assertEquals(1, manager.getAvailableTrackNum());

		manager.tryConsume(track("t2"));
		manager.consumed();
		// The grant is spent after t2, so t3 is never counted.
		manager.tryConsume(track("t3"));
		manager.consumed();

		assertEquals(0, manager.getAvailableTrackNum());
		// Only t1 and t2 are recorded, and t2 stays the last consumed track.
		assertEquals(2, manager.getConsumedTracks().size());
		assertTrue(manager.isLastConsumedTrack(track("t2")));
		assertFalse(manager.isLastConsumedTrack(track("t3")));
	}
}
