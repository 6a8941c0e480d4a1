/*
 * Describes one row of the UserCache table for insertion: each public field is written to the
 * column named in its @BindModel annotation, with PK marked as the auto-incrementing primary key.
 * These are the PK, TRID, PARENTID and TYPE columns that ExpressionUpdateTimestampUserCache
 * queries and updates.
 */
package com.linecorp.linemusic.android.cache.database.usercache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.AutoIncrement;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;

public class UserCache implements DatabaseInsertObject {
    /** Primary key **/
    @PrimaryKey
    @AutoIncrement
    @BindModel("PK")
    public int primaryKey;
    
    /** Track ID **/
    @BindModel("TRID")
    public String trackId;

    /** Parent ID **/
    @BindModel("PARENTID")
    public String parentId;

    /** Type */
    @BindModel("TYPE")
    public String type;

    /** State */
    @BindModel("STATE")
    public int state;

    /**
     * @see DatabaseInsertObject#getTable()
     */
    @NonNull
    @Override
    public String getTable() {
        return "UserCache";
    }

    @Nullable
    @Override
    public String getNullColumnHack(int index) {
        // No column name is offered for SQLite's null-column hack, whatever the index.
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserCache{");
        sb.append("primaryKey=").append(primaryKey);
        sb.append(", trackId='").append(trackId).append('\'');
        sb.append(", parentId='").append(parentId).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", state=").append(state);
        sb.append('}');
        return sb.toString();
    }
}
