package com.linecorp.linemusic.android.io.database.model;

import android.support.annotation.NonNull;

/**
 * A <code>interface</code> that represents a database table operation's object.
 */
public interface DatabaseTableObject extends DatabaseObject {

    /**
     * Get table name of current object.
     *
     * @return Table name of current object.
     */
    @NonNull
    String getTable();

}
