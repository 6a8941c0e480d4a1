/*
 * Decides whether the STATE column of a UserCache row needs changing, and supplies the update that
 * changes it. getDatabaseObjectType queries the rows picked by the selection and returns SKIP or
 * UPDATE, or throws when the match count breaks its rules. getUpdateObject then builds a
 * StateDatabaseUpdateObject that writes the target state using the same where clause and
 * arguments. Insert, delete and follow-up objects are all null, so no other kind of operation is
 * produced.
 */
package com.linecorp.linemusic.android.cache.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.Arrays;
import java.util.List;

public class ExpressionStateDatabaseUpdateObject implements DatabaseExpressionObject
{
    private final SelectionType selectionType;
    private final String[] selectionArguments;
    private final int state;
    private final boolean ifNotFoundThrowException;

    /**
     * Holds the stored state read in getDatabaseObjectType. It is set only when exactly one row
     * matched under a selection other than TRACK_ID; otherwise it stays 0, and it is used only in
     * toString.
     */
    private int currentState;

    public ExpressionStateDatabaseUpdateObject(SelectionType selectionType, String[] selectionArguments, int state, boolean ifNotFoundThrowException)
    {
        this.selectionType = selectionType;
        this.selectionArguments = selectionArguments;
        this.state = state;
        this.ifNotFoundThrowException = ifNotFoundThrowException;
    }

    @Override
    public Type getDatabaseObjectType(@NonNull SQLiteDatabase database)
    {
        Cursor cursor = null;
        try
        {
            // Reads only the STATE column. selectionArguments must supply one value per
            // placeholder: two for TRACK_ID_AND_TYPE and one for each other selection.
            cursor = database.query("UserCache", new String[]{"STATE"}, selectionType.where, selectionArguments, null, null, null);
            int count = cursor.getCount();
            if (count == 0)
            {
                // A missing row is either an error or a quiet skip, depending on the constructor
                // flag; the exception message is toString.
                if (ifNotFoundThrowException)
                {
                    throw new IllegalArgumentException(toString());
                }
                return Type.SKIP;
            }
            else if (SelectionType.TRACK_ID == selectionType )
            {

                // A track id alone may match several rows, so this branch returns UPDATE without
                // reading any stored state.
                return Type.UPDATE;
            }
            else if (count != 1)
            {
                // Every other selection must match exactly one row; two or more throw
                // IllegalStateException.
                throw new IllegalStateException(toString());
            }
            else
            {
                cursor.moveToFirst();
                currentState = cursor.getInt(cursor.getColumnIndexOrThrow("STATE"));
                // For example, a target state of 3 against a stored 3 returns SKIP, while a stored
                // 1 returns UPDATE.
                if (currentState == state)
                {
                    return Type.SKIP;
                }
                else
                {
                    return Type.UPDATE;
                }
            }
        }
        finally
        {
            // This also runs when one of the exceptions above is thrown, so the cursor is closed
            // on every path.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    @Nullable
    @Override
    public DatabaseInsertObject getInsertObject()
    {
        return null;
    }

    @Nullable
    @Override
    public DatabaseUpdateObject getUpdateObject()
    {
        // Builds a new update with the same selection and target state on every call.
        return new StateDatabaseUpdateObject(selectionType, selectionArguments, state);
    }

    @Nullable
    @Override
    public DatabaseDeleteObject getDeleteObject()
    {
        return null;
    }


    @Nullable
    @Override
    public List<DatabaseExpressionObject> getPostTriggerObject(Type type, @NonNull Result<?> result)
    {
        return null;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("ExpressionStateDatabaseUpdateObject{");
        sb.append("mSelectionType=").append(selectionType);
        sb.append(", mSelectionArguments=").append(Arrays.toString(selectionArguments));
        sb.append(", mState=").append(state);
        sb.append(", mIfNotFoundThrowException=").append(ifNotFoundThrowException);
        sb.append(", mCurrentState=").append(currentState);
        sb.append('}');
        return sb.toString();
    }

    public enum SelectionType
    {
        TRACK_ID("TRID = ?"),
        TRACK_ID_AND_TYPE("TRID = ? AND TYPE = ?"),
        TRACK_ID_AND_TRACK_TYPE("TRID = ? AND TYPE = 'track'"),
        PK("PK = ?");

        final String where;

        SelectionType(String where)
        {
            this.where = where;
        }
    }


    /**
     * Update that writes its state into the STATE column of UserCache rows chosen by a
     * SelectionType; the field carries that column name in its BindModel annotation.
     */
    public static class StateDatabaseUpdateObject implements DatabaseUpdateObject
    {
        private final SelectionType selectionType;
        private final String[] selectionArguments;

        @BindModel("STATE")
        private int mState;

        public StateDatabaseUpdateObject(SelectionType selectionType, String[] selectionArguments, int mState)
        {
            this.selectionType = selectionType;
            this.selectionArguments = selectionArguments;
            this.mState = mState;
        }

        @NonNull
        @Override
        public String getTable()
        {
            return "UserCache";
        }

        @Nullable
        @Override
        public String getWhere(int version)
        {
            // A null selection yields a null where clause, while getWhereArguments still returns
            // the stored arguments.
            return selectionType == null ? null : selectionType.where;
        }

        @Nullable
        @Override
        public String[] getWhereArguments(int version)
        {
            return selectionArguments;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("StateDatabaseUpdateObject{");
            sb.append("mSelectionType=").append(selectionType);
            sb.append(", mSelectionArguments=").append(Arrays.toString(selectionArguments));
            sb.append(", mState=").append(mState);
            sb.append('}');
            return sb.toString();
        }
    }
}
