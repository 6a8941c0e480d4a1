/*
 * Builds a SetAppIcon request that points at an icon by its SDL file name, the same kind of name
 * SdlPutFileParam uploads under.
 */
package com.linecorp.linemusic.android.sdl.io;

import android.support.annotation.NonNull;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.SetAppIcon;

public class SdlSetAppIconParam extends AbstractRpcRequestParam {
    private static final String logTag = "SdlSetAppIconParam";

    @NonNull
    private String sdlFileName;

    public SdlSetAppIconParam(String sdlFileName) {
        this.sdlFileName = sdlFileName;
    }

    @Override
    protected RPCRequest buildRPCRequestImpl() {
        SetAppIcon appIcon = new SetAppIcon();
        appIcon.setSdlFileName(sdlFileName);
        return appIcon;
    }
}
