/*
 * Buffers entries in an in-memory deque that is backed by a database table, so entries persist
 * until a consumer accepts them. The first enqueue loads any rows left in the table, and each
 * enqueue then flushes, inserting every entry not yet stored. consume pops a batch from the head
 * and hands it to a consumer. It deletes the delivered rows on success and puts the batch back at
 * the head on failure. The loading, enqueueing, trimming, flushing and consuming methods are
 * synchronized on the queue.
 */
package com.linecorp.trackingservice.android;

import android.content.Context;

import com.linecorp.trackingservice.android.db.DatabaseHelper;
import com.linecorp.trackingservice.android.log.Logger;
import com.linecorp.trackingservice.android.model.Entry;
import com.linecorp.trackingservice.android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class DeliveryQueue {

    private static final String tag = "TrackingService." + DeliveryQueue.class.getSimpleName();

    public enum Type {
        EVENT(0),
        TRACE(1),
        ANONYMOUS(2),
        ;

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * These are static and mutable: they are copied into the database helper when a queue is
     * constructed, and maxCount is also read directly while loading and trimming.
     */
    public static int maxCount = 2048;
    public static int truncateCount = 100;
    /**
     * Set before loading starts, so loading happens at most once per queue even if reading the
     * rows fails.
     */
    private volatile boolean loaded = false;

    private Deque<Entry> pending;
    private DatabaseHelper database;

    public DeliveryQueue(Context context) {
        pending = new ArrayDeque<>();

        database = new DatabaseHelper(context, "TsEvent");
        database.setMaxCount(maxCount);
        database.setTruncateCount(truncateCount);
    }

    public DeliveryQueue(Context context, DeliveryQueue.Type type) {
        pending = new ArrayDeque<>();

        String tableName = getTableName(type);
        database = new DatabaseHelper(context, tableName);
        database.setMaxCount(maxCount);
        database.setTruncateCount(truncateCount);
    }

    /**
     * A table with more than four times maxCount rows (above 8192 with the default 2048) is
     * emptied outright; otherwise the helper truncates it. Any remaining rows are then appended to
     * the deque. A read failure is swallowed, and the queue carries on with only what is in
     * memory.
     */
    @SuppressWarnings("all")
    private synchronized void loadEntries() {
        if (loaded) {
            return;
        }

        loaded = true;

        if (database.count() > 4 * maxCount) {
            database.deleteAllEntries();
            Logger.debug("Truncate", "all entries is deleted.", Log.getLocation(new Throwable()));
        } else {
            database.truncate();
        }

        try {
            pending.addAll(database.getEntries());
            Log.d(tag, "load : " + pending.size());
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("unused")
    public int size() {
        return pending.size();
    }

    public boolean isEmpty() {
        return pending.size() == 0;
    }

    /**
     * If trimming or entry creation throws, or no entry is created, the method returns without
     * flushing.
     */
    @SuppressWarnings("all")
    public synchronized void enqueue(byte[] data) {
        if (!loaded) {
            loadEntries();
        }

        Entry entry = null;
        try {
            if (pending.size() >= maxCount) {
                trimQueue();
            }

            entry = Entry.create(data);

            if (entry == null) {
                Log.d(tag, "failed to create entry.");
                return;
            }

            pending.offer(entry);
        } catch (Exception e) {
            return;
        }
        flush();
    }

    /**
     * Drops the oldest entries from the head and deletes the stored ones from the table. With the
     * defaults and a full deque of 2048, count is 0 + 100, so 1948 entries remain before the new
     * one is added.
     */
    @SuppressWarnings("all")
    private synchronized void trimQueue() throws Exception {
        int count = (pending.size() - maxCount) + truncateCount;
        ArrayList<Long> ids = new ArrayList<>(count);
        Entry entry = null;
        for (int i = 0; i < count; i++) {
            entry = pending.pop();

            if (entry.isInserted()) {
                ids.add(entry.entryId);
            }
        }

        if (ids.size() > 0) {
            database.deleteEntries(ids);
        }
        Logger.debug("Truncate", "truncate count " + count, Log.getLocation(new Throwable()));
    }

    /**
     * The first insert failure ends the pass. Entries after it stay unstored and are retried on
     * the next flush.
     */
    public synchronized void flush() {
        if (pending.isEmpty()) {
            return;
        }
        try {
            for (Entry entry : pending) {
                if (entry.isInserted()) {
                    continue;
                }
                entry.entryId = database.insertEntry(entry);
            }
        } catch (Exception e) {
            Log.e(tag, "failed to flush entries", e);
            Logger.error(e.getClass().getName(), e.getMessage(), Log.getLocation(new Throwable()));
        }
    }

    private String getTableName(Type type) {
        String tableName = null;
        switch (type) {
            case TRACE:
                tableName = "TsTrace";
                break;
            case ANONYMOUS:
                tableName = "TsAnonymous";
                break;
            case EVENT:
            default:
                tableName = "TsEvent";
                break;
        }
        return tableName;
    }

    /**
     * Throwing from consume marks delivery as failed, so the batch is returned to the queue.
     */
    public interface Consumer {
        void consume(List<Entry> entries) throws Exception;
    }

    /**
     * The batch size is capped at the deque size, so asking for 50 with 20 pending hands over 20.
     * On success, only entries that were stored have their rows deleted. On failure, the batch is
     * copied to safeList and the error is rethrown as an InterruptedException with the same
     * message.
     */
    public synchronized void consume(Consumer consumer, int size) throws InterruptedException {
        ArrayList<Entry> consumed = null;
        size = Math.min(pending.size(), size);
        consumed = new ArrayList<>(size);
        List<Entry> safeList = new ArrayList<>(size);
        try {
            for (int i = 0; i < size; i++) {
                consumed.add(pending.pop());
            }
        } catch (Exception e) {
            Logger.error(e.getClass().getName(), e.getMessage(), Log.getLocation(new Throwable()));
            return;
        }

        try {
            consumer.consume(consumed);
            ArrayList<Long> ids = new ArrayList<>(consumed.size());

            for (Entry entry : consumed) {
                if (entry.isInserted()) {
                    ids.add(entry.entryId);
                }
            }
            if (!ids.isEmpty()) {
                database.deleteEntries(ids);
            }
        } catch (Exception e) {
            safeList.addAll(consumed);
            throw new InterruptedException(e.getMessage());
        } finally {
            // put back entries of a failed consume, keeping their order
            for (int i = safeList.size() - 1; i >= 0; i--) {
                // Entries that report dirty are not put back, so they are dropped from memory
                // instead of retried.
                if (!safeList.get(i).isDirty()) {
                    pending.offerFirst(safeList.get(i));
                }
            }
        }
    }
}
