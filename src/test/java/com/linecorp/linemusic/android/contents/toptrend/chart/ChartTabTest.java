/*
 * Starts a StubServer and a signed-in user, adds a ChartFragment to a plain FragmentActivity's
 * content view, and waits until its controller has built the section group. It then checks the
 * adapter's items by position, which makes the order the server sends part of the expected result.
 * The expected order is the song ranking, album ranking and genres, then a second ranking and the
 * listened ranking.
 */
package com.linecorp.linemusic.android.contents.toptrend.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.GenreListAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.LineAlbumRankingAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.ListenedDisplayTrackRankingAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.RankingAdapterItem;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chart tab asks the server for the chart and shows the song ranking, the album ranking and
 * the genres, in the server's order.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTabTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void chartShowsRankingsAndGenresInTheServersOrder() throws Exception {
        // The server listens on DEFAULT_PORT and is stopped in stopServer after the test.
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final ChartFragment fragment = new ChartFragment();
        // commitNow attaches the fragment synchronously, so its controller exists on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final ChartModelViewController controller = (ChartModelViewController) fragment.getModelViewController();

        // Up to 100 rounds of a 50 ms sleep plus a main-looper idle, about 5 s, ending once any
        // section has been built.
        for (int i = 0; i < 100 && controller.getLayoutAdapterItemGroup().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        final RecyclerViewAdapter.AdapterItem[] sections = controller.mRecyclerViewAdapter.getAdapterItems();
        // Five items in total; the checks below fix the type at each index.
        assertEquals(5, sections.length);
        assertTrue(sections[0] instanceof RankingAdapterItem);
        assertTrue(sections[1] instanceof LineAlbumRankingAdapterItem);
        assertTrue(sections[2] instanceof GenreListAdapterItem);
        // the BGM and melody ranking, then the user's play ranking
        assertTrue(sections[3] instanceof RankingAdapterItem);
        // The last section uses its own item type rather than RankingAdapterItem.
        assertTrue(sections[4] instanceof ListenedDisplayTrackRankingAdapterItem);
    }
}
