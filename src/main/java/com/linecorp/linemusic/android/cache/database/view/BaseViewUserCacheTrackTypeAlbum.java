/*
 * Base for row objects holding album entries: the public fields receive the ALID, TITLE, IMAGE,
 * NAMES and COUNT columns through @BindModel, with ALID marked as primary key. The class is
 * abstract and names no table itself, so only a concrete subclass can be instantiated to hold
 * rows.
 */
package com.linecorp.linemusic.android.cache.database.view;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;

public abstract class BaseViewUserCacheTrackTypeAlbum implements DatabaseObject {
    /** Album ID */
    @PrimaryKey
    @BindModel("ALID")
    public String albumId;

    /** Title */
    @BindModel("TITLE")
    public String title;

    /** Image json string */
    @BindModel("IMAGE")
    public String imageJson;

    /** Aritst names */
    @BindModel("NAMES")
    public String names;

    /** Track count */
    @BindModel("COUNT")
    public int count;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseViewUserCacheTrackTypeAlbum{");
        sb.append("albumId='").append(albumId).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", imageJson='").append(imageJson).append('\'');
        sb.append(", names='").append(names).append('\'');
        sb.append(", count=").append(count);
        sb.append('}');
        return sb.toString();
    }
}
