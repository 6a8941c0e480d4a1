/*
 * Shows LockScreenActivity through Robolectric and checks which inputs finish it. The back key
 * leaves it open. Its own close broadcast finishes it, and so does the proxy-closed broadcast,
 * once the main looper has run the receiver.
 */
package com.linecorp.linemusic.android.sdl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The lock screen shown while the head unit drives the app: back does not close it, the head
 * unit's "off" and a closed proxy do.
 */
@RunWith(RobolectricTestRunner.class)

public class LockScreenActivityTest {

    private LockScreenActivity show() {
        // setup() drives the activity through create, start and resume before any test input is
        // sent.
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        return controller.get();
    }

    @Test
    public void backDoesNotCloseItButTheCloseBroadcastDoes() {
        LockScreenActivity activity = show();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.sendBroadcast(new Intent(LockScreenActivity.CLOSE_LOCK_SCREEN_ACTION));
        // Broadcasts are delivered on the main looper, so isFinishing can change only after it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedProxyClosesIt() {
        LockScreenActivity activity = show();
        activity.sendBroadcast(new Intent(ProxyListener.ACTION_SDL_PROXY_CLOSED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
