/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): PerformInteractionResponse.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCResponse;

public class PerformInteractionResponse extends RPCResponse {
	private Integer choiceID;

	public Integer getChoiceID() {
		return choiceID;
	}

	public void setChoiceID(Integer choiceID) {
		this.choiceID = choiceID;
	}
}
