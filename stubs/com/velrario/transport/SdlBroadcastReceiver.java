/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): the receiver
 * that starts the router service when a head unit may be reachable (Bluetooth link, USB
 * accessory) and tells the app once the router is up. There is no transport here.
 */
package com.velrario.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SdlBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_START_SERVICE = "sdl.router.startservice";
	public static final String EXTRA_FORCE_CONNECT = "force_connect";

	public abstract Class<? extends SdlRouterService> defineLocalSdlRouterClass();

	/**
	 * Asks the running router whether a head unit is already connected, so an app started after
	 * the link came up still gets onSdlEnabled. Without a transport no head unit is ever
	 * connected, so there is nobody to answer.
	 */
	public static void queryForConnectedService(Context context) {
	}

	public abstract void onSdlEnabled(Context context, Intent intent);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_START_SERVICE.equals(action)) {
			onSdlEnabled(context, intent);
		} else if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action)
				|| "android.hardware.usb.action.USB_ACCESSORY_ATTACHED".equals(action)) {
			context.startService(new Intent(context, defineLocalSdlRouterClass()));
		}
	}
}
