/*
 * Holds a single boolean, weeklyMixGeneratable, parsed from JSON; if the key is absent it stays
 * false.
 */
package com.linecorp.linemusic.android.model.mytaste;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class MyTasteUpdate extends BaseModel implements Serializable {
    private static final long serialVersionUID = 950148540177907293L;

    @Key
    public boolean weeklyMixGeneratable;
}
