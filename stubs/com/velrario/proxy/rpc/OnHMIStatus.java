/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): OnHMIStatus.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCNotification;
import com.velrario.proxy.rpc.enums.HMILevel;

public class OnHMIStatus extends RPCNotification {
	private HMILevel hmiLevel;
	private Boolean firstRun;

	public HMILevel getHmiLevel() {
		return hmiLevel;
	}

	public void setHmiLevel(HMILevel hmiLevel) {
		this.hmiLevel = hmiLevel;
	}

	public Boolean getFirstRun() {
		return firstRun;
	}

	public void setFirstRun(Boolean firstRun) {
		this.firstRun = firstRun;
	}

	public OnHMIStatus() {
		super("HMIStatus");
	}
}
