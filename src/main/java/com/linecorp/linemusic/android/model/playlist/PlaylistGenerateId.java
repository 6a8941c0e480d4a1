/*
 * Holds the single playlist ID that a response returns under the key playlistId, bound by field
 * name.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class PlaylistGenerateId extends BaseModel implements Serializable {
    
    private static final long serialVersionUID = -154363381496238391L;
    
    @Key
    public String playlistId;
}
