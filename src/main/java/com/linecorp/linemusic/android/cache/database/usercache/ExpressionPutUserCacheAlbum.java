/*
 * Makes sure UserCacheAlbum holds a row for the album, keyed by its id in ALID.
 * getDatabaseObjectType returns INSERT when no row has that ALID and SKIP when one exists.
 * getInsertObject then builds a row carrying only the album id. getDeleteObject targets that id
 * through USERCACHE_ALBUM_OF_ID. getPostTriggerObject answers a DELETE result by queuing a fresh
 * expression for the same album, which decides again from the table's contents at that point.
 */
package com.linecorp.linemusic.android.cache.database.usercache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.cache.database.SimpleDatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.model.album.Album;

import java.util.ArrayList;
import java.util.List;

public class ExpressionPutUserCacheAlbum implements DatabaseExpressionObject {

    private final Album album;

    public ExpressionPutUserCacheAlbum(Album album) {
        this.album = album;
    }

    @Override
    public Type getDatabaseObjectType(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            final String[] columns = new String[] { "ALID" };
            final String selection = "ALID = ?";
            final String[] selectionArgs = new String[] { album.id };

            cursor = database.query("UserCacheAlbum",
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
                // An existing row is left unchanged; no update is ever issued for an album already
                // present.
                return Type.SKIP;
            } else {
                throw new IllegalStateException(toString());
            }
        } finally {
            if (cursor != null) { cursor.close(); }
        }
    }

    @Override
    public DatabaseInsertObject getInsertObject() {
        final UserCacheAlbum userCacheAlbum = new UserCacheAlbum();
        // Only albumId is filled; every other UserCacheAlbum field keeps its default.
        userCacheAlbum.albumId = album.id;
        return userCacheAlbum;
    }

    @Override
    public DatabaseUpdateObject getUpdateObject() {
        return null;
    }

    @Override
    public DatabaseDeleteObject getDeleteObject() {
        // Deletes by the same album id that getDatabaseObjectType searched for.
        return new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.USERCACHE_ALBUM_OF_ID,
                                              new String[] { album.id });
    }

    @Override
    public List<DatabaseExpressionObject> getPostTriggerObject(Type result, Result<?> resultReporter) {
        List<DatabaseExpressionObject> trigger = null;
        switch (result) {
            case DELETE:
                trigger = new ArrayList<>();
                // The queued expression queries again, so if the row is gone it returns INSERT and
                // the album row is recreated.
                trigger.add(new ExpressionPutUserCacheAlbum(album));
                break;
        }

        // Null for any result other than DELETE.
        return trigger;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExpressionPutUserCacheAlbum{");
        sb.append("mAlbum=").append(album);
        sb.append('}');
        return sb.toString();
    }
}
