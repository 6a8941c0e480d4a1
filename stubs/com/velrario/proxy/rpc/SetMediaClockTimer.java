/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): SetMediaClockTimer.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.enums.UpdateMode;

public class SetMediaClockTimer extends RPCRequest {
	private UpdateMode updateMode;
	private StartTime startTime;
	private StartTime endTime;

	public SetMediaClockTimer() {
		super("SetMediaClockTimer");
	}

	public UpdateMode getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(UpdateMode updateMode) {
		this.updateMode = updateMode;
	}

	public StartTime getStartTime() {
		return startTime;
	}

	public void setStartTime(StartTime startTime) {
		this.startTime = startTime;
	}

	public StartTime getEndTime() {
		return endTime;
	}

	public void setEndTime(StartTime endTime) {
		this.endTime = endTime;
	}
}
