package com.linecorp.linemusic.android.io.database.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A <code>interface</code> represents the database schema
 * for creating/upgrading/downgrading.
 */
public interface DatabaseSchemaObject {

    /**
     * Get create statement for the database object.
     *
     * @return Create statement.
     */
    @NonNull
    String[] getCreateStatement();

    /**
     * Get upgrade statement for the database object.
     *
     * @param oldVersion The old version code.
     * @param newVersion The new version code.
     * @return Upgrade statement.
     */
    @Nullable
    String[] getUpgradeStatement(int oldVersion, int newVersion);

    /**
     * Get downgrade statement for the database object.
     *
     * @param oldVersion The old version code.
     * @param newVersion The new version code.
     * @return Downgrade statement.
     */

    @Nullable
    String[] getDowngradeStatement(int oldVersion, int newVersion);

}
