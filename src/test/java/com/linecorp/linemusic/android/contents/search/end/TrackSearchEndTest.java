/*
 * Opens a SearchEndFragment in TRACK mode for the keyword "e", waits for the first page, asks the
 * controller for the next one and checks the merged list. waitForTracks polls the data holder
 * until its item list reaches a minimum size. The test uses that minimum to tell the first page
 * from the second. The @After hook stops the server.
 */
package com.linecorp.linemusic.android.contents.search.end;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.search.SearchTrackResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * "See all songs" of a search: the songs that match the keyword, page after page.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackSearchEndTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Checks before sleeping, so data that is already present returns at once; after 100 tries it
     * gives up with an AssertionError.
     */
    private static List<Track> waitForTracks(AbstractModelViewController<?> controller, int atLeast) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            final SearchTrackResponse response = (SearchTrackResponse) controller.mDataHolder.get();
            // A response with fewer items than atLeast counts as not loaded. After more is
            // requested, the holder still shows the 20-item first page until the next page lands.
            if (response != null && response.result != null && response.result.searchResult.getItemList().size() >= atLeast) {
                return response.result.searchResult.getItemList();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no page of " + atLeast + " tracks");
    }

    @Test
    public void songsMatchTheKeywordAndTheNextPageFollowsTheFirst() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final SearchEndFragment fragment = new SearchEndFragment();
        final Bundle args = new Bundle();
        args.putSerializable("listParameter", new SearchEndFragment.Parameter(SearchEndFragment.Mode.TRACK, "e", "s1"));
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final AbstractModelViewController<?> controller = fragment.getModelViewController();

        final List<Track> first = waitForTracks(controller, 1);
        // The first page holds exactly 20 tracks, and hasMore must be true for another page to
        // exist.
        assertEquals(20, first.size());
        final SearchTrackResponse firstResponse = (SearchTrackResponse) controller.mDataHolder.get();
        assertTrue(firstResponse.result.searchResult.hasMore());

        // what the "more" row at the end of the list does when it is shown
        controller.requestApi(false);
        // Waits until the holder's list is longer than the first 20, which means the second page
        // has been merged in.
        final List<Track> all = waitForTracks(controller, 21);

        final Set<String> ids = new HashSet<>();
        for (Track track : all) {
            assertTrue(track.title, track.title.toLowerCase(Locale.ROOT).contains("e"));
            ids.add(track.id);
        }
        // The set drops duplicates, so equal sizes mean no track id appears twice across the two
        // pages.
        assertEquals(all.size(), ids.size());
        // hasMore must now be false: the second page is the last.
        assertFalse(((SearchTrackResponse) controller.mDataHolder.get()).result.searchResult.hasMore());
    }
}
