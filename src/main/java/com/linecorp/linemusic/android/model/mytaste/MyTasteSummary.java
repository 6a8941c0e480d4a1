/*
 * Groups a MyTaste with a MoreList of MyTasteArtist entries, both parsed from JSON keys of the
 * same names.
 */
package com.linecorp.linemusic.android.model.mytaste;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;

import java.io.Serializable;

public class MyTasteSummary extends BaseModel implements Serializable {
    private static final long serialVersionUID = 2889555508907588863L;

    @Key
    public MyTaste taste;

    @Key
    public MoreList<MyTasteArtist> artists;
}
