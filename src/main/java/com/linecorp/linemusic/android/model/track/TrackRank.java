/*
 * Holds a ranking parsed from JSON, with a title, image, genre and the ranked tracks.
 * getPurchasableItems returns the field's own track list, so it is null if the list was never set.
 */
package com.linecorp.linemusic.android.model.track;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.PurchasableModel;
import com.linecorp.linemusic.android.model.genre.Genre;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrackRank extends PurchasableModel implements Serializable {
    private static final long serialVersionUID = -5972463562593736936L;

    @Key
    public String title;
    @Key
    public Image image;
    @Key
    public Genre genre;
    @Key
    public ArrayList<Track> lineRankList;

    @Override
    public List<? extends PurchasableItem> getPurchasableItems() {
        return lineRankList;
    }
}
