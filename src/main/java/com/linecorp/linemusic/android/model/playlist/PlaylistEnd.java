/*
 * Extends a playlist with its track list, mission stamp, recommended playlists and two
 * subscription flags, each bound by field name from a JSON response through the Key annotation.
 * The favorite interface is backed by these flags: subscribable decides whether it can be a
 * favorite, and setting a favorite only changes the local subscribed field. Equality and hashing
 * add the track list to whatever the parent compares.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.FavoritableItem;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;
import com.linecorp.linemusic.android.model.track.WrapTrack;

import java.util.ArrayList;
import java.util.List;

public class PlaylistEnd extends Playlist implements FavoritableItem {
    
    private static final long serialVersionUID = -8135773537742043412L;
    
    @Key
    public ArrayList<WrapTrack> trackList;
    
    //Response Data
    @Key
    public MissionStamp missionStampView;
    
    @Key
    public MoreList<Playlist> recommendationPlaylistList;
    
    @Key
    public boolean subscribable;

    @Key
    public boolean subscribed;
    
    @Override
    public boolean isFavoritable() {
        return this.subscribable;
    }
    
    @Override
    public boolean isFavorite() {
        return this.subscribed;
    }
    
    @Override
    public void setFavorite(boolean favorite) {
        this.subscribed = favorite;
    }

    @Override
    public List<? extends PurchasableItem> getPurchasableItems() {
        // Returns the track list itself rather than a copy; it stays null when the response had no
        // trackList key.
        return trackList;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        if (!super.equals(o)) {
            return false;
        }
        
        PlaylistEnd that = (PlaylistEnd) o;
        
        // Two null track lists count as equal, while a null on only one side makes the objects
        // differ.
        return trackList != null ? trackList.equals(that.trackList) : that.trackList == null;
        
    }
    
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds in the track list the same way equals compares it, using 0 for null, so equal
        // objects keep equal hashes.
        result = result * 31 + (trackList != null ? trackList.hashCode() : 0);
        return result;
    }
    
}
