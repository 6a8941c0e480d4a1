/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): MenuParams.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

public class MenuParams {
	private Integer parentID;
	private Integer position;
	private String menuName;

	public Integer getParentID() {
		return parentID;
	}

	public void setParentID(Integer parentID) {
		this.parentID = parentID;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
}
