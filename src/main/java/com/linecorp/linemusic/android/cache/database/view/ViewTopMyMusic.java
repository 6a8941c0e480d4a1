/*
 * Selects from the ViewTopMyMusic view in one of two modes fixed by the SelectionType given to the
 * constructor. TOP reads at most 10 rows of any type with no filter, while TRACKS reads every row
 * whose TYPE is 'track' with no limit. getWhere, getWhereArguments and getLimit each switch on the
 * same selectionType, so they stay consistent: the WHERE clause has a placeholder exactly when one
 * argument is supplied. The public fields are bound to the view's columns through @BindModel, and
 * instantiate() returns objects with a null selectionType.
 */
package com.linecorp.linemusic.android.cache.database.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInstantiateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;

public class ViewTopMyMusic implements DatabaseInstantiateObject, DatabaseSelectObject {
    /** Type */
    @BindModel("TYPE")
    public String type;

    /** ID */
    @BindModel("CASE_ID")
    public String id;

    /** Parent ID  */
    @BindModel("CASE_PARENTID")
    public String parentId;

    /** Playlist public ID  */
    @BindModel("PTLID")
    public String pulbicPlaylistId;

    /** Title  */
    @BindModel("TITLE")
    public String title;

    /** Artist IDs */
    @BindModel("ARIDS")
    public String artistIds;

    /** Names */
    @BindModel("NAMES")
    public String names;

    /** Count */
    @BindModel("COUNT")
    public int count;

    /** Image json string */
    @BindModel("IMAGES")
    public String imageJsons;

    /** Album IDs */
    @BindModel("ALIDS")
    public String albumIds;

    /** Selection type */
    private final SelectionType selectionType;

    /**
     * Chooses the query shape; each constant is handled in all three switches below.
     */
    public enum SelectionType {
        TOP,
        TRACKS
    }

    public ViewTopMyMusic(final SelectionType selectionType) {
        this.selectionType = selectionType;
    }

    /**
     * @see DatabaseSelectObject#getTable().
     */
    @NonNull
    @Override
    public String getTable() {
        return "ViewTopMyMusic";
    }

    /**
     * @see DatabaseSelectObject#getWhere(int).
     */
    @Nullable
    @Override
    public String getWhere(final int index) {
        // Example: TOP yields a null WHERE, reading all types; TRACKS yields "TYPE = ?", matched
        // with the argument from getWhereArguments.
        final String ret;
        switch (selectionType) {
            case TOP:
                ret = null;
                break;
            case TRACKS:
                ret = "TYPE = ?";
                break;
            default:
                throw new IllegalArgumentException(toString());
        }

        return ret;
    }

    /**
     * @see DatabaseSelectObject#getWhereArguments(int).
     */
    @Nullable
    @Override
    public String[] getWhereArguments(final int index) {
        final String[] ret;
        // TRACKS supplies the literal "track" as its one argument; TOP supplies none, matching its
        // null WHERE clause.
        switch (selectionType) {
            case TOP:
                ret = null;
                break;
            case TRACKS:
                ret = new String[]{"track"};
                break;
            default:
                throw new IllegalArgumentException(toString());
        }

        return ret;
    }

    /**
     * @see DatabaseSelectObject#getGroupBy(int).
     */
    @Nullable
    @Override
    public String getGroupBy(final int index) {
        return null;
    }

    /**
     * @see DatabaseSelectObject#getHaving(int).
     */
    @Nullable
    @Override
    public String getHaving(final int index) {
        return null;
    }

    /**
     * @see DatabaseSelectObject#getOrderBy(int).
     */
    @Nullable
    @Override
    public String getOrderBy(final int index) {
        // No ORDER BY is given, so the 10 rows TOP keeps are whichever SQLite returns first.
        return null;
    }

    /**
     * @see DatabaseSelectObject#getLimit(int).
     */
    @Nullable
    @Override
    public String getLimit(final int index) {
        final String ret;
        // TOP caps the result at 10 rows and TRACKS has no limit; a null selectionType, as from
        // instantiate(), makes this and the other two switches throw NullPointerException.
        switch (selectionType) {
            case TOP:
                ret = "10";
                break;
            case TRACKS:
                ret = null;
                break;
            default:
                throw new IllegalArgumentException(toString());
        }

        return ret;
    }

    /**
     * @see DatabaseInstantiateObject#instantiate().
     */
    @NonNull
    @Override
    public DatabaseObject instantiate() {
        // The new object has no SelectionType, so calling getWhere, getWhereArguments or getLimit
        // on it throws.
        return new ViewTopMyMusic(null);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ViewTopMyMusic{");
        sb.append("type='").append(type).append('\'');
        sb.append(", id='").append(id).append('\'');
        sb.append(", parentId='").append(parentId).append('\'');
        sb.append(", pulbicPlaylistId='").append(pulbicPlaylistId).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", artistIds='").append(artistIds).append('\'');
        sb.append(", names='").append(names).append('\'');
        sb.append(", count=").append(count);
        sb.append(", imageJsons='").append(imageJsons).append('\'');
        sb.append(", albumIds='").append(albumIds).append('\'');
        sb.append(", mSelectionType=").append(selectionType);
        sb.append('}');
        return sb.toString();
    }
}
