/*
 * Row model for the DownloadQueueDetail table, linking a DownloadQueue entry (its ID stored in
 * PARENTID) to a track id in TRID and a user-cache key in UCPK. ExpressionCleanupDownloadQueue and
 * ExpressionDeleteDownloadQueueDetail look rows up by PARENTID and UCPK as literal strings, so a
 * column renamed here must be renamed there as well.
 */
package com.linecorp.linemusic.android.cache.database.downloadqueue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.AutoIncrement;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;

public class DownloadQueueDetail implements DatabaseInsertObject {

    @PrimaryKey
    @AutoIncrement
    @BindModel("PK")
    public int primaryKey;

    @BindModel("UCPK")
    public int userCachePrimaryKey;

    @BindModel("PARENTID")
    public String parentId;

    @BindModel("TRID")
    public String trackId;

    @NonNull
    @Override
    public String getTable() {
        return "DownloadQueueDetail";
    }

    @Nullable
    @Override
    public String getNullColumnHack(int opCode) {
        return null;
    }

    /**
     * Unlike DownloadQueue, this class overrides neither equals nor hashCode, so instances compare
     * by identity.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DownloadQueueDetail{");
        sb.append("primaryKey=").append(primaryKey);
        sb.append(", userCachePrimaryKey=").append(userCachePrimaryKey);
        sb.append(", parentId='").append(parentId).append('\'');
        sb.append(", trackId='").append(trackId).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
