/*
 * Fixes Response's type parameter to AlbumPersonalMetadata, giving a concrete serializable
 * response class for that payload.
 */
package com.linecorp.linemusic.android.model.album;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class AlbumPersonalMetadataResponse extends Response<AlbumPersonalMetadata>
        implements Serializable {
    private static final long serialVersionUID = -586098579284469946L;

}
