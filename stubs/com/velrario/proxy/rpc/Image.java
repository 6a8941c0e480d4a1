/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): Image.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.rpc.enums.ImageType;

public class Image {
	private ImageType imageType;
	private String value;

	public ImageType getImageType() {
		return imageType;
	}

	public void setImageType(ImageType imageType) {
		this.imageType = imageType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
