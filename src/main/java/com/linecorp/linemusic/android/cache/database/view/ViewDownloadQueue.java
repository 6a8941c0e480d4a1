/*
 * Read-only row mapping for the ViewDownloadQueue view: a select built from this object returns
 * every row of the view, since the WHERE, GROUP BY, HAVING, ORDER BY and LIMIT parts are all null
 * and the index argument is ignored throughout. Each row's columns fill the public fields through
 * @BindModel, including UCPK, which holds a UserCache primary key next to the view's own PK. The
 * plural columns STATES, ALIDS and IMAGES each arrive in a single String field.
 */
package com.linecorp.linemusic.android.cache.database.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;

public class ViewDownloadQueue implements DatabaseSelectObject {
    /** Primary key **/
    @BindModel("PK")
    public int primaryKey;

    /** UserCache Primary key **/
    @BindModel("UCPK")
    public int userCachePrimaryKey;

    /** ID */
    @BindModel("ID")
    public String id;

    /** Playlist public ID */
    @BindModel("PTLID")
    public String publicPlaylistId;

    /** Type */
    @BindModel("TYPE")
    public String type;

    /** Title  */
    @BindModel("TITLE")
    public String title;

    /** States */
    @BindModel("STATES")
    public String states;

    /** Album ID */
    @BindModel("ALIDS")
    public String albumIds;

    /** Image json string */
    @BindModel("IMAGES")
    public String imageJsons;

    /** Track count */
    @BindModel("COUNT")
    public int count;

    /**
     * @see DatabaseSelectObject#getTable()
     */
    @NonNull
    @Override
    public String getTable() {
        return "ViewDownloadQueue";
    }

    /**
     * @see DatabaseSelectObject#getWhere(int)
     */
    @Nullable
    @Override
    public String getWhere(final int index) {
        // No filter, so every row of the view is returned.
        return null;
    }

    /**
     * @see DatabaseSelectObject#getWhereArguments(int)
     */
    @Nullable
    @Override
    public String[] getWhereArguments(final int index) {
        // Null arguments go with the null WHERE clause; a placeholder added in getWhere would need
        // its value supplied here.
        return null;
    }

    /**
     * @see DatabaseSelectObject#getGroupBy(int)
     */
    @Nullable
    @Override
    public String getGroupBy(final int index) {
        return null;
    }

    /**
     * @see DatabaseSelectObject#getHaving(int)
     */
    @Nullable
    @Override
    public String getHaving(final int index) {
        return null;
    }

    /**
     * @see DatabaseSelectObject#getOrderBy(int)
     */
    @Nullable
    @Override
    public String getOrderBy(final int index) {
        // Without an ORDER BY the row order is whatever SQLite returns, so it cannot be relied on.
        return null;
    }

    /**
     * @see DatabaseSelectObject#getLimit(int)
     */
    @Nullable
    @Override
    public String getLimit(final int index) {
        // No LIMIT, so the whole queue is read in one result.
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ViewDownloadQueue{");
        sb.append("primaryKey=").append(primaryKey);
        sb.append(", id='").append(id).append('\'');
        sb.append(", publicPlaylistId='").append(publicPlaylistId).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", states='").append(states).append('\'');
        sb.append(", albumIds='").append(albumIds).append('\'');
        sb.append(", imageJsons='").append(imageJsons).append('\'');
        sb.append(", count=").append(count);
        sb.append('}');
        return sb.toString();
    }
}
