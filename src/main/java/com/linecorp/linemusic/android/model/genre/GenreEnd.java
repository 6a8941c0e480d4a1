/*
 * Groups what a genre detail screen needs into one payload filled via @Key: the genre itself plus
 * paged lists of playlists and ranked tracks, each held in a MoreList.
 */
package com.linecorp.linemusic.android.model.genre;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;

public class GenreEnd extends BaseModel implements Serializable {
    
    private static final long serialVersionUID = -4675563722481919647L;
    
    @Key
    public Genre genre;
    
    @Key
    public MoreList<Playlist> playlistList;
    
    @Key
    public MoreList<Track> lineRankList;
}
