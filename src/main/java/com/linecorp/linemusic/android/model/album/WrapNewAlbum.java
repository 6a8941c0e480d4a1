/*
 * Pairs a recommended album with its own id, image and description text, all parsed from @Key
 * fields; NewAlbum lists these.
 */
package com.linecorp.linemusic.android.model.album;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;

public class WrapNewAlbum extends BaseModel
        implements Serializable {
    private static final long serialVersionUID = -1531921114724802158L;

    @Key public Album album;
    @Key public Image image;
    @Key public String id;
    @Key public String description;
}
