/*
 * Contract for items that report favorite eligibility and hold favorite state.
 */
package com.linecorp.linemusic.android.model;

public interface FavoritableItem {
    boolean isFavoritable();
    void setFavorite(boolean isFavorite);
    boolean isFavorite();
}
