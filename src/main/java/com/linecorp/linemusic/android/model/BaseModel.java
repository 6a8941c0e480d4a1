/*
 * Serializable base for the models, adding list-display fields (view type, tag, play index,
 * separator flag) with no @Key.
 */
package com.linecorp.linemusic.android.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {

    public static final int TYPE_DEFAULT = 0;

    private static final long serialVersionUID = -2146158020207185994L;

    public int viewType = TYPE_DEFAULT;
    public Object tag;

    public int playIndex = 0;

    public boolean isSeparator = false;
}
