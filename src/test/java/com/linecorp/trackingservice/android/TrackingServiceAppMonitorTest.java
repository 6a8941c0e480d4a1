package com.linecorp.trackingservice.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.linecorp.linemusic.android.helper.ManifestHelper;

/**
 * Once the app's tracker has set up the tracking service, the app coming to the foreground starts
 * its tracking session; moving between the app's own screens does not start another.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingServiceAppMonitorTest {

    @Test
    public void theAppComingToTheForegroundStartsASessionAndMovingBetweenScreensKeepsIt() {
        // The app's tracker sets the service up from the device's ANDROID_ID on a worker thread of
        // the app's start; set it up as the tracker does, so that it is up now (init is ignored
        // once it has succeeded).
        Application application = RuntimeEnvironment.getApplication();
        TrackingService.init(application, ManifestHelper.getTrackingServiceId(),
                TrackingServicePhase.safetyValueOf(ManifestHelper.getTrackingServicePhase()), null);
        // It watches the application it was set up with; watch this test's application too.
        application.registerActivityLifecycleCallbacks(new TrackingServiceAppMonitor());
        TrackingServiceContext context = TrackingServiceContext.getInstance();

        // The first activity's start brings the app to the foreground and starts the session.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(context.isStarted());
        String session = context.sessionId;

        // The second starts before the first stops, so the app never leaves the foreground and the
        // session is kept.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertEquals(session, context.sessionId);

        // With both stopped the app is in the background, so the next activity starts a new
        // session.
        second.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        assertNotEquals(session, context.sessionId);
    }
}
