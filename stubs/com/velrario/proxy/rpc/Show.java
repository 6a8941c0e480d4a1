/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): Show.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCRequest;
import java.util.List;

public class Show extends RPCRequest {
	private String mainField1;
	private String mainField2;
	private String mainField3;
	private String mainField4;
	private List<SoftButton> softButtons;
	private Image graphic;

	public Show() {
		super("Show");
	}

	public String getMainField1() {
		return mainField1;
	}

	public void setMainField1(String mainField1) {
		this.mainField1 = mainField1;
	}

	public String getMainField2() {
		return mainField2;
	}

	public void setMainField2(String mainField2) {
		this.mainField2 = mainField2;
	}

	public String getMainField3() {
		return mainField3;
	}

	public void setMainField3(String mainField3) {
		this.mainField3 = mainField3;
	}

	public String getMainField4() {
		return mainField4;
	}

	public void setMainField4(String mainField4) {
		this.mainField4 = mainField4;
	}

	public List<SoftButton> getSoftButtons() {
		return softButtons;
	}

	public void setSoftButtons(List<SoftButton> softButtons) {
		this.softButtons = softButtons;
	}

	public Image getGraphic() {
		return graphic;
	}

	public void setGraphic(Image graphic) {
		this.graphic = graphic;
	}
}
