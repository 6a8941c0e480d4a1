package com.linecorp.trackingservice.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ToastTracker;

/**
 * Once the app's tracker has set up the tracking service, the app coming to the foreground starts
 * its tracking session; moving between the app's own screens does not start another.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingServiceAppMonitorTest {

    @Test
    public void theFirstScreenShownStartsTheSessionAndTheNextScreenKeepsIt() {
        // The device id the service is keyed on is derived from the device's ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ToastTracker.getInstance();
        TrackingServiceContext context = TrackingServiceContext.getInstance();
        assertFalse(context.isStarted());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(context.isStarted());
        String session = context.sessionId;

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertTrue(session.equals(context.sessionId));

        second.pause().stop();
        second.destroy();
        first.destroy();
    }
}
