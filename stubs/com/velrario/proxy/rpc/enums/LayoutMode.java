/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): enum LayoutMode.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc.enums;

public enum LayoutMode {
	ICON_ONLY, ICON_WITH_SEARCH, LIST_ONLY, LIST_WITH_SEARCH, KEYBOARD
}
