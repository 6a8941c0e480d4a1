/*
 * Pairs an artist with a description for its place in a topic; both fields are parsed from keys
 * named like the fields and stay null when absent.
 */
package com.linecorp.linemusic.android.model.topic;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.artist.Artist;

import java.io.Serializable;

public class TopicEndArtist extends BaseModel implements Serializable {

    private static final long serialVersionUID = 9093631434518454456L;

    @Key
    public String description;

    @Key
    public Artist artist;

}
