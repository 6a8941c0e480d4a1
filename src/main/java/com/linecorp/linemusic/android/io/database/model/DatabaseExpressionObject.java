package com.linecorp.linemusic.android.io.database.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * A <code>interface</code> that represents a database operation's object structure. At
 * runtime, the database operation will be determined by {@link #getDatabaseObjectType(SQLiteDatabase)}
 */
public interface DatabaseExpressionObject extends DatabaseObject {

    /**
     * The type of {@link DatabaseExpressionObject}.
     */
    enum Type {

        /**
         * Insert operation.
         */
        INSERT,

        /**
         * Update operation.
         */
        UPDATE,

        /**
         * Delete operation.
         */

        DELETE,

        /**
         * Skip operation.
         */

        SKIP,

        /**
         * Rollback operation.
         */
        ROLLBACK,

        /**
         * The trailing semicolon closes the constant list on its own line, so a new constant can
         * be added above it without touching the line before.
         */
        ;
    }

    /**
     * Get the {@link DatabaseExpressionObject} will be executed after this one.
     *
     * @param type   The type of currently operation.
     * @param result The result of currently operation.
     * @return The result of next {@link DatabaseExpressionObject}.
     */
    List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result);

    /**
     * Get {@link Type}.
     *
     * @param database The database
     * @return The type of database object.
     */
    Type getDatabaseObjectType(SQLiteDatabase database);

    /**
     * Get {@link DatabaseInsertObject}.
     *
     * @return Insert object.
     */
    DatabaseInsertObject getInsertObject();

    /**
     * Get {@link DatabaseUpdateObject}.
     *
     * @return Update object.
     */
    DatabaseUpdateObject getUpdateObject();

    /**
     * Get {@link DatabaseDeleteObject}.
     *
     * @return Delete object.
     */
    DatabaseDeleteObject getDeleteObject();

    /**
     * A <code>class</code> represents the result of a database operation.
     *
     * @param <T> The generic of result.
     */
    class Result<T> {

        /**
         * The type of database operation.
         */
        public final Type type;

        /**
         * The object of database operation.
         */
        public final T result;

        /**
         * The result of post-trigger database operation.
         */
        public List<Result<?>> postTriggerResult;

        /**
         * The type and result are fixed at construction; postTriggerResult stays null until it is
         * assigned from outside, so readers must handle null.
         */
        public Result(Type type, T result) {
            this.type = type;
            this.result = result;
        }

    }

}
