/*
 * Carries the outcome of a playlist change: a restricted message and two counts, totalCount and
 * notAddedCount. Each is bound by field name, and a count stays 0 when its key is absent.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class PlaylistModified extends BaseModel implements Serializable {
    
    private static final long serialVersionUID = -3451435607003388384L;
    
    @Key
    public String restrictedMessage;
    
    @Key
    public int totalCount;
    
    @Key
    public int notAddedCount;
}
