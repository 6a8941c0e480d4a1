package unnamed;

import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnCancelListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The cache service's commands in flight, each with the cancel flag its database work checks.
 * A command is tracked from dispatch until its finally notice.
 */
public final class CommandTracker {

    /**
     * Keyed by command id alone, unlike CommandStore, so two timestamps of one id share a single
     * cancel listener.
     */
    private final Map<String, DataProvider.OnCancelListener> commands = new HashMap<String, DataProvider.OnCancelListener>();

    public synchronized void add(String commandId) {
        // Adding a tracked id again keeps the existing listener, so a cancel already set on it is
        // not reset.
        if (!commands.containsKey(commandId)) {
            commands.put(commandId, new SimpleOnCancelListener());
        }
    }

    /**
     * The command's cancel flag, or null when the command is not tracked.
     */
    public synchronized DataProvider.OnCancelListener get(String commandId) {
        return commands.get(commandId);
    }

    /**
     * After removal get returns null, so a late check finds no listener rather than a fresh one.
     */
    public synchronized void remove(String commandId) {
        commands.remove(commandId);
    }
}
