/*
 * Points each DownloadQueueDetail row of a parent at the UserCache row in the same list position
 * by rewriting its UCPK column. getDatabaseObjectType collects the UserCache PKs for the parent id
 * and type, and the DownloadQueueDetail PKs for the parent id. It requires both counts to be equal
 * and nonzero, and returns SKIP unless it throws. getPostTriggerObject then makes one
 * ForeignKeyUpdateExpression per index. The two key lists are instance state filled by
 * getDatabaseObjectType, so it must run before getPostTriggerObject on the same instance.
 */
package com.linecorp.linemusic.android.cache.database.downloadqueue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.ArrayList;
import java.util.List;

public class ExpressionUpdateForeignKeyDownloadQueueDetail implements DatabaseExpressionObject {

    /**
     * Filled in the order the UserCache query returns rows; entry i is paired with entry i of the
     * detail key list below.
     */
    private final List<Integer> userCachePrimaryKeyList = new ArrayList<>();
    private final List<Integer> downloadQueueDetailPrimaryKeyList = new ArrayList<>();

    private final String parentId;
    private final String type;

    /**
     * The parameter named Id is the parent id used to filter both tables; type filters only the
     * UserCache query.
     */
    public ExpressionUpdateForeignKeyDownloadQueueDetail(final String Id, final String type) {
        this.parentId = Id;
        this.type = type;
    }

    @Override
    public Type getDatabaseObjectType(final SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            cursor = db.query("UserCache", new String[]{"PK"},
                    "PARENTID = ? AND TYPE = ?", new String[]{parentId, this.type}, null, null, null);

            final int userCacheCount = cursor.getCount();

            // An empty UserCache result is an error, not an empty batch: the IllegalStateException
            // message carries the parent id and type.
            if (userCacheCount == 0) {
                throw new IllegalStateException(toString());
            } else {
                cursor.moveToFirst();
                // The do-while reads the first row before testing moveToNext, which relies on the
                // count above being at least one.
                do {
                    userCachePrimaryKeyList.add(cursor.getInt(cursor.getColumnIndexOrThrow("PK")));
                } while (cursor.moveToNext());

                // The first cursor is closed here because the variable is reassigned next, and the
                // finally block only sees the second cursor.
                cursor.close();

                cursor = db.query("DownloadQueueDetail", new String[]{"PK"},
                        "PARENTID = ?", new String[]{parentId}, null, null, null);

                final int downloadQueueDetailCount = cursor.getCount();

                // Example: three UserCache rows and three detail rows go on. Three against two, or
                // any count against zero detail rows, throw before any detail key is collected.
                if (downloadQueueDetailCount == 0 || userCacheCount != downloadQueueDetailCount) {
                    throw new IllegalStateException(toString());
                } else {
                    cursor.moveToFirst();
                    do {
                        downloadQueueDetailPrimaryKeyList.add(cursor.getInt(cursor.getColumnIndexOrThrow("PK")));
                    } while (cursor.moveToNext());

                    cursor.close();
                    return Type.SKIP;
                }
            }
        } finally {
            // The isClosed check skips cursors already closed on the success path, yet still
            // closes one left open when a query or read throws.
            if (cursor != null && !cursor.isClosed()) {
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
        return null;
    }

    @Override
    public List<DatabaseExpressionObject> getPostTriggerObject(
    		final Type type,
    		final Result<?> result) {
        List<DatabaseExpressionObject> list = null;

        // Only SKIP builds updates, and SKIP is the only value getDatabaseObjectType returns;
        // other types give null.
        switch (type) {
            case SKIP:
            list = new ArrayList<>();

            // The loop runs over the UserCache list. Its size was checked equal to the detail
            // count, so get(i) on the detail list stays in range.
            for (int i = 0, count = userCachePrimaryKeyList.size(); i < count; i++) {
                final int pk = userCachePrimaryKeyList.get(i);
                final int downloadQueueDetailPk = downloadQueueDetailPrimaryKeyList.get(i);

                // The detail PK comes first and picks the row to update; the UserCache PK comes
                // second and becomes that row's new UCPK.
                list.add(new ForeignKeyUpdateExpression(downloadQueueDetailPk, pk));
            }
        }

        return list;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExpressionUpdateForeignKeyDownloadQueueDetail{");
        sb.append("mId='").append(parentId).append('\'');
        sb.append(", mType='").append(type).append('\'');
        sb.append(", mUserCachePrimaryKeyList=").append(userCachePrimaryKeyList);
        sb.append(", mDownloadQueueDetailPrimaryKeyList=").append(downloadQueueDetailPrimaryKeyList);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Reports UPDATE without reading the database and supplies one ForeignKeyUpdateObject for its
     * key pair. It is created by getPostTriggerObject above.
     */
    class ForeignKeyUpdateExpression implements DatabaseExpressionObject {
        private final int primaryKey;
        private final int userCachePrimaryKey;

        public ForeignKeyUpdateExpression(final int pk, final int userCachePk) {
            primaryKey = pk;
            userCachePrimaryKey = userCachePk;
        }

        @Override
        public Type getDatabaseObjectType(final SQLiteDatabase db) {
            return Type.UPDATE;
        }

        @Override
        public DatabaseInsertObject getInsertObject() {
            return null;
        }

        @Override
        public DatabaseUpdateObject getUpdateObject() {
            return new ForeignKeyUpdateObject(primaryKey, userCachePrimaryKey);
        }

        @Override
        public DatabaseDeleteObject getDeleteObject() {
            return null;
        }

        @Override
        public List<DatabaseExpressionObject> getPostTriggerObject(
        		final Type type,
        		final Result<?> result) {
            return null;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ExpressionUpdateForeignKeyDownloadQueueDetail{");
            sb.append("primaryKey=").append(primaryKey);
            sb.append(", userCachePrimaryKey=").append(userCachePrimaryKey);
            sb.append('}');
            return sb.toString();
        }
    }

    class ForeignKeyUpdateObject implements DatabaseUpdateObject {

        final int primaryKey;

        @BindModel("UCPK")
        final int userCachePrimaryKey;

        public ForeignKeyUpdateObject(final int pk, final int userCachePk) {
            primaryKey = pk;
            userCachePrimaryKey = userCachePk;
        }

        @NonNull
        @Override
        public String getTable() {
            return "DownloadQueueDetail";
        }

        @Nullable
        @Override
        public String getWhere(final int databaseVersion) {
            return "PK = ?";
        }

        /**
         * Example: primaryKey 7 gives the where clause PK = ? with argument "7". The database
         * version is not used by either method.
         */
        @Nullable
        @Override
        public String[] getWhereArguments(final int databaseVersion) {
            return new String[]{String.valueOf(primaryKey)};
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("DownloadQueueDetailForeignKeyDatabaseUpdateObject{");
            sb.append("primaryKey=").append(primaryKey);
            sb.append(", userCachePrimaryKey=").append(userCachePrimaryKey);
            sb.append('}');
            return sb.toString();
        }
    }
}
