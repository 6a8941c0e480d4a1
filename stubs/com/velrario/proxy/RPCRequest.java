/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): an RPC request sent to the head unit.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy;

import com.velrario.proxy.rpc.listeners.OnRPCResponseListener;

public abstract class RPCRequest extends RPCMessage {
	private Integer correlationID;
	private OnRPCResponseListener onRPCResponseListener;

	protected RPCRequest(String functionName) {
		super(functionName);
	}

	public Integer getCorrelationID() {
		return correlationID;
	}

	public void setCorrelationID(Integer correlationID) {
		this.correlationID = correlationID;
	}

	public OnRPCResponseListener getOnRPCResponseListener() {
		return onRPCResponseListener;
	}

	public void setOnRPCResponseListener(OnRPCResponseListener onRPCResponseListener) {
		this.onRPCResponseListener = onRPCResponseListener;
	}
}
