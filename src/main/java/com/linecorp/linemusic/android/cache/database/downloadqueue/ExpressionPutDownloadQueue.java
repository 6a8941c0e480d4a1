/*
 * Decides whether a track, album or playlist goes into the DownloadQueue table and, if so, builds
 * that row. getDatabaseObjectType returns INSERT or SKIP, and getInsertObject maps the item to a
 * DownloadQueue with its id and a type string. Tracks also get a UserCache check before being
 * queued. The update, delete and post-trigger getters return null.
 */
package com.linecorp.linemusic.android.cache.database.downloadqueue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

/**
 * T is not checked at compile time. Only Track, Album and Playlist are accepted, and any other
 * item makes getDatabaseObjectType and getInsertObject throw IllegalArgumentException.
 */
public class ExpressionPutDownloadQueue<T> implements DatabaseExpressionObject {

    private final T item;

    public ExpressionPutDownloadQueue(final T item) {
        this.item = item;
    }

    @Override
    public Type getDatabaseObjectType(final SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            // Playlists are keyed by entityId rather than id. The same source must be used here
            // and in getInsertObject, or the existence check and the inserted row would look at
            // different ids.
            final String id;

            if (item instanceof Track) {
                id = ((Track) item).id;
            } else if (item instanceof Album) {
                id = ((Album) item).id;
            } else if (item instanceof Playlist) {
                id = ((Playlist) item).entityId;
            } else {
                throw new IllegalArgumentException(toString());
            }

            // Only the row count matters, so just PK is fetched. Any row with this ID counts as
            // already queued, whatever its type.
            cursor = db.query("DownloadQueue", new String[]{"PK"},
                    "ID = ?", new String[]{id}, null, null, null);

            final int count = cursor.getCount();

            // Example: a track with no queue row and no UserCache row reaches INSERT. With exactly
            // one UserCache row in one of the listed states, it returns SKIP instead.
            if (count == 0) {
                if (item instanceof Track) {
                    Cursor userCacheCursor = null;

                    try {
                        userCacheCursor = db.query("UserCache", new String[]{"PK", "STATE"},
                                "TRID = ? AND TYPE = 'track'", new String[]{((Track) item).id}, null, null, null);

                        // The state is read only when exactly one cache row matches. Zero rows, or
                        // two or more, fall through to INSERT.
                        if (userCacheCursor.getCount() == 1) {
                            userCacheCursor.moveToFirst();

                            final int state = userCacheCursor.getInt(userCacheCursor.getColumnIndexOrThrow("STATE"));

                            // a track whose single cache entry is in state 32 or 1 is not queued again
                            if (state == 32 || state == 1) {
                                return Type.SKIP;
                            }
                        }
                    } finally {
                        // This closes the inner cursor even when SKIP returns early; the outer
                        // cursor is closed separately below.
                        if (userCacheCursor != null) {
                            userCacheCursor.close();
                        }
                    }
                }
                return Type.INSERT;
            } else if (count > 0) {
                return Type.SKIP;
            } else {
                throw new IllegalStateException(toString());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public DatabaseInsertObject getInsertObject() {
        DownloadQueue downloadQueue = null;

        if (item instanceof Track) {
            downloadQueue = new DownloadQueue();
            downloadQueue.id = ((Track) item).id;
            downloadQueue.type = "track";
        } else if (item instanceof Album) {
            downloadQueue = new DownloadQueue();
            downloadQueue.id = ((Album) item).id;
            downloadQueue.type = "album";
        } else if (item instanceof Playlist) {
            downloadQueue = new DownloadQueue();
            downloadQueue.id = ((Playlist) item).entityId;
            downloadQueue.type = "playlist";
        } else {
            throw new IllegalArgumentException(toString());
        }

        return downloadQueue;
    }

    @Override
    public DatabaseUpdateObject getUpdateObject() {
        return null;
    }

    @Override
    public DatabaseDeleteObject getDeleteObject() {
        return null;
    }

    @Override
    public List<DatabaseExpressionObject> getPostTriggerObject(final Type type, final Result<?> result) {
        return null;
    }

    /**
     * Serves as the message of the exceptions above, so a failure names the item.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExpressionPutDownloadQueue{");
        sb.append("mItem=").append(item);
        sb.append('}');
        return sb.toString();
    }
}
