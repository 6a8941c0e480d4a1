/*
 * Reads rows of the ViewUserCacheAlbum view into states and the fields inherited from
 * BaseViewUserCacheTrackTypeAlbum. It selects either one album by id or the albums whose STATES
 * text contains every requested state value. The where clause and its arguments are built from the
 * same selection type and state array, with one LIKE pattern for each "?". NONE leaves every query
 * part null, so all rows are read.
 */
package com.linecorp.linemusic.android.cache.database.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInstantiateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;

public class ViewUserCacheAlbum extends BaseViewUserCacheTrackTypeAlbum implements DatabaseInstantiateObject, DatabaseSelectObject {

    @BindModel(value = "STATES")
    public String states;

    private final SelectionType selectionType;

    /**
     * State values that must appear in STATES. It is read only for the STATES selection.
     */
    private final int[] selectionStateArguments;

    public ViewUserCacheAlbum(SelectionType selectionType) {
        this(selectionType, null);
    }

    public ViewUserCacheAlbum(SelectionType selectionType,
            int[] selectionStateArguments) {
        this.selectionType = selectionType;
        this.selectionStateArguments = selectionStateArguments;
    }

    @NonNull
    @Override
    public String getTable() {
        return "ViewUserCacheAlbum";
    }

    @Nullable
    @Override
    public String getWhere(int index) {
        // The index is ignored. A null selectionType, as on the objects from instantiate, throws
        // NullPointerException here.
        switch (this.selectionType) {
            case ALBUM_ID:
                return "ALID = ?";
            case STATES:
                return buildStatesLikeClause("STATES LIKE");
        }

        return null;
    }

    @Nullable
    @Override
    public String[] getWhereArguments(int index) {
        switch (this.selectionType) {
            case ALBUM_ID:
                // albumId comes from BaseViewUserCacheTrackTypeAlbum and must be set before the
                // query is built for ALBUM_ID.
                return new String[] { this.albumId };
            case STATES:
                return buildStatesLikeArguments();
        }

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
        return null;
    }

    @NonNull
    @Override
    public DatabaseObject instantiate() {
        return new ViewUserCacheAlbum(null);
    }

    /**
     * Joins one "column LIKE ?" term per state with AND. States {2, 5} give "STATES LIKE ?  AND
     * STATES LIKE ? ", so a row matches only when both patterns match.
     */
    private String buildStatesLikeClause(String where) {
        int length = this.selectionStateArguments == null ? 0 : this.selectionStateArguments.length;
        if (length == 0)
            return where;

        StringBuilder sb = new StringBuilder();
        sb.append(where).append(" ").append("?").append(" ");
        for (int index = 1; index < length; index++)
            sb.append(" AND ").append(where).append(" ").append("?").append(" ");

        return sb.toString();
    }

    /**
     * Wraps each state in % wildcards, so 2 becomes "%2%", which matches wherever that text
     * appears in STATES. The number of patterns equals the number of "?" from
     * buildStatesLikeClause.
     */
    private String[] buildStatesLikeArguments() {
        int length = this.selectionStateArguments == null ? 0 : this.selectionStateArguments.length;
        if (length <= 0)
            return null;

        String[] whereArguments = new String[length];
        for (int index = 0; index < length; index++)
            whereArguments[index] = "%" + String.valueOf(this.selectionStateArguments[index]) + "%";

        return whereArguments;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ViewUserCacheAlbum{");
        sb.append("states=").append(this.states);
        sb.append(", mSelectionType=").append(this.selectionType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * NONE relies on the null fallbacks in getWhere and getWhereArguments, which give an
     * unfiltered read.
     */
    public enum SelectionType {
        NONE,
        ALBUM_ID,
        STATES,
    }
}
