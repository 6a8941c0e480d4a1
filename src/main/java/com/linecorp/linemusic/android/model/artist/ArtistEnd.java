/*
 * Gathers the data for one artist page: the artist plus pageable lists of ticket info, albums,
 * recent songs, playlists and recommended artists. Only recent songs serve as purchasable items.
 */
package com.linecorp.linemusic.android.model.artist;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.LineTicketInfo;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.PurchasableModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.List;

public class ArtistEnd extends PurchasableModel implements Serializable {
    private static final long serialVersionUID = 7822505532203477735L;

    @Key public Artist artist;
    @Key public MoreList<LineTicketInfo> lineTicketInfoList;
    @Key public MoreList<Album> albumList;
    @Key public MoreList<Track> recentSongList;
    @Key public MoreList<Playlist> playlistList;
    @Key public MoreList<Artist> recommendationArtistList;

    @Override
    public List<? extends PurchasableItem> getPurchasableItems() {
        // Returns null, not an empty list, when recentSongList is absent; the other lists are
        // never consulted.
        return recentSongList != null ? recentSongList.getPurchasableItems() : null;
    }
}
