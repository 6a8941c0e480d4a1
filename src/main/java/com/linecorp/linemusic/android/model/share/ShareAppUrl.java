/*
 * Share URL model with a background URL, an app URL and a private thumbnail type, used to derive a
 * thumbnail address from an Image.
 */
package com.linecorp.linemusic.android.model.share;

import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;

public class ShareAppUrl extends BaseModel implements Serializable {

    private static final long serialVersionUID = 4209248202394285442L;

    private static final String SEPARATE = "/";

    @Key
    public String backgroundUrl;

    @Key
    public String appUrl;

    @Key
    private String thumbnailType;

    /**
     * Appends the thumbnail type as a path segment: raw URL "a/b" with type "t" gives "a/b/t". A
     * null image or an empty raw URL gives null, and an empty type returns the raw URL unchanged.
     */
    public String getThumbnailUrl(Image image) {

        if (image == null) {
            return null;
        }

        String rawUrl = image.getRawUrl();

        if (TextUtils.isEmpty(rawUrl)) {
            return null;
        }

        if (TextUtils.isEmpty(thumbnailType)) {
            return rawUrl;
        }

        return rawUrl + SEPARATE + thumbnailType;
    }

}
