/*
 * Holds a banner's URL, title and description. isEmpty returns true only when both title and
 * description are null or empty, and it ignores the URL, so a banner with only a URL set still
 * counts as empty.
 */
package com.linecorp.linemusic.android.model.premium;

import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class BannerInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = -5789677407307156224L;

    @Key
    public String url;

    @Key
    public String title;

    @Key
    public String description;

    public boolean isEmpty() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(description);
    }
}
