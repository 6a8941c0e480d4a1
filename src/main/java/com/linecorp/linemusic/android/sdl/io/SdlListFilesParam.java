/*
 * Builds a ListFiles request, which needs no fields; the base class still gives it a correlation
 * ID.
 */
package com.linecorp.linemusic.android.sdl.io;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.ListFiles;

public class SdlListFilesParam extends AbstractRpcRequestParam {
    private static final String logTag = "SdlListFilesParam";

    @Override
    protected RPCRequest buildRPCRequestImpl() {
        return new ListFiles();
    }
}
