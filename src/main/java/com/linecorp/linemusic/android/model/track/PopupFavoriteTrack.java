/*
 * Minimal FavoritableItem used for a track's favorite state in a popup. The favorite flag is
 * transient, so Java serialization drops it and a deserialized copy reads false.
 */
package com.linecorp.linemusic.android.model.track;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.FavoritableItem;

import java.io.Serializable;

public class PopupFavoriteTrack extends BaseModel implements FavoritableItem, Serializable {
    private static final long serialVersionUID = -1486277829637906973L;

    /* Transient Field */
    @Key
    private transient boolean favorite;

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        favorite = isFavorite;
    }

    /**
     * Always true, so every instance is reported as favoritable whatever its favorite state.
     */
    @Override
    public boolean isFavoritable() {
        return true;
    }
}
