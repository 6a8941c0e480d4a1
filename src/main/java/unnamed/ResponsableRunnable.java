package unnamed;

import com.linecorp.linemusic.android.app.Responsable;

/**
 * Runs the wrapped task only if its Responsable is still available when the task comes to run,
 * so work posted for a screen that has gone away is dropped.
 */
public class ResponsableRunnable implements Runnable {

    private final Runnable runnable;
    private final Responsable responsible;

    public ResponsableRunnable(Runnable runnable, Responsable responsible) {
        this.runnable = runnable;
        this.responsible = responsible;
    }

    @Override
    public void run() {
        // A null Responsable means there is no owner to check, so the task always runs. Otherwise
        // the owner's availability is checked at run time, not when the task is posted.
        if (responsible == null || responsible.isAvailable()) {
            runnable.run();
        }
    }
}
