/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging, not served): a received message and
 * its data payload.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle != null ? bundle : new Bundle();
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	/** The data payload: every string extra that is not one of the message's own "google."/"from" keys. */
	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			// Unlike the real getData, keeps keys starting "gcm.".
			if (value instanceof String && !key.startsWith("google.") && !key.equals("from")
					&& !key.equals("message_type") && !key.equals("collapse_key")) {
				data.put(key, (String) value);
			}
		}
		return data;
	}
}
