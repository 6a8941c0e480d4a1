package com.linecorp.linemusic.android.helper;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewTransitionHelperTest {

    /**
     * A fade-out of a shown view on a screen that has settled runs to its end and hides the view.
     */
    @Test
    public void aFadeOutOnASettledScreenHidesTheView() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final View view = new View(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewTransitionHelper.requestFadeOutAnimation(view, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, view.getVisibility());
    }
}
