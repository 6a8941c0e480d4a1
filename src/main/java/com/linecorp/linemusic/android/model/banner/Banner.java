/*
 * Plain data model for a banner whose fields are filled by name from parsed JSON through @Key,
 * carrying an image, an identifier, an app link and an entity identifier.
 */
package com.linecorp.linemusic.android.model.banner;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.image.Image;

import java.io.Serializable;

public class Banner extends BaseModel implements Serializable {
    private static final long serialVersionUID = 6368085627341565048L;

    @Key
    public Image image;

    @Key
    public String id;

    @Key
    public String appLinkUrl;

    @Key
    public String findEntityId;
}
