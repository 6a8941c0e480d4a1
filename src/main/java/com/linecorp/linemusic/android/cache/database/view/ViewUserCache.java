/*
 * Describes a filtered read of the ViewUserCache view. The public fields, named by @BindModel
 * after the view's columns, hold one row each, and the three final selection fields decide the
 * query. getWhere and getWhereArguments switch on the same SelectionType and must stay in step,
 * because each "?" in the clause is filled from the argument array in order: the
 * selection-specific values come first, then one string per state value. Both methods pass through
 * a matching pair of helpers that adds the optional STATE restriction. instantiate supplies blank
 * row holders, and the other query parts stay null.
 */
package com.linecorp.linemusic.android.cache.database.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInstantiateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;

import java.util.Arrays;

public class ViewUserCache implements DatabaseInstantiateObject, DatabaseSelectObject {

    @BindModel(value = "PK")
    public int primaryKey;

    @BindModel(value = "TYPE")
    public String type;

    @BindModel(value = "PARENTID")
    public String parentId;

    @BindModel(value = "TRID")
    public String trackId;

    @BindModel(value = "STATE")
    public int state;

    @BindModel(value = "TITLE")
    public String trackTitle;

    @BindModel(value = "ALID")
    public String albumId;

    @BindModel(value = "MLTITLE")
    public String albumTitle;

    @BindModel(value = "IMAGE")
    public String albumImageJson;

    @BindModel(value = "ARIDS")
    public String artistIds;

    @BindModel(value = "NAMES")
    public String artistNames;

    @BindModel(value = "VERSION")
    public int version;

    /**
     * Chooses the shape of the clause. getWhere and getWhereArguments both read it, so it must be
     * non-null on any object used to build a query: a switch on a null enum throws
     * NullPointerException.
     */
    private final SelectionType selectionType;

    /**
     * Only its first element is read, and only for TRACK_ALBUM, TRACK_ARTIST, TRACK_ID,
     * ALBUM_TRACK and PLAYLIST_TRACK, so for these it must hold at least one value.
     */
    private final String[] selectionArguments;

    /**
     * State values that the STATE column is restricted to. When it is null or empty, no state
     * condition is added for any selection type.
     */
    private final int[] selectionStateArguments;

    public ViewUserCache(SelectionType selectionType, String[] selectionArguments,
            int[] selectionStateArguments) {
        this.selectionType = selectionType;
        this.selectionArguments = selectionArguments;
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
        // The index argument is ignored. With no states, ALL yields null, which means no WHERE at
        // all. TRACK_ID writes 'track' into the SQL text instead of binding it, so its argument
        // array has one entry fewer. The trailing null is reached only by a constant that has no
        // case here; such a query would run unfiltered while getWhereArguments throws.
        switch (this.selectionType) {
            case ALL:
                return appendStatePlaceholders(null);
            case TRACK_ALBUM:
                return appendStatePlaceholders("ALID = ? AND TYPE = ?");
            case TRACK_ARTIST:
                return appendStatePlaceholders("ARIDS LIKE ? AND TYPE = ?");
            case TRACK:
                return appendStatePlaceholders("TYPE = ?");
            case TRACK_ID:
                return appendStatePlaceholders("TRID = ? AND TYPE = 'track'");
            case ALBUM_TRACK:
            case PLAYLIST_TRACK:
                return appendStatePlaceholders("PARENTID = ? AND TYPE = ?");
        }

        return null;
    }

