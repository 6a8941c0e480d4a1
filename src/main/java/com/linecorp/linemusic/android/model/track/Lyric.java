/*
 * Parsed lyrics text with a flag saying whether it is synced; a missing flag parses as false, the
 * Java default.
 */
package com.linecorp.linemusic.android.model.track;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class Lyric extends BaseModel implements Serializable {

    private static final long serialVersionUID = -984183554278584575L;

    @Key
    public boolean isSyncLyrics;

    @Key
    public String lyrics;

}
