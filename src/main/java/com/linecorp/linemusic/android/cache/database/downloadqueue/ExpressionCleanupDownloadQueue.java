/*
 * Removes one DownloadQueue entry, found by its ID, together with the rows that depend on it.
 * getDatabaseObjectType must be called first. It looks up the entry and records its PK and TYPE in
 * fields. For an album or playlist with removeUserCache set, it also reads the detail rows and
 * sorts their user-cache keys into ones to delete and ones to keep. getDeleteObject deletes the
 * queue row by that PK. getPostTriggerObject turns the recorded state into follow-up expressions
 * that delete detail rows and delete or update user-cache rows, so both later methods depend on
 * fields filled by the lookup on the same instance.
 */
package com.linecorp.linemusic.android.cache.database.downloadqueue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.cache.database.ExpressionStateDatabaseUpdateObject;
import com.linecorp.linemusic.android.cache.database.SimpleDatabaseDeleteObject;
import com.linecorp.linemusic.android.cache.database.usercache.ExpressionDeleteUserCache;
import com.linecorp.linemusic.android.cache.database.usercache.ExpressionDeleteUserCacheAlbum;
import com.linecorp.linemusic.android.cache.database.usercache.ExpressionDeleteUserCachePlaylist;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

import java.util.ArrayList;
import java.util.List;

public class ExpressionCleanupDownloadQueue implements DatabaseExpressionObject {

    /**
     * ID column value of the queue entry. It is also used as PARENTID when reading and deleting
     * detail rows, and as the selection argument of the track user-cache delete.
     */
    private final String downloadQueueId;
    /**
     * When true, a missing queue entry, or an album or playlist with no detail rows while
     * removeUserCache is set, raises IllegalArgumentException instead of skipping.
     */
    private final boolean ifNotFoundThrowException;
    /**
     * When false, only queue and detail rows are deleted and no user-cache expression is produced.
     */
    private final boolean removeUserCache;

    /**
     * Filled by getDatabaseObjectType from the matched row and 0 until then; getDeleteObject
     * builds its selection from it.
     */
    private int primaryKey;
    /**
     * Content type string from the TYPE column. Inside getDatabaseObjectType, a local Type
     * variable of the same name shadows this field, so the field is always written as this.type
     * there.
     */
    private String type;
    /**
     * Keys of detail rows whose track is not reported as cached; each becomes an
     * ExpressionDeleteUserCache. The list stays null unless an album or playlist was resolved with
     * removeUserCache set.
     */
    private List<Integer> removeUserCachePrimaryKeys;
    /**
     * Keys of detail rows whose track CacheHelper.hasCache reports as cached; each gets a state
     * update instead of a delete.
     */
    private List<Integer> savedUserCachePrimaryKeys;

    public ExpressionCleanupDownloadQueue(
            String downloadQueueId,
            boolean ifNotFoundThrowException,
            boolean removeUserCache) {
        this.downloadQueueId = downloadQueueId;
        this.ifNotFoundThrowException = ifNotFoundThrowException;
        this.removeUserCache = removeUserCache;
    }

