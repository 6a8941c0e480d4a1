package com.linecorp.linemusic.android.model.top;

import com.linecorp.linemusic.android.model.playlist.Playlist;

/**
 * A playlist as listed by the new playlists screen.
 */
public class RecommendPlaylist extends Playlist {

}
