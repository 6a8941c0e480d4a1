/*
 * Hosts NewPlaylistFragment against the StubServer with user u1 signed in, and reads recommended
 * playlist ids from the controller's data holder. waitForPlaylists polls until at least a given
 * number are loaded. After the first page, the test scrolls the list to its end and waits for more
 * items. The playlists from both pages must appear in order, with none missing or repeated.
 * Teardown stops the server.
 */
package com.linecorp.linemusic.android.contents.newrelease;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.top.RecommendPlaylist;
import com.linecorp.linemusic.android.model.top.RecommendPlaylistResponse;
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
 * Playlist picks: the picked playlists, page after page, in the server's order.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistPicksTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Checks the data before sleeping, so it returns at once if enough playlists are already
     * loaded. Otherwise it retries up to 100 × 50 ms, idling the main looper. It returns every
     * loaded id in list order, not just the first atLeast.
     */
    private static List<String> waitForPlaylists(AbstractModelViewController<?> controller, int atLeast) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            final RecommendPlaylistResponse response = (RecommendPlaylistResponse) controller.mDataHolder.get();
            if (response != null && response.result.getItemList().size() >= atLeast) {
                final List<String> ids = new ArrayList<>();
                for (RecommendPlaylist playlist : response.result.getItemList()) {
                    ids.add(playlist.id);
                }
                return ids;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("fewer than " + atLeast + " playlists");
    }

    @Test
    public void pagesFollowEachOtherInTheServersOrder() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final NewPlaylistFragment fragment = new NewPlaylistFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final AbstractModelViewController<?> controller = fragment.getModelViewController();

        // the server sends two playlists a page; scrolled to the end of the first page, the
        // "more" row shows, and showing it loads the next page after the first
        waitForPlaylists(controller, 2);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Scrolls to the adapter's last position, the "more" row, so the next page is requested.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Waiting for at least three playlists proves the second page arrived. Expecting exactly
        // pl01 to pl04 shows it was appended after the first page, in order.
        assertEquals(Arrays.asList("pl01", "pl02", "pl03", "pl04"), waitForPlaylists(controller, 3));
    }
}
