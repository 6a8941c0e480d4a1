/*
 * Share log model holding a single Track, filled through a Key annotation during parsing.
 */
package com.linecorp.linemusic.android.model.share;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;

public class ShareLog extends BaseModel implements Serializable {

    private static final long serialVersionUID = -6008273191501319425L;

    @Key
    public Track shareTrack;
}
