/*
 * Fixes Response's type argument to PlaylistModified, giving that response a concrete class to
 * bind.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class PlaylistModifiedResponse extends Response<PlaylistModified> implements Serializable {
    private static final long serialVersionUID = 548679611554857928L;
}
