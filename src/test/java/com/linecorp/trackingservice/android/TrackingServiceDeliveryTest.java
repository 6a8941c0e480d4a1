/*
 * Runs the main activity with a logged-in user, finds and taps a song on Home, then polls the
 * collector's received batches. It stops once a screen-view event and a song-select click have
 * both arrived, checking that every batch names the service. A second test posts an empty event
 * array through the tracking HTTP client straight to the collector port and expects success. The
 * polling helpers alternate idling the main looper with short real sleeps, so work outside the
 * looper can progress between checks.
 */
package com.linecorp.trackingservice.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.ScreenTestSupport;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;
import com.linecorp.linemusic.stub.server.TrackingEndpoints;
import com.linecorp.trackingservice.android.network.HttpURLConnectionClient;
import com.linecorp.trackingservice.android.network.TrackingServiceNetworkRequest;
import com.linecorp.trackingservice.android.network.TrackingServiceNetworkResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * What a user does in the app reaches the tracking collector in batches that name the service:
 * the screens shown, the taps, and the track a tap plays. The app sets the tracking service up at
 * its start, from the device's ANDROID_ID.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingServiceDeliveryTest {

    /**
     * Stops the server and logs the singleton user out after every test, so neither carries into
     * the next one.
     */
    @After
    public void tearDown() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    @Test
    public void theScreensAndTapsOfARunReachTheCollector() throws Exception {
        // the server, with the collector on its own port
        StubServer.start(StubServer.DEFAULT_PORT);
        // The timestamp gives the user id a different value on each run.
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        ScreenTestSupport.bind(CacheService.class);
        ScreenTestSupport.bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        // the user taps the first of Home's new songs
        final String title = "Ocean Rain";
        // Home fills in over time, so the view tree is searched again after each idle, for up to
        // 100 rounds.
        View song = null;
        for (int i = 0; i < 100 && song == null; i++) {
            idle();
            song = findText(main.getWindow().getDecorView(), title);
        }
        assertNotNull(song);
        // Walks up from the matched text to the first clickable ancestor, so the click lands on
        // the row a user would tap.
        while (!song.isClickable()) {
            song = (View) song.getParent();
        }
        song.performClick();

        String screen = null;
        String tap = null;
        // Each round rescans every batch received so far, and the last matching event wins. The
        // loop ends as soon as both kinds have been seen, or after 100 rounds.
        for (int i = 0; i < 100 && (screen == null || tap == null); i++) {
            idle();
            for (JsonObject batch : TrackingEndpoints.events()) {
                // Every batch, not just the ones that match, must carry tsid "music".
                assertEquals("music", batch.get("tsid").getAsString());
                for (JsonElement event : batch.getAsJsonArray("events")) {
                    // Matching is on the event's JSON text, so the type name may appear anywhere
                    // in the event.
                    screen = event.toString().contains("linemusicjp.screenview") ? event.toString() : screen;
                    tap = event.toString().contains("v3_SelectSong") ? event.toString() : tap;
                }
            }
        }
        assertNotNull("no screen view reached the collector", screen);
        assertNotNull("the tap did not reach the collector", tap);
        // The tap's event must be a click that carries the tapped track's id; passing tap as the
        // message prints the whole event on failure.
        assertTrue(tap, tap.contains("linemusicjp.click") && tap.contains("\"trackId\":\"tr010\""));
    }

    /**
     * A batch the collector refuses as corrupt (400) counts as delivered, so the same batch is
     * not sent again.
     */
    @Test
    public void aBatchTheCollectorRefusesAsCorruptCountsAsDelivered() throws Exception {
        // Posts "[]" directly to the collector's /event path through the real client, bypassing
        // the app. isSuccess must still be true for this reply, or the batch would count as
        // undelivered.
        StubServer.start(StubServer.DEFAULT_PORT);
        final TrackingServiceNetworkResponse response = new HttpURLConnectionClient().post(
                new TrackingServiceNetworkRequest("http://127.0.0.1:" + TrackingEndpoints.DEFAULT_PORT, "/event", null, "[]"));
        assertTrue(response.getStatusString(), response.isSuccess());
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals the given string. A
     * non-group that doesn't match gives null, because the loop condition skips children.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Advances simulated time on the main looper by 500 ms, then sleeps 30 ms of real time so
     * threads outside the looper get to run.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(30);
    }
}
