/*
 * A thread pool whose rejection handler makes room for a new task by dropping the oldest queued
 * one. If the dropped task is a RejectRunnable, it is told that it was rejected.
 */
package com.linecorp.linemusic.android.app.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RejectableThreadPoolExecutor extends ThreadPoolExecutor {
    public static final String TAG = "RejectableThreadPoolExecutor";

    public RejectableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        configureRejectionPolicy();
    }

    private void configureRejectionPolicy() {
        setRejectedExecutionHandler(new DiscardOldestPolicy() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // After shutdown, a rejected task is dropped without any notice.
                if (!executor.isShutdown()) {
                    Runnable oldestRunnable = executor.getQueue().poll();
                    executor.execute(r);
                    // The notice goes to the dropped task, not the new one. poll returns null if
                    // the queue is already empty, and then no notice is sent.
                    if (oldestRunnable instanceof RejectRunnable) {
                        ((RejectRunnable) oldestRunnable).onRejected();
                    }
                }
            }
        });
    }

    /**
     * Tasks that must learn when they are dropped from a full queue implement this interface.
     */
    public interface RejectRunnable extends Runnable {
        void onRejected();
    }

    public static class RejectException extends RuntimeException {
        private static final long serialVersionUID = -7481426710772557872L;

        public RejectException(String message) {
            super(message);
        }
    }
}
