/*
 * Model with two fields that the Google HTTP client fills from JSON keys of the same names: a
 * title and an accessible flag.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class SecretPlaylistAccessible extends BaseModel implements Serializable {
    private static final long serialVersionUID = -3975181672037972L;

    @Key
    public String title;

    @Key
    public boolean accessible;
}
