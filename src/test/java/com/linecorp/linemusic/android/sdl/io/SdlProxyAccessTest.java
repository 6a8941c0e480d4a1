/*
 * Tests that SdlProxyAccess.operate builds an Alert from an SdlAlertParam and sends it through the
 * proxy that setUp installs, then reports the head unit's answer to a Recorder. A successful
 * response carrying the request's own correlation id becomes the result. A response with another
 * correlation id, an unsuccessful response, or a send through a disposed proxy becomes a failure
 * instead. Each test reaches the sent Alert and its response listener through the proxy's list of
 * sent requests.
 */
package com.linecorp.linemusic.android.sdl.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.sdl.SimpleProxyListener;
import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.RPCResponse;
import com.velrario.proxy.SdlProxyALM;
import com.velrario.proxy.rpc.Alert;
import com.velrario.proxy.rpc.AlertResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Sending an RPC request to the head unit through SdlProxyAccess and turning its answer into a
 * result or a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class SdlProxyAccessTest {

    private SdlProxyALM proxy;
    private final Recorder recorder = new Recorder();

    /**
     * Keeps the last result and failure and counts atFinally calls, so a test can tell which
     * callback ran and how many times the closing one did.
     */
    static final class Recorder extends SdlProxyAccess.SimpleResponseListener {
        RPCResponse result;
        Exception failure;
        int finallyCount;

        @Override
        public void atResult(DataParam param, @Nullable RPCResponse result) {
            this.result = result;
        }

        @Override
        public void atFail(DataParam param, @NonNull Exception e) {
            this.failure = e;
        }

        @Override
        public void atFinally(DataParam param) {
            finallyCount++;
        }
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh proxy for every test, so its sent-request list starts empty, which sendAlert
        // relies on.
        proxy = new SdlProxyALM(context, new SimpleProxyListener() { }, null, "app", null, null, null,
                Boolean.TRUE, null, null, null, null, "id", null, false, false);
        // Handing the proxy to the shared SdlProxyAccess instance makes every operate call in the
        // test send through this proxy.
        SdlProxyAccess.getInstance().setProxy(proxy);
    }

    /**
     * Sends one alert and returns the Alert that reached the proxy, asserting that it was the only
     * request sent.
     */
    private Alert sendAlert(String text) {
        SdlProxyAccess.getInstance().operate(new SdlAlertParam(text), recorder, null);
        List<RPCRequest> sent = proxy.getSentRequests();
        assertEquals(1, sent.size());
        return (Alert) sent.get(0);
    }

    @Test
    public void anAlertIsSentAndItsSuccessfulAnswerIsTheResult() {
        Alert alert = sendAlert("Sign in");
        assertEquals("Sign in", alert.getAlertText1());
        assertNull(alert.getAlertText2());
        assertNotNull(alert.getCorrelationID());

        AlertResponse response = new AlertResponse();
        response.setSuccess(true);
        // Answers through the listener attached to the request, with the same correlation id, as a
        // head unit's reply would arrive.
        alert.getOnRPCResponseListener().onResponse(alert.getCorrelationID(), response);

        assertSame(response, recorder.result);
        assertNull(recorder.failure);
        assertEquals(1, recorder.finallyCount);
    }

    @Test
    public void anAnswerForAnotherRequestOrAnUnsuccessfulAnswerIsAFailure() {
        Alert alert = sendAlert("one");
        AlertResponse response = new AlertResponse();
        response.setSuccess(true);
        // Correlation id plus one matches no outstanding request, so the answer is reported as a
        // failure rather than a result.
        alert.getOnRPCResponseListener().onResponse(alert.getCorrelationID() + 1, response);
        assertNull(recorder.result);
        assertNotNull(recorder.failure);

        proxy.getSentRequests().clear();
        Recorder second = new Recorder();
        SdlProxyAccess.getInstance().operate(new SdlAlertParam("two"), second, null);
        Alert other = (Alert) proxy.getSentRequests().get(1);
        AlertResponse refused = new AlertResponse();
        refused.setSuccess(false);
        other.getOnRPCResponseListener().onResponse(other.getCorrelationID(), refused);
        // A reply with success set to false also ends in atFail, and atFinally still runs exactly
        // once.
        assertNull(second.result);
        assertNotNull(second.failure);
        assertEquals(1, second.finallyCount);
    }

    @Test
    public void aRequestTheProxyCannotSendFailsAtOnce() throws Exception {
        // Disposing the proxy first makes the send itself fail: the SdlException reaches atFail at
        // once, with no response ever involved.
        proxy.dispose();
        SdlProxyAccess.getInstance().operate(new SdlAlertParam("late"), recorder, null);
        assertNull(recorder.result);
        assertTrue(recorder.failure instanceof com.velrario.exception.SdlException);
        assertEquals(1, recorder.finallyCount);
    }
}
