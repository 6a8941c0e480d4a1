/*
 * Each command is tracked by the pair of command id and timestamp, joined as "id#timestamp" in
 * both this class's map and CommandStore, so one id sent at two timestamps gets two separate
 * entries. addCommand must run before the service's first notice for that pair; notices for pairs
 * with no listener are ignored. onTry, onSuccess and onFail only read the listener entry, and
 * onFinally removes it. onSuccess and onFail also remove the CommandStore slot, even when no
 * listener is registered.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.Responsable;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.ICacheCommandCallback;
import com.linecorp.linemusic.android.io.DataProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The UI side of cache commands: keeps each command's result listener, hands the command to the
 * service through CommandStore, and turns the service's try/success/fail/finally notices into
 * listener calls (the at-callback on the calling thread, the on-callback on the main thread while
 * the requesting fragment is still there).
 */
public class CacheCommandResultHandler extends ICacheCommandCallback.Stub {

    /**
     * Pairs a listener with the fragment wrapper used when posting its main-thread calls; the
     * wrapper is null when no fragment was given.
     */
    private static final class Entry {
        final DataProvider.OnResultListener listener;
        final Responsable responsable;

        Entry(DataProvider.OnResultListener listener, Responsable responsable) {
            this.listener = listener;
            this.responsable = responsable;
        }
    }

    /**
     * Synchronized on itself, because addCommand and the service's notices may run on different
     * threads.
     */
    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    /**
     * Command "sync" at timestamp 1700 gives the key "sync#1700".
     */
    private static String key(String commandId, long timestamp) {
        return commandId + "#" + timestamp;
    }

    public void addCommand(String commandId, long timestamp, CacheCommand cacheCommand, Fragment fragment, DataProvider.OnResultListener onResultListener) {
        // The command is stored even without a listener, so the service can still find it; only
        // the listener entry is skipped.
        CommandStore.getInstance().put(commandId, timestamp, cacheCommand);
        if (onResultListener != null) {
            synchronized (entries) {
                entries.put(key(commandId, timestamp), new Entry(onResultListener, fragment != null ? new FragmentResponsable(fragment) : null));
            }
        }
    }

    /**
     * Drops the listeners only; slots already put in CommandStore stay there.
     */
    public void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

    /**
     * Only onFinally passes remove as true, so earlier notices for a pair all find the same entry.
     */
    private Entry entry(String commandId, long timestamp, boolean remove) {
        synchronized (entries) {
            String key = key(commandId, timestamp);
            return remove ? entries.remove(key) : entries.get(key);
        }
    }

    @Override
    public void onTry(String commandId, long timestamp) {
        final Entry entry = entry(commandId, timestamp, false);
        if (entry == null) {
            return;
        }
        // The at-callback runs at once on the notifying thread, before the on-callback is posted
        // to the main thread.
        entry.listener.atTry(null);
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                entry.listener.onTry(null);
            }
        }, entry.responsable);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(String commandId, long timestamp) {
        final Entry entry = entry(commandId, timestamp, false);
        // Read before the removal below, since the slot is freed whether or not a listener exists.
        final Serializable stored = CommandStore.getInstance().get(commandId, timestamp);
        // the service hands id lists over as one comma-joined string; the listeners take the list
        final Serializable result = stored instanceof String
                ? new ArrayList<String>(Arrays.asList(TextUtils.split((String) stored, ","))) : stored;
        // Freed before the listener check, so the result of a command nobody listens to does not
        // stay behind.
        CommandStore.getInstance().remove(commandId, timestamp);
        if (entry == null) {
            return;
        }
        entry.listener.atResult(null, result);
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                entry.listener.onResult(null, result);
            }
        }, entry.responsable);
    }

    @Override
    public void onFail(String commandId, long timestamp) {
        final Entry entry = entry(commandId, timestamp, false);
        Serializable stored = CommandStore.getInstance().get(commandId, timestamp);
        CommandStore.getInstance().remove(commandId, timestamp);
        if (entry == null) {
            return;
        }
        // If the service stored no exception, or stored some other object, the listener gets an
        // IllegalStateException naming the command id.
        final Exception exception = stored instanceof Exception
                ? (Exception) stored : new IllegalStateException("cache command failed: " + commandId);
        entry.listener.atFail(null, exception);
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                entry.listener.onFail(null, exception);
            }
        }, entry.responsable);
    }

    @Override
    public void onFinally(String commandId, long timestamp) {
        // Removing here means any later notice for the same pair, including a second finally,
        // finds nothing and is ignored.
        final Entry entry = entry(commandId, timestamp, true);
        if (entry == null) {
            return;
        }
        entry.listener.atFinally(null);
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                entry.listener.onFinally(null);
            }
        }, entry.responsable);
    }
}
