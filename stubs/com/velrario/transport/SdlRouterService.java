/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): the router
 * service that owns the transport to the head unit. There is no transport here: once started it
 * tells the app's SdlBroadcastReceiver that the link is up, as the real router does after it
 * connects.
 */
package com.velrario.transport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SdlRouterService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent started = new Intent(SdlBroadcastReceiver.ACTION_START_SERVICE);
		started.setPackage(getPackageName());
		started.putExtra(SdlBroadcastReceiver.EXTRA_FORCE_CONNECT, true);
		sendBroadcast(started);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
