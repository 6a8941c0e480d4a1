/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): OnCommand.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCNotification;

public class OnCommand extends RPCNotification {
	private Integer cmdID;

	public Integer getCmdID() {
		return cmdID;
	}

	public void setCmdID(Integer cmdID) {
		this.cmdID = cmdID;
	}

	public OnCommand() {
		super("Command");
	}
}
