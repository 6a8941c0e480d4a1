/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): enum AppHMIType.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc.enums;

public enum AppHMIType {
	DEFAULT, MEDIA, NAVIGATION
}
