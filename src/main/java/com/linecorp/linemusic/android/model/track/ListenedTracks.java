/*
 * Wraps one parsed MoreList of tracks and answers the paging and purchasable-item queries by
 * delegating to it, guarding against a missing list.
 */
package com.linecorp.linemusic.android.model.track;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.MoreableList;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.PurchasableModel;

import java.util.List;

public class ListenedTracks extends PurchasableModel implements MoreableList {

    private static final long serialVersionUID = -6600660548842491754L;

    @Key
    public MoreList<Track> listenedTracks;

    @Override
    public boolean hasMore() {
        // With no list there is nothing further to load, so this gives false.
        return listenedTracks != null && listenedTracks.hasMore();
    }

    @Override
    public String getNextCursor() {
        return listenedTracks != null ? listenedTracks.getNextCursor() : null;
    }

    @Override
    public MoreList getMoreList() {
        return listenedTracks;
    }

    @Override
    public List<? extends PurchasableItem> getPurchasableItems() {
        // Gives null, not an empty list, when the list is absent.
        return listenedTracks != null ? listenedTracks.getPurchasableItems() : null;
    }
}
