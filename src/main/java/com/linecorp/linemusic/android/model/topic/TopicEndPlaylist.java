/*
 * Pairs a playlist with a description for its place in a topic; both fields are parsed from keys
 * named like the fields and stay null when absent.
 */
package com.linecorp.linemusic.android.model.topic;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.io.Serializable;

public class TopicEndPlaylist extends BaseModel implements Serializable {

    private static final long serialVersionUID = -7779094907552226935L;

    @Key
    public String description;

    @Key
    public Playlist playlist;

}
