/*
 * Extends MoreList of Track with an id, type, title and description mapped by @Key, so one object
 * holds a titled track list.
 */
package com.linecorp.linemusic.android.model.theme;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.track.Track;

public class CustomSong extends MoreList<Track> {
    private static final long serialVersionUID = 7085896656692246251L;

    @Key
    public String id;
    @Key
    public String type;
    @Key
    public String title;
    @Key
    public String description;
}
