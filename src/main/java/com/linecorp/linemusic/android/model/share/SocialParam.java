/*
 * Carries a title, description, link, image, app name and background URL as a Serializable value
 * with public fields. The shorter constructors chain down to the six-argument one and pass null
 * for each field they leave out, so every field a caller omits starts as null.
 */
package com.linecorp.linemusic.android.model.share;

import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;

public class SocialParam implements Serializable {
    private static final long serialVersionUID = -4179449637321053277L;
    public String title;
    public String description;
    public String link;
    public Image image;
    public String appName;
    public String bgUrl;

    public SocialParam() {
        this(null, null, null, null, null);
    }

    public SocialParam(String title, String description, String appName) {
        this(title, description, null, null, appName);
    }

    public SocialParam(String title, String description, String link, Image image, String appName) {
        this(title, description, link, image, appName, null);
    }

    public SocialParam(String title, String description, String link, Image image, String appName,
                       String bgUrl) {
        this.title = title;
        this.description = description;
        this.link = link;
        this.image = image;
        this.appName = appName;
        this.bgUrl = bgUrl;
    }
}
