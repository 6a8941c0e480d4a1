/*
 * Lists the distinct PARENTID values among the ViewUserCache rows of one TYPE, album or playlist,
 * optionally limited to given STATE values. The where clause filters by type, GROUP BY PARENTID
 * leaves one row per parent, and that PARENTID is bound to the field count. The where clause gains
 * the state condition and the arguments gain the state strings together. Every switch throws
 * IllegalArgumentException for a selection type without a case.
 */
package com.linecorp.linemusic.android.cache.database.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInstantiateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;

import java.util.Arrays;

public class ViewUserCacheOfParentId implements DatabaseInstantiateObject, DatabaseSelectObject {

    @BindModel(value = "PARENTID")
    public int count;

    private final SelectionType selectionType;

    private final int[] selectionStateArguments;

    public ViewUserCacheOfParentId(SelectionType selectionType, int[] selectionStateArguments) {
        this.selectionType = selectionType;
        this.selectionStateArguments = selectionStateArguments;
    }

    @NonNull
    @Override
    public String getTable() {
        return "ViewUserCache";
    }

    @Nullable
    @Override
    public String getWhere(int index) {
        // ALBUM and PLAYLIST share this clause; getWhereArguments binds the type value.
        switch (this.selectionType) {
            case ALBUM:
            case PLAYLIST:
                return appendStateClause("TYPE = ?");
        }

        throw new IllegalArgumentException(toString());
    }

    @Nullable
    @Override
    public String[] getWhereArguments(int index) {
        switch (this.selectionType) {
            // For example, PLAYLIST with states {0, 2} yields {"playlist", "0", "2"}, with the
            // type first to fill "TYPE = ?".
            case ALBUM:
                return appendStateArguments(new String[] { "album" });
            case PLAYLIST:
                return appendStateArguments(new String[] { "playlist" });
        }

        throw new IllegalArgumentException(toString());
    }

    @Nullable
    @Override
    public String getGroupBy(int index) {
        // Gives one result row per distinct PARENTID among the matching rows. When nothing
        // matches, no rows come back.
        switch (this.selectionType) {
            case ALBUM:
            case PLAYLIST:
                return "PARENTID";
        }

        throw new IllegalArgumentException(toString());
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
        return null;
    }

    @NonNull
    @Override
    public DatabaseObject instantiate() {
        // A blank holder. Its null selection type makes the where and group methods throw
        // NullPointerException.
        return new ViewUserCacheOfParentId(null, null);
    }

    /**
     * Appends the STATE condition from DatabaseObjectHelper.getPlaceHolders, sized to the state
     * count, after " AND ". With null or empty states the clause is returned unchanged.
     */
    private String appendStateClause(String where) {
        if (this.selectionStateArguments != null
                && this.selectionStateArguments.length != 0) {
            where += " AND " + DatabaseObjectHelper.getPlaceHolders("STATE", this.selectionStateArguments.length);
        }

        return where;
    }

    /**
     * Returns a new array holding the type followed by each state as a string. When there are no
     * states it returns the input itself. The input must not be null.
     */
    private String[] appendStateArguments(String[] whereArguments) {
        int length = this.selectionStateArguments == null ? 0 : this.selectionStateArguments.length;
        if (length > 0) {
            final int oldLength = whereArguments.length;
            int i;
            String[] newArguments = new String[oldLength + length];
            System.arraycopy(whereArguments, 0, newArguments, 0, oldLength);
            for (i = oldLength; i < newArguments.length; i++) {
                newArguments[i] = String.valueOf(this.selectionStateArguments[i - oldLength]);
            }

            whereArguments = newArguments;
        }

        return whereArguments;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ViewUserCacheOfParentId{");
        sb.append("count=").append(this.count);
        sb.append(", mSelectionType=").append(this.selectionType);
        sb.append(", mSelectionStateArguments=").append(Arrays.toString(this.selectionStateArguments));
        sb.append('}');
        return sb.toString();
    }

    public enum SelectionType {
        ALBUM,
        PLAYLIST,
    }
}
