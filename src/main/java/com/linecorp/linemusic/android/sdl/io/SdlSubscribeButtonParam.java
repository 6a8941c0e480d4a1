/*
 * Builds a SubscribeButton request for a single ButtonName. Subscribing several buttons takes one
 * param, and so one request with its own correlation ID, per button.
 */
package com.linecorp.linemusic.android.sdl.io;

import android.support.annotation.NonNull;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.SubscribeButton;
import com.velrario.proxy.rpc.enums.ButtonName;

public class SdlSubscribeButtonParam extends AbstractRpcRequestParam {
    private static final String logTag = "SdlSubscribeButtonParam";

    @NonNull
    private ButtonName buttonName;

    public SdlSubscribeButtonParam(@NonNull ButtonName buttonName) {
        this.buttonName = buttonName;
    }

    @Override
    protected RPCRequest buildRPCRequestImpl() {
        SubscribeButton sb = new SubscribeButton();
        sb.setButtonName(buttonName);
        return sb;
    }
}
