/*
 * Removes a playlist's entry through USERCACHE_PLAYLIST_OF_ID, but only once no UserCache row of
 * type "playlist" still has parentId as its PARENTID. getDatabaseObjectType returns SKIP while any
 * such row exists and DELETE when none do. getDeleteObject then deletes by the same id, and there
 * is no follow-up.
 */
package com.linecorp.linemusic.android.cache.database.usercache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.cache.database.SimpleDatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.List;

public class ExpressionDeleteUserCachePlaylist implements DatabaseExpressionObject {

    private final String parentId;

    public ExpressionDeleteUserCachePlaylist(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public Type getDatabaseObjectType(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.query("UserCache", new String[]{"PK"},
                                    "PARENTID = ? AND TYPE = ?", new String[] { parentId, "playlist" },
                                    null, null, null);

            // Example: a playlist with one remaining cached track gives a count of 1 and SKIP;
            // after that row goes, a count of 0 gives DELETE.
            return cursor.getCount() != 0 ? Type.SKIP : Type.DELETE;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public DatabaseInsertObject getInsertObject() {
        return null;
    }

    @Override
    public DatabaseUpdateObject getUpdateObject() {
        return null;
    }

    @Override
    public DatabaseDeleteObject getDeleteObject() {
        // parentId serves as the playlist id for the delete, so it must match the PARENTID values
        // written for playlist-type rows.
        return new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.USERCACHE_PLAYLIST_OF_ID,
                                              new String[] { parentId });
    }

    @Override
    public List<DatabaseExpressionObject> getPostTriggerObject(Type result, Result<?> resultReporter) {
        return null;
    }
}
