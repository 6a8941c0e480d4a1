/*
 * Reads rows of the ViewUserCachePlaylist view into the bound fields: either one playlist by PLID,
 * or the playlists whose STATES text contains every requested state value. getWhere and
 * getWhereArguments switch on the same SelectionType. For STATES, the clause holds one "STATES
 * LIKE ?" term per state and the arguments hold one wildcard pattern per state, in the same order.
 * NONE leaves every query part null and reads all rows, and instantiate makes blank holders for
 * the rows that are read.
 */
package com.linecorp.linemusic.android.cache.database.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInstantiateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;

import java.util.Arrays;

public class ViewUserCachePlaylist implements DatabaseInstantiateObject, DatabaseSelectObject {

    @BindModel(value = "PLID")
    public String playlistId;

    @BindModel(value = "PTLID")
    public String playlistPublicId;

    @BindModel(value = "TITLE")
    public String title;

    @BindModel(value = "DESCRIPTION")
    public String description;

    @BindModel(value = "OWNERTYPE")
    public String ownerTypeJson;

    @BindModel(value = "TYPE")
    public String type;

    @BindModel(value = "TRIDS")
    public String trackIds;

    @BindModel(value = "STATES")
    public String states;

    @BindModel(value = "ALIDS")
    public String albumIds;

    @BindModel(value = "IMAGES")
    public String imagesJson;

    @BindModel(value = "COUNT")
    public int count;

    /**
     * Chooses the filter. It must be non-null when a query is built, because a switch on a null
     * enum throws NullPointerException.
     */
    private final SelectionType selectionType;

    /**
     * State values that must appear in STATES. It is read only for the STATES selection.
     */
    private final int[] selectionStateArguments;

    public ViewUserCachePlaylist(SelectionType selectionType) {
        this(selectionType, null);
    }

    public ViewUserCachePlaylist(SelectionType selectionType, int[] selectionStateArguments) {
        this.selectionType = selectionType;
        this.selectionStateArguments = selectionStateArguments;
    }

    @NonNull
    @Override
    public String getTable() {
        return "ViewUserCachePlaylist";
    }

    @Nullable
    @Override
    public String getWhere(int index) {
        switch (this.selectionType) {
            case PLAYLIST_ID:
                return "PLID = ?";
            case STATES:
                return buildStatesLikeClause("STATES LIKE");
        }

        return null;
    }

    @Nullable
    @Override
    public String[] getWhereArguments(int index) {
        switch (this.selectionType) {
            case PLAYLIST_ID:
                // playlistId is the bound field itself, so for PLAYLIST_ID it must be set before
                // the query is built.
                return new String[] { this.playlistId };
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
        // Row holders made here have a null selection type, so they cannot build a query
        // themselves.
        return new ViewUserCachePlaylist(null);
    }

    /**
     * Repeats the given prefix once per state, joined by AND. States {1, 3} give "STATES LIKE ?
     * AND STATES LIKE ? ", so a row must match every pattern.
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
     * Wraps each state in % wildcards, for example 3 becomes "%3%", a substring match on STATES.
     * The array length equals the number of "?" from buildStatesLikeClause.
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
        final StringBuilder sb = new StringBuilder("ViewUserCachePlaylist{");
        sb.append("playlistId='").append(this.playlistId).append('\'');
        sb.append(", playlistPublicId='").append(this.playlistPublicId).append('\'');
        sb.append(", title='").append(this.title).append('\'');
        sb.append(", description='").append(this.description).append('\'');
        sb.append(", ownerTypeJson='").append(this.ownerTypeJson).append('\'');
        sb.append(", type=").append(this.type);
        sb.append(", trackIds='").append(this.trackIds).append('\'');
        sb.append(", states='").append(this.states).append('\'');
        sb.append(", albumIds='").append(this.albumIds).append('\'');
        sb.append(", imagesJson='").append(this.imagesJson).append('\'');
        sb.append(", count=").append(this.count);
        sb.append(", mSelectionType=").append(this.selectionType);
        sb.append(", mSelectionStateArguments=").append(Arrays.toString(this.selectionStateArguments));
        sb.append('}');
        return sb.toString();
    }

    /**
     * PLAYLIST_ID and STATES each need a case in both getWhere and getWhereArguments. NONE relies
     * on the null fallbacks there.
     */
    public enum SelectionType {
        NONE,
        PLAYLIST_ID,
        STATES,
    }
}
