/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): ListFilesResponse.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCResponse;
import java.util.List;

public class ListFilesResponse extends RPCResponse {
	private List<String> filenames;
	private Integer spaceAvailable;

	public List<String> getFilenames() {
		return filenames;
	}

	public void setFilenames(List<String> filenames) {
		this.filenames = filenames;
	}

	public Integer getSpaceAvailable() {
		return spaceAvailable;
	}

	public void setSpaceAvailable(Integer spaceAvailable) {
		this.spaceAvailable = spaceAvailable;
	}
}
