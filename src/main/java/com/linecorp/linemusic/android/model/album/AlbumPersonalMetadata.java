/*
 * Wraps one favourite flag from the album's personal metadata; setFavorite changes only this
 * object's copy.
 */
package com.linecorp.linemusic.android.model.album;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.FavoritableItem;

/**
 * User-specific favorite flag for an album; it is always favoritable.
 */
public class AlbumPersonalMetadata extends BaseModel implements FavoritableItem {
    private static final long serialVersionUID = 6139850712260963284L;

    /**
     * Filled from the JSON key favorite; when the key is absent it stays false.
     */
    @Key
    private boolean favorite;

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public boolean isFavoritable() {
        return true;
    }
}
