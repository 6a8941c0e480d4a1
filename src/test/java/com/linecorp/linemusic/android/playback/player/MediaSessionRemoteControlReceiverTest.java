/*
 * Calls MediaSessionRemoteControlReceiver.mediaButton with built media-button intents and reads
 * any started service from the shadow application. The boolean result says whether the receiver
 * took the event. Each playback key pressed down returns true and starts the DEFAULT_CLASS
 * playback service with its matching action. The release of a playback key returns true and starts
 * nothing. Other keys and non-media intents return false.
 */
package com.linecorp.linemusic.android.playback.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/**
 * Media buttons (headset, Bluetooth, lock screen) reach the playback service as playback actions.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionRemoteControlReceiverTest {

    /**
     * Wraps a KeyEvent with the given action and key code in an ACTION_MEDIA_BUTTON intent under
     * EXTRA_KEY_EVENT.
     */
    private static Intent mediaButton(int action, int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
    }

    @Test
    public void eachPlaybackKeyStartsTheServiceWithItsAction() {
        final Application app = RuntimeEnvironment.getApplication();
        final ShadowApplication shadow = Shadows.shadowOf(app);
        // Parallel arrays: keys[i] expects actions[i]. The headset hook and play/pause both map to
        // the perform action, while play and pause each have their own.
        final int[] keys = {
                KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS};
        final String[] actions = {
                Constants.ACTION_PLAYBACK_PERFORM, Constants.ACTION_PLAYBACK_PERFORM, Constants.ACTION_PLAYBACK_PLAY,
                Constants.ACTION_PLAYBACK_PAUSE, Constants.ACTION_PLAYBACK_NEXT, Constants.ACTION_PLAYBACK_PREVIOUS};

        for (int i = 0; i < keys.length; i++) {
            assertTrue(MediaSessionRemoteControlReceiver.mediaButton(app, mediaButton(KeyEvent.ACTION_DOWN, keys[i])));
            // getNextStartedService removes the oldest recorded start, so each round of the loop
            // reads the start that its own key made.
            final Intent started = shadow.getNextStartedService();
            assertEquals(actions[i], started.getAction());
            // The started component must be the class named by DEFAULT_CLASS, compared by name.
            assertEquals(AbstractPlaybackService.DEFAULT_CLASS.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void keyReleaseAndOtherKeysStartNothing() {
        final Application app = RuntimeEnvironment.getApplication();
        final ShadowApplication shadow = Shadows.shadowOf(app);

        // The release of a playback key is consumed without a second command.
        assertTrue(MediaSessionRemoteControlReceiver.mediaButton(app, mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        // A key that is no playback key is left to others.
        assertFalse(MediaSessionRemoteControlReceiver.mediaButton(app, mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // So is any intent that is no media button.
        assertFalse(MediaSessionRemoteControlReceiver.mediaButton(app, new Intent(Intent.ACTION_VIEW)));

        // Read once after all three calls: none of them may have started a service.
        assertNull(shadow.getNextStartedService());
    }
}
