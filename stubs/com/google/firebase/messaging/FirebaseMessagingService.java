/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging, not served): the service that the
 * messaging events are delivered to. A MESSAGING_EVENT intent becomes onMessageReceived with its
 * extras as the message; a NEW_TOKEN intent becomes onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
	public static final String EXTRA_TOKEN = "token";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
				onMessageReceived(new RemoteMessage(intent.getExtras()));
			} else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
				onNewToken(intent.getStringExtra(EXTRA_TOKEN));
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}
}
