/*
 * Holds per-user data parsed for a track: a favorite flag that can also be set locally, and a
 * taste-type code. getTasteType converts that code through TasteType.typeOf on each call and is
 * declared non-null. Favoriting is always allowed.
 */
package com.linecorp.linemusic.android.model.track;

import android.support.annotation.NonNull;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.FavoritableItem;

public class TrackPersonalMetadata extends BaseModel implements FavoritableItem {
    private static final long serialVersionUID = -1486277829637906973L;

    @Key
    private boolean favorite;
    @Key
    private String tasteType;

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

    @NonNull
    public TasteType getTasteType() {
        return TasteType.typeOf(tasteType);
    }
}
