/*
 * Response wrapper whose payload is a MoreList of PlaylistEnd entries; it declares only a
 * serialization version.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class MorePlaylistEndResponse extends Response<MoreList<PlaylistEnd>> implements Serializable {
    private static final long serialVersionUID = 3594347409997697748L;
}
