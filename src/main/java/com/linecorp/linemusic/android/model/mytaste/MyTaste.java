/*
 * Taste model with a user name, a MoreList of genres and an updated timestamp, which
 * getUpdatedDate turns into display text once and then caches.
 */
package com.linecorp.linemusic.android.model.mytaste;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;

import java.io.Serializable;

public class MyTaste extends BaseModel implements Serializable {
    private static final long serialVersionUID = -7468959933092706202L;

    @Key
    public long updated = 0;

    @Key
    public String userName;

    @Key
    public MoreList<MyTasteGenre> genres;


    /**
     * Transient, so Java serialization drops it and a deserialized copy rebuilds the text on its
     * next call.
     */
    private transient String mLastPlayedDateString = null;

    public String getUpdatedDate() {
        // Null means the text is not yet computed. Once it is set, later changes to updated are
        // not reflected, and a zero timestamp gives an empty string instead of a date.
        if (mLastPlayedDateString == null) {
            if (updated == 0) {
                mLastPlayedDateString = "";
            } else {
                mLastPlayedDateString = LocalDateHelper.yyyymd(updated);
            }

        }

        return mLastPlayedDateString;
    }

}
