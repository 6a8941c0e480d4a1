/*
 * Holds three string identifiers mapped by @Key from JSON keys of the same names, with no logic; a
 * key absent from the JSON leaves its field null.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class SecretPlaylistInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = -6720831934049094271L;

    @Key
    public String secretPlaylistId;

    @Key
    public String sponsorTicketId;

    @Key
    public String secretPlaylistUniqueId;
}
