/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): CreateInteractionChoiceSet.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCRequest;
import java.util.List;

public class CreateInteractionChoiceSet extends RPCRequest {
	private Integer interactionChoiceSetID;
	private List<Choice> choiceSet;

	public CreateInteractionChoiceSet() {
		super("CreateInteractionChoiceSet");
	}

	public Integer getInteractionChoiceSetID() {
		return interactionChoiceSetID;
	}

	public void setInteractionChoiceSetID(Integer interactionChoiceSetID) {
		this.interactionChoiceSetID = interactionChoiceSetID;
	}

	public List<Choice> getChoiceSet() {
		return choiceSet;
	}

	public void setChoiceSet(List<Choice> choiceSet) {
		this.choiceSet = choiceSet;
	}
}
