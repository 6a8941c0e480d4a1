/*
 * Row mapping for the ViewDownloadQueueDetail view, used as a filtered select: it returns the rows
 * whose PARENTID equals this object's parentId field, so parentId must be set on the instance
 * before it is queried. Each returned row fills PK, UCPK, PARENTID, STATE, TRID, TITLE and IMAGE
 * into the public fields through @BindModel, and no grouping, ordering or limit is applied.
 */
package com.linecorp.linemusic.android.cache.database.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;

/**
 * @see ViewDownloadQueueFetch
 */
public class ViewDownloadQueueDetail implements DatabaseSelectObject {
    /** Primary key **/
    @BindModel("PK")
    public int primaryKey;

    /** Primary key **/
    @BindModel("UCPK")
    public int userCachePrimaryKey;

    /** Parent ID **/
    @BindModel("PARENTID")
    public String parentId;

    /** State */
    @BindModel("STATE")
    public int state;

    /** Track ID **/
    @BindModel("TRID")
    public String trackId;

    /** Title  */
    @BindModel("TITLE")
    public String title;

    /** Image json string */
    @BindModel("IMAGE")
    public String imageJson;

    /**
     * @see DatabaseSelectObject#getTable()
     */
    @NonNull
    @Override
    public String getTable() {
        return "ViewDownloadQueueDetail";
    }

    @Nullable
    @Override
    public String getWhere(int index) {
        // The index is ignored; the one placeholder is bound from getWhereArguments.
        return "PARENTID = ?";
    }

    @Nullable
    @Override
    public String[] getWhereArguments(int index) {
        // Example: parentId "al1" yields {"al1"}, so only rows of that parent are returned.
        return new String[]{parentId};
    }

    @Nullable
    @Override
    public String getGroupBy(int index) {
        return null;
    }

    @Nullable
    @Override
    public String getHaving(int index) {
        return null;
    }

    @Nullable
    @Override
    public String getOrderBy(int index) {
        // No ORDER BY, so rows of one parent come back in SQLite's own order.
        return null;
    }

    @Nullable
    @Override
    public String getLimit(int index) {
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ViewDownloadQueueDetail{");
        sb.append("primaryKey=").append(primaryKey);
        sb.append(", userCachePrimaryKey=").append(userCachePrimaryKey);
        sb.append(", parentId='").append(parentId).append('\'');
        sb.append(", state=").append(state);
        sb.append(", trackId='").append(trackId).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", imageJson='").append(imageJson).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
