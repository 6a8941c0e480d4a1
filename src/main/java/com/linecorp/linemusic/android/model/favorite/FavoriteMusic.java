/*
 * Models one favorited item of any entity type, parsed from JSON, and supplies a parameter map for
 * it through AnalysisManager.ParameterModel. getParameterMap resolves the raw entityType string to
 * an EntityType and puts a single id under a key chosen by that type.
 */
package com.linecorp.linemusic.android.model.favorite;

import android.support.annotation.Nullable;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Owner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteMusic extends BaseModel implements AnalysisManager.ParameterModel, Serializable {

    private static final long serialVersionUID = -6592244549736239043L;

    @Key
    public String id;

    @Key
    public String entityType;

    @Key
    public String entityId;

    @Key
    public String title;

    @Key
    public String subTitle;

    @Key
    public Image image;

    @Key
    public ArrayList<Image> thumbnailList;

    @Key
    public ArrayList<Artist> artistList;

    @Key
    public Owner owner;

    @Override
    @Nullable
    public HashMap<String, String> getParameterMap() {
        // When EntityType.typeOf yields null, the method returns null instead of an empty map.
        EntityType entityType = EntityType.typeOf(this.entityType);
        if (entityType == null) {
            return null;
        }

        HashMap<String, String> parameterMap = new HashMap<>();
        // Playlists send entityId while album, artist and track send id; a type not listed here
        // leaves the map empty. Example: an entityType that resolves to ALBUM, with id "a1", gives
        // {albumId=a1}.
        switch (entityType) {
            case ALBUM:
                parameterMap.put("albumId", id);
                break;
            case ARTIST:
                parameterMap.put("artistId", id);
                break;
            case PLAYLIST:
                parameterMap.put("playlistId", entityId);
                break;
            case TRACK:
                parameterMap.put("trackId", id);
                break;
        }
        return parameterMap;
    }
}
