/*
 * Binds the generic Response to a MoreList of tracks, for payloads shaped as a MoreList rather
 * than a plain list.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TrackMoreListResponse extends Response<MoreList<Track>> implements Serializable {
    private static final long serialVersionUID = 3879966082028174221L;
}
