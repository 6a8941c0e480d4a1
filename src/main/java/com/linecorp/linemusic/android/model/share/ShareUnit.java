/*
 * Model of one share target with mid, name and Image fields, each filled through a Key annotation
 * during parsing.
 */
package com.linecorp.linemusic.android.model.share;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;

public class ShareUnit extends BaseModel implements Serializable {

    private static final long serialVersionUID = 5772219449128806140L;

    @Key
    public String mid;

    @Key
    public String name;

    @Key
    public Image image;
}
