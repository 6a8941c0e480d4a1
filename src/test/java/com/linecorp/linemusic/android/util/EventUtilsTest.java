package com.linecorp.linemusic.android.util;

import android.os.Looper;

import com.linecorp.linemusic.android.app.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventUtilsTest {

    /**
     * Moves the main looper's clock forward, which is the time the app reads.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Every tap handler asks isAbuseRequest first: a second tap inside UI_ABUSE_DELAY_TIME is
     * dropped, and a rejected tap doesn't extend the wait.
     */
    @Test
    public void aTapRightAfterAnotherIsAbuseUntilTheDelayHasPassed() {
        // Starts 10 s in, so the first tap is past any delay counted from clock zero.
        advance(10_000);
        assertFalse(EventUtils.isAbuseRequest());
        advance(Constants.UI_ABUSE_DELAY_TIME / 2);
        assertTrue(EventUtils.isAbuseRequest());
        // Half plus half is the full delay. The rejected tap at half did not restart the wait, so
        // this one passes.
        advance(Constants.UI_ABUSE_DELAY_TIME / 2);
        assertFalse(EventUtils.isAbuseRequest());
    }

    /**
     * Cancelling the edit-mode progress dialog leaves edit mode only once per delay.
     */
    @Test
    public void aDelayedRequestPassesOnlyAfterTheDelay() {
        advance(10_000);
        assertTrue(EventUtils.isDelyedRequest(Constants.UI_SAFE_ANIMATION_DELAY_TIME));
        // One ms short fails and exactly the delay passes: the boundary is inclusive.
        advance(Constants.UI_SAFE_ANIMATION_DELAY_TIME - 1);
        assertFalse(EventUtils.isDelyedRequest(Constants.UI_SAFE_ANIMATION_DELAY_TIME));
        advance(1);
        assertTrue(EventUtils.isDelyedRequest(Constants.UI_SAFE_ANIMATION_DELAY_TIME));
    }
}
