package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide hand-over of cache command objects between the UI side and the cache service: the
 * UI puts a command before dispatching its id, the service puts the command's result (or the
 * exception it failed with) before notifying. Entries are keyed by command id and timestamp.
 */
public final class CommandStore {

    /**
     * One instance per process. The hand-over only works while the UI side and the service run in
     * the same process.
     */
    private static final CommandStore INSTANCE = new CommandStore();

    /**
     * A command and its result share one key, so the service's put replaces the command with its
     * result.
     */
    private final Map<String, Serializable> store = new HashMap<String, Serializable>();

    private CommandStore() {
    }

    public static CommandStore getInstance() {
        return INSTANCE;
    }

    /**
     * For example, id "sync" at 1000 gives "sync#1000".
     */
    private static String key(String commandId, long timestamp) {
        return commandId + "#" + timestamp;
    }

    public synchronized void put(String commandId, long timestamp, Serializable value) {
        store.put(key(commandId, timestamp), value);
    }

    public synchronized Serializable get(String commandId, long timestamp) {
        return store.get(key(commandId, timestamp));
    }

    public synchronized void remove(String commandId, long timestamp) {
        store.remove(key(commandId, timestamp));
    }

    /**
     * Drops commands and results alike. A notice arriving afterwards finds null: onSuccess passes
     * null on, and onFail passes an IllegalStateException.
     */
    public synchronized void clear() {
        store.clear();
    }
}
