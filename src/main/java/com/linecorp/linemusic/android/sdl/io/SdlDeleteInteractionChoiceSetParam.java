/*
 * Builds a DeleteInteractionChoiceSet request naming one choice set by its ID, the same kind of ID
 * the create and perform-interaction params take.
 */
package com.linecorp.linemusic.android.sdl.io;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.DeleteInteractionChoiceSet;

public class SdlDeleteInteractionChoiceSetParam extends AbstractRpcRequestParam {
    private static final String logTag = "SdlDeleteInteractionChoiceSetParam";

    private int choiceSetId;

    public SdlDeleteInteractionChoiceSetParam(int choiceSetId) {
        this.choiceSetId = choiceSetId;
    }

    @Override
    protected RPCRequest buildRPCRequestImpl() {
        DeleteInteractionChoiceSet dics = new DeleteInteractionChoiceSet();
        dics.setInteractionChoiceSetID(choiceSetId);
        return dics;
    }
}
