/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): SoftButton.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.rpc.enums.SoftButtonType;

public class SoftButton {
	private SoftButtonType type;
	private Image image;
	private String text;
	private Integer softButtonID;

	public SoftButtonType getType() {
		return type;
	}

	public void setType(SoftButtonType type) {
		this.type = type;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getSoftButtonID() {
		return softButtonID;
	}

	public void setSoftButtonID(Integer softButtonID) {
		this.softButtonID = softButtonID;
	}
}
