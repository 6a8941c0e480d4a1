/*
 * Data model for a topic, filled from @Key fields: text fields, an image, and MoreList collections
 * of album, artist and playlist entries. It also keeps a created timestamp, which callers read
 * only as a formatted string that getCreated builds lazily and caches in a field that is not
 * parsed.
 */
package com.linecorp.linemusic.android.model.topic;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.MoreList;

import java.io.Serializable;

public class Topic extends BaseModel implements Serializable {

    private static final long serialVersionUID = 2452533003339952415L;

    @Key
    public String id;

    @Key
    public String title;

    @Key
    public String description;

    @Key
    public String writer;

    @Key
    public MoreList<TopicEndAlbum> albumList;

    @Key
    public MoreList<TopicEndArtist> artistList;

    @Key
    public MoreList<TopicEndPlaylist> playlistList;

    @Key
    public Image image;

    /**
     * -2 marks a timestamp that parsing never filled; getCreated turns it into an empty string.
     */
    @Key
    private long created = -2;
    private String createdString = null;

    public String getCreated() {
        // Formats on the first call only and caches the result, so a later change to created is
        // not reflected.
        if (createdString == null) {
            if (created == -2) {
                createdString = "";
            } else {
                createdString = LocalDateHelper.yyyymd(created);
            }
        }
        return createdString;
    }

}
