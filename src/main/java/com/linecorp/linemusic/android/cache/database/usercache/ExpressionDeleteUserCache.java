/*
 * Deletes UserCache rows in one of two ways: a single row by PK, or every row sharing a parent id
 * and type. The constructor called decides the mode. The parent/type constructor stores -2 in
 * primaryKey as a marker, and both getDatabaseObjectType and getDeleteObject test that marker.
 * getDatabaseObjectType first counts the matching rows: zero throws IllegalArgumentException,
 * otherwise the result is DELETE. getDeleteObject then supplies the same criterion as a
 * SimpleDatabaseDeleteObject. No insert, update or follow-up expressions are produced.
 */
package com.linecorp.linemusic.android.cache.database.usercache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.cache.database.SimpleDatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.List;

public class ExpressionDeleteUserCache implements DatabaseExpressionObject {

    private final int primaryKey;
    private final String parentId;
    private final String type;

    public ExpressionDeleteUserCache(int primaryKey) {
        this.primaryKey = primaryKey;
        this.parentId = null;
        this.type = null;
    }

    public ExpressionDeleteUserCache(String parentId, String type) {
        // -2 marks parent/type mode. A caller passing -2 to the int constructor would therefore
        // get this mode instead, with null parentId and type.
        this.primaryKey = -2;
        this.parentId = parentId;
        this.type = type;
    }

    @Override
    public Type getDatabaseObjectType(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            String whereClause;
            String[] whereArgs;
            // Must test the same marker as getDeleteObject, so that the rows counted here are the
            // rows later deleted.
            if (primaryKey != -2) {
                whereClause = "PK = ?";
                whereArgs = new String[] { String.valueOf(primaryKey) };
            } else {
                whereClause = "PARENTID = ? AND TYPE = ?";
                whereArgs = new String[] { parentId, type };
            }

            // Only PK is fetched because only the row count is used.
            cursor = database.query("UserCache", new String[] { "PK" }, whereClause, whereArgs, null, null, null);
            int count = cursor.getCount();
            // Deleting something absent counts as a caller error here, not as a skip.
            if (count == 0) {
                throw new IllegalArgumentException(toString());
            } else if (count > 0) {
                return Type.DELETE;
            } else {
                throw new IllegalStateException(toString());
            }
        } finally {
            // Closing in finally also releases the cursor when one of the exceptions above is
            // thrown.
            if (cursor != null) { cursor.close(); }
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
        // Example: new ExpressionDeleteUserCache(5) yields USERCACHE_OF_PK with {"5"}; new
        // ExpressionDeleteUserCache("p1", "album") yields USERCACHE_OF_PARENT_ID_AND_TYPE with
        // {"p1", "album"}.
        return primaryKey != -2 ?
                new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.USERCACHE_OF_PK,
                                               new String[] { String.valueOf(primaryKey) }) :
                new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.USERCACHE_OF_PARENT_ID_AND_TYPE,
                                               new String[] { parentId, type });
    }

    @Override
    public List<DatabaseExpressionObject> getPostTriggerObject(Type result, Result<?> resultReporter) {
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExpressionDeleteUserCache{");
        sb.append("mPrimaryKey=").append(primaryKey);
        sb.append(", mParentId='").append(parentId).append('\'');
        sb.append(", mType='").append(type).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
