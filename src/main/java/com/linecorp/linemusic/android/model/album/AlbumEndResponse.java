/*
 * Fixes Response's type parameter to AlbumEnd, giving a concrete serializable class for the album
 * detail response.
 */
package com.linecorp.linemusic.android.model.album;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class AlbumEndResponse extends Response<AlbumEnd>
        implements Serializable {
    private static final long serialVersionUID = 3518596493215753080L;

}
