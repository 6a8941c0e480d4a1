/*
 * Banner data whose four @Key fields are filled by the Google HTTP client's JSON mapping.
 */
package com.linecorp.linemusic.android.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class Banner extends BaseModel implements Serializable {
    private static final long serialVersionUID = 6368085627341565048L;

    @Key
    public String id;
    @Key
    public String appLinkUrl;
    @Key
    public String linkUrl;
    @Key
    public Image image;
}
