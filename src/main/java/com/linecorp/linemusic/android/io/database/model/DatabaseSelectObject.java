package com.linecorp.linemusic.android.io.database.model;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import unnamed.DatabaseWhereObject;

/**
 * A <code>interface</code> that represents a database query operation's object structure.
 */
public interface DatabaseSelectObject<T> extends DatabaseWhereObject {

    /**
     * The group by clause of database select operation.
     */
    interface GroupBy {

        /**
         * Get group by.
         *
         * @return Group by.
         */
        @Nullable
        String getGroupBy();

        /**
         * Get having.
         *
         * @return Having.
         */
        @Nullable
        String getHaving();

    }

    /**
     * The order by clause of database select operation.
     */
    interface OrderBy {

        /**
         * Get order by.
         *
         * @return Order by.
         */
        @Nullable
        String getOrderBy();

    }

    /**
     * The limit clause of database select operation.
     */
    interface Limit {

        /**
         * Get LIMIT count.
         *
         * @return LIMIT count.
         */
        @Nullable
        String getLimitSize();

        /**
         * Get LIMIT offset SKIP count.
         *
         * @return LIMIT offset SKIP count.
         */
        @Nullable
        String getLimitOffset();

    }

    /**
     * Get {@link T} by delegate.
     *
     * @param delegate delegate.
     * @return result.
     */
    @Nullable
    T copyValueOf(@NonNull T delegate);

    /**
     * Get {@link T} by {@link Cursor}.
     *
     * @param cursor Cursor.
     * @return result.
     */
    @Nullable
    T valueOf(@NonNull Cursor cursor) throws Exception;

}
