/*
 * Marks one UserCache row's TIMESTAMP column as updated, in one of two modes chosen by the
 * constructor. In track mode it looks up the PK of the row whose TRID matches and whose TYPE is
 * 'track', then stamps that row with the current time. In parent mode it reads the largest
 * TIMESTAMP among rows sharing a PARENTID and TYPE, and writes that value onto the row with the
 * given primary key. getDatabaseObjectType runs the lookup and stores its result in the primaryKey
 * and maxTimestamp fields, so it must run before getUpdateObject, which packs those fields into a
 * TimestampDatabaseUpdateObject. Only the update path is used: the insert, delete and post-trigger
 * objects are null.
 */
package com.linecorp.linemusic.android.cache.database.usercache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.List;

public class ExpressionUpdateTimestampUserCache implements DatabaseExpressionObject {
    /** Track ID **/
    private final String trackId;

    /** Parent ID **/
    private final String parentId;

    /** Caching object type */
    private final String type;

    /** Primary key **/
    private int primaryKey;

    /** Max timestamp **/
    private long maxTimestamp;

    /**
     * @param trackId A track id
     */
    public ExpressionUpdateTimestampUserCache(final String trackId) {
        // Track mode: parentId and type stay null, and primaryKey stays 0 until
        // getDatabaseObjectType reads it from the matching row.
        this.trackId = trackId;
        this.parentId = null;
        this.type = null;
    }

    /**
     * @param parentId An album or playlist id
     * @param type The caching object type
     * @param primaryKey The caching object primary key
     */
    public ExpressionUpdateTimestampUserCache(final String parentId, final String type, final int primaryKey) {
        // Parent mode: trackId stays null so getDatabaseObjectType takes the aggregate branch, and
        // the primary key of the row to update is given here instead of looked up.
        this.trackId = null;
        this.parentId = parentId;
        this.type = type;
        this.primaryKey = primaryKey;
    }

    @Override
    public Type getDatabaseObjectType(final SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            // trackId is tested first, and each constructor sets only one of trackId and parentId,
            // so only one branch applies; if the track constructor got null, no branch matches and
            // an IllegalArgumentException carries the toString state.
            if (trackId != null) {
                cursor = database.query(
                        "UserCache",
                        new String[]{"PK"},
                        "TRID = ? AND TYPE = 'track'",
                        new String[]{trackId},
                        null,
                        null,
                        null
                );
            } else if (parentId != null && type != null) {
                // Aggregate query without GROUP BY: SQLite yields a single row holding the maximum
                // TIMESTAMP over all rows with this PARENTID and TYPE.
                cursor = database.query(
                        "UserCache",
                        new String[]{"MAX(TIMESTAMP) AS TIMESTAMP"},
                        "PARENTID = ? AND TYPE = ?",
                        new String[]{parentId, type},
                        null,
                        null,
                        null
                );
            } else {
                throw new IllegalArgumentException(toString());
            }

            final int count = cursor.getCount();

            // An empty result is an error here rather than a reason to insert, since this object
            // offers no insert object.
            if (count == 0) {
                throw new IllegalStateException(toString());
            } else if (count > 0) {
                cursor.moveToFirst();

                // Example: rows under one parent with TIMESTAMP 1000 and 2500 give maxTimestamp
                // 2500; in track mode maxTimestamp is reset to 0 so getUpdateObject falls back to
                // the current time.
                if (trackId != null) {
                    primaryKey = cursor.getInt(cursor.getColumnIndexOrThrow("PK"));
                    maxTimestamp = 0;
                } else if (parentId != null && type != null) {
                    maxTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("TIMESTAMP"));
                }

                return Type.UPDATE;
            } else {
                throw new IllegalStateException(toString());
            }
        } finally {
            // The cursor is closed on every path, including when one of the exceptions above is
            // thrown.
            if (cursor != null) {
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
        // A maxTimestamp of 0 or below, as in track mode, is replaced by
        // System.currentTimeMillis(); a positive value is used as is, so the row takes the newest
        // timestamp among its siblings.
        return new TimestampDatabaseUpdateObject(
                primaryKey,
                maxTimestamp > 0 ? maxTimestamp : System.currentTimeMillis()
        );
    }

    @Override
    public DatabaseDeleteObject getDeleteObject() {
        return null;
    }

    @Override
    public List<DatabaseExpressionObject> getPostTriggerObject(final Type type, final Result<?> result) {
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExpressionUpdateTimestampUserCache{");
        sb.append("mTrackId='").append(trackId).append('\'');
        sb.append(", mParentId='").append(parentId).append('\'');
        sb.append(", mType='").append(type).append('\'');
        sb.append(", mPrimaryKey=").append(primaryKey);
        sb.append(", mMaxTimestamp=").append(maxTimestamp);
        sb.append('}');
        return sb.toString();
    }

    public class TimestampDatabaseUpdateObject implements DatabaseUpdateObject {
        /** Primary key **/
        final int primaryKey;

        /** Timestamp */
        @BindModel("TIMESTAMP")
        public long timestamp;

        /**
         * @param primaryKey The caching object primary key
         * @param timestamp The timestamp
         */
        public TimestampDatabaseUpdateObject(final int primaryKey, final long timestamp) {
            this.primaryKey = primaryKey;
            this.timestamp = timestamp;
        }

        @NonNull
        @Override
        public String getTable() {
            return "UserCache";
        }

        @Nullable
        @Override
        public String getWhere(final int index) {
            // The index argument is ignored; every call matches the single row by PK.
            return "PK = ?";
        }

        @Nullable
        @Override
        public String[] getWhereArguments(final int index) {
            // Example: primaryKey 42 gives the argument array {"42"} for the PK = ? placeholder.
            return new String[]{String.valueOf(primaryKey)};
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("TimestampDatabaseUpdateObject{");
            sb.append("primaryKey=").append(primaryKey);
            sb.append(", timestamp=").append(timestamp);
            sb.append('}');
            return sb.toString();
        }
    }
}
