/*
 * Groups the tracks of one disc under its disc number, filled from @Key fields; AlbumEnd holds a
 * list of these.
 */
package com.linecorp.linemusic.android.model.album;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumDiscTrack extends BaseModel
        implements Serializable {
    private static final long serialVersionUID = 7352140706336519334L;

    @Key public int discNumber;
    @Key public ArrayList<Track> trackList;

}
