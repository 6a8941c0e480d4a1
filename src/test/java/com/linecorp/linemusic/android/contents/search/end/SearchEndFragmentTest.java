package com.linecorp.linemusic.android.contents.search.end;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.search.SearchAlbumResponse;
import com.linecorp.linemusic.android.model.search.SearchPlaylistResponse;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A search's result list (the "more" screen of one tab) asks the server for the keyword in its
 * mode and shows what matches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchEndFragmentTest {

    private static Object resultOf(SearchEndFragment.Mode mode, String keyword) throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.search." + System.currentTimeMillis(), "search");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final SearchEndFragment fragment = new SearchEndFragment();
        final Bundle args = new Bundle();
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

    @Test
    public void albumSearchShowsTheAlbumsWhoseTitleHoldsTheKeyword() throws Exception {
        final SearchAlbumResponse response = (SearchAlbumResponse) resultOf(SearchEndFragment.Mode.ALBUM, "rain");
        assertNotNull(response);
        assertEquals(1, response.result.searchResult.itemList.size());
        final Album album = response.result.searchResult.itemList.get(0);
        assertEquals("al02", album.id);
        assertTrue(album.title.toLowerCase().contains("rain"));
    }

    /** Playlists by track: the playlists holding a matching track, with the ids of those tracks. */
    @Test
    public void playlistByTrackSearchShowsThePlaylistsHoldingAMatchingTrack() throws Exception {
        final SearchPlaylistResponse response = (SearchPlaylistResponse) resultOf(SearchEndFragment.Mode.PLAYLIST_BY_TRACK, "rain road");
        assertNotNull(response);
        // "Rain Road" is tr004, which pl01, pl03 and pl04 hold
        assertEquals(3, response.result.searchResult.itemList.size());
        assertEquals("tr004", response.result.trackIds.get(0));
    }
}
