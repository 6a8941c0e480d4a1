/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): SetAppIcon.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCRequest;

public class SetAppIcon extends RPCRequest {
	private String sdlFileName;

	public SetAppIcon() {
		super("SetAppIcon");
	}

	public String getSdlFileName() {
		return sdlFileName;
	}

	public void setSdlFileName(String sdlFileName) {
		this.sdlFileName = sdlFileName;
	}
}
