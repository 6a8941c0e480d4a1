/*
 * Binds the generic Response to a ThemeMoreList of Playlist items, so playlist theme results parse
 * into a typed model.
 */
package com.linecorp.linemusic.android.model.theme;

import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.io.Serializable;

public class PlaylistThemeResponse extends Response<ThemeMoreList<Playlist>> implements Serializable {
    private static final long serialVersionUID = 6620176409976227069L;
}
