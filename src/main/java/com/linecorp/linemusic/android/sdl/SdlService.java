/*
 * Runs the SDL session as an Android service: it creates the playback manager and an
 * SdlApplicationImpl when created, and passes each start request on to that application. A
 * broadcast with action "sdl.action.PROXY_CLOSED" stops the service, and onDestroy undoes the
 * setup in roughly reverse order.
 */
package com.linecorp.linemusic.android.sdl;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.helper.ForegroundServiceHelper;
import com.linecorp.linemusic.android.playback.service.PlaybackManager;

public class SdlService extends Service {

	private static final String TAG = SdlService.class.getSimpleName();

	private SdlApplication app;
	/**
	 * Created in the constructor, registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver stopReceiver;

	public SdlService() {
		stopReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				stopSelf();
			}
		};
	}

	@Override
	public void onCreate() {
		super.onCreate();

		registerReceiver(stopReceiver, new IntentFilter("sdl.action.PROXY_CLOSED"));

        // The playback manager is created before the SDL application that runs inside this
        // service.
        PlaybackManager.getInstance().performCreate(this);

		this.app = new SdlApplicationImpl();
		this.app.onServiceCreated(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		Notification notification = ForegroundServiceHelper.generateForegroundNotificationIfNeeded(getApplicationContext(),
				intent, hashCode());
		// The service runs in the foreground only when the helper returns a notification for this
		// intent.
		if (notification != null) {
			startForeground(1073741824, notification);
		}

		// A null intent, which a START_STICKY service can receive when it is restarted, counts as
		// no forced connect.
		boolean request = intent != null && intent.getBooleanExtra("force_connect", false);
		// When the application declines the start, the service stops itself and asks not to be
		// restarted.
		if (! this.app.onStartCommand(request)) {
			stopSelf();
			return Service.START_NOT_STICKY;
		} else {
			return Service.START_STICKY;
		}
	}

	@Override
	public void onDestroy() {
		// The application is shut down first, while the playback manager it may depend on still
		// exists.
		this.app.onServiceDestroyed();

        PlaybackManager.getInstance().performDestroy(this);

        unregisterReceiver(stopReceiver);

		stopForeground(true);
		super.onDestroy();
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// Returning null makes this a started-only service that clients cannot bind to.
		return null;
	}

}
