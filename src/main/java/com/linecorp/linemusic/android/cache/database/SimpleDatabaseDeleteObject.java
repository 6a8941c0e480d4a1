/*
 * Describes delete operations as a table and where clause taken from SelectionType, plus the
 * arguments for its placeholders. SimpleDatabaseDeleteObject is the plain delete.
 * ExpressionDeleteObject is a base for expression objects that always resolve to DELETE and refuse
 * insert and update requests, leaving getDeleteObject to subclasses.
 */
package com.linecorp.linemusic.android.cache.database;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.Arrays;
import java.util.List;

public class SimpleDatabaseDeleteObject implements DatabaseDeleteObject
{
    /**
     * Protected so subclasses can read the selection and its arguments.
     */
    protected final SelectionType mSelectionType;
    protected final String[] mSelectionArguments;

    public SimpleDatabaseDeleteObject(SelectionType selectionType, String[] selectionArguments)
    {
        mSelectionType = selectionType;
        mSelectionArguments = selectionArguments;
    }

    @NonNull
    @Override
    public String getTable()
    {
        // The table and the where clause both come from the same selection constant, so they
        // always belong together for one object.
        return mSelectionType.table;
    }

    @Nullable
    @Override
    public String getWhere(int version)
    {
        return mSelectionType.where;
    }

    @Nullable
    @Override
    public String[] getWhereArguments(int version)
    {
        return mSelectionArguments;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("SimpleDatabaseDeleteObject{");
        sb.append("mSelectionType=").append(mSelectionType);
        sb.append(", mSelectionArguments=").append(Arrays.toString(mSelectionArguments));
        sb.append('}');
        return sb.toString();
    }

    /**
     * Each constant is a table and where-clause pair. The argument count must match its
     * placeholders: two for USERCACHE_OF_PARENT_ID_AND_TYPE and DOWNLOAD_QUEUE_DETAIL_OF_PARENT_ID_AND_TRACK_ID,
     * and one for each of the others.
     */
    public enum SelectionType
    {
        METADATA_TRACK_OF_ID("MetadataTrack", "TRID = ?"),
        METADATA_ALBUM_OF_ID("MetadataAlbum", "ALID = ?"),
        METADATA_ARTIST_OF_ID("MetadataArtist", "ARID = ?"),
        METADATA_TRACK_ARTIST_OF_TRACK_ID("MetadataTrackArtist", "TRID = ?"),
        METADATA_TRACK_ARTIST_OF_ARTIST_ID("MetadataTrackArtist", "ARID = ?"),
        USERCACHE_OF_PK("UserCache", "PK = ?"),
        /**
         * The track type is fixed in the clause, so only the track id is passed as an argument.
         */
        USERCACHE_OF_TRACK_ID_AND_TRACK_TYPE("UserCache", "TRID = ? AND TYPE = 'track'"),
        USERCACHE_OF_PARENT_ID_AND_TYPE("UserCache", "PARENTID = ? AND TYPE = ?"),
        USERCACHE_ALBUM_OF_ID("UserCacheAlbum", "ALID = ?"),
        USERCACHE_PLAYLIST_OF_ID("UserCachePlaylist", "PLID = ?"),
        DOWNLOAD_QUEUE_OF_PK("DownloadQueue", "PK = ?"),
        DOWNLOAD_QUEUE_DETAIL_OF_PK("DownloadQueueDetail", "PK = ?"),
        DOWNLOAD_QUEUE_DETAIL_OF_PARENT_ID("DownloadQueueDetail", "PARENTID = ?"),
        /**
         * Takes two arguments in order: the parent id, then the track id.
         */
        DOWNLOAD_QUEUE_DETAIL_OF_PARENT_ID_AND_TRACK_ID("DownloadQueueDetail", "PARENTID = ? AND TRID = ?");

        final String table;
        final String where;

        SelectionType(String table, String where)
        {
            this.table = table;
            this.where = where;
        }
    }

    /**
     * Base for expression objects whose answer is DELETE without querying the database; subclasses
     * provide getDeleteObject.
     */
    public abstract static class ExpressionDeleteObject implements DatabaseExpressionObject
    {
        @Override
        public final Type getDatabaseObjectType(@NonNull SQLiteDatabase database)
        {
            return Type.DELETE;
        }

        @Nullable
        @Override
        public final DatabaseInsertObject getInsertObject()
        {
            // Because the type is always DELETE, an insert request is a misuse and throws with the
            // concrete class name; getUpdateObject does the same.
            throw new IllegalArgumentException(getClass().getName());
        }

        @Nullable
        @Override
        public final DatabaseUpdateObject getUpdateObject()
        {
            throw new IllegalArgumentException(getClass().getName());
        }

        @Nullable
        @Override
        public final List<DatabaseExpressionObject> getPostTriggerObject(Type type, @NonNull Result<?> result)
        {
            // No follow-up objects are produced after the delete.
            return null;
        }
    }
}
