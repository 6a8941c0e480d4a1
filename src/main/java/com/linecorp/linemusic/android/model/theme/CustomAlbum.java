/*
 * Extends MoreList of Album with an id, type, title and description mapped by @Key, so one object
 * holds a titled album list.
 */
package com.linecorp.linemusic.android.model.theme;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;

public class CustomAlbum extends MoreList<Album> {
    private static final long serialVersionUID = -2596525864418740021L;

    @Key
    public String id;
    @Key
    public String type;
    @Key
    public String title;
    @Key
    public String description;
}
