/*
 * Fixes Response's type parameter to NewAlbum, giving a concrete serializable class for the new
 * albums response.
 */
package com.linecorp.linemusic.android.model.album;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class NewAlbumResponse extends Response<NewAlbum>
        implements Serializable {
    private static final long serialVersionUID = 2098971034089078763L;

}
