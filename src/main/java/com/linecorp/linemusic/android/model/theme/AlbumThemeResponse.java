/*
 * Binds the generic Response to a ThemeMoreList of Album items, so album theme results parse into
 * a typed model.
 */
package com.linecorp.linemusic.android.model.theme;

import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.album.Album;

import java.io.Serializable;

public class AlbumThemeResponse extends Response<ThemeMoreList<Album>> implements Serializable {
    private static final long serialVersionUID = 5872587342883316274L;
}
