/*
 * Callback interface that receives the ID of a deleted track, album or artist.
 */
package com.linecorp.linemusic.android.cache.database;

public interface OnMetadataDelete {
    void onTrackDeleted(String trackId);
    void onAlbumDeleted(String albumId);
    void onArtistDeleted(String artistId);
}
