/*
 * Response wrapper carrying an OfflinePlaylistEnd payload; it declares only a serialization
 * version, the same value OfflineEndResponse uses.
 */
package com.linecorp.linemusic.android.model.offline;

import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.playlist.OfflinePlaylistEnd;

import java.io.Serializable;

@Deprecated
public class OfflinePlaylistEndResponse extends Response<OfflinePlaylistEnd> implements Serializable {
    private static final long serialVersionUID = 3279878657294702125L;
}
