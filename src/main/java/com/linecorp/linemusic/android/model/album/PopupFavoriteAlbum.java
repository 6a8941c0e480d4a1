/*
 * Holds an album shown in a popup together with its favourite flag, and reports itself as always
 * favoritable through the FavoritableItem methods.
 */
package com.linecorp.linemusic.android.model.album;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.FavoritableItem;

import java.io.Serializable;

public class PopupFavoriteAlbum extends BaseModel implements FavoritableItem, Serializable {

    private static final long serialVersionUID = -3503795646216953198L;

    @Key
    public Album album;
    
    /**
     * Transient, so Java serialization drops the flag and a deserialized copy reads false until
     * setFavorite is called again.
     */
    @Key
    private transient boolean favorite;
    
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
