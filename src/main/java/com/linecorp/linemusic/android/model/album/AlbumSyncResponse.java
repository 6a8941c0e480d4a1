/*
 * Fixes Response's type parameter to AlbumSync, giving a concrete serializable class for the album
 * sync response.
 */
package com.linecorp.linemusic.android.model.album;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class AlbumSyncResponse extends Response<AlbumSync>
        implements Serializable {
    private static final long serialVersionUID = -1523738183014639963L;

}
