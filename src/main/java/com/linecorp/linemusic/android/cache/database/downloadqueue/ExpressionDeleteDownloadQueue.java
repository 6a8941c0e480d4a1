/*
 * Deletes a single track entry from DownloadQueue by its ID. getDatabaseObjectType looks the entry
 * up, stores its PK and returns DELETE only for a track. getDeleteObject then deletes by that
 * stored PK, so it depends on the lookup having run on this instance first. Unlike
 * ExpressionCleanupDownloadQueue, it produces no follow-up expressions and touches neither detail
 * nor user-cache rows.
 */
package com.linecorp.linemusic.android.cache.database.downloadqueue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.cache.database.SimpleDatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.List;

public class ExpressionDeleteDownloadQueue implements DatabaseExpressionObject {

    private final String downloadQueueId;
    private final boolean ifNotFoundThrowException;

    /**
     * Set when exactly one row is found and 0 otherwise.
     */
    private int primaryKey;

    public ExpressionDeleteDownloadQueue(
            String downloadQueueId,
            boolean ifNotFoundThrowException) {
        this.downloadQueueId = downloadQueueId;
        this.ifNotFoundThrowException = ifNotFoundThrowException;
    }

    @Override
    public Type getDatabaseObjectType(SQLiteDatabase db) {
        Cursor cursor = null;
        Type type;

        try {
            cursor = db.query(
                    "DownloadQueue",
                    new String[] {"PK", "TYPE"},
                    "ID = ?",
                    new String[] {downloadQueueId},
                    null, null, null);

            // Zero rows skip or throw depending on ifNotFoundThrowException, one row continues,
            // and more than one row throws IllegalStateException.
            int count = cursor.getCount();
            if (count == 0) {
                if (ifNotFoundThrowException) {
                    throw new IllegalArgumentException(toString());
                }

                type = Type.SKIP;
            } else if (count == 1) {
                cursor.moveToFirst();
                primaryKey = cursor.getInt(cursor.getColumnIndexOrThrow("PK"));

                String contentType = cursor.getString(cursor.getColumnIndexOrThrow("TYPE"));
                // Album and playlist entries throw IllegalArgumentException regardless of
                // ifNotFoundThrowException. This class never deletes DownloadQueueDetail rows,
                // which ExpressionCleanupDownloadQueue handles for those types.
                if (DatabaseObjectHelper.isTrack(contentType)) {
                    type = Type.DELETE;
                } else {
                    throw new IllegalArgumentException(toString());
                }
            } else {
                throw new IllegalStateException(toString());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return type;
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
        return new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.DOWNLOAD_QUEUE_OF_PK, new String[] { String.valueOf(primaryKey) });
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
        // Always returns null, so no follow-up expressions are supplied for any type.
        List<DatabaseExpressionObject> list = null;

        return list;
    }

    @Override
    public String toString() {
        // Used as the exception message. mPrimaryKey is 0 for the not-found and duplicate cases
        // but holds the read key for the non-track case.
        final StringBuilder sb = new StringBuilder("ExpressionDeleteDownloadQueue{");
        sb.append("mId='").append(downloadQueueId).append('\'');
        sb.append(", mIfNotFoundThrowException=").append(ifNotFoundThrowException);
        sb.append(", mPrimaryKey=").append(primaryKey);
        sb.append('}');
        return sb.toString();
    }

}
