/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): PerformInteraction.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCRequest;
import java.util.List;
import com.velrario.proxy.rpc.enums.InteractionMode;
import com.velrario.proxy.rpc.enums.LayoutMode;

/**
 * Keeps each request parameter in a plain field: each setter stores its argument as given, null
 * included, and each getter returns it unchanged.
 */
public class PerformInteraction extends RPCRequest {
	private String initialText;
	private List<Integer> interactionChoiceSetIDList;
	private InteractionMode interactionMode;
	private LayoutMode interactionLayout;
	private Integer timeout;

	public PerformInteraction() {
		super("PerformInteraction");
	}

	public String getInitialText() {
		return initialText;
	}

	public void setInitialText(String initialText) {
		this.initialText = initialText;
	}

	public List<Integer> getInteractionChoiceSetIDList() {
		return interactionChoiceSetIDList;
	}

	public void setInteractionChoiceSetIDList(List<Integer> interactionChoiceSetIDList) {
		this.interactionChoiceSetIDList = interactionChoiceSetIDList;
	}

	public InteractionMode getInteractionMode() {
		return interactionMode;
	}

	public void setInteractionMode(InteractionMode interactionMode) {
		this.interactionMode = interactionMode;
	}

	public LayoutMode getInteractionLayout() {
		return interactionLayout;
	}

	public void setInteractionLayout(LayoutMode interactionLayout) {
		this.interactionLayout = interactionLayout;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}
}
