/*
 * Runs submitted tasks one after another on a backing executor. Each task is wrapped so that when
 * it finishes, even by throwing, the next queued task is scheduled. A non-null activeRunnable
 * means a task is in flight.
 */
package com.linecorp.linemusic.android.app.concurrent;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {
    private final Queue<Runnable> taskQueue = new LinkedList<>();
    private final Executor executor;
    private Runnable activeRunnable;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(@NonNull final Runnable runnable) {
        taskQueue.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        // The chain is started only when no task is in flight. Otherwise the running task's
        // finally block picks up this one.
        if (activeRunnable == null) {
            scheduleNext();
        }
    }

    /**
     * This uses the same monitor as execute, so enqueueing and handing over to the next task
     * cannot interleave.
     */
    private synchronized void scheduleNext() {
        if ((activeRunnable = taskQueue.poll()) != null) {
            executor.execute(activeRunnable);
        }
    }
}
