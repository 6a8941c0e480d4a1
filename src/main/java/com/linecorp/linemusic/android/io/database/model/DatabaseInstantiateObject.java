package com.linecorp.linemusic.android.io.database.model;

import android.support.annotation.NonNull;

/**
 * A <code>interface</code> that represents a instantiated object.
 */
public interface DatabaseInstantiateObject {

    /**
     * Get an instance of {@link DatabaseObject}
     *
     * @return An instance of {@link DatabaseObject}.
     */
    @NonNull
    DatabaseObject instantiate();

}
