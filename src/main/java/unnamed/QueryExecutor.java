/*
 * Maps annotated model objects to SQLite calls by reflection: select reads each row into an
 * object, insert and update write objects through ContentValues, delete removes rows by a where
 * clause, and expression picks one of these at run time and then runs any follow-up expressions
 * recursively. Fields marked with BindModel, gathered from the class and all its superclasses,
 * give the column names, and a model object can bypass reflection by returning its own values from
 * valueOf. Each database step is wrapped in begin/end trace calls, and select checks an optional
 * CancelCheck before querying and before each row.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteAccessPermException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.io.AccessCancelException;
import com.linecorp.linemusic.android.io.database.model.AutoIncrement;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInstantiateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;
import com.linecorp.linemusic.android.io.database.model.UpdateSkipField;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class QueryExecutor {

    /**
     * Polled by select before the query and before binding each row; returning true aborts with
     * AccessCancelException.
     */
    public interface CancelCheck {
        boolean isCancelled();
    }

    // Select

    public List<Object> select(@NonNull SQLiteDatabase database, @NonNull DatabaseSelectObject object, @Nullable CancelCheck cancelCheck) throws Exception {
        // Field lookup comes first, so a class with no BindModel fields fails with
        // IllegalArgumentException before any query runs.
        final List<Field> bindFields = getBindFields(object.getClass());
        if (bindFields == null) {
            throw new IllegalArgumentException(object.toString());
        }

        if (cancelCheck != null && cancelCheck.isCancelled()) {
            throw new AccessCancelException(object.toString());
        }

        // Declared outside the try so the finally block closes the cursor on every exit, including
        // cancellation and binding errors.
        Cursor cursor = null;
        try {
            JavaUtils.beginTrace(getClass(), "select.query");
            cursor = queryCursor(database, object, bindFields);
            final int count = cursor.getCount();

            final List<Object> objects = new ArrayList<>(count);
            // The trace is ended before this early return so begin and end calls stay paired.
            if (count == 0) {
                JavaUtils.endTrace();
                return objects;
            }

            final boolean hasNext = cursor.moveToFirst();
            JavaUtils.endTrace();
            if (hasNext) {
                JavaUtils.beginTrace(getClass(), "select.query.bind");
                do {
                    if (cancelCheck != null && cancelCheck.isCancelled()) {
                        throw new AccessCancelException(object.toString());
                    }

                    // A non-null result from valueOf is used as the row object and skips
                    // reflective binding.
                    Object selectObject = object.valueOf(cursor);
                    if (selectObject == null) {
                        JavaUtils.beginTrace(getClass(), "select.query.bind.instantiate");
                        // A fresh instance per row: either the object's own factory, or a
                        // reflective no-argument construction of the select object's runtime
                        // class, which then needs an accessible no-argument constructor.
                        final DatabaseObject item = object instanceof DatabaseInstantiateObject ?
                                ((DatabaseInstantiateObject) object).instantiate()
                                : (DatabaseObject) object.getClass().newInstance();
                        JavaUtils.endTrace();

                        JavaUtils.beginTrace(getClass(), "select.query.bind.annotation");
                        // Fills the new item's BindModel fields from the current row.
                        selectObject = bindCursor(cursor, bindFields, item);
                        JavaUtils.endTrace();
                    }
                    // An object equal to one already in the list is replaced by its copy,
                    // when DatabaseSelectObject#copyValueOf(Object) gives one.
                    else if (objects.contains(selectObject)) {
                        final Object copySelectObject = object.copyValueOf(selectObject);

                        // if not implements logic, this code body no execute because null check.
                        if (copySelectObject != null) {
                            selectObject = copySelectObject;
                        }
                    }

                    // Rows keep cursor order; equal objects from valueOf are still added, not
                    // merged.
                    objects.add(selectObject);
                } while (cursor.moveToNext());
                JavaUtils.endTrace();
            }

            return objects;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the BindModel-annotated fields in declaration order, superclass fields first, or
     * null when the class has no fields or none is annotated; callers treat null as an unusable
     * model.
     */
    @Nullable
    private List<Field> getBindFields(@NonNull Class<?> clazz) {
        final List<Field> originFields = collectFields(clazz);
        if (originFields == null || originFields.isEmpty()) {
            return null;
        }

        final List<Field> fields = new ArrayList<>();
        final int fieldCount = originFields.size();
        for (int i = 0; i < fieldCount; i++) {
            final Field field = originFields.get(i);
            if (field.isAnnotationPresent(BindModel.class)) {
                fields.add(field);
            }
        }

        if (fields.isEmpty()) {
            return null;
        }

        return fields;
    }

    /**
     * Walks the superclass chain recursively up to Object, whose superclass is null, so the
     * recursive call never gets a null class and addAll never receives null; declared fields of
     * every visibility, static ones included, are collected and filtering is left to the caller.
     */
    @Nullable
    private List<Field> collectFields(@Nullable Class<?> clazz) {
        if (clazz == null) {
            return null;
        }

        final List<Field> fields = new ArrayList<>();
        final Class<?> superclass = clazz.getSuperclass();
        if (superclass != null) {
            fields.addAll(collectFields(superclass));
        }

        final Field[] declaredFields = clazz.getDeclaredFields();
        for (final Field declaredField : declaredFields) {
            fields.add(declaredField);
        }

        return fields;
    }

    /**
     * Builds the query from the select object: one column per bind field, the where clause and
     * arguments, and optional grouping, ordering and limit when the object implements the matching
     * nested interface.
     */
    @NonNull
    private Cursor queryCursor(@NonNull SQLiteDatabase database, @NonNull DatabaseSelectObject object, @NonNull List<Field> fields) {
        final String[] bindColumns = new String[fields.size()];
        final int bindColumnCount = bindColumns.length;
        for (int i = 0; i < bindColumnCount; i++) {
            final Field field = fields.get(i);
            final BindModel model = field.getAnnotation(BindModel.class);

            // Columns are named by the annotation value, falling back to the field name; an alias
            // is not used here, only when reading columns back in bindCursor.
            String bind = model.value();
            if (TextUtils.isEmpty(bind)) {
                bind = field.getName();
            }

            bindColumns[i] = bind;
        }

        final String where = object.getWhere();
        final String[] whereArguments = object.getWhereArguments();

        // A null for each clause the object does not supply leaves it out of the SQL.
        String groupBy = null, having = null;
        if (object instanceof DatabaseSelectObject.GroupBy) {
            final DatabaseSelectObject.GroupBy groupByObject = (DatabaseSelectObject.GroupBy) object;
            groupBy = groupByObject.getGroupBy();
            having = groupByObject.getHaving();
        }

        String orderBy = null;
        if (object instanceof DatabaseSelectObject.OrderBy) {
            final DatabaseSelectObject.OrderBy orderByObject = (DatabaseSelectObject.OrderBy) object;
            orderBy = orderByObject.getOrderBy();
        }

        String limit = null;
        if (object instanceof DatabaseSelectObject.Limit) {
            final DatabaseSelectObject.Limit limitObject = (DatabaseSelectObject.Limit) object;
            limit = limitObject.getLimitSize();
            final String offset = limitObject.getLimitOffset();

            // An offset needs a size: offset "40" with an empty size throws, while a size alone
            // passes through as the limit.
            if (TextUtils.isEmpty(limit) && !TextUtils.isEmpty(offset)) {
                throw new SQLiteAccessPermException("limitSize is empty");
            }

            // SQLite reads "offset, size" in LIMIT: offset "40" and size "20" give "40, 20",
            // skipping 40 rows and returning at most 20.
            if (!TextUtils.isEmpty(limit) && !TextUtils.isEmpty(offset)) {
                limit = offset + ", " + limit;
            }
        }
        
        // A null where clause selects every row of the table.
        return database.query(object.getTable(), bindColumns, where, whereArguments, groupBy, having, orderBy, limit);
    }

    // Insert

    public long insert(@NonNull SQLiteDatabase database, @NonNull DatabaseInsertObject object) throws Exception {
        // Uses the object's own ContentValues from valueOf when it returns non-null; otherwise
        // builds them by reflection from BindModel fields, leaving out AutoIncrement fields so the
        // database assigns them.
        JavaUtils.beginTrace(getClass(), "insert.bind");
        ContentValues values = object.valueOf(object);
        if (values == null) {
            final List<Field> bindFields = getBindFields(object.getClass());
            if (bindFields == null) {
                throw new IllegalArgumentException(object.toString());
            }

            // If insert object implement valueOf method then call,
            // No used automatic build values
            values = buildValues(bindFields, object, true);
        }
        JavaUtils.endTrace();

        JavaUtils.beginTrace(getClass(), "insert.query");
        // insertOrThrow raises SQLException on a failed insert instead of returning -1; the
        // returned value is the new row ID.
        final long index = database.insertOrThrow(object.getTable(), null, values);
        JavaUtils.endTrace();

        return index;
    }

    // Update

    public long update(@NonNull SQLiteDatabase database, @NonNull DatabaseUpdateObject object) throws Exception {
        // Same value sourcing as insert, except reflective building drops PrimaryKey and
        // UpdateSkipField fields, so the reflective path never writes key columns; a null where
        // clause updates every row.
        final String where = object.getWhere();
        final String[] whereArguments = object.getWhereArguments();

        JavaUtils.beginTrace(getClass(), "update.bind");
        ContentValues values = object.valueOf(object);
        if (values == null) {
            final List<Field> bindFields = getBindFields(object.getClass());
            if (bindFields == null) {
                throw new IllegalArgumentException(object.toString());
            }

            // If update object implement valueOf method then call,
            // No used automatic build values
            values = buildValues(bindFields, object, false);
        }
        JavaUtils.endTrace();

        JavaUtils.beginTrace(getClass(), "update.query");
        // Returns the number of rows changed, widened from int.
        final long count = database.update(object.getTable(), values, where, whereArguments);
        JavaUtils.endTrace();

        return count;
    }

    // Delete

    public long delete(@NonNull SQLiteDatabase database, @NonNull DatabaseDeleteObject object) throws Exception {
        // A null where clause deletes every row of the table.
        final String where = object.getWhere();
        final String[] whereArguments = object.getWhereArguments();

        JavaUtils.beginTrace(getClass(), "delete.query");
        final long count = database.delete(object.getTable(), where, whereArguments);
        JavaUtils.endTrace();

        return count;
    }

    // Expression

    public DatabaseExpressionObject.Result<?> expression(@NonNull SQLiteDatabase database, @NonNull DatabaseExpressionObject object) throws Exception {
        JavaUtils.beginTrace(getClass(), "expression.getObject");
        // The object chooses the operation given the database, and the switch dispatches to the
        // matching method; a null type makes the switch throw NullPointerException.
        final DatabaseExpressionObject.Type type = object.getDatabaseObjectType(database);
        JavaUtils.endTrace();

        // Holds this step's own result; it is passed to getPostTriggerObject and later carries the
        // triggers' results.
        DatabaseExpressionObject.Result<?> postTriggerResult;
        switch (type) {
            case INSERT:
                final long insertResultIndex = insert(database, object.getInsertObject());
                postTriggerResult = new DatabaseExpressionObject.Result<>(DatabaseExpressionObject.Type.INSERT, insertResultIndex);
                break;

            case UPDATE:
                final long updateResultIndex = update(database, object.getUpdateObject());
                postTriggerResult = new DatabaseExpressionObject.Result<>(DatabaseExpressionObject.Type.UPDATE, updateResultIndex);
                break;

            case DELETE:
                final long deleteResultIndex = delete(database, object.getDeleteObject());
                postTriggerResult = new DatabaseExpressionObject.Result<>(DatabaseExpressionObject.Type.DELETE, deleteResultIndex);
                break;

            case SKIP:
                // SKIP writes nothing and carries a null value, but post triggers still run.
                postTriggerResult = new DatabaseExpressionObject.Result<>(DatabaseExpressionObject.Type.SKIP, null);
                break;

            case ROLLBACK:
                // ROLLBACK writes nothing and throws, so the exception reaches the caller; earlier
                // steps of a trigger chain are not undone here.
                throw new IllegalStateException(object.toString());

            default:
                throw new IllegalArgumentException(object.toString());
        }

        // Triggers run depth-first after their parent step, each through expression, so a trigger
        // can have triggers of its own; any exception stops the remaining ones.
        final List<DatabaseExpressionObject> postTriggerObjects = object.getPostTriggerObject(type, postTriggerResult);
        if (postTriggerObjects != null) {
            final List<DatabaseExpressionObject.Result<?>> postTriggerResults = new ArrayList<>();

            final int postTriggerResultCount = postTriggerObjects.size();
            for (int i = 0; i < postTriggerResultCount; i++) {
                final DatabaseExpressionObject postTriggerObject = postTriggerObjects.get(i);
                final DatabaseExpressionObject.Result<?> postResult = expression(database, postTriggerObject);
                postTriggerResults.add(postResult);
            }

            // Results line up by index with the trigger list.
            postTriggerResult.postTriggerResult = postTriggerResults;
        }

        return postTriggerResult;
    }

    // ...........................................................
    // Helper methods for select

    @NonNull
    private DatabaseObject bindCursor(@NonNull Cursor cursor, @NonNull List<Field> fields,
                                      @NonNull DatabaseObject object) throws IllegalAccessException {
        // Sets each bind field from the current row by field type; the column is looked up by
        // alias first, then annotation value, then field name, and getColumnIndexOrThrow throws
        // IllegalArgumentException if the result has no such column.
        final int fieldCount = fields.size();
        for (int i = 0; i < fieldCount; i++) {
            final Field field = fields.get(i);
            final BindModel model = field.getAnnotation(BindModel.class);

            String bind = model.alias();
            final String explicitBind = model.value();
            if (TextUtils.isEmpty(bind)) {
                if (!TextUtils.isEmpty(explicitBind)) {
                    bind = explicitBind;
                } else {
                    bind = field.getName();
                }
            }

            final int columnIndex = cursor.getColumnIndexOrThrow(bind);

            // Needed to write private or otherwise inaccessible fields by reflection.
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            final Class<?> fieldClass = field.getType();
            boolean supportType = true;

            final Class<String> stringClass = String.class;
            if (stringClass.isAssignableFrom(fieldClass)) {
                field.set(object, cursor.getString(columnIndex));
            } else if (int.class.isAssignableFrom(fieldClass) || Integer.class.isAssignableFrom(fieldClass)) {
                field.set(object, cursor.getInt(columnIndex));
            } else if (long.class.isAssignableFrom(fieldClass) || Long.class.isAssignableFrom(fieldClass)) {
                field.set(object, cursor.getLong(columnIndex));
            } else if (double.class.isAssignableFrom(fieldClass) || Double.class.isAssignableFrom(fieldClass)) {
                field.set(object, cursor.getDouble(columnIndex));
            } else if (float.class.isAssignableFrom(fieldClass) || Float.class.isAssignableFrom(fieldClass)) {
                field.set(object, cursor.getFloat(columnIndex));
            } else if (boolean.class.isAssignableFrom(fieldClass) || Boolean.class.isAssignableFrom(fieldClass)) {
                // Booleans are stored as integers: any non-zero value reads as true, so 2 gives
                // true and 0 gives false.
                field.set(object, cursor.getInt(columnIndex) != 0);
            } else {
                supportType = false;
            }

            // Any other field type, such as a Date or an enum, fails the whole select with
            // RuntimeException.
            if (!supportType) {
                throw new RuntimeException(object.getClass().getSimpleName() + " - "
                        + fieldClass.getName() + " is not support type.");
            }
        }

        return object;
    }

    // ...........................................................
    // Helper methods for insert and update

    private ContentValues buildValues(@NonNull List<Field> fields, @NonNull DatabaseObject object, boolean isInsertMode) throws IllegalAccessException {
        // Reads each field into ContentValues under the annotation value or field name, without
        // the alias; insert mode skips AutoIncrement fields, update mode skips PrimaryKey and
        // UpdateSkipField fields.
        final int fieldCount = fields.size();
        final ContentValues values = new ContentValues(fieldCount);
        for (int i = 0; i < fieldCount; i++) {
            final Field field = fields.get(i);
            if (isInsertMode) {
                final AutoIncrement autoIncrement = field.getAnnotation(AutoIncrement.class);
                if (autoIncrement != null) {
                    continue;
                }
            } else {
                final PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
                final UpdateSkipField skipField = field.getAnnotation(UpdateSkipField.class);
                if (primaryKey != null || skipField != null) {
                    continue;
                }
            }

            final BindModel model = field.getAnnotation(BindModel.class);

            String bind = model.value();
            if (TextUtils.isEmpty(bind)) {
                bind = field.getName();
            }

            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            final Class<?> fieldClass = field.getType();
            boolean supportType = true;

            final Class<String> stringClass = String.class;
            if (stringClass.isAssignableFrom(fieldClass)) {
                final String value = (String) field.get(object);
                // An empty string is written as SQL NULL, same as a null one, so "" does not
                // survive a round trip and reads back as null.
                if (TextUtils.isEmpty(value)) {
                    values.putNull(bind);
                } else {
                    values.put(bind, value);
                }
            } else if (int.class.isAssignableFrom(fieldClass) || Integer.class.isAssignableFrom(fieldClass)) {
                // Primitive fields arrive boxed from Field.get; a null wrapper field is passed
                // through as a null value.
                values.put(bind, (Integer) field.get(object));
            } else if (long.class.isAssignableFrom(fieldClass) || Long.class.isAssignableFrom(fieldClass)) {
                values.put(bind, (Long) field.get(object));
            } else if (double.class.isAssignableFrom(fieldClass) || Double.class.isAssignableFrom(fieldClass)) {
                values.put(bind, (Double) field.get(object));
            } else if (float.class.isAssignableFrom(fieldClass) || Float.class.isAssignableFrom(fieldClass)) {
                values.put(bind, (Float) field.get(object));
            } else if (boolean.class.isAssignableFrom(fieldClass) || Boolean.class.isAssignableFrom(fieldClass)) {
                // Written as 1 or 0; a null Boolean field writes 0, the same as false.
                values.put(bind, Boolean.TRUE.equals(field.get(object)) ? 1 : 0);
            } else {
                supportType = false;
            }

            // Unsupported field types fail the whole insert or update before the database is
            // called.
            if (!supportType) {
                throw new RuntimeException(object.getClass().getSimpleName() + " - "
                        + fieldClass.getName() + " is not support type.");
            }
        }

        return values;
    }
}
