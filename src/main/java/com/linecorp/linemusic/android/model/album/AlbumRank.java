/*
 * Holds a ranking payload: a header image, a title and the ranked albums in lineRankList, all
 * filled from @Key fields.
 */
package com.linecorp.linemusic.android.model.album;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumRank extends BaseModel
        implements Serializable {
    private static final long serialVersionUID = 3257157140966105305L;

    @Key public Image image;
    @Key public String title;
    @Key public ArrayList<Album> lineRankList;
}
