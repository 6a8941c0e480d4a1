/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): an RPC response from the head unit.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy;

import com.velrario.proxy.rpc.enums.Result;

public abstract class RPCResponse extends RPCMessage {
	private Integer correlationID;
	private Boolean success;
	private Result resultCode;
	private String info;

	protected RPCResponse() {
		super(null);
	}

	@Override
	public String getFunctionName() {
		String name = getClass().getSimpleName();
		return name.endsWith("Response") ? name.substring(0, name.length() - "Response".length()) : name;
	}

	public Integer getCorrelationID() {
		return correlationID;
	}

	public void setCorrelationID(Integer correlationID) {
		this.correlationID = correlationID;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public Result getResultCode() {
		return resultCode;
	}

	public void setResultCode(Result resultCode) {
		this.resultCode = resultCode;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
