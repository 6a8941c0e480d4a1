/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): SetAppIconResponse.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCResponse;

public class SetAppIconResponse extends RPCResponse {
}
