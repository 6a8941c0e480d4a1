package com.linecorp.linemusic.android.io.database.model;

import unnamed.DatabaseWhereObject;

/**
 * A <code>interface</code> that represents a database delete operation's object structure.
 */
public interface DatabaseDeleteObject extends DatabaseWhereObject {

}
