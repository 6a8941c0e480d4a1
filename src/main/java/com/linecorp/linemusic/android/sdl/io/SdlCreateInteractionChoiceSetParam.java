/*
 * Builds a CreateInteractionChoiceSet request that registers a list of choices under a choice set
 * ID.
 */
package com.linecorp.linemusic.android.sdl.io;

import android.support.annotation.NonNull;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.Choice;
import com.velrario.proxy.rpc.CreateInteractionChoiceSet;

import java.util.List;

public class SdlCreateInteractionChoiceSetParam extends AbstractRpcRequestParam {
    private static final String logTag = "SdlCreateInteractionChoiceSetParam";

    private int choiceSetId;
    @NonNull
    private List<Choice> choices;

    public SdlCreateInteractionChoiceSetParam(int choiceSetId, @NonNull List<Choice> choices) {
        // An empty list is rejected. The caller's list object itself is kept rather than copied
        // here, so changes made to it before buildRPCRequest runs are passed on.
        if (choices.size() == 0) throw new IllegalArgumentException();

        this.choiceSetId = choiceSetId;
        this.choices = choices;
    }

    @Override
    protected RPCRequest buildRPCRequestImpl() {
        CreateInteractionChoiceSet cics = new CreateInteractionChoiceSet();
        cics.setInteractionChoiceSetID(choiceSetId);
        cics.setChoiceSet(choices);
        return cics;
    }
}
