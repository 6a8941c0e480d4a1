/*
 * Model for an artist selection, holding its Constraints, its artists, a weekly-mix flag and an
 * updated timestamp exposed through a lazily cached date string.
 */
package com.linecorp.linemusic.android.model.mytaste;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;

import java.io.Serializable;

public class MyTasteSelected extends BaseModel implements Serializable {
    private static final long serialVersionUID = -5374264827645742890L;

    @Key
    public long updated = 0;

    @Key
    public Constraints constraints;

    @Key
    public MoreList<MyTasteArtist> artists;

    @Key
    public boolean weeklyMixProvided;

    /**
     * Transient cache that comes back null after Java deserialization and is rebuilt on the next
     * call.
     */
    private transient String mLastPlayedDateString = null;

    public String getUpdatedDate() {
        // Computed once, so later changes to updated are not reflected. A zero timestamp yields an
        // empty string rather than a formatted date.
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
