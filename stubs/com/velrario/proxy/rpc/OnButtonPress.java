/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): OnButtonPress.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCNotification;
import com.velrario.proxy.rpc.enums.ButtonName;
import com.velrario.proxy.rpc.enums.ButtonPressMode;

public class OnButtonPress extends RPCNotification {
	private ButtonName buttonName;
	private ButtonPressMode buttonPressMode;
	private Integer customButtonName;

	public ButtonName getButtonName() {
		return buttonName;
	}

	public void setButtonName(ButtonName buttonName) {
		this.buttonName = buttonName;
	}

	public ButtonPressMode getButtonPressMode() {
		return buttonPressMode;
	}

	public void setButtonPressMode(ButtonPressMode buttonPressMode) {
		this.buttonPressMode = buttonPressMode;
	}

	public Integer getCustomButtonName() {
		return customButtonName;
	}

	public void setCustomButtonName(Integer customButtonName) {
		this.customButtonName = customButtonName;
	}

	public OnButtonPress() {
		super("ButtonPress");
	}
}
