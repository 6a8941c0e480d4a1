/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): the proxy that
 * sends RPC requests to the head unit. There is no transport here: a request is given its id,
 * kept in the order it was sent, and answered only when the head unit (or a test standing in for
 * it) calls the request's response listener. A forced connect links the proxy to the head unit,
 * which finds it with getConnected() and sends its notifications to the proxy's listener.
 */
package com.velrario.proxy;

import android.content.Context;

import com.velrario.exception.SdlException;
import com.velrario.proxy.interfaces.IProxyListenerALM;
import com.velrario.proxy.rpc.enums.AppHMIType;
import com.velrario.util.CorrelationIdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class SdlProxyALM {
	private final IProxyListenerALM listener;
	private final String appName;
	private final String appID;
	private final List<RPCRequest> sentRequests = Collections.synchronizedList(new ArrayList<RPCRequest>());
	private boolean disposed;
	private static volatile SdlProxyALM connected;

	public SdlProxyALM(Context context, IProxyListenerALM listener, Object sdlProxyConfigurationResources,
			String appName, Vector<Object> ttsName, String ngnMediaScreenAppName, Vector<String> vrSynonyms,
			Boolean isMediaApp, Object sdlMsgVersion, Object languageDesired, Object hmiDisplayLanguageDesired,
			Vector<AppHMIType> appType, String appID, String autoActivateID, boolean callbackToUIThread,
			boolean preRegister) throws SdlException {
		if (listener == null) {
			throw new SdlException("IProxyListener listener must be provided", null);
		}
		this.listener = listener;
		this.appName = appName;
		this.appID = appID;
	}

	public IProxyListenerALM getProxyListener() {
		return listener;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppID() {
		return appID;
	}

	public void sendRPCRequest(RPCRequest request) throws SdlException {
		if (disposed) {
			throw new SdlException("This object has been disposed, it is no long capable of executing methods.", null);
		}
		if (request == null) {
			throw new SdlException("Invalid request, request must not be null.", null);
		}
		if (request.getCorrelationID() == null) {
			request.setCorrelationID(CorrelationIdGenerator.generateId());
		}
		sentRequests.add(request);
	}

	/** The requests sent so far, oldest first, as the head unit would receive them. */
	public List<RPCRequest> getSentRequests() {
		synchronized (sentRequests) {
			return new ArrayList<>(sentRequests);
		}
	}

	public void forceOnConnected() {
		connected = this;
	}

	/** The proxy the head unit is linked to, or null. */
	public static SdlProxyALM getConnected() {
		return connected;
	}

	public void dispose() throws SdlException {
		if (disposed) {
			throw new SdlException("This object has been disposed, it is no long capable of executing methods.", null);
		}
		disposed = true;
		sentRequests.clear();
		if (connected == this) {
			connected = null;
		}
	}

	public boolean isDisposed() {
		return disposed;
	}
}
