/*
 * Binds the generic Response to a ThemeMoreList of Track items, so track theme results parse into
 * a typed model.
 */
package com.linecorp.linemusic.android.model.theme;

import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;

public class TrackThemeResponse extends Response<ThemeMoreList<Track>> implements Serializable {
    private static final long serialVersionUID = 2248875645077879843L;
}
