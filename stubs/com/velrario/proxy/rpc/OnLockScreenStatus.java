/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): OnLockScreenStatus.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCNotification;
import com.velrario.proxy.rpc.enums.HMILevel;
import com.velrario.proxy.rpc.enums.LockScreenStatus;

public class OnLockScreenStatus extends RPCNotification {
	private HMILevel hMILevel;
	private LockScreenStatus showLockScreen;

	public HMILevel getHMILevel() {
		return hMILevel;
	}

	public void setHMILevel(HMILevel hMILevel) {
		this.hMILevel = hMILevel;
	}

	public LockScreenStatus getShowLockScreen() {
		return showLockScreen;
	}

	public void setShowLockScreen(LockScreenStatus showLockScreen) {
		this.showLockScreen = showLockScreen;
	}

	public OnLockScreenStatus() {
		super("LockScreenStatus");
	}
}
