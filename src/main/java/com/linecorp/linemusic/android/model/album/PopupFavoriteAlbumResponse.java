/*
 * Binds the generic Response wrapper to PopupFavoriteAlbum as its payload type, with a fixed
 * serialization id.
 */
package com.linecorp.linemusic.android.model.album;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class PopupFavoriteAlbumResponse extends Response<PopupFavoriteAlbum> implements Serializable {

    private static final long serialVersionUID = -586098579284469946L;
}
