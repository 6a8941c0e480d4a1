package com.linecorp.linemusic.android.io.database.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import unnamed.DatabaseWhereObject;

/**
 * A <code>interface</code> that represents a database update operation's object structure.
 */
public interface DatabaseUpdateObject extends DatabaseWhereObject {

    /**
     * Get {@link ContentValues} by delegate.
     *
     * @param delegate delegate.
     * @return result.
     */
    @Nullable
    ContentValues valueOf(@NonNull DatabaseUpdateObject delegate) throws Exception;

}
