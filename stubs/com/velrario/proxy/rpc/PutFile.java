/*
 * Stand-in for the car head-unit link library (com.velrario, an SDL-style proxy): PutFile.
 * Only the members this app calls; there is no transport to a real head unit.
 */
package com.velrario.proxy.rpc;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.enums.FileType;

public class PutFile extends RPCRequest {
	private String sdlFileName;
	private byte[] fileData;
	private FileType fileType;
	private Boolean persistentFile;

	public PutFile() {
		super("PutFile");
	}

	public String getSdlFileName() {
		return sdlFileName;
	}

	public void setSdlFileName(String sdlFileName) {
		this.sdlFileName = sdlFileName;
	}

	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public Boolean getPersistentFile() {
		return persistentFile;
	}

	public void setPersistentFile(Boolean persistentFile) {
		this.persistentFile = persistentFile;
	}
}
