/*
 * Types a keyword into the search field of a SearchFragment and waits until the controller's data
 * holder carries a SearchResultResponse. It then checks that every track and album title contains
 * the keyword, ignoring case. The holder may carry other values before the search result arrives,
 * so the loop accepts only a SearchResultResponse.
 */
package com.linecorp.linemusic.android.contents.search;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.search.SearchResult;
import com.linecorp.linemusic.android.model.search.SearchResultResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

/**
 * Typing a keyword in the search screen searches for it: the songs and albums found hold it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void typedKeywordFindsMatchingSongsAndAlbums() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final SearchFragment fragment = new SearchFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final AbstractModelViewController<?> controller = fragment.getModelViewController();

        // Searches the whole activity's views, so the field inside the fragment's view is found
        // after commitNow.
        final EditText input = activity.findViewById(R.id.search_edit_text);
        assertNotNull(input);
        // setText notifies the field's text watchers; no key events or submit action are sent.
        input.setText("rain");

        SearchResult result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(50);
            // idleFor advances the main looper's clock by 200 ms on each pass, so work posted with
            // a delay after typing also gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            final Object response = controller.mDataHolder.get();
            // Any other value in the holder counts as not loaded yet.
            result = response instanceof SearchResultResponse ? ((SearchResultResponse) response).result : null;
        }
        assertNotNull(result);

        // At least one track is required; the album list may be empty, and the album loop then
        // checks nothing.
        assertTrue(result.trackList.getItemList().size() > 0);
        for (Track track : result.trackList.getItemList()) {
            // Locale.ROOT keeps lower-casing independent of the device locale, and the title is
            // the assertion message, so a failure names the track.
            assertTrue(track.title, track.title.toLowerCase(Locale.ROOT).contains("rain"));
        }
        for (Album album : result.albumList.getItemList()) {
            assertTrue(album.title, album.title.toLowerCase(Locale.ROOT).contains("rain"));
        }
    }
}
