/*
 * Pairs a track with its album or playlist parent in DownloadQueueDetail. getDatabaseObjectType
 * picks INSERT or DELETE from the count of rows matching both ids. getInsertObject and
 * getDeleteObject build the row or the delete for those same two ids, and getPostTriggerObject
 * chains a new instance after a delete. The parent id comes from Album.id or Playlist.entityId,
 * and other parent types throw.
 */
package com.linecorp.linemusic.android.cache.database.downloadqueue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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

/**
 * Records that a track belongs to an album or playlist download. If a detail row already exists for
 * this track of the parent, it is deleted and then rebuilt through the post trigger.
 */
public class ExpressionPutDownloadQueueDetail<T> implements DatabaseExpressionObject {

    /**
     * The track's id supplies the TRID half of both the query and the delete selection.
     */
    private final Track track;
    private final T parent;

    public ExpressionPutDownloadQueueDetail(final Track track, final T parent) {
        this.track = track;
        this.parent = parent;
    }

    @Override
    public Type getDatabaseObjectType(final SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            final String id;

            if (parent instanceof Album) {
                id = ((Album) parent).id;
            } else if (parent instanceof Playlist) {
                id = ((Playlist) parent).entityId;
            } else {
                throw new IllegalArgumentException(toString());
            }

            // The match is on the parent and this track, so the details of the parent's other
            // tracks are kept.
            cursor = db.query("DownloadQueueDetail", new String[]{"PK"},
                    "PARENTID = ? AND TRID = ?", new String[]{id, track.id}, null, null, null);

            final int count = cursor.getCount();

            if (count == 0) {
                return Type.INSERT;
            } else if (count > 0) {
                // DELETE removes this track's detail row of the parent; getPostTriggerObject then
                // queues a fresh copy of this expression, which finds no rows and returns INSERT.
                return Type.DELETE;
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
        // Only the track id and parent id are set; every other DownloadQueueDetail field stays as
        // a new instance has it.
        DownloadQueueDetail detail = null;

        if (parent instanceof Album) {
            detail = new DownloadQueueDetail();
            detail.trackId = track.id;
            detail.parentId = ((Album) parent).id;
        } else if (parent instanceof Playlist) {
            detail = new DownloadQueueDetail();
            detail.trackId = track.id;
            detail.parentId = ((Playlist) parent).entityId;
        } else {
            throw new IllegalArgumentException(toString());
        }

        return detail;
    }

    @Override
    public DatabaseUpdateObject getUpdateObject() {
        return null;
    }

    @Override
    public DatabaseDeleteObject getDeleteObject() {
        SimpleDatabaseDeleteObject deleteObject = null;

        if (parent instanceof Album) {
            // The arguments go parent id first, then track id, the same order as the query in
            // getDatabaseObjectType.
            deleteObject = new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.DOWNLOAD_QUEUE_DETAIL_OF_PARENT_ID_AND_TRACK_ID,
                    new String[]{((Album) parent).id, track.id});
        } else if (parent instanceof Playlist) {
            deleteObject = new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.DOWNLOAD_QUEUE_DETAIL_OF_PARENT_ID_AND_TRACK_ID,
                    new String[]{((Playlist) parent).entityId, track.id});
        } else {
            throw new IllegalArgumentException(toString());
        }

        return deleteObject;
    }

    @Override
    public List<DatabaseExpressionObject> getPostTriggerObject(final Type type, final Result<?> result) {
        List<DatabaseExpressionObject> list = null;

        // Only DELETE yields a follow-up expression. For INSERT or any other type the switch
        // matches nothing and null is returned.
        switch (type) {
            case DELETE:
            // The new expression gets the same track and parent objects, so its later insert uses
            // the same two ids the delete just removed.
            if (parent instanceof Album || parent instanceof Playlist) {
                list = new ArrayList<>();
                list.add(new ExpressionPutDownloadQueueDetail<>(track, parent));
            } else {
                throw new IllegalStateException(toString());
            }
        }

        return list;
    }
}
