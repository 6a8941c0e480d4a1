/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): enum SdlDisconnectedReason.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc.enums;

public enum SdlDisconnectedReason {
	USER_EXIT, IGNITION_OFF, TRANSPORT_ERROR, SDL_REGISTRATION_ERROR, DEFAULT
}
