package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

/**
 * Typed response carrying the favorite flag for one track.
 */
public class PopupFavoriteTrackResponse extends Response<PopupFavoriteTrack> implements Serializable {
    private static final long serialVersionUID = 5396354443662344298L;
}
