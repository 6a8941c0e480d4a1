/*
 * Builds a PerformInteraction request that shows one choice set with initial text. Input mode,
 * layout and timeout are fixed here rather than set by the caller.
 */
package com.linecorp.linemusic.android.sdl.io;

import android.support.annotation.NonNull;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.PerformInteraction;
import com.velrario.proxy.rpc.enums.InteractionMode;
import com.velrario.proxy.rpc.enums.LayoutMode;

import java.util.Collections;
import java.util.List;

public class SdlPerformInteractionParam extends AbstractRpcRequestParam {
    private static final String logTag = "SdlPerformInteractionParam";

    private int choiceSetId;
    @NonNull
    private String initialText;

    public SdlPerformInteractionParam(int choiceSetId, @NonNull String initialText) {
        this.choiceSetId = choiceSetId;
        this.initialText = initialText;
    }

    @Override
    protected RPCRequest buildRPCRequestImpl() {
        PerformInteraction pi = new PerformInteraction();
        pi.setInitialText(initialText);
        // Only one choice set is offered per request, wrapped in an immutable single-element list.
        List<Integer> choiceSetIdList = Collections.singletonList(choiceSetId);
        pi.setInteractionChoiceSetIDList(choiceSetIdList);
        // The fixed settings are manual input only, a list layout, and a timeout value of 30000.
        pi.setInteractionMode(InteractionMode.MANUAL_ONLY);
        pi.setInteractionLayout(LayoutMode.LIST_ONLY);
        pi.setTimeout(30000);
        return pi;
    }
}
