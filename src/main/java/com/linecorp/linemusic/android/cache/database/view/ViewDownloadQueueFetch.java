/*
 * Selects from the ViewDownloadQueueFetch view, either only the first row or every row, depending
 * on the LimitationType passed to the constructor. No WHERE, grouping or ordering is applied, so
 * with SINGLE the one row returned is whichever SQLite yields first. Row columns such as CASE_TRID
 * and CASE_PARENTID are bound to the public fields through @BindModel. instantiate() returns fresh
 * objects whose LimitationType is null.
 */
package com.linecorp.linemusic.android.cache.database.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInstantiateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;

/**
 * @see ViewDownloadQueueDetail
 */
public class ViewDownloadQueueFetch implements DatabaseInstantiateObject, DatabaseSelectObject {
    /** Primary key **/
    @BindModel("PK")
    public int primaryKey;

    /** Type */
    @BindModel("TYPE")
    public String type;

    /** Track ID **/
    @BindModel("CASE_TRID")
    public String trackId;

    /** Parent ID **/
    @BindModel("CASE_PARENTID")
    public String parentId;

    /** Primary key **/
    @BindModel("UCPK")
    public int userCachePrimaryKey;

    /** State */
    @BindModel("STATE")
    public int state;

    /** Title  */
    @BindModel("TITLE")
    public String title;

    /**
     * @see com.linecorp.linemusic.android.cache.database.view.ViewDownloadQueueFetch.LimitationType
     */
    private LimitationType limitationType;

    /**
     * Limitation type
     */
    public enum LimitationType {
        /** Only Single result **/
        SINGLE,

        /** All data */
        ALL
    }

    /**
     * Default constructor
     *
     * @param limitationType limitaiton type
     */
    public ViewDownloadQueueFetch(final LimitationType limitationType) {
        this.limitationType = limitationType;
    }

    /**
     * @see DatabaseSelectObject#getTable()
     */
    @NonNull
    @Override
    public String getTable() {
        return "ViewDownloadQueueFetch";
    }

    @Nullable
    @Override
    public String getWhere(int index) {
        return null;
    }

    @Nullable
    @Override
    public String[] getWhereArguments(int index) {
        return null;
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
        return null;
    }

    @Nullable
    @Override
    public String getLimit(int index) {
        // SINGLE gives LIMIT "1" and ALL gives null for no limit; the index is ignored.
        final String ret;
        // Switching on a null limitationType, as held by objects from instantiate(), throws
        // NullPointerException, so getLimit must be called only on an instance built with a type;
        // the default branch throws IllegalArgumentException for any constant not handled above.
        switch (limitationType) {
            case SINGLE:
                ret = "1";
                break;
            case ALL:
                ret = null;
                break;
            default:
                throw new IllegalArgumentException(toString());
        }

        return ret;
    }

    @NonNull
    @Override
    public DatabaseObject instantiate() {
        // The copy has no LimitationType, so calling getLimit on it throws.
        return new ViewDownloadQueueFetch(null);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ViewDownloadQueueFetch{");
        sb.append("primaryKey=").append(primaryKey);
        sb.append(", type='").append(type).append('\'');
        sb.append(", trackId='").append(trackId).append('\'');
        sb.append(", parentId='").append(parentId).append('\'');
        sb.append(", userCachePrimaryKey=").append(userCachePrimaryKey);
        sb.append(", state=").append(state);
        sb.append(", title='").append(title).append('\'');
        sb.append(", mLimitationType=").append(limitationType);
        sb.append('}');
        return sb.toString();
    }
}
