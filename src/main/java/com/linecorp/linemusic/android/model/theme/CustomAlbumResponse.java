/*
 * Binds the generic Response wrapper to CustomAlbum as its payload type.
 */
package com.linecorp.linemusic.android.model.theme;

import com.linecorp.linemusic.android.model.Response;

public class CustomAlbumResponse extends Response<CustomAlbum> {
    private static final long serialVersionUID = -8851861056681385722L;
}