    @Nullable
    @Override
    public String[] getWhereArguments(int index) {
        // Returns the values in the order of the placeholders from getWhere. For example,
        // TRACK_ALBUM with selectionArguments {"A1"} and states {1, 3} yields {"A1", "track", "1",
        // "3"}.
        switch (this.selectionType) {
            case ALL:
                return appendStateArguments(null);
            case TRACK_ALBUM:
                return appendStateArguments(new String[] { this.selectionArguments[0], "track" });
            case TRACK_ARTIST:
                // ARIDS holds each id in double quotes, so the quoted id matches a whole id only.
                // For example, "12" becomes "%\"12\"%", which does not match an id such as "123".
                return appendStateArguments(new String[] { "%\"" + this.selectionArguments[0] + "\"%", "track" });
            case TRACK:
                return appendStateArguments(new String[] { "track" });
            case TRACK_ID:
                return appendStateArguments(new String[] { this.selectionArguments[0] });
            case ALBUM_TRACK:
                return appendStateArguments(new String[] { this.selectionArguments[0], "album" });
            case PLAYLIST_TRACK:
                return appendStateArguments(new String[] { this.selectionArguments[0], "playlist" });
        }

        throw new IllegalArgumentException(toString());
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
        // The row holders made here carry null selection fields, so calling getWhere or
        // getWhereArguments on them throws NullPointerException from the switch.
        return new ViewUserCache(null, null, null);
    }

    /**
     * When there are states, the STATE condition comes from DatabaseObjectHelper.getPlaceHolders,
     * sized to the state count. It stands alone when where is null or empty and is otherwise
     * joined with " AND ". With no states, where comes back unchanged, and it may be null.
     */
    private String appendStatePlaceholders(String where) {
        if (this.selectionStateArguments != null
                && this.selectionStateArguments.length != 0) {
            if (TextUtils.isEmpty(where)) {
                where = DatabaseObjectHelper.getPlaceHolders("STATE", this.selectionStateArguments.length);
            } else {
                where += " AND " + DatabaseObjectHelper.getPlaceHolders("STATE", this.selectionStateArguments.length);
            }
        }

        return where;
    }

    /**
     * Builds the arguments that match appendStatePlaceholders. With no states the input comes back
     * as it is, possibly null. A null input becomes the state values alone, as strings. Otherwise
     * a new array holds the old entries followed by the states, so {"track"} with states {2} gives
     * {"track", "2"}.
     */
    private String[] appendStateArguments(String[] whereArguments) {
        int length = this.selectionStateArguments == null ? 0 : this.selectionStateArguments.length;
        if (length > 0) {
            if (whereArguments == null) {
                whereArguments = new String[length];
                for (int index = 0; index < length; index++) {
                    whereArguments[index] = String.valueOf(this.selectionStateArguments[index]);
                }
            } else {
                final int oldLength = whereArguments.length;
                int i;
                String[] newArguments = new String[oldLength + length];
                System.arraycopy(whereArguments, 0, newArguments, 0, oldLength);
                for (i = oldLength; i < newArguments.length; i++) {
                    newArguments[i] = String.valueOf(this.selectionStateArguments[i - oldLength]);
                }

                whereArguments = newArguments;
            }
        }

        return whereArguments;
    }

    /**
     * Serves as the message of the IllegalArgumentException that getWhereArguments throws.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ViewUserCache{");
        sb.append("primaryKey=").append(this.primaryKey);
        sb.append(", type='").append(this.type).append('\'');
        sb.append(", parentId='").append(this.parentId).append('\'');
        sb.append(", trackId='").append(this.trackId).append('\'');
        sb.append(", state=").append(this.state);
        sb.append(", trackTitle='").append(this.trackTitle).append('\'');
        sb.append(", albumId='").append(this.albumId).append('\'');
        sb.append(", albumTitle='").append(this.albumTitle).append('\'');
        sb.append(", albumImageJson='").append(this.albumImageJson).append('\'');
        sb.append(", artistIds='").append(this.artistIds).append('\'');
        sb.append(", artistNames='").append(this.artistNames).append('\'');
        sb.append(", mSelectionType=").append(this.selectionType);
        sb.append(", mSelectionArguments=").append(Arrays.toString(this.selectionArguments));
        sb.append(", mSelectionStateArguments=").append(Arrays.toString(this.selectionStateArguments));
        sb.append('}');
        return sb.toString();
    }

    /**
     * Each constant needs a case in both getWhere and getWhereArguments.
     */
    public enum SelectionType {
        ALL,
        TRACK_ALBUM,
        TRACK_ARTIST,
        TRACK,
        TRACK_ID,
        ALBUM_TRACK,
        PLAYLIST_TRACK,
    }
}
