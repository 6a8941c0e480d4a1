package com.linecorp.linemusic.android.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.login.SplashScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher activity: it opens on the splash screen, pushed into its own fragment stack. The
 * app's own MusicApplication runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeActivityTest {

    @Test
    public void launchShowsTheSplashInTheActivitysStack() {
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        Stackable stackable = activity.getStackable();
        assertEquals(1, stackable.getStackCount());
        Fragment shown = ((Fragment) stackable).getChildFragmentManager().findFragmentById(R.id.stack_container_layout);
        assertTrue(shown instanceof SplashScreenFragment);
    }
}
