/*
 * Base for request parameters that become proxy RPC requests. buildRPCRequest asks the subclass
 * for a fresh request through buildRPCRequestImpl, then stamps it with a correlation ID. That ID
 * is generated on the first build and reused by every later build of the same instance.
 */
package com.linecorp.linemusic.android.sdl.io;

import com.linecorp.linemusic.android.io.DataParam;
import com.velrario.proxy.RPCRequest;
import com.velrario.util.CorrelationIdGenerator;

public abstract class AbstractRpcRequestParam implements DataParam {
    private static final String logTag = "AbstractRpcRequestParam";

    private Integer correlationId = null;

    public RPCRequest buildRPCRequest() {
        if (correlationId == null) {
            correlationId = CorrelationIdGenerator.generateId();
        }
        RPCRequest req = buildRPCRequestImpl();
        req.setCorrelationID(correlationId);
        return req;
    }

    protected abstract RPCRequest buildRPCRequestImpl();

}
