/*
 * Binds the generic Response to a FavoriteWrapTracks payload.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class FavoriteWrapTracksResponse extends Response<FavoriteWrapTracks> implements Serializable {
    private static final long serialVersionUID = 768065273169347396L;
}
