/*
 * Collects a user's library into one payload filled via @Key: the owning user plus paged lists of
 * playlists, artists, favourite albums, favourite tracks and listened tracks. One further track
 * list sits outside the JSON mapping.
 */
package com.linecorp.linemusic.android.model.mymusic;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.WrapAlbum;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;
import com.linecorp.linemusic.android.model.user.User;

import java.io.Serializable;
import java.util.List;

public class Mymusic extends BaseModel implements Serializable {

    private static final long serialVersionUID = 4385946449462314647L;

    @Key
    public User owner;

    @Key
    public MoreList<Playlist> playlistList;

    @Key
    public MoreList<Artist> myArtistList;

    @Key
    public MoreList<WrapAlbum> favoriteAlbumList;

    @Key
    public MoreList<WrapTrack> favoriteTrackList;

    @Key
    public MoreList<Track> listenedTrackList;

    public List<Track> userCacheList;
}
