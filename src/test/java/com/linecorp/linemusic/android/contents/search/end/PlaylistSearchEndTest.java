/*
 * Opens a SearchEndFragment in PLAYLIST_BY_TRACK mode with a keyword, then checks the playlists
 * found and the ids of the matched tracks. resultOf does all the setup: it starts the server,
 * signs in, passes a SearchEndFragment.Parameter under the "listParameter" key and polls for the
 * first non-null data. The @After hook stops the server and clears the login.
 */
package com.linecorp.linemusic.android.contents.search.end;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.search.SearchPlaylistResponse;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "more" screen of the playlists-by-song search tab: the playlists that hold a song matching
 * the keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSearchEndTest {

    @After
    public void stopServerAndSignOut() {
        StubServer.stop();
        // Runs even when the test fails, so the login made in resultOf does not remain.
        UserManager.getInstance().clearLineLogin(null);
    }

    /**
     * Returns the holder's raw value, or null after 100 tries of 50 ms; the caller casts it to the
     * response that the mode should produce.
     */
    private static Object resultOf(SearchEndFragment.Mode mode, String keyword) throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.search." + System.currentTimeMillis(), "search");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final SearchEndFragment fragment = new SearchEndFragment();
        final Bundle args = new Bundle();
        // The argument key must be the one SearchEndFragment reads; the third Parameter argument
        // is passed as given.
        args.putSerializable("listParameter", new SearchEndFragment.Parameter(mode, keyword, "session1"));
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Object response = null;
        for (int i = 0; i < 100 && response == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            response = fragment.getModelViewController().mDataHolder.get();
        }
        return response;
    }

    /** The playlists holding a matching song come with the ids of the songs that matched. */
    @Test
    public void playlistByTrackSearchShowsThePlaylistsHoldingAMatchingTrack() throws Exception {
        // The keyword is lower case and has two words; the check below expects it to reach the
        // capitalised title.
        final SearchPlaylistResponse response = (SearchPlaylistResponse) resultOf(SearchEndFragment.Mode.PLAYLIST_BY_TRACK, "rain road");
        assertNotNull(response);
        // "Rain Road" is tr004, which pl01, pl03 and pl04 hold
        assertEquals(3, response.result.searchResult.itemList.size());
        // If no ids come back, get(0) throws IndexOutOfBoundsException, which also fails the test.
        assertEquals("tr004", response.result.trackIds.get(0));
    }
}
