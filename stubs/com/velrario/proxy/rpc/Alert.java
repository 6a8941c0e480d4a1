/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): Alert.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCRequest;

public class Alert extends RPCRequest {
	private String alertText1;
	private String alertText2;
	private String alertText3;

	public Alert() {
		super("Alert");
	}

	public String getAlertText1() {
		return alertText1;
	}

	public void setAlertText1(String alertText1) {
		this.alertText1 = alertText1;
	}

	public String getAlertText2() {
		return alertText2;
	}

	public void setAlertText2(String alertText2) {
		this.alertText2 = alertText2;
	}

	public String getAlertText3() {
		return alertText3;
	}

	public void setAlertText3(String alertText3) {
		this.alertText3 = alertText3;
	}
}
