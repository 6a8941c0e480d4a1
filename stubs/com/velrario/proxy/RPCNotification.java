/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): a notification from the head unit.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy;

public abstract class RPCNotification extends RPCMessage {
	protected RPCNotification(String functionName) {
		super(functionName);
	}
}
