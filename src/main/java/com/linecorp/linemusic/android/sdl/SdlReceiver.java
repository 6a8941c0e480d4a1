/*
 * Receives SDL broadcasts, names the app's own router service class, and forwards the enable event
 * to SdlService.
 */
package com.linecorp.linemusic.android.sdl;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.velrario.transport.SdlBroadcastReceiver;

public class SdlReceiver extends SdlBroadcastReceiver {

	private static final String TAG = SdlReceiver.class.getSimpleName();

    @Override
    public Class<? extends SdlRouterService> defineLocalSdlRouterClass() {
        return SdlRouterService.class;
    }

    @Override
    public void onSdlEnabled(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Reuses the incoming intent, so its extras reach SdlService.onStartCommand along with it.
        intent.setClass(context, SdlService.class);

        MusicLibrary.startServiceSafely(context, intent);

    }

}
