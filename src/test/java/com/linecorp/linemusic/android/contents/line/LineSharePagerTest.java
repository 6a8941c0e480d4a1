/*
 * Shares songs to a LINE chat room through the share pager, run in a Robolectric
 * MainFragmentActivity against a running StubServer with a signed-in user. The test opens the
 * pager, then polls the main looper until the pager controller and its current tab's selection
 * container exist. It then calls share twice, checking after each call whether the activity is
 * finishing. share adds one track to the selection, clicks the single visible confirm button, and
 * polls until the selection empties or the activity finishes. Teardown stops the server and signs
 * the user out, so each test starts with no user.
 */
package com.linecorp.linemusic.android.contents.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.ScreenTestSupport;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing songs to a LINE chat from the share pager: the picked songs go to the server, and the
 * screen closes with OK once every song is shared.
 */
@RunWith(RobolectricTestRunner.class)
public class LineSharePagerTest {

    @After
    public void stopServerAndSignOut() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    private static Track track(String id) {
        final Track track = new Track();
        track.id = id;
        return track;
    }

    /**
     * Depth-first walk of the view tree that adds each view whose id is confirm_btn and that is
     * shown. isShown excludes buttons inside hidden layouts, such as other tabs, so the caller's
     * check for exactly one match finds only the current tab's button.
     */
    private static void collect(View view, List<View> found) {
        if (view.getId() == R.id.confirm_btn && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    /** Picks the song and taps the current tab's confirm button, then waits for the share's answer. */
    private static void share(MainFragmentActivity activity, LineSharePagerModelViewController pager, Track track) throws Exception {
        pager.getCurrentTabSelectableItemContainer().add(track);
        final List<View> confirm = new ArrayList<>();
        collect(pager.getCurrentTab().getView(), confirm);
        assertEquals(1, confirm.size());
        // Moves Robolectric's clock forward five seconds before each click, so every confirm click
        // comes at least five seconds of virtual time after the previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        confirm.get(0).performClick();
        // Waits at most 200 × 20 ms, about four seconds, and stops early once the selection is
        // emptied or the activity starts finishing. A timeout is not an error here; the caller's
        // assertions check the outcome.
        for (int i = 0; i < 200 && !pager.getCurrentTabSelectableItemContainer().isEmpty() && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs any tasks the last answer posted before the caller inspects the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A share the server partly refuses (a song it lacks) leaves the screen open; sharing again works. */
    @Test
    public void afterASongIsRefusedTheNextShareStillGoesThrough() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // The login token includes the current time, so it differs on each run.
        UserManager.getInstance().updateLineLogin("local.ls1." + System.currentTimeMillis(), "ls1");
        ScreenTestSupport.bind(CacheService.class);
        ScreenTestSupport.bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        LineSharePagerFragment.startFragment(activity, "chat1", LineSharePagerFragment.LaunchMode.CHAT_ROOM);
        LineSharePagerModelViewController pager = null;
        // The pager fragment is added asynchronously, so the loop looks it up again on each pass
        // until both the controller and its selection container exist, for up to about four
        // seconds.
        for (int i = 0; i < 200 && (pager == null || pager.getCurrentTabSelectableItemContainer() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            final LineSharePagerFragment fragment = ScreenTestSupport.find(activity.getSupportFragmentManager(), LineSharePagerFragment.class);
            pager = fragment == null ? null : (LineSharePagerModelViewController) fragment.getModelViewController();
        }

        // The server refuses tr-none, so the activity must stay open for another share.
        share(activity, pager, track("tr-none"));
        assertFalse(activity.isFinishing());

        // The second share uses tr001, which the server accepts; the screen must then close with
        // RESULT_OK.
        share(activity, pager, track("tr001"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
