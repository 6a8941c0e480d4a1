/*
 * Inserts or refreshes the UserCachePlaylist row for a playlist, keyed by PLID equal to its
 * entityId. getDatabaseObjectType returns INSERT when no row has that PLID and UPDATE when one
 * exists. getInsertObject and getUpdateObject build identical objects from the playlist's ids,
 * title, description, owner and type. Unlike the album variant, an existing row is rewritten
 * rather than skipped. No delete or follow-up expression is produced.
 */
package com.linecorp.linemusic.android.cache.database.usercache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.util.List;

public class ExpressionPutUserCachePlaylist implements DatabaseExpressionObject {

    private final Playlist playlist;

    public ExpressionPutUserCachePlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public Type getDatabaseObjectType(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            final String[] columns = new String[] { "PLID" };
            final String selection = "PLID = ?";
            // entityId is the lookup key, while the playlist's id is stored separately as
            // playlistPublicId.
            final String[] selectionArgs = new String[] { playlist.entityId };

            cursor = database.query("UserCachePlaylist",
                                    columns,
                                    selection,
                                    selectionArgs,
                                    null,
                                    null,
                                    null);
            final int count = cursor.getCount();
            if (count == 0) {
                return Type.INSERT;
            } else if (count > 0) {
                // An existing row is refreshed with current playlist data instead of being left as
                // is.
                return Type.UPDATE;
            } else {
                throw new IllegalStateException(toString());
            }
        } finally {
            if (cursor != null) { cursor.close(); }
        }
    }

    @Override
    public DatabaseInsertObject getInsertObject() {
        final Playlist playlist = this.playlist;
        final UserCachePlaylist userCachePlaylist = new UserCachePlaylist();
        userCachePlaylist.playlistId = playlist.entityId;
        userCachePlaylist.playlistPublicId = playlist.id;
        userCachePlaylist.title = playlist.getTitle();
        userCachePlaylist.description = playlist.getDescription();
        // Converts the owner through DatabaseObjectHelper.parseOwner before storing it in
        // ownerTypeJson.
        userCachePlaylist.ownerTypeJson = DatabaseObjectHelper.parseOwner(playlist.owner);
        userCachePlaylist.type = playlist.type;

        return userCachePlaylist;
    }

    @Override
    public DatabaseUpdateObject getUpdateObject() {
        final Playlist playlist = this.playlist;
        // Fills the same fields in the same way as getInsertObject; a field added to one should be
        // added to the other, or updated rows will differ from inserted ones.
        final UserCachePlaylist userCachePlaylist = new UserCachePlaylist();
        userCachePlaylist.playlistId = playlist.entityId;
        userCachePlaylist.playlistPublicId = playlist.id;
        userCachePlaylist.title = playlist.getTitle();
        userCachePlaylist.description = playlist.getDescription();
        userCachePlaylist.ownerTypeJson = DatabaseObjectHelper.parseOwner(playlist.owner);
        userCachePlaylist.type = playlist.type;

        return userCachePlaylist;
    }

    @Override
    public DatabaseDeleteObject getDeleteObject() {
        // Null, because getDatabaseObjectType here only returns INSERT or UPDATE.
        return null;
    }

    @Override
    public List<DatabaseExpressionObject> getPostTriggerObject(Type result, Result<?> resultReporter) {
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExpressionPutUserCachePlaylist{");
        sb.append("mPlaylist=").append(playlist);
        sb.append('}');
        return sb.toString();
    }
}
