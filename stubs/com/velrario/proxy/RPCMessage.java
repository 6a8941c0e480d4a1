/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): base of every RPC message.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy;

public abstract class RPCMessage {
	private final String functionName;

	protected RPCMessage(String functionName) {
		this.functionName = functionName;
	}

	public String getFunctionName() {
		return functionName;
	}
}
