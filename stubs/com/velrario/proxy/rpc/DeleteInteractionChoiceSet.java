/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): DeleteInteractionChoiceSet.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCRequest;

public class DeleteInteractionChoiceSet extends RPCRequest {
	private Integer interactionChoiceSetID;

	public DeleteInteractionChoiceSet() {
		super("DeleteInteractionChoiceSet");
	}

	public Integer getInteractionChoiceSetID() {
		return interactionChoiceSetID;
	}

	public void setInteractionChoiceSetID(Integer interactionChoiceSetID) {
		this.interactionChoiceSetID = interactionChoiceSetID;
	}
}
