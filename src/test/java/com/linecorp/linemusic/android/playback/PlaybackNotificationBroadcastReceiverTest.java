/*
 * Calls PlaybackNotificationBroadcastReceiver.onReceive directly and reads any started activity
 * from the Robolectric shadow. An unknown action starts nothing. The fullPlayer action starts an
 * ACTION_VIEW intent whose data carries target=fullPlayer.
 */
package com.linecorp.linemusic.android.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A tap on the playback notification opens the full player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackNotificationBroadcastReceiverTest {

    @Test
    public void tapOpensTheFullPlayerAndNothingElseDoes() {
        final Application app = RuntimeEnvironment.getApplication();
        final PlaybackNotificationBroadcastReceiver receiver = new PlaybackNotificationBroadcastReceiver();

        // Checked first, because getNextStartedActivity removes what it returns. A stray start
        // here therefore cannot be mistaken for the later one.
        receiver.onReceive(app, new Intent("somethingElse"));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        receiver.onReceive(app, new Intent(app, PlaybackNotificationBroadcastReceiver.class).setAction("fullPlayer"));
        final Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The screen to open is named in the target query parameter of the view intent's URI.
        assertEquals("fullPlayer", started.getData().getQueryParameter("target"));
    }
}