    @Override
    public Type getDatabaseObjectType(SQLiteDatabase db) {
        Cursor cursor = null;
        Type type;

        try {
            cursor = db.query(
                    "DownloadQueue",
                    new String[] {"PK", "TYPE"},
                    "ID = ?",
                    new String[] { downloadQueueId },
                    null, null, null);

            // Exactly one row is expected per ID. None means skip or throw, and more than one
            // throws IllegalStateException.
            int count = cursor.getCount();
            if (count == 0) {
                if (ifNotFoundThrowException) {
                    throw new IllegalArgumentException(toString());
                }

                type = Type.SKIP;
            } else if (count == 1) {
                cursor.moveToFirst();

                this.primaryKey = cursor.getInt(cursor.getColumnIndexOrThrow("PK"));
                this.type = cursor.getString(cursor.getColumnIndexOrThrow("TYPE"));

                // Track entries need no second query; their user-cache row is removed by id in
                // getPostTriggerObject.
                if (DatabaseObjectHelper.isTrack(this.type)) {
                    type = Type.DELETE;
                } else if (DatabaseObjectHelper.isAlbum(this.type)
                        || DatabaseObjectHelper.isPlaylist(this.type)) {
                    if (removeUserCache) {
                        // The lists are created before the query, so from here on they are
                        // non-null even if no detail row is found.
                        removeUserCachePrimaryKeys = new ArrayList<>();
                        savedUserCachePrimaryKeys = new ArrayList<>();

                        // The first cursor is closed before the variable is reused, because the
                        // finally block only closes the last assigned cursor.
                        cursor.close();
                        cursor = db.query(
                                "DownloadQueueDetail",
                                new String[] {"UCPK", "TRID"},
                                "PARENTID = ?",
                                new String[] { downloadQueueId },
                                null, null, null);

                        // With no detail rows and no exception, both lists stay empty. savedCount
                        // is then 0, so getPostTriggerObject adds the album or playlist user-cache
                        // delete.
                        if (cursor.getCount() == 0) {
                            if (ifNotFoundThrowException) {
                                throw new IllegalArgumentException(toString());
                            }
                        } else {
                            cursor.moveToFirst();
                            // Example: details for tracks A, B and C where only B is cached give
                            // remove keys [UCPK of A, UCPK of C] and saved keys [UCPK of B].
                            do {
                                int userCachePrimaryKey = cursor.getInt(cursor.getColumnIndexOrThrow("UCPK"));
                                String trackId = cursor.getString(cursor.getColumnIndexOrThrow("TRID"));
                                // tracks still cached elsewhere are kept and only have their state updated
                                if (CacheHelper.hasCache(1, trackId)) {
                                    savedUserCachePrimaryKeys.add(userCachePrimaryKey);
                                } else {
                                    removeUserCachePrimaryKeys.add(userCachePrimaryKey);
                                }
                            } while (cursor.moveToNext());
                        }
                    }

                    // Album and playlist entries return DELETE whether or not removeUserCache is
                    // set; the flag only decides whether detail rows are read.
                    type = Type.DELETE;
                } else {
                    // A TYPE that is not a track, album or playlist is rejected rather than
                    // skipped.
                    throw new IllegalStateException(toString());
                }
            } else {
                throw new IllegalStateException(toString());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return type;
    }

    @Override
    public DatabaseInsertObject getInsertObject() {
        return null;
    }

    @Override
    public DatabaseUpdateObject getUpdateObject() {
        return null;
    }

    @Override
    public DatabaseDeleteObject getDeleteObject() {
        // Deletes by the PK captured in getDatabaseObjectType, not by ID.
        return new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.DOWNLOAD_QUEUE_OF_PK, new String[] { String.valueOf(primaryKey) });
    }

    //
    // {@link Type#DELETE} 인 경우 발생되는 연동 Expression
    //
    @Override
    @SuppressWarnings("unchecked")
    public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
        // Returns null for any type other than DELETE. For DELETE it returns a list, which is
        // empty for a track when removeUserCache is false.
        List<DatabaseExpressionObject> list = null;

        switch (type) {
            case DELETE: {
                list = new ArrayList<>();

                // Copied into final locals so the anonymous delete objects below capture these
                // values.
                final String downloadQueueId = this.downloadQueueId;
                final String contentType = this.type;
                if (DatabaseObjectHelper.isTrack(contentType)) {
                    if (removeUserCache) {
                        list.add(new SimpleDatabaseDeleteObject.ExpressionDeleteObject() {
                            @Override
                            public DatabaseDeleteObject getDeleteObject() {
                                return new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.USERCACHE_OF_TRACK_ID_AND_TRACK_TYPE, new String[] { downloadQueueId });
                            }
                        });
                    }
                } else if (DatabaseObjectHelper.isAlbum(contentType)) {
                    // Detail rows are deleted for albums even when removeUserCache is false.
                    list.add(new SimpleDatabaseDeleteObject.ExpressionDeleteObject() {
                        @Override
                        public DatabaseDeleteObject getDeleteObject() {
                            return new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.DOWNLOAD_QUEUE_DETAIL_OF_PARENT_ID, new String[] { downloadQueueId });
                        }
                    });

                    if (removeUserCache) {
                        List<Integer> removeUserCachePrimaryKeys = this.removeUserCachePrimaryKeys;
                        // Null-safe because the lists are only created in the album/playlist
                        // branch of getDatabaseObjectType.
                        int removeCount = (removeUserCachePrimaryKeys == null ? 0 : removeUserCachePrimaryKeys.size());
                        if (removeCount > 0) {
                            for (int index = 0; index < removeCount; index++) {
                                Integer userCachePrimaryKey = removeUserCachePrimaryKeys.get(index);
                                list.add(new ExpressionDeleteUserCache(userCachePrimaryKey));
                            }
                        }

                        List<Integer> savedUserCachePrimaryKeys = this.savedUserCachePrimaryKeys;
                        int savedCount = (savedUserCachePrimaryKeys == null ? 0 : savedUserCachePrimaryKeys.size());
                        if (savedCount > 0) {
                            for (int index = 0; index < savedCount; index++) {
                                Integer userCachePrimaryKey = savedUserCachePrimaryKeys.get(index);
                                // Each kept key gets its own update expression, selected by PK
                                // with the key converted to a string.
                                list.add(new ExpressionStateDatabaseUpdateObject(ExpressionStateDatabaseUpdateObject.SelectionType.PK, new String[] { String.valueOf(userCachePrimaryKey) }, 1, true));
                            }
                        }

                        // The album-level user-cache delete is added only when no track is kept.
                        // In the A, B, C example, B is kept, so it is not added.
                        if (savedCount == 0) {
                            list.add(new ExpressionDeleteUserCacheAlbum(downloadQueueId));
                        }
                    }
                } else if (DatabaseObjectHelper.isPlaylist(contentType)) {
                    // Mirrors the album branch, except that ExpressionDeleteUserCachePlaylist is
                    // added at the end.
                    list.add(new SimpleDatabaseDeleteObject.ExpressionDeleteObject() {
                        @Override
                        public DatabaseDeleteObject getDeleteObject() {
                            return new SimpleDatabaseDeleteObject(SimpleDatabaseDeleteObject.SelectionType.DOWNLOAD_QUEUE_DETAIL_OF_PARENT_ID, new String[] { downloadQueueId });
                        }
                    });

                    if (removeUserCache) {
                        List<Integer> removeUserCachePrimaryKeys = this.removeUserCachePrimaryKeys;
                        int removeCount = (removeUserCachePrimaryKeys == null ? 0 : removeUserCachePrimaryKeys.size());
                        if (removeCount > 0) {
                            for (int index = 0; index < removeCount; index++) {
                                Integer userCachePrimaryKey = removeUserCachePrimaryKeys.get(index);
                                list.add(new ExpressionDeleteUserCache(userCachePrimaryKey));
                            }
                        }

                        List<Integer> savedUserCachePrimaryKeys = this.savedUserCachePrimaryKeys;
                        int savedCount = (savedUserCachePrimaryKeys == null ? 0 : savedUserCachePrimaryKeys.size());
                        if (savedCount > 0) {
                            for (int index = 0; index < savedCount; index++) {
                                Integer userCachePrimaryKey = savedUserCachePrimaryKeys.get(index);
                                list.add(new ExpressionStateDatabaseUpdateObject(ExpressionStateDatabaseUpdateObject.SelectionType.PK, new String[] { String.valueOf(userCachePrimaryKey) }, 1, true));
                            }
                        }

                        if (savedCount == 0) {
                            list.add(new ExpressionDeleteUserCachePlaylist(downloadQueueId));
                        }
                    }
                }
                break;
            }
        }

        return list;
    }

    @Override
    public String toString() {
        // Used as the exception message in getDatabaseObjectType, so it shows whatever state was
        // filled at the failure, for example mPrimaryKey=0 when no row was found.
        final StringBuilder sb = new StringBuilder("ExpressionCleanupDownloadQueue{");
        sb.append("mId='").append(downloadQueueId).append('\'');
        sb.append(", mIfNotFoundThrowException=").append(ifNotFoundThrowException);
        sb.append(", mRemoveUserCache=").append(removeUserCache);
        sb.append(", mPrimaryKey=").append(primaryKey);
        sb.append(", mType='").append(type).append('\'');
        sb.append(", mRemoveUserCachePrimaryKeyList=").append(removeUserCachePrimaryKeys);
        sb.append(", mSavedUserCachePrimaryKeyList=").append(savedUserCachePrimaryKeys);
        sb.append('}');
        return sb.toString();
    }

}
