/*
 * Maps one row of the MetadataTrack table to public fields, one per bound column: TRID, ALID,
 * TITLE and VERSION. One class serves as the insert, select, update and instantiate object for the
 * database layer. The SelectionType fixed in the constructor decides which WHERE clause getWhere
 * returns. It also decides which argument array getWhereArguments returns, so the two switches
 * must keep the same cases. Grouping, having, ordering and limit are never used. instantiate hands
 * back a blank instance whose selection type is null.
 */
package com.linecorp.linemusic.android.cache.database.metadata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInstantiateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;

public class MetadataTrack
        implements DatabaseInsertObject, DatabaseInstantiateObject,
                   DatabaseSelectObject, DatabaseUpdateObject {

    /**
     * Value stored in the VERSION column for rows in the older format; SELECT_LEGACY_VERSION
     * matches rows carrying this value.
     */
    public static final int VERSION_LEGACY = 1;
    public static final int VERSION_STABLE = 2;

    /**
     * Each constant chooses one WHERE clause and one argument array, used for both updates and
     * selects.
     */
    public enum SelectionType {
        UPDATE,

        /**
         * Filters on the REFCOUNT column, which has no bound field in this class, so the value is
         * only read by the query.
         */
        SELECT_GARBAGE,
        SELECT_LEGACY_VERSION,
    }

    @PrimaryKey
    @BindModel("TRID")
    public String trackId;

    @BindModel("ALID")
    public String albumId;

    @BindModel("TITLE")
    public String title;

    @BindModel("VERSION")
    public int version;

    /**
     * Fixed for the life of the object; the int type passed to the getters is ignored and only
     * this value drives the WHERE clause.
     */
    private final SelectionType selectionType;

    @Override
    @NonNull
    public String getTable() {
        return "MetadataTrack";
    }

    @Override
    @Nullable
    public String getNullColumnHack(int type) {
        return null;
    }

    @Override
    @Nullable
    public String getWhere(int type) {
        String where;
        switch (selectionType) {
            case UPDATE:
                where = "TRID = ?";
                break;
            case SELECT_GARBAGE:
                where = "REFCOUNT = ?";
                break;
            case SELECT_LEGACY_VERSION:
                where = "VERSION = ?";
                break;
            default:
                // Reached only if a constant is added to SelectionType without a matching case in
                // this switch.
                throw new IllegalArgumentException(toString());
        }

        return where;
    }

    @Override
    @Nullable
    public String[] getWhereArguments(int type) {
        String[] whereArguments;
        switch (selectionType) {
            case UPDATE:
                // UPDATE binds the current trackId, so trackId must be set before the object is
                // used for an update.
                whereArguments = new String[] { trackId };
                break;
            case SELECT_GARBAGE:
                // tracks no longer referenced
                whereArguments = new String[] { String.valueOf(0) };
                break;
            case SELECT_LEGACY_VERSION:
                // With VERSION_LEGACY equal to 1, this yields {"1"}, which matches "VERSION = ?"
                // from getWhere.
                whereArguments = new String[] { String.valueOf(MetadataTrack.VERSION_LEGACY) };
                break;
            default:
                throw new IllegalArgumentException(toString());
        }

        return whereArguments;
    }

    @Override
    @Nullable
    public String getGroupBy(int type) {
        return null;
    }

    @Override
    @Nullable
    public String getHaving(int type) {
        return null;
    }

    @Override
    @Nullable
    public String getOrderBy(int type) {
        return null;
    }

    @Override
    @Nullable
    public String getLimit(int type) {
        return null;
    }

    @Override
    @NonNull
    public DatabaseObject instantiate() {
        // The returned instance has a null selection type, so only its bound fields carry data.
        return new MetadataTrack((SelectionType) null);
    }

    public MetadataTrack(SelectionType selectionType) {
        this.selectionType = selectionType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MetadataTrack{");
        sb.append("trackId='").append(trackId).append('\'');
        sb.append(", albumId='").append(albumId).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", version=").append(version);
        sb.append(", mSelectionType=").append(selectionType);
        sb.append('}');
        return sb.toString();
    }
}
