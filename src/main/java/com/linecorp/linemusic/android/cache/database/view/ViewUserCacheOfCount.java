/*
 * Counts the rows of one TYPE in ViewUserCache, optionally limited to a set of STATE values. The
 * only bound column is the expression COUNT(PK), aliased COUNT so that the result column can be
 * matched to count. getWhere, getWhereArguments and getGroupBy each switch on the same
 * SelectionType and throw IllegalArgumentException for any value without a case. The where clause
 * gains the state condition and the arguments gain the state strings together, so the placeholder
 * count and the value count agree.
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

public class ViewUserCacheOfCount implements DatabaseInstantiateObject, DatabaseSelectObject {

    @BindModel(value = "COUNT(PK) AS COUNT", alias = "COUNT")
    public int count;

    private final SelectionType selectionType;

    private final int[] selectionStateArguments;

    public ViewUserCacheOfCount(SelectionType selectionType, int[] selectionStateArguments) {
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
        // TRACK, ALBUM and PLAYLIST share one clause; only the bound type string differs.
        switch (this.selectionType) {
            case TRACK:
            case ALBUM:
            case PLAYLIST:
                return appendStateClause("TYPE = ?");
        }

        throw new IllegalArgumentException(toString());
    }

    @Nullable
    @Override
    public String[] getWhereArguments(int index) {
        // For example, ALBUM with states {1, 4} gives {"album", "1", "4"}: the type fills "TYPE =
        // ?" and the states fill the state placeholders.
        switch (this.selectionType) {
            case TRACK:
                return appendStateArguments(new String[] { "track" });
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
        // WHERE already fixes one TYPE, so grouping by TYPE yields at most one row. When nothing
        // matches, the query returns no row at all, not a count of zero.
        switch (this.selectionType) {
            case TRACK:
            case ALBUM:
            case PLAYLIST:
                return "TYPE";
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
        // A blank row holder with no selection. Calling its where or group methods throws
        // NullPointerException from the switch on a null enum.
        return new ViewUserCacheOfCount(null, null);
    }

    /**
     * where is never null here, because getWhere always passes "TYPE = ?". With no states it is
     * returned unchanged.
     */
    private String appendStateClause(String where) {
        if (this.selectionStateArguments != null
                && this.selectionStateArguments.length != 0) {
            where += " AND " + DatabaseObjectHelper.getPlaceHolders("STATE", this.selectionStateArguments.length);
        }

        return where;
    }

    /**
     * Needs a non-null array, which every caller passes. The state values are appended after the
     * type, as strings.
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
        final StringBuilder sb = new StringBuilder("ViewUserCacheOfCount{");
        sb.append("count=").append(this.count);
        sb.append(", mSelectionType=").append(this.selectionType);
        sb.append(", mSelectionStateArguments=").append(Arrays.toString(this.selectionStateArguments));
        sb.append('}');
        return sb.toString();
    }

    public enum SelectionType {
        TRACK,
        ALBUM,
        PLAYLIST,
    }
}
