/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): AddCommand.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCRequest;

public class AddCommand extends RPCRequest {
	private Integer cmdID;
	private MenuParams menuParams;
	private Image cmdIcon;

	public AddCommand() {
		super("AddCommand");
	}

	public Integer getCmdID() {
		return cmdID;
	}

	public void setCmdID(Integer cmdID) {
		this.cmdID = cmdID;
	}

	public MenuParams getMenuParams() {
		return menuParams;
	}

	public void setMenuParams(MenuParams menuParams) {
		this.menuParams = menuParams;
	}

	public Image getCmdIcon() {
		return cmdIcon;
	}

	public void setCmdIcon(Image cmdIcon) {
		this.cmdIcon = cmdIcon;
	}
}
