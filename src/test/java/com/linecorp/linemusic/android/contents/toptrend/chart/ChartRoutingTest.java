/*
 * Runs the chart screen against a local StubServer and checks where its section titles lead. The
 * test signs in a user, binds the cache and playback services, starts MainFragmentActivity and
 * adds a ChartFragment under a tag. It polls until the controller has built its section group. It
 * then calls onSeparatorClick on the click controllers of the first two sections and expects a
 * TrackRankPagerFragment carrying the CHART GA name, then an AlbumRankPagerFragment, in the
 * activity's fragment manager.
 */
package com.linecorp.linemusic.android.contents.toptrend.chart;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.ranking.AlbumRankPagerFragment;
import com.linecorp.linemusic.android.contents.ranking.TrackRankPagerFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The title of a chart section opens that section's full list: the song ranking opens the Top 100
 * (in its chart flavour), the album ranking the album Top 100.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartRoutingTest {

    @After
    public void stopServer() {
        // Runs after every test, so the stub server started on DEFAULT_PORT does not outlive the
        // test that started it.
        StubServer.stop();
    }

    /**
     * Each round sleeps 50 ms so work off the main thread can post its results, then runs what is
     * queued on the main looper; idle(5) waits about 250 ms.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sectionTitlesOpenTheirFullLists() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // The timestamp makes the login token different on every run, while the user name stays
        // u1.
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        // what Android does when the main screen binds the cache and playback services
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final ChartFragment chart = new ChartFragment();
        activity.getSupportFragmentManager().beginTransaction().add(chart, "chart").commitNow();
        final ChartModelViewController controller = (ChartModelViewController) chart.getModelViewController();
        // Polls at most 100 times, about 5 s, and stops as soon as the section group is non-empty;
        // a timeout does not fail here, but the asserts below then fail.
        for (int i = 0; i < 100 && controller.getLayoutAdapterItemGroup().isEmpty(); i++) {
            idle(1);
        }
        final RecyclerViewAdapter.AdapterItem[] sections = controller.mRecyclerViewAdapter.getAdapterItems();
        // Showing that no Top 100 is present before the click is what lets the later find prove
        // that the click opened it.
        assertFalse(find(activity.getSupportFragmentManager(), TrackRankPagerFragment.class) != null);

        ((ChartModelViewController.ChartClickEventController<?>) sections[0].getBasicClickEventController()).onSeparatorClick(0, null);
        // Gives the fragment transaction started by the click time to run before the manager is
        // searched.
        idle(5);
        final TrackRankPagerFragment top100 = find(activity.getSupportFragmentManager(), TrackRankPagerFragment.class);
        assertNotNull(top100);
        // The PARAM_GA argument tells the chart flavour of the Top 100 apart from the others.
        assertEquals(TrackRankPagerFragment.GaNameFactory.CHART, top100.getArguments().getSerializable(TrackRankPagerFragment.PARAM_GA));

        ((ChartModelViewController.ChartClickEventController<?>) sections[1].getBasicClickEventController()).onSeparatorClick(0, null);
        idle(5);
        assertNotNull(find(activity.getSupportFragmentManager(), AlbumRankPagerFragment.class));
    }
}
