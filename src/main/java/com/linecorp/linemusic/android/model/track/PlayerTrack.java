/*
 * Parsed player state for a track: purchase, favorite and lyrics flags, a price, and taste and
 * display type strings.
 */
package com.linecorp.linemusic.android.model.track;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class PlayerTrack extends BaseModel implements Serializable {
    private static final long serialVersionUID = 648197342228053791L;

    @Key
    public boolean purchased;
    @Key
    public boolean favorite;
    @Key
    public boolean lyricsPresent;
    /**
     * -2 remains when the data carries no price.
     */
    @Key
    public int price = -2;

    @Key
    public String tasteType;

    @Key
    public String displayType;
}
