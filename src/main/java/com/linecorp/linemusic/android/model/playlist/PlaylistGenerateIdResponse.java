/*
 * Fixes Response's type argument to PlaylistGenerateId, giving that response a concrete,
 * serializable class to bind.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class PlaylistGenerateIdResponse extends Response<PlaylistGenerateId> implements Serializable {
    private static final long serialVersionUID = 9055943464667631157L;
}
