/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): Choice.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import java.util.List;

public class Choice {
	private Integer choiceID;
	private String menuName;
	private String secondaryText;
	private Image image;
	private List<String> vrCommands;

	public Integer getChoiceID() {
		return choiceID;
	}

	public void setChoiceID(Integer choiceID) {
		this.choiceID = choiceID;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getSecondaryText() {
		return secondaryText;
	}

	public void setSecondaryText(String secondaryText) {
		this.secondaryText = secondaryText;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public List<String> getVrCommands() {
		return vrCommands;
	}

	public void setVrCommands(List<String> vrCommands) {
		this.vrCommands = vrCommands;
	}
}
