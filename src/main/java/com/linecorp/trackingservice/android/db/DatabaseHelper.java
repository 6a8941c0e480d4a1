/*
 * Stores serialized tracking entries in a local SQLite table and reads them back, with one
 * instance bound to one table name. TsLog lives alone in ts_log.db, and every other name is served
 * by ts_main.db, which creates TsEvent, TsTrace and TsAnonymous together. Each row holds an
 * autoincrement ID, a timestamp and the entry's JSON as Base64. getEntries reads up to maxCount
 * rows and deletes rows that no longer parse. truncate trims the table once it reaches maxCount.
 * If the helper could not be built, every method returns an empty result or does nothing.
 */
package com.linecorp.trackingservice.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;

import com.linecorp.trackingservice.android.log.Logger;
import com.linecorp.trackingservice.android.model.Entry;
import com.linecorp.trackingservice.android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {
    private static final String TAG = "TrackingService." + DatabaseHelper.class.getSimpleName();

    /**
     * Holds the event, trace and anonymous tables; the log table is kept in a separate file.
     */
    private static final String DATABASE_NAME = "ts_main.db";
    private static final String DATABASE_NAME2 = "ts_log.db";

    /**
     * Raising this runs onUpgrade, which drops and recreates the tables, so every stored row is
     * lost.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TABLE_TS_EVENT = "TsEvent";
    public static final String TABLE_TS_TRACE = "TsTrace";
    public static final String TABLE_TS_ANONYMOUS = "TsAnonymous";

    public static final String TABLE_TS_LOG = "TsLog";

    // Columns
    public static final String KEY_ID = "ID";
    public static final String KEY_TIMESTAMP = "TIMESTAMP";
    public static final String KEY_JSONDATA = "JSONDATA";

    private final String tableName;

    /**
     * Serves both as the row limit for getEntries and as the threshold at which truncate starts
     * deleting.
     */
    private int maxCount = 2048;
    /**
     * Extra rows removed beyond the overflow on each truncate, so the table does not reach the
     * limit again on the very next insert.
     */
    private int truncateCount = 100;

    /**
     * Stays null if construction threw; isClosed relies on this.
     */
    private SQLiteOpenHelper helper;

    public DatabaseHelper(Context context, String tableName) {

        if (TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("tableName");
        }

        this.tableName = tableName;

        try {

            // The log table gets its own database file and version lifecycle, separate from the
            // other three tables.
            if (tableName.equals(TABLE_TS_LOG)) {
                helper = new SQLiteOpenHelper(context, DATABASE_NAME2, null, DATABASE_VERSION) {

                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        try {
                            Log.d(TAG, "onCreate : " + tableName);
                            db.execSQL(createTableSql(tableName));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        try {
                            Log.d(TAG, "onUpgrade : " + tableName);
                            db.execSQL("DROP TABLE IF EXISTS " + tableName);
                            onCreate(db);
                        } catch (Exception ignored) {
                        }
                    }
                };

            } else {
                // Creates all three main tables whatever tableName is, so any of them opened first
                // sets up the others.
                helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        try {
                            Log.d(TAG, "onCreate : " + TABLE_TS_EVENT + " " + TABLE_TS_TRACE + " " + TABLE_TS_ANONYMOUS);
                            db.execSQL(createTableSql(TABLE_TS_EVENT));
                            db.execSQL(createTableSql(TABLE_TS_TRACE));
                            db.execSQL(createTableSql(TABLE_TS_ANONYMOUS));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        try {
                            Log.d(TAG, "onUpgrade : " + TABLE_TS_EVENT + " " + TABLE_TS_TRACE + " " + TABLE_TS_ANONYMOUS);
                            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TS_EVENT);
                            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TS_TRACE);
                            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TS_ANONYMOUS);
                            onCreate(db);
                        } catch (Exception ignored) {
                        }
                    }
                };
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Synchronized so concurrent inserts share one writable handle; returns the new row ID, or -1
     * when closed or on failure.
     */
    public synchronized long insertEntry(Entry entry) {

        if (isClosed()) {
            return -1;
        }

        try {

            SQLiteDatabase database = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_TIMESTAMP, entry.timestamp);
            // Base64 keeps the JSON as plain ASCII text in the TEXT column.
            values.put(KEY_JSONDATA, encode(entry.jsonString()));

            return database.insert(tableName, null, values);

        } catch (Exception e) {
            Log.d(TAG, "exception : " + e.getMessage());
        }

        return -1;
    }

    /**
     * Reads at most maxCount rows, decoding each and rebuilding it with Entry.create; rows it
     * returns null for are collected and deleted afterwards. If decoding throws partway through,
     * the rows read so far are still returned.
     */
    public List<Entry> getEntries() {

        List<Entry> entries = new ArrayList<>();
        List<Long> invalidIds = new ArrayList<>();

        if (isClosed()) {
            return entries;
        }

        Cursor cursor = null;

        try {

            String sql = "SELECT * FROM " + tableName + " LIMIT " + maxCount;
            cursor = helper.getReadableDatabase().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    // Column indexes follow the order in createTableSql: ID, TIMESTAMP, JSONDATA.
                    long id = cursor.getLong(0);
                    long timestamp = cursor.getLong(1);
                    String data = cursor.getString(2);
                    data = decode(data);

                    Entry entry = Entry.create(timestamp, data, id);
                    if (entry != null) {
                        entries.add(entry);

                    } else {
                        invalidIds.add(id);
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.d(TAG, "exception : " + e.getMessage());

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            // Runs after the cursor is closed, and also after an exception, so unreadable rows are
            // purged even on a failed read.
            if (!invalidIds.isEmpty()) {
                deleteEntries(invalidIds);
            }
        }

        Log.d(TAG, "getEntries (" + tableName + ") : " + entries.size());

        return entries;
    }

    /**
     * Builds an ID IN (...) clause from the list; callers pass IDs taken from entries returned by
     * getEntries.
     */
    public void deleteEntries(List<Long> idList) {
        if (isClosed()) {
            return;
        }

        try {
            String idsCsv = TextUtils.join(", ", idList);
            Log.d(TAG, "deleteEntries (" + tableName + ") : " + idList.size());

            SQLiteDatabase database = helper.getWritableDatabase();
            String where = KEY_ID + " IN (" + idsCsv + ")";

            database.delete(tableName, where, null);

        } catch (Exception e) {
            Log.d(TAG, "exception : " + e.getMessage());
        }
    }

    public void deleteAllEntries() {
        if (isClosed()) {
            return;
        }

        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.delete(tableName, null, null);
            Log.d(TAG, "deleteAllEntries (" + tableName + ")");

        } catch (Exception e) {
            Log.d(TAG, "exception : " + e.getMessage());
        }
    }

    /**
     * No-op below maxCount; at or above it deletes the overflow plus truncateCount. Example with
     * defaults: 2050 rows give overCount 2 and deleteCount 102, leaving 1948; exactly 2048 rows
     * give deleteCount 100, leaving 1948.
     */
    public void truncate() {
        if (isClosed()) {
            return;
        }

        int count = count();
        if (count < maxCount) {
            return;
        }

        try {
            int overCount = Math.max(0, count - maxCount);
            int deleteCount = overCount + truncateCount;

            SQLiteDatabase database = helper.getWritableDatabase();
            // The subquery has no ORDER BY, so which rows go is the order SQLite returns them in.
            String where = KEY_ID + " IN (" + "SELECT " + KEY_ID + " FROM " + tableName + " LIMIT " + deleteCount + " )";

            database.delete(tableName, where, null);

            Log.d(TAG, "truncate (" + tableName + ") : " + deleteCount);
            Logger.debug("Truncate", "truncate count " + deleteCount, Log.getLocation(new Throwable()));

        } catch (Exception e) {
            Log.d(TAG, "exception : " + e.getMessage());
        }
    }

    /**
     * Returns 0 when closed or on error, which makes truncate return early.
     */
    public int count() {
        if (isClosed()) {
            return 0;
        }

        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            return (int) DatabaseUtils.queryNumEntries(database, tableName);

        } catch (Exception e) {
            Log.d(TAG, "exception : " + e.getMessage());
        }

        return 0;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setTruncateCount(int truncateCount) {
        this.truncateCount = truncateCount;
    }

    private boolean isClosed() {
        return helper == null;
    }

    /**
     * getBytes and new String both use the platform default charset, so encode and decode mirror
     * each other.
     */
    private String encode(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
    }

    private String decode(String str) {
        return new String(Base64.decode(str, Base64.NO_WRAP));
    }

    /**
     * IF NOT EXISTS lets onCreate run over tables that already exist without failing.
     */
    private String createTableSql(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," + KEY_TIMESTAMP + " LONG NOT NULL" + "," + KEY_JSONDATA + " TEXT NOT NULL" + ")";
    }
}
