/*
 * Binds the generic Response to a plain list of tracks as its payload.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;
import java.util.List;

public class TrackListResponse extends Response<List<Track>> implements Serializable {
    private static final long serialVersionUID = 3879966082028174221L;
}
