/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): SubscribeButton.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.enums.ButtonName;

public class SubscribeButton extends RPCRequest {
	private ButtonName buttonName;

	public SubscribeButton() {
		super("SubscribeButton");
	}

	public ButtonName getButtonName() {
		return buttonName;
	}

	public void setButtonName(ButtonName buttonName) {
		this.buttonName = buttonName;
	}
}
