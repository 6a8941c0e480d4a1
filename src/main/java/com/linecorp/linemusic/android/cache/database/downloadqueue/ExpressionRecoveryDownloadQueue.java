/*
 * Restores a saved DownloadQueue row unless a row with the same ID already exists, and then, for
 * track entries, asks for the matching UserCache state to be updated. getDatabaseObjectType
 * returns INSERT or SKIP, and getInsertObject hands back the stored row itself.
 * getPostTriggerObject adds the state update after either outcome.
 */
package com.linecorp.linemusic.android.cache.database.downloadqueue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.cache.database.ExpressionStateDatabaseUpdateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.ArrayList;
import java.util.List;

public class ExpressionRecoveryDownloadQueue implements DatabaseExpressionObject {
    /**
     * Supplies the ID checked in getDatabaseObjectType and is also the object returned unchanged
     * for insertion.
     */
    private final DownloadQueue downloadQueue;

    public ExpressionRecoveryDownloadQueue(final DownloadQueue downloadQueue) {
        this.downloadQueue = downloadQueue;
    }

    @Override
    public Type getDatabaseObjectType(final SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            cursor = db.query("DownloadQueue", new String[]{"PK"},
                    "ID = ?", new String[]{downloadQueue.id}, null, null, null);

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
    public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
        List<DatabaseExpressionObject> list = null;

        // INSERT and SKIP share one branch, so the state update is requested whether or not the
        // row had to be re-created. Non-track entries and other types get null.
        switch (type) {
            case INSERT:
            case SKIP:
            // The selection arguments are the queue row's id, then its type string, in that order.
            if (DatabaseObjectHelper.isTrack(downloadQueue.type)) {
                list = new ArrayList<>();
                list.add(new ExpressionStateDatabaseUpdateObject(
                        ExpressionStateDatabaseUpdateObject.SelectionType.TRACK_ID_AND_TYPE,
                        new String[]{downloadQueue.id, downloadQueue.type},
                        2,
                        true
                ));
            }
        }

        return list;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExpressionRecoveryDownloadQueue{");
        sb.append("mDownloadQueue=").append(downloadQueue);
        sb.append('}');
        return sb.toString();
    }
}
