/*
 * Update that sets the ORDERING column of the rows matched by a SelectionType. Each constant
 * supplies both the table and the where clause, and the caller provides the arguments and the new
 * ordering value.
 */
package com.linecorp.linemusic.android.cache.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.Arrays;

public class OrderingDatabaseUpdateObject implements DatabaseUpdateObject
{
    private final SelectionType selectionType;
    private final String[] selectionArguments;

    /**
     * Annotated with the ORDERING column name; the constructor sets it and toString reports it.
     */
    @BindModel("ORDERING")
    private int mOrdering;

    public OrderingDatabaseUpdateObject(SelectionType selectionType, String[] selectionArguments, int mOrdering)
    {
        this.selectionType = selectionType;
        this.selectionArguments = selectionArguments;
        this.mOrdering = mOrdering;
    }

    @NonNull
    @Override
    public String getTable()
    {
        // The table comes from the selection constant as well as the where clause, so one class
        // can update five different tables.
        return selectionType.table;
    }

    @Nullable
    @Override
    public String getWhere(int version)
    {
        return selectionType.where;
    }

    @Nullable
    @Override
    public String[] getWhereArguments(int version)
    {
        return selectionArguments;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("OrderingDatabaseUpdateObject{");
        sb.append("mOrdering=").append(mOrdering);
        sb.append(", mSelectionType=").append(selectionType);
        sb.append(", mSelectionArguments=").append(Arrays.toString(selectionArguments));
        sb.append('}');
        return sb.toString();
    }

    public enum SelectionType
    {
        /**
         * Each constant has a single placeholder, so selectionArguments should hold exactly one
         * value, for example the album id for USERCACHE_ALBUM_OF_ID.
         */
        USERCACHE_OF_PK("UserCache", "PK = ?"),
        USERCACHE_ALBUM_OF_ID("UserCacheAlbum", "ALID = ?"),
        USERCACHE_PLAYLIST_OF_ID("UserCachePlaylist", "PLID = ?"),
        DOWNLOADQUEUE_OF_ID("DownloadQueue", "ID = ?"),
        DOWNLOADQUEUE_DETAIL_OF_PK("DownloadQueueDetail", "PK = ?");

        final String table;
        final String where;

        SelectionType(String table, String where)
        {
            this.table = table;
            this.where = where;
        }
    }
}
