/*
 * Holds a success flag and a restricted message, both bound by field name; success stays false
 * when its key is absent.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class Success extends BaseModel implements Serializable {
    
    private static final long serialVersionUID = -1988762935505516542L;
    
    @Key
    public boolean success;
    
    @Key
    public String restrictedMessage;
}
