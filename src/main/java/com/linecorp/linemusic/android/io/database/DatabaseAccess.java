/*
 * Runs one DatabaseParam's queued operations, in order, against an SQLite file and reports through
 * the listener: try first, then either the collected results or the failure, then finally. Each
 * operation first gets a fitting connection from a per-call DatabaseOpenHelper, whose create,
 * upgrade and downgrade hooks run schema statements supplied by the param, and is then handed to
 * the QueryExecutor. All writes in one call share a single transaction, committed only if every
 * operation succeeded, so one failure rolls back the earlier writes and yields no results.
 */
package com.linecorp.linemusic.android.io.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import unnamed.QueryExecutor;

public class DatabaseAccess extends DataAccess<List<?>> {
    public static final String TAG = "DatabaseAccess";
    /**
     * One query executor is kept per access object and used for every operation of every call.
     */
    private final QueryExecutor sqlRunner = new QueryExecutor();
    
    public DatabaseAccess() {
    }
    
    @Override
    public Executor executor() {
        return ExecutorPool.DATABASE_OFFLINE;
    }
    
    @Override
    public void operate(
            DataParam dataParam,
            DataProvider.OnResultListener<List<?>> resultListener,
            DataProvider.OnCancelListener cancelListener) {
        // A wrong param type throws before dispatchTry, so the listener then hears nothing at all.
        if (!(dataParam instanceof DatabaseParam)) {
            throw new IllegalArgumentException();
        }

        final DatabaseParam param = (DatabaseParam) dataParam;
        
        JavaUtils.beginTrace(getClass(), "operate");
        dispatchTry(dataParam, resultListener);
        
        List<Object> resultList = null;
        Exception exception = null;

        List<Short> operationList = param.operationList;
        List<DatabaseObject> dbObjectList = param.dbObjectList;
        SQLiteDatabase database = null;
        DatabaseOpenHelper openHelper = null;
        try {
            final Context context = MusicApplication.getContext();
            // A new helper per call binds the file name, version and schema from this param;
            // opening a connection through it runs onCreate on a new file, or onUpgrade or
            // onDowngrade when the stored version differs.
            openHelper = new DatabaseOpenHelper(
                    context, null, param, resultListener);
            final QueryExecutor runner = sqlRunner;
            final int operationSize = operationList.size();
            // Results are appended in operation order, one entry per write and per batch select,
            // while a plain select's rows are spread in one by one.
            resultList = new ArrayList<Object>(operationSize);
            for (int i = 0; i < operationSize; i++) {
                final short operation = operationList.get(i);
                DatabaseObject databaseObject = dbObjectList.get(i);
                
                switch (operation) {
                case DatabaseParam.OPERATION_INSERT:
                case DatabaseParam.OPERATION_UPDATE:
                case DatabaseParam.OPERATION_DELETE:
                case DatabaseParam.OPERATION_EXPRESSION:
                    // Writes need a writable connection: a read-only one opened for an earlier
                    // select is closed and replaced, and a transaction is begun only at the first
                    // write, so later writes join that same transaction.
                    if (database == null || database.isReadOnly()) {
                        if (database != null) {
                            database.close();
                        }
                        
                        JavaUtils.beginTrace(
                                getClass(),
                                "open.readWrite");
                        database = openHelper.getWritableDatabase();
                        JavaUtils.endTrace();
                    }
                    
                    if (!database.inTransaction()) {
                        database.beginTransaction();
                    }
                    break;
                    
                case DatabaseParam.OPERATION_SELECT:
                case DatabaseParam.OPERATION_BATCH_SELECT:
                    // Reads reuse an open writable connection, so its transaction and the writes
                    // made earlier in this param stay in place; otherwise a readable one is opened.
                    if (database == null) {
                        JavaUtils.beginTrace(
                                getClass(),
                                "open.readOnly");
                        database = openHelper.getReadableDatabase();
                        JavaUtils.endTrace();
                    }
                    break;
                }
                
                switch (operation) {
                
                case DatabaseParam.OPERATION_INSERT:
                    resultList.add(runner.insert(
                            database,
                            (DatabaseInsertObject) databaseObject));
                    break;
                    
                case DatabaseParam.OPERATION_UPDATE:
                    resultList.add(runner.update(
                            database,
                            (DatabaseUpdateObject) databaseObject));
                    break;
                    
                case DatabaseParam.OPERATION_DELETE:
                    resultList.add(runner.delete(
                            database,
                            (DatabaseDeleteObject) databaseObject));
                    break;

                case DatabaseParam.OPERATION_EXPRESSION:
                    resultList.add(runner.expression(
                            database,
                            (DatabaseExpressionObject) databaseObject));
                    break;
                    
                case DatabaseParam.OPERATION_SELECT:
                case DatabaseParam.OPERATION_BATCH_SELECT:
                    final QueryExecutor.CancelCheck cancelCheck;
                    // Without a cancel listener the executor gets a null check; otherwise every
                    // check reads the listener's current flag, so a cancel set while the query
                    // runs is seen at the next check.
                    if (cancelListener == null) {
                        cancelCheck = null;
                    } else {
                        cancelCheck = new QueryExecutor.CancelCheck() {
                            @Override
                            public boolean isCancelled() {
                                return cancelListener.isCanceled();
                            }
                        };
                    }
                    
                    List<Object> rows = runner.select(
                            database,
                            (DatabaseSelectObject) databaseObject,
                            cancelCheck);

                    // For two batch selects returning 3 and 0 rows, the result is a list holding
                    // two lists of sizes 3 and 0; a plain select returning 3 rows gives the three
                    // rows themselves as the result list.
                    if (DatabaseParam.OPERATION_BATCH_SELECT == operation) {
                        // (Batch query)
                        resultList.add(rows);
                    } else {
                        // (Normal mode)
                        resultList.addAll(rows);
                    }
                    
                    break;
                }
            }
            
            exception = null;
        } catch (Exception e) {
            JavaUtils.eat(e);
            
            // Any failure drops the results gathered so far, so the listener sees either every
            // result or only the exception.
            resultList = null;
            exception = e;
        } finally {
            // This cleanup runs on success and failure alike; an open transaction is marked
            // successful only when no exception was caught, and otherwise ending it rolls the
            // writes back, then the connection is closed.
            if (database != null) {
                if (database.inTransaction()) {
                    if (exception == null) {
                        database.setTransactionSuccessful();
                    }
                    database.endTransaction();
                }
                
                database.close();
            }
            
            JavaUtils.endTrace();
        }

        // resultList is null only after a caught exception, so this picks result or fail, and
        // dispatchFinally follows in both cases.
        if (resultList != null) {
            dispatchResult(
                    dataParam,
                    resultListener,
                    resultList);
        } else {
            dispatchFail(
                    dataParam,
                    resultListener,
                    exception);
        }

        dispatchFinally(dataParam, resultListener);
    }
    
