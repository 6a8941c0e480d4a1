package com.linecorp.trackingservice.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linecorp.linemusic.stub.server.TrackingEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import com.linecorp.linemusic.android.helper.ManifestHelper;

/**
 * An event the app logs reaches the tracking collector, in a batch that names the service.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingServiceDeliveryTest {

    @Test
    public void aLoggedEventIsDeliveredToTheCollector() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        TrackingEndpoints.start(TrackingEndpoints.DEFAULT_PORT);
        try {
            Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            // The host has no ANDROID_ID when the app starts, so the app's tracker could not set
            // the service up then; set it up as it does (ignored once it has succeeded).
            TrackingService.init(application, ManifestHelper.getTrackingServiceId(),
                    TrackingServicePhase.safetyValueOf(ManifestHelper.getTrackingServicePhase()), null);
            // Tracking runs while the app is in the foreground.
            application.registerActivityLifecycleCallbacks(new TrackingServiceAppMonitor());
            Robolectric.buildActivity(Activity.class).setup();

            TrackingService.logEvent("play_track", Collections.singletonMap("trackId", "t1"));

            JsonObject event = null;
            for (int i = 0; i < 1000 && event == null; i++) {
                for (JsonObject batch : TrackingEndpoints.events()) {
                    for (JsonElement element : batch.getAsJsonArray("events")) {
                        if (element.toString().contains("play_track")) {
                            event = batch;
                        }
                    }
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse("the event did not reach the collector", event == null);
            assertEquals("music", event.get("tsid").getAsString());
        } finally {
            TrackingEndpoints.stop();
        }
    }
}
