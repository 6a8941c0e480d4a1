/*
 * Checks that Robolectric's application is MusicApplication and that startup has set up its static
 * context and handler and the worker and main-thread executors.
 */
package com.linecorp.linemusic.android;

import android.os.Looper;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicApplicationTest {

    /**
     * The app's start: Android creates the manifest's MusicApplication, whose onCreate publishes
     * it and binds the executors every screen posts to.
     */
    @Test
    public void onCreatePublishesTheApplicationAndPreparesTheExecutors() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MusicApplication);
        assertSame(RuntimeEnvironment.getApplication(), MusicApplication.getApplication());
        assertNotNull(MusicApplication.getContext());

        // The shared handler must run on the main looper, and MainThreadExecutor must post through
        // that very handler.
        assertSame(Looper.getMainLooper(), MusicApplication.getHandler().getLooper());
        assertNotNull(WorkThreadExecutor.getExecutor());
        assertSame(MainThreadExecutor.getHandler(), MusicApplication.getHandler());
    }
}