    /**
     * Opens the param's database file at the param's version; its hooks take their statements from
     * the param's schema object.
     */
    class DatabaseOpenHelper extends SQLiteOpenHelper {
        final DatabaseParam param;
        final DataProvider.OnResultListener listener;
        
        DatabaseOpenHelper(
                Context context,
                SQLiteDatabase.CursorFactory factory,
                DatabaseParam param,
                DataProvider.OnResultListener listener) {
            super(context, param.dbFile, factory, param.dbVersion);
            this.param = param;
            this.listener = listener;
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            JavaUtils.print(
                    TAG,
                    "DatabaseOpenHelper.onCreate() - db: {0}",
                    db);
            
            // On a new file the whole create statement list runs in one transaction.
            execStatements(db,
                    param.dbSchemaObject.getCreateStatement());
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            JavaUtils.print(
                    TAG, 
                    "DatabaseOpenHelper.onUpgrade() - db: {0}, version: {1} -> {2}",
                    db,
                    oldVersion,
                    newVersion);

            String[] statements = param.dbSchemaObject.getUpgradeStatement(oldVersion, newVersion);
            // With an empty or missing upgrade list the schema stays as it is, while the open
            // helper still records the new version number.
            if (statements == null || statements.length == 0) {
                return;
            }

            execStatements(db, statements);
        }
        
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            JavaUtils.print(
                    TAG,
                    "DatabaseOpenHelper.onDowngrade() - db: {0}, version: {1} -> {2}",
                    db,
                    oldVersion,
                    newVersion);

            // With no downgrade statements the base implementation is used, which refuses the
            // downgrade.
            String[] statements = param.dbSchemaObject.getDowngradeStatement(oldVersion, newVersion);
            if (statements == null || statements.length == 0) {
                super.onDowngrade(db, oldVersion, newVersion);
                return;
            }

            execStatements(db, statements);
        }

        /**
         * Statements run in array order inside their own transaction, which is marked successful
         * only after all of them have executed.
         */
        private void execStatements(SQLiteDatabase db, String[] statements) {
            db.beginTransaction();

            for (String statement : statements) {
                JavaUtils.log(
                        TAG,
                        "execSQL({0}) - statement: {1}",
                        IDENTITY_HASHCODE,
                        statement);
                db.execSQL(statement);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
    
    /**
     * Asks SQLite to free memory it can spare; any exception is swallowed so callers need not
     * handle it.
     */
    public static void releaseMemory() {
    	try {
    		SQLiteDatabase.releaseMemory();
    	} catch (Exception ignored) {
    		JavaUtils.eat(ignored);
    	}
    }
}
