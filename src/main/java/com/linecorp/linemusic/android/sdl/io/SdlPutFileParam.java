/*
 * Builds a PutFile request that uploads a byte array under an SDL file name with a given file
 * type. getSdlFilename returns that name so it can be referred to after upload.
 */
package com.linecorp.linemusic.android.sdl.io;

import android.support.annotation.NonNull;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.PutFile;
import com.velrario.proxy.rpc.enums.FileType;

public class SdlPutFileParam extends AbstractRpcRequestParam {
    private static final String logTag = "SdlPutFileParam";

    @NonNull
    private FileType fileType;
    @NonNull
    private String sdlFileName;
    @NonNull
    private byte[] fileData;
    /**
     * Null means setPersistent was never called; the build then sends false.
     */
    private Boolean persistent;

    public SdlPutFileParam(@NonNull FileType fileType,
                           @NonNull String sdlFileName,
                           @NonNull byte[] fileData) {
        this.fileType = fileType;
        this.sdlFileName = sdlFileName;
        this.fileData = fileData;
    }

    public SdlPutFileParam setPersistent(boolean flag) {
        this.persistent = flag;
        return this;
    }

    @NonNull
    public String getSdlFilename() {
        return sdlFileName;
    }

    @Override
    protected RPCRequest buildRPCRequestImpl() {
        PutFile file = new PutFile();
        file.setSdlFileName(sdlFileName);
        file.setFileData(fileData);
        file.setFileType(fileType);
        // The Boolean is unboxed only when it was set, so an unset flag sends persistent false.
        if (persistent != null) {
            file.setPersistentFile(persistent);
        } else {
            file.setPersistentFile(false);
        }
        return file;
    }
}
