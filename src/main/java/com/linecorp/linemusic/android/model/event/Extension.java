/*
 * Carries optional extra data for an event message, an artist and a genre, each parsed from the
 * JSON key of the same name and left null when that key is absent.
 */
package com.linecorp.linemusic.android.model.event;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.genre.Genre;

import java.io.Serializable;

public class Extension extends BaseModel implements Serializable {

    private static final long serialVersionUID = -4905138393405694310L;

    @Key
    public Artist artist;

    @Key
    public Genre genre;
}
