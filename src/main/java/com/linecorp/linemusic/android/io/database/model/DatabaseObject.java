package com.linecorp.linemusic.android.io.database.model;

/**
 * A <code>interface</code> that represents a database object.
 */
public interface DatabaseObject {

}
