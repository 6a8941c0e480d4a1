/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): enum FileType.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc.enums;

public enum FileType {
	GRAPHIC_BMP, GRAPHIC_JPEG, GRAPHIC_PNG, AUDIO_WAVE, AUDIO_MP3, AUDIO_AAC, BINARY, JSON
}
