/*
 * Checks that the delay starts at its initial value, is multiplied by the factor on each call, is
 * clamped at the cap and returns to the start after reset. It also checks that a negative initial
 * value is refused.
 */
package com.linecorp.trackingservice.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExponentialBackoffCounterTest {

    @Test
    public void backoffGrowsUpToItsCapAndResets() {
        ExponentialBackoffCounter counter = new ExponentialBackoffCounter(1000, 2.0f, 5000);
        assertEquals(1000, counter.nextBackoff());
        assertEquals(2000, counter.nextBackoff());
        assertEquals(4000, counter.nextBackoff());
        // 4000 × 2 = 8000, clamped to the 5000 cap; the next call stays there.
        assertEquals(5000, counter.nextBackoff());
        assertEquals(5000, counter.nextBackoff());
        // reset goes back to the initial 1000, not to the cap.
        counter.reset();
        assertEquals(1000, counter.nextBackoff());
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeInitialBackoffIsRefused() {
        new ExponentialBackoffCounter(-1, 2.0f);
    }
}
