/*
 * Parsed ranking block holding a title, an image and lineRankList, the ranked tracks in the order
 * the list keeps them.
 */
package com.linecorp.linemusic.android.model.track;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.image.Image;

import java.io.Serializable;
import java.util.ArrayList;

public class Ranking extends BaseModel implements Serializable {
    private static final long serialVersionUID = -5972463562593736936L;

    @Key
    public String title;
    @Key
    public Image image;
    @Key
    public ArrayList<Track> lineRankList;
}
