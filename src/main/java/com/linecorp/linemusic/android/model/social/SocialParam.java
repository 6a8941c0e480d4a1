/*
 * Serializable holder for what gets shared to a social service: title, description, link, image
 * and the app name. Callers fill it through one of three constructors or set the public fields
 * directly.
 */
package com.linecorp.linemusic.android.model.social;

import com.linecorp.linemusic.android.model.image.Image;

import java.io.Serializable;

public class SocialParam implements Serializable {

    private static final long serialVersionUID = -4179449637321053277L;

    public String title;
    public String description;
    public String link;
    public Image image;
    public String appName;

    public SocialParam() {
        this(null, null, null, null, null);
    }

    /**
     * Short form for text-only shares that leaves link and image null; the no-argument constructor
     * leaves every field null.
     */
    public SocialParam(String title, String description, String appName) {
        this(title, description, null, null, appName);
    }

    public SocialParam(String title, String description, String link, Image image, String appName) {
        this.title = title;
        this.description = description;
        this.link = link;
        this.image = image;
        this.appName = appName;
    }
}
