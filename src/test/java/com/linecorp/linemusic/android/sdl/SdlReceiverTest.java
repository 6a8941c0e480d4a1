package com.linecorp.linemusic.android.sdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Connecting to a head unit: once the router reports the link is up, the app starts the SDL
 * service that drives the head unit.
 */
@RunWith(RobolectricTestRunner.class)
public class SdlReceiverTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final SdlReceiver receiver = new SdlReceiver();

    @Test
    public void theRouterReadyBroadcastStartsTheSdlServiceWithForcedConnect() {
        Intent ready = new Intent("sdl.router.startservice");
        ready.putExtra("force_connect", true);
        receiver.onReceive(application, ready);

        // The first service start Robolectric recorded; if onReceive started nothing this is null
        // and the next line fails.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(SdlService.class.getName(), started.getComponent().getClassName());
        // The default is false, so this passes only if the extra was carried onto the start
        // intent.
        assertTrue(started.getBooleanExtra("force_connect", false));
    }
}
