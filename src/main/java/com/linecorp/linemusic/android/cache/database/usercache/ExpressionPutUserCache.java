/*
 * Records a track in UserCache either on its own (parent null, type "track") or as a member of an
 * Album or Playlist. getDatabaseObjectType looks for an existing row. None gives INSERT. An
 * existing standalone row gives SKIP. An existing album or playlist row gives DELETE. A DELETE
 * removes every row for that parent id and type, and getPostTriggerObject then queues a fresh
 * ExpressionPutUserCache for the same track and parent, which queries again. getInsertObject
 * builds the UserCache row, with a state derived from the track's flags. Any other parent class is
 * rejected with IllegalArgumentException.
 */
package com.linecorp.linemusic.android.cache.database.usercache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.database.SimpleDatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public class ExpressionPutUserCache<T> implements DatabaseExpressionObject {

    private final Track track;
    /**
     * Must be null, an Album or a Playlist; T is unbounded, so other types compile but throw at
     * runtime.
     */
    private final T parent;

    public ExpressionPutUserCache(@NonNull Track track, @Nullable T parent) {
        this.track = track;
        this.parent = parent;
    }

    @Override
    public Type getDatabaseObjectType(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            final String[] columns = new String[] { "PK" };

            String selection;
            String[] selectionArgs;
            if (parent == null) {
                // track
                selection = "TRID = ? AND TYPE = 'track'";
                selectionArgs = new String[] { track.id };
            } else if (parent instanceof Album) {
                // album-track
                selection = "PARENTID = ? AND TRID = ? AND TYPE = ?";
                selectionArgs = new String[] { ((Album) parent).id, track.id, "album" };
            } else if (parent instanceof Playlist) {
                // playlist-track
                selection = "PARENTID = ? AND TRID = ? AND TYPE = ?";
                // Playlists are keyed by entityId, not id, here and in every other playlist branch
                // of this class.
                selectionArgs = new String[] { ((Playlist) parent).entityId, track.id, "playlist" };
            } else {
                throw new IllegalArgumentException(toString());
            }

            cursor = database.query("UserCache",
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
                // Example: an album-track row already present gives DELETE for album "a1", which
                // clears all album rows of "a1"; the post trigger then reinserts this track.
                return parent == null ? Type.SKIP : Type.DELETE;
            } else {
                throw new IllegalStateException(toString());
            }
        } finally {
            if (cursor != null) { cursor.close(); }
        }
    }

    @Override
    public DatabaseInsertObject getInsertObject() {
        final Track track = this.track;
        final T parent = this.parent;
        final UserCache userCache;

        // state: 32 dimmed, 16 cache deleted, 1 cache exists, 2 otherwise
        if (parent == null) {
            userCache = new UserCache();
            userCache.trackId = track.id;
            // A standalone row still records the track's album id when there is one, and null
            // otherwise.
            userCache.parentId = track.album == null ? null : track.album.id;
            userCache.type = "track";
            // Check order sets precedence: a dimmed track whose cache also exists gets 32, not 1;
            // deleted beats exists, giving 16.
            if (track.dimmed) {
                userCache.state = 32;
            } else if (track.isUserCacheDeleted()) {
                userCache.state = 16;
            } else if (track.isUserCacheExists()) {
                userCache.state = 1;
            } else {
                userCache.state = 2;
            }
        } else if (parent instanceof Album) {
            userCache = new UserCache();
            userCache.trackId = track.id;
            userCache.parentId = ((Album) parent).id;
            userCache.type = "album";
            if (track.dimmed) {
                userCache.state = 32;
            } else if (track.isUserCacheDeleted()) {
                userCache.state = 16;
            } else if (track.isUserCacheExists()) {
                userCache.state = 1;
            } else {
                userCache.state = 2;
            }
        } else if (parent instanceof Playlist) {
            userCache = new UserCache();
            userCache.trackId = track.id;
            userCache.parentId = ((Playlist) parent).entityId;
            userCache.type = "playlist";
            if (track.dimmed) {
                userCache.state = 32;
            } else if (track.isUserCacheDeleted()) {
                userCache.state = 16;
            } else if (track.isUserCacheExists()) {
                userCache.state = 1;
            } else {
                userCache.state = 2;
            }
        } else {
            throw new IllegalArgumentException(toString());
        }

        return userCache;
    }

    @Override
    public DatabaseUpdateObject getUpdateObject() {
        return null;
    }

    @Override
    public DatabaseDeleteObject getDeleteObject() {
        SimpleDatabaseDeleteObject databaseDeleteObject;
        // A null parent falls through to the throw, so this object is usable only in album or
        // playlist mode, the only modes that yield DELETE.
        if (parent instanceof Album) {
            databaseDeleteObject =
                    new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.USERCACHE_OF_PARENT_ID_AND_TYPE,
                                                   new String[]{ ((Album) parent).id, "album" });
        } else if (parent instanceof Playlist) {
            databaseDeleteObject =
                    new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.USERCACHE_OF_PARENT_ID_AND_TYPE,
                                                   new String[] { ((Playlist)parent).entityId, "playlist" });
        } else {
            throw new IllegalArgumentException(toString());
        }

        return databaseDeleteObject;
    }

    @Override
    public List<DatabaseExpressionObject> getPostTriggerObject(Type result, Result<?> resultReporter) {
        List<DatabaseExpressionObject> trigger = null;
        // Only DELETE results produce a follow-up; every other result returns null.
        switch (result) {
            case DELETE:
                final T parent = this.parent;
                if (parent instanceof Album || parent instanceof Playlist) {
                    trigger = new ArrayList<>();
                    // The new expression has the same track and parent, so it queries again; with
                    // the parent's rows gone it returns INSERT.
                    trigger.add(new ExpressionPutUserCache<T>(track, parent));

                } else {
                    // For DELETE results produced by this class the parent is always an Album or
                    // Playlist, because standalone rows yield SKIP instead.
                    throw new IllegalStateException(toString());
                }

                break;
        }

        return trigger;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExpressionPutUserCache{");
        sb.append("mTrack=").append(track);
        sb.append(", mParent=").append(parent);
        sb.append('}');
        return sb.toString();
    }
}
