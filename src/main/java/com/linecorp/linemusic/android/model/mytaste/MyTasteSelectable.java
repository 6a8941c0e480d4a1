/*
 * Selection data parsed from JSON: a Constraints limit, a MoreList of candidate artists, a list of
 * genres and a second artist list named artistIdsByManualSelected.
 */
package com.linecorp.linemusic.android.model.mytaste;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;

import java.io.Serializable;
import java.util.List;

public class MyTasteSelectable extends BaseModel implements Serializable {
    private static final long serialVersionUID = -5265536995345233352L;

    @Key
    public Constraints constraints;

    @Key
    public MoreList<MyTasteArtist> artists;

    @Key
    public List<MyTasteGenre> genres;

    @Key
    public List<MyTasteArtist> artistIdsByManualSelected;
}
