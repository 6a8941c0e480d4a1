/*
 * Stand-in for Firebase Instance ID (firebase-iid, not served): one instance id per process,
 * made on first use, with a token derived from it. No server is asked.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;

	private final String id;
	private final String token;

	private FirebaseInstanceId() {
		id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
		token = id + ":" + UUID.randomUUID().toString().replace("-", "");
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public String getId() {
		return id;
	}

	public Task<InstanceIdResult> getInstanceId() {
		// Already done, unlike the real task, which awaits a server.
		return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getToken() {
				return token;
			}
		});
	}
}
