/*
 * Sends RPC requests built from AbstractRpcRequestParam through a shared SdlProxyALM and reports
 * each outcome to a DataProvider result listener. There is a single instance, reached through
 * getInstance, and setProxy must be called before operate because operate calls the proxy
 * directly. operate posts onTry and sends the request. If sending throws, operate itself posts the
 * failure and onFinally. Otherwise the ResponseListener attached to the request posts the result
 * or failure, plus onFinally, when the proxy answers.
 */
package com.linecorp.linemusic.android.sdl.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.velrario.exception.SdlException;
import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.RPCResponse;
import com.velrario.proxy.SdlProxyALM;
import com.velrario.proxy.rpc.enums.Result;
import com.velrario.proxy.rpc.listeners.OnRPCResponseListener;

import java.util.concurrent.Executor;

public class SdlProxyAccess extends DataAccess<RPCResponse> {
    private static final String logTag = "SdlProxyAccess";

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialisation guarantees exactly one instance.
     */
    private static final class InstanceHolder {
        private static final SdlProxyAccess INSTANCE = new SdlProxyAccess();
    }

    /**
     * Null until setProxy is called; every send goes through whatever proxy was set last.
     */
    private SdlProxyALM proxy;

    private SdlProxyAccess() {
    }

    public static SdlProxyAccess getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setProxy(SdlProxyALM proxy) {
        this.proxy = proxy;
    }

    @Override
    public Executor executor() {
        return ExecutorPool.SDL;
    }

    @Override
    public void operate(@NonNull DataParam p,
                        DataProvider.OnResultListener<RPCResponse> listener,
                        DataProvider.OnCancelListener cancelListener) {
        if (!(p instanceof AbstractRpcRequestParam)) throw new IllegalArgumentException();
        AbstractRpcRequestParam param = (AbstractRpcRequestParam) p;

        RPCRequest req = param.buildRPCRequest();
        // The correlation ID is read back from the built request so the response listener can
        // check that an answer belongs to this request.
        Integer correlationId = req.getCorrelationID();
        // The listener is attached before sending, so the request already carries its callback
        // when it reaches the proxy.
        req.setOnRPCResponseListener(new ResponseListener(param, correlationId, listener));
        postOnTry(listener, param);
        SdlException e = null;
        try {
            proxy.sendRPCRequest(req);
        } catch (SdlException ex) {
            e = ex;
            ex.printStackTrace();
        }
        // Failure and finally are posted here only when sending threw. On a successful send they
        // come later from ResponseListener, so each request gets exactly one onFinally.
        if (e != null) {
            postOnFail(listener, e, param);
            postOnFinally(listener, param);
        }
    }

    /**
     * Carries the param, expected correlation ID and result listener for one request, and turns
     * the proxy's answer into DataProvider callbacks.
     */
    class ResponseListener extends OnRPCResponseListener {
        private Integer correlationId;
        DataProvider.OnResultListener<RPCResponse> listener;
        private AbstractRpcRequestParam param;

        ResponseListener(AbstractRpcRequestParam param,
                         Integer correlationId,
                         DataProvider.OnResultListener<RPCResponse> listener) {
            this.param = param;
            this.correlationId = correlationId;
            this.listener = listener;
        }

        @Override
        public void onResponse(int correlationId, final RPCResponse response) {
            // The Integer field is unboxed, so IDs are compared by value. A matching ID with a
            // successful response posts the result, and anything else posts an "Invalid response"
            // failure.
            if (this.correlationId == correlationId && response.getSuccess()) {
                postOnResult(listener, response, param);
            } else {
                postOnFail(listener, new Exception("Invalid response"), param);
            }
            // onFinally follows either branch.
            postOnFinally(listener, param);
        }

        @Override
        public void onError(int correlationId, Result resultCode, String info) {
            // The superclass handler runs first. The error is then logged and reported as a
            // failure whose message is the result code text, followed by onFinally.
            super.onError(correlationId, resultCode, info);
            JavaUtils.log(logTag, "RpcResponse onError " + resultCode + ": " + info);
            postOnFail(listener, new Exception(resultCode.toString()), param);
            postOnFinally(listener, param);
        }
    }


    /**
     * A no-op implementation of every callback; subclasses override only what they use.
     */
    public static abstract class SimpleResponseListener implements DataProvider.OnResultListener<RPCResponse> {
        @Override
        public void onTry(DataParam param) {
        }

        @Override
        public void onResult(DataParam param, @Nullable RPCResponse result) {
        }

        @Override
        public void onFail(DataParam param, @NonNull Exception e) {
        }

        @Override
        public void onFinally(DataParam param) {
        }

        @Override
        public void atTry(DataParam param) {
        }

        @Override
        public void atResult(DataParam param, @Nullable RPCResponse result) {
        }

        @Override
        public void atFail(DataParam param, @NonNull Exception e) {
        }

        @Override
        public void atFinally(DataParam param) {
        }
    }

}
