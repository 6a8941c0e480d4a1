/*
 * Deletes the DownloadQueueDetail row for a given user-cache key, and then, through a nested
 * expression, the parent DownloadQueue entry once no detail rows refer to it.
 * getDatabaseObjectType finds the row by UCPK and records its PK and PARENTID. getDeleteObject
 * deletes by that PK, and getPostTriggerObject hands PARENTID to
 * ExpressionParentDeleteDownloadQueue. The nested expression re-counts detail rows for that
 * parent, so removing the last detail row of a parent also removes the parent queue entry, while
 * earlier removals leave it in place.
 */
package com.linecorp.linemusic.android.cache.database.downloadqueue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.cache.database.SimpleDatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.ArrayList;
import java.util.List;

public class ExpressionDeleteDownloadQueueDetail implements DatabaseExpressionObject {

    /**
     * Looked up in the UCPK column; more than one detail row with this key throws
     * IllegalStateException.
     */
    private final int userCachePrimaryKey;
    private final boolean ifNotFoundThrowException;

    private int primaryKey;
    /**
     * PARENTID of the matched row, needed afterwards to find and possibly remove the parent queue
     * entry.
     */
    private String parentId;

    public ExpressionDeleteDownloadQueueDetail(
            int userCachePrimaryKey,
            boolean ifNotFoundThrowException) {
        this.userCachePrimaryKey = userCachePrimaryKey;
        this.ifNotFoundThrowException = ifNotFoundThrowException;
    }

    @Override
    public Type getDatabaseObjectType(SQLiteDatabase db) {
        Cursor cursor = null;
        Type type;

        try {
            cursor = db.query(
                    "DownloadQueueDetail",
                    new String[] {"PK", "PARENTID"},
                    "UCPK = ?",
                    new String[] { String.valueOf(userCachePrimaryKey) },
                    null, null, null);

            int count = cursor.getCount();
            if (count == 0) {
                if (ifNotFoundThrowException) {
                    throw new IllegalArgumentException(toString());
                }

                type = Type.SKIP;
            } else if (count == 1) {
                cursor.moveToFirst();
                primaryKey = cursor.getInt(cursor.getColumnIndexOrThrow("PK"));
                parentId = cursor.getString(cursor.getColumnIndexOrThrow("PARENTID"));
                type = Type.DELETE;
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
        return new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.DOWNLOAD_QUEUE_DETAIL_OF_PK, new String[] { String.valueOf(primaryKey) });
    }

    //
    // {@link Type#DELETE} 인 경우 발생되는 연동 Expression
    //
    @Override
    @SuppressWarnings("unchecked")
    public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
        List<DatabaseExpressionObject> list = null;

        switch (type) {
            case DELETE: {
                // Only DELETE yields a follow-up; other types return null. The parent check gets
                // the PARENTID captured by getDatabaseObjectType.
                list = new ArrayList<>();
                list.add(new ExpressionParentDeleteDownloadQueue(parentId));
                break;
            }
        }

        return list;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExpressionDeleteDownloadQueueDetail{");
        sb.append("mUserCachePrimaryKey=").append(userCachePrimaryKey);
        sb.append(", mIfNotFoundThrowException=").append(ifNotFoundThrowException);
        sb.append(", mPrimaryKey=").append(primaryKey);
        sb.append(", mParentId='").append(parentId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Deletes the DownloadQueue row whose ID equals parentId, but only when no DownloadQueueDetail
     * row still has that PARENTID. As a non-static inner class, each instance keeps a reference to
     * the enclosing ExpressionDeleteDownloadQueueDetail.
     */
    public class ExpressionParentDeleteDownloadQueue implements DatabaseExpressionObject {

        final String parentId;

        /**
         * Filled only when the parent row is found with no detail rows left; getDeleteObject
         * deletes by this key.
         */
        int primaryKey;

        public ExpressionParentDeleteDownloadQueue(String parentId) {
            this.parentId = parentId;
        }

        @Override
        public Type getDatabaseObjectType(SQLiteDatabase db) {
            Cursor cursor = null;

            try {
                cursor = db.query(
                        "DownloadQueueDetail",
                        new String[] {"PK"},
                        "PARENTID = ?",
                        new String[] { parentId },
                        null, null, null);

                // Example: if two detail rows shared this parent and one was just deleted, count
                // is 1 and the result is SKIP. Once the second is gone, count is 0 and the parent
                // is looked up.
                int count = cursor.getCount();
                // The count is read and the cursor closed before the variable may be reassigned,
                // so the finally block only has to handle the second query's cursor.
                cursor.close();
                // the parent entry is removed only once no detail rows refer to it
                if (count == 0) {
                    cursor = db.query(
                            "DownloadQueue",
                            new String[] {"PK"},
                            "ID = ?",
                            new String[]{parentId},
                            null, null, null);

                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        primaryKey = cursor.getInt(cursor.getColumnIndexOrThrow("PK"));
                        return Type.DELETE;
                    }

                    // A parent ID with no matching DownloadQueue row, or with several, throws
                    // IllegalStateException instead of skipping.
                    throw new IllegalStateException(toString());
                }
            } finally {
                // The isClosed check prevents closing the first cursor twice when count is nonzero
                // and no second query ran.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            return Type.SKIP;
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

        /**
         * Returns null for every type, so a parent delete has no follow-ups.
         */
        @Override
        public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
            return null;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ExpressionParentDeleteDownloadQueue{");
            sb.append("parentId='").append(parentId).append('\'');
            sb.append(", primaryKey=").append(primaryKey);
            sb.append('}');
            return sb.toString();
        }

    }

}
