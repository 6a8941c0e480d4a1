/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): the per-request response listener.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc.listeners;

import com.velrario.proxy.RPCResponse;
import com.velrario.proxy.rpc.enums.Result;

public abstract class OnRPCResponseListener {
	public abstract void onResponse(int correlationId, RPCResponse response);

	public void onError(int correlationId, Result resultCode, String info) {
	}
}
