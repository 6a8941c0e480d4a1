/*
 * Adds a SearchGenreFragment to a bare activity, with a user signed in and the StubServer running.
 * It polls the controller's data holder until a GenreResponse arrives, then compares the genre
 * names in order. The @After hook stops the server after each test.
 */
package com.linecorp.linemusic.android.contents.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.model.genre.GenreResponse;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The genre grid of the search tab lists the server's genres and themes.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchGenreTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void genreGridListsTheGenres() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final SearchGenreFragment fragment = new SearchGenreFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The controller is read once, right after commitNow, and polled from then on, so it must
        // exist as soon as the fragment is added.
        final AbstractModelViewController<?> controller = fragment.getModelViewController();

        GenreResponse genres = null;
        for (int i = 0; i < 100 && genres == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Casts whatever the holder carries to GenreResponse; null means it has not loaded
            // yet.
            genres = (GenreResponse) controller.mDataHolder.get();
        }
        assertNotNull(genres);

        final List<String> names = new ArrayList<>();
        for (Genre genre : genres.result.getItemList()) {
            names.add(genre.name);
        }
        // List equality checks order as well as content, so a reordered server list fails.
        assertEquals(Arrays.asList("Pop", "Rock", "Jazz", "Electronic", "Rainy Day"), names);
    }
}
