/*
 * Starts the StubServer, signs in a user and adds a TrackRankPagerFragment to a bare activity with
 * the daily tab as its default. It then polls until the daily tab's child fragment holds a
 * TrackRankResponse and checks that response's first entry. rankingOfTab looks only at the first
 * top-level fragment, so it depends on the pager being the only fragment the test adds. The @After
 * hook stops the server after each test.
 */
package com.linecorp.linemusic.android.contents.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.track.TrackRankResponse;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Top 100 screen opens on the tab it is asked for, and each tab asks for its own ranking
 * (real time, daily, weekly).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackRankTest {

    /**
     * Runs after every test, failed ones included, so the server started inside a test does not
     * outlive it.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds plus looper work), and returns null
     * instead of failing when nothing arrives, so the caller's assertNotNull reports the timeout.
     * A tab is matched by the content type it was created with, not by its position in the pager.
     */
    private static TrackRankResponse rankingOfTab(FragmentActivity activity, int index) throws InterruptedException {
        TrackRankResponse response = null;
        for (int i = 0; i < 100 && response == null; i++) {
            Thread.sleep(50);
            // The sleep gives the request time off the main thread; idle then runs the tasks
            // queued on the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
            // The tabs live in the pager's child fragment manager, and only tabs that have been
            // created are listed there.
            for (Fragment child : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
                if (child instanceof TrackRankTabFragment && child.getArguments().getInt(TrackRankTabFragment.PARAM_CONTENT_TYPE) == index) {
                    // A matching tab whose holder is still empty yields null, and the outer loop
                    // keeps waiting.
                    response = (TrackRankResponse) ((AbstractFragment) child).getModelViewController().mDataHolder.get();
                }
            }
        }
        return response;
    }

    @Test
    public void dailyTabShowsTheDailyRanking() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // The time suffix makes the first argument differ on every run.
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final TrackRankPagerFragment pager = new TrackRankPagerFragment();
        final Bundle args = new Bundle();
        args.putSerializable(TrackRankPagerFragment.PARAM_GA, TrackRankPagerFragment.GaNameFactory.CHART);
        // The default index is given as a content-type constant, the same value rankingOfTab later
        // compares with PARAM_CONTENT_TYPE.
        args.putInt(TrackRankPagerFragment.PARAM_DEFAULT_INDEX, TrackRankTabFragment.CONTENT_TYPE_DAILY);
        pager.setArguments(args);
        // commitNow adds the pager synchronously, so its child fragments are being created before
        // polling starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();

        final TrackRankResponse daily = rankingOfTab(activity, TrackRankTabFragment.CONTENT_TYPE_DAILY);
        assertNotNull(daily);
        // the stand-in's daily ranking is the real-time one moved up by one place, so its first
        // track was second in real time
        assertEquals(Integer.valueOf(2), daily.result.lineRankList.get(0).prevRank);
    }
}
