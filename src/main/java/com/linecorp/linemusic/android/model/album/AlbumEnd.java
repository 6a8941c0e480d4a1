/*
 * Holds the album detail payload: the album, its tracks grouped by disc, recommended albums,
 * ticket info and a mission stamp. As a PurchasableItemObserver it updates purchase flags in
 * place. If the album itself is bought, the album and every track are marked. Otherwise only the
 * tracks whose id matches the purchase id are marked.
 */
package com.linecorp.linemusic.android.model.album;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.app.PurchasableItemObserver;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.LineTicketInfo;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumEnd extends BaseModel
        implements PurchasableItemObserver, Serializable {
    private static final long serialVersionUID = -6873363432716796324L;

    @Key public ArrayList<AlbumDiscTrack> discTrackList;
    @Key public MoreList<Album> recommendationAlbumList;
    @Key public MoreList<LineTicketInfo> lineTicketInfoList;
    @Key public Album album;
    @Key public MissionStamp missionStamp;

    @Override
    public void onPurchased(PurchasableItem item) {
        // A null item changes nothing.
        if (item == null) return;

        String trackId = item.getPurchaseId();
        // A purchase id equal to the album id means the whole album was bought, so the album flag
        // is set and null asks for every track.
        if (album != null && album.id != null && album.id.equals(trackId)) {
            album.setPurchased(true);
            makeTrackAsPurchased(null);
        } else {
            makeTrackAsPurchased(trackId);
        }
    }

    /**
     * A null id marks every track on every disc. For any other id, only the tracks with that id
     * are marked, on any disc. Null discs, null lists and null tracks are skipped.
     */
    private void makeTrackAsPurchased(String purchasedTrackId) {
        if (discTrackList != null) {
            for (AlbumDiscTrack discTrack : discTrackList) {
                if (discTrack == null || discTrack.trackList == null || discTrack.trackList.isEmpty()) continue;
                for (Track track : discTrack.trackList) {
                    if (track == null) continue;
                    if (purchasedTrackId == null || purchasedTrackId.equals(track.id)) {
                        track.setPurchased(true);
                    }
                }
            }
        }
    }
}
