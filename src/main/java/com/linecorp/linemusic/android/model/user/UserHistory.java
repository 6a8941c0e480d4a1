/*
 * Collects a summary of a user's history: counts plus lists of tracks and artists, with three
 * checks that report whether each count reaches its cutoff. cacheCount has no @Key, so it is not
 * mapped from parsed data and must be set separately.
 */
package com.linecorp.linemusic.android.model.user;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;

public class UserHistory extends BaseModel {
    private static final long serialVersionUID = -6261936682705143873L;

    @Key
    public User user;

    /** 가입한 날짜로 부터 경과된 일 수 */
    @Key
    public int lifeDays;

    /** 플레이리스트 갯수 */
    @Key
    public int countOfMyPlaylists;

    /** 팔로잉 아티스트의 총 수 */
    @Key
    public int countOfFollowingArtists;

    @Key
    public MoreList<Track> topTracks;

    @Key
    public MoreList<Track> bestTracks;

    @Key
    public MoreList<Artist> bestArtists;

    @Key
    public MoreList<Artist> recommendArtists;

    public int cacheCount;


    /**
     * For example, 2 playlists gives false and 3 gives true; the following-artist check below uses
     * the same cutoff of 3.
     */
    public boolean isAvailableMyPlaylist() {
        return countOfMyPlaylists >= 3;
    }

    public boolean isAvailableFollowingArtist() {
        return countOfFollowingArtists >= 3;
    }

    /**
     * A cacheCount of 4 returns false, and 5 returns true.
     */
    public boolean isAvailableCache() {
        return cacheCount >= 5;
    }
}
