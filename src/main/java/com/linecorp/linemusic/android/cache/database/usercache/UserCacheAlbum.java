/*
 * Describes one row of the UserCacheAlbum table for insertion, holding only the album id, which
 * the ALID binding marks as primary key.
 */
package com.linecorp.linemusic.android.cache.database.usercache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;

public class UserCacheAlbum implements DatabaseInsertObject {
    /** Album ID */
    @PrimaryKey
    @BindModel("ALID")
    public String albumId;

    /**
     * @see DatabaseInsertObject#getTable()
     */
    @NonNull
    @Override
    public String getTable() {
        return "UserCacheAlbum";
    }

    @Nullable
    @Override
    public String getNullColumnHack(int index) {
        // No null-column hack is given for any index; ALID is the row's only bound column.
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserCacheAlbum{");
        sb.append("albumId='").append(albumId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
