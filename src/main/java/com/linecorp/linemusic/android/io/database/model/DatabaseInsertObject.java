package com.linecorp.linemusic.android.io.database.model;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A <code>interface</code> that represents a database insert operation's object structure.
 */
public interface DatabaseInsertObject extends DatabaseTableObject {

    /**
     * Get {@link ContentValues} by delegate.
     *
     * @param delegate delegate.
     * @return result.
     */
    @Nullable
    ContentValues valueOf(@NonNull DatabaseInsertObject delegate) throws Exception;

}
