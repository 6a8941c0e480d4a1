/*
 * Stand-in for Firebase Instance ID (firebase-iid, not served): the instance id and the token
 * issued for it.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getId();

	String getToken();
}
