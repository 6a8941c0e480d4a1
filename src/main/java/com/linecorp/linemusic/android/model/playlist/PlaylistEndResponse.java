/*
 * Fixes Response's type argument to PlaylistEnd, giving the playlist detail response a concrete
 * class to bind.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class PlaylistEndResponse extends Response<PlaylistEnd> implements Serializable {
    private static final long serialVersionUID = -3831931285519126648L;
}
