/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): OnSystemRequest.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCNotification;
import com.velrario.proxy.rpc.enums.RequestType;

public class OnSystemRequest extends RPCNotification {
	private RequestType requestType;

	public RequestType getRequestType() {
		return requestType;
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}

	public OnSystemRequest() {
		super("SystemRequest");
	}
}
