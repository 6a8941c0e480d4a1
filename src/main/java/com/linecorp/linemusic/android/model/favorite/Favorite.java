/*
 * Holds two flags parsed from JSON, success and eventTrigger, each false when its key is missing
 * from the payload.
 */
package com.linecorp.linemusic.android.model.favorite;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class Favorite extends BaseModel implements Serializable {

    private static final long serialVersionUID = -964773504553916455L;

    @Key
    public boolean success;

    @Key
    public boolean eventTrigger;
}
