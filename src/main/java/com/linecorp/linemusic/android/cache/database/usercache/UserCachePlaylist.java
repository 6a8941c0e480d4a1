/*
 * Maps one UserCachePlaylist row for both insertion and update: every public field is bound to its
 * column through @BindModel, and both interfaces share the table name from getTable. Updates
 * locate the row by PLID, so playlistId must hold an existing row's id before the object is used
 * for an update, while the other fields supply the column values.
 */
package com.linecorp.linemusic.android.cache.database.usercache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;

public class UserCachePlaylist implements DatabaseInsertObject, DatabaseUpdateObject {
    /** Playlist ID */
    @PrimaryKey
    @BindModel("PLID")
    public String playlistId;

    /** Playlist public ID */
    @BindModel("PTLID")
    public String playlistPublicId;

    /** Title  */
    @BindModel("TITLE")
    public String title;

    /** Description */
    @BindModel("DESCRIPTION")
    public String description;

    /** Owner type */
    @BindModel("OWNERTYPE")
    public String ownerTypeJson;

    /** Type */
    @BindModel("TYPE")
    public String type;

    /**
     * @see DatabaseInsertObject#getTable()
     */
    @NonNull
    @Override
    public String getTable() {
        return "UserCachePlaylist";
    }

    @Nullable
    @Override
    public String getNullColumnHack(int index) {
        // No null-column hack is given for any index.
        return null;
    }

    /**
     * @see DatabaseUpdateObject#getWhere(int)
     */
    @Nullable
    @Override
    public String getWhere(final int index) {
        // The index argument is ignored; a single placeholder matches the row whose PLID equals
        // playlistId.
        return "PLID = ?";
    }

    /**
     * @see DatabaseUpdateObject#getWhereArguments(int)
     */
    @Nullable
    @Override
    public String[] getWhereArguments(final int index) {
        // Example: playlistId "p1" yields {"p1"}, filling the PLID = ? placeholder from getWhere.
        return new String[]{playlistId};
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserCachePlaylist{");
        sb.append("playlistId='").append(playlistId).append('\'');
        sb.append(", playlistPublicId='").append(playlistPublicId).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", ownerTypeJson='").append(ownerTypeJson).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
