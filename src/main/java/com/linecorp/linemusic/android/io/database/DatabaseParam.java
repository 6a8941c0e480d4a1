/*
 * Describes one batch of database work: the file, schema version and schema object to open it
 * with, plus parallel lists of operation codes and the objects those operations act on, paired
 * index for index. Callers build it with Builder, adding pairs one at a time or as pairs of lists,
 * and create checks how selects may be combined before handing the lists to the param.
 * DatabaseAccess reads the package-private fields directly and walks both lists together.
 */
package com.linecorp.linemusic.android.io.database;

import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSchemaObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DatabaseParam implements DataParam {
    /**
     * Codes for the operation list; DatabaseAccess treats 1 to 4 as writes and 0 and 5 as reads,
     * and with 5 each select's rows stay together as one result entry.
     */
    public static final short OPERATION_SELECT = 0;
    public static final short OPERATION_INSERT = 1;
    public static final short OPERATION_UPDATE = 2;
    public static final short OPERATION_DELETE = 3;
    public static final short OPERATION_EXPRESSION = 4;
    public static final short OPERATION_BATCH_SELECT = 5;
    
    final String dbFile;
    final int dbVersion;
    final DatabaseSchemaObject dbSchemaObject;
    /**
     * The code at index i of operationList belongs to the object at index i of dbObjectList, so
     * both lists must keep the same length.
     */
    final List<Short> operationList;
    final List<DatabaseObject> dbObjectList;
    
    private DatabaseParam(
            String dbFile,
            int dbVersion,
            DatabaseSchemaObject dbSchemaObject,
            List<Short> operationList,
            List<DatabaseObject> dbObjectList) {
        this.dbFile = dbFile;
        this.dbVersion = dbVersion;
        this.dbSchemaObject = dbSchemaObject;
        this.operationList = operationList;
        this.dbObjectList = dbObjectList;
    }
    
    public static class Builder {
        private final String dbFile;
        private final int dbVersion;
        private final DatabaseSchemaObject dbSchemaObject;
        private List<Short> operationList;
        private List<DatabaseObject> dbObjectList;
        
        public Builder(
                String dbFile,
                int dbVersion,
                DatabaseSchemaObject dbSchemaObject) {
            this.dbFile = dbFile;
            this.dbVersion = dbVersion;
            this.dbSchemaObject = dbSchemaObject;
        }
        
        public Builder addDatabaseObject(
                short operation,
                DatabaseObject dbObject) {
            return addDatabaseObjectList(
                    Collections.singletonList(operation),
                    Collections.singletonList(dbObject));
        }
        
        /**
         * Callers must pass lists of equal length, since nothing here checks that codes and
         * objects still pair up by index.
         */
        public Builder addDatabaseObjectList(
                List<Short> operationList,
                List<DatabaseObject> databaseObjectList) {
            // The backing lists are created on first use, so create needs at least one earlier add
            // call.
            if (this.operationList == null) {
                this.operationList = new LinkedList<Short>();
            }
            this.operationList.addAll(operationList);
            
            if (this.dbObjectList == null) {
                this.dbObjectList = new LinkedList<DatabaseObject>();
            }
            this.dbObjectList.addAll(databaseObjectList);
            
            return this;
        }
        
        public DatabaseParam create() {
            // A plain select must be the only operation: for example a select plus an insert gives
            // size 2 and throws here.
            if (operationList.contains(OPERATION_SELECT)
                    && operationList.size() > 1) {
                // OPERATION_SELECT 타입은 1개만 추가할 수 있습니다.
                throw new IllegalStateException();
            } else if (operationList.contains(OPERATION_BATCH_SELECT)
                    && hasWriteOperations()) {
                // OPERATION_BATCH_SELECT 타입은 모든 쓰기 타입과 함께 사용할 수 없습니다.
                throw new IllegalStateException();
            } else {
                // The builder's own lists are passed, not copied, so adding to the builder after
                // create also changes this param.
                return new DatabaseParam(
                        dbFile, dbVersion, dbSchemaObject, operationList, dbObjectList);
            }
        }
        
        private boolean hasWriteOperations() {
            final Short[] types = {
                    OPERATION_INSERT,
                    OPERATION_UPDATE,
                    OPERATION_DELETE,
                    OPERATION_EXPRESSION
            };
            return operationList.containsAll(Arrays.asList(types)); 
        }
    }
    
    @Override
    public String toString() {
        return "DatabaseParam{"
                + "dbFile='" + dbFile + "\', dbVersion=" + dbVersion
                + ", dbSchemaObject=" + dbSchemaObject
                + ", operationList=" + operationList
                + ", dbObjectList=" + dbObjectList
                + '}';
    }
}
