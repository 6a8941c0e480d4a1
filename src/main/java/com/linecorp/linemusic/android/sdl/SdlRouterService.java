/*
 * Router service subclass that adds nothing; it gives SdlReceiver a concrete router class to name.
 */
package com.linecorp.linemusic.android.sdl;

public class SdlRouterService extends com.velrario.transport.SdlRouterService {

    private static final String TAG = SdlRouterService.class.getSimpleName();

}
