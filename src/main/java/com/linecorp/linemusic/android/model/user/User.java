/*
 * Plain user record with id, name, type and image, mapped from parsed data through its @Key fields
 * and Java-serializable.
 */
package com.linecorp.linemusic.android.model.user;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;

public class User implements Serializable {
    private static final long serialVersionUID = -2395380834807248830L;

    @Key
    public String id;

    @Key
    public String name;

    @Key
    public String type;

    @Key
    public Image image;
}
