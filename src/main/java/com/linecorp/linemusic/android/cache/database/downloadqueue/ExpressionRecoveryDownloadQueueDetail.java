/*
 * Restores a saved DownloadQueueDetail row, keyed by its UserCache primary key, and then requests
 * a state update on that UserCache row. getDatabaseObjectType counts DownloadQueueDetail rows with
 * the same UCPK and returns INSERT when there are none and SKIP otherwise. getInsertObject returns
 * the stored row as is.
 */
package com.linecorp.linemusic.android.cache.database.downloadqueue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.cache.database.ExpressionStateDatabaseUpdateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.ArrayList;
import java.util.List;

public class ExpressionRecoveryDownloadQueueDetail implements DatabaseExpressionObject {

    private final DownloadQueueDetail downloadQueueDetail;

    public ExpressionRecoveryDownloadQueueDetail(final DownloadQueueDetail downloadQueueDetail) {
        this.downloadQueueDetail = downloadQueueDetail;
    }

    @Override
    public Type getDatabaseObjectType(final SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            // The int key is turned into a string because query selection arguments are strings.
            // For example, key 15 binds as "15".
            cursor = db.query("DownloadQueueDetail", new String[]{"PK"},
                    "UCPK = ?", new String[]{String.valueOf(downloadQueueDetail.userCachePrimaryKey)}, null, null, null);

            final int count = cursor.getCount();

            if (count == 0) {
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
        return downloadQueueDetail;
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
        List<DatabaseExpressionObject> list = null;

        // Unlike the DownloadQueue recovery, there is no type check here. Every INSERT or SKIP
        // yields one update selected by PK, using the same UserCache key the query matched on,
        // while other types return null.
        switch (type) {
            case INSERT:
            case SKIP:
            list = new ArrayList<>();
            list.add(new ExpressionStateDatabaseUpdateObject(
                    ExpressionStateDatabaseUpdateObject.SelectionType.PK,
                    new String[]{String.valueOf(downloadQueueDetail.userCachePrimaryKey)},
                    2,
                    true
            ));
        }

        return list;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExpressionRecoveryDownloadQueueDetail{");
        sb.append("mDownloadQueueDetail=").append(downloadQueueDetail);
        sb.append('}');
        return sb.toString();
    }
}
