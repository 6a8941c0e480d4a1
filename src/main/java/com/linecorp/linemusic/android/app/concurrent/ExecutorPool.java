/*
 * Builds the app-wide executors once, in the static initializer. TASK and NETWORK are bounded
 * RejectableThreadPoolExecutor pools, with the TASK pool sized from the CPU count and the NETWORK
 * pool fixed. Each has a SerialExecutor that runs tasks in order on its threads. The remaining
 * executors each own one named thread, so the work given to any one of them runs in submission
 * order, one task at a time. NETWORK is also installed, through reflection, as the default
 * executor for AsyncTask.
 */
package com.linecorp.linemusic.android.app.concurrent;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.util.JavaUtils;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorPool {

    public static final String TAG = "ExecutorPool";

    @Deprecated
    public static final Executor TASK;
    @Deprecated
    public static final SerialExecutor TASK_SERIAL;
    public static final Executor NETWORK;

    public static final SerialExecutor NETWORK_SERIAL;

    public static final Executor CACHE;

    public static final Executor TEMP_CACHE;

    public static final Executor DISK;

    public static final Executor RINGTONE_DISK;

    public static final Executor DATABASE_OFFLINE;

    public static final Executor SDL;

    private static final int TASK_CORE_POOL_SIZE;
    private static final int TASK_MAXIMUM_POOL_SIZE;
    private static final int TASK_KEEP_ALIVE = 1;
    private static final int TASK_POOL_WORK_QUEUE_SIZE = 24;
    private static final int NETWORK_CORE_POOL_SIZE = 3;
    private static final int NETWORK_MAXIMUM_POOL_SIZE = 7;
    private static final int NETWORK_KEEP_ALIVE = 1;
    private static final int NETWORK_POOL_WORK_QUEUE_SIZE = 12;

    static {
        // sizeFactor is half the processor count, rounded, with a floor of 1. For example, 8 cores
        // give 4, for a core pool of 5 and a maximum of 9. A single core gives round(0.5) = 1, for
        // a core pool of 2 and a maximum of 3.
        int sizeFactor = 0;
        try {
            final int availableProcessors = Runtime.getRuntime().availableProcessors();
            sizeFactor = Math.round(availableProcessors / 2f);
            JavaUtils.print(TAG, "availableProcessors: {0}, sizeFactor: {1}", availableProcessors, sizeFactor);
            if (sizeFactor <= 0) {
                sizeFactor = 1;
            }
        } catch (Exception e) {
            JavaUtils.eat(e);
        } finally {
            // Keeps the floor of 1 even if an exception was thrown before sizeFactor was assigned.
            if (sizeFactor <= 0) {
                sizeFactor = 1;
            }
        }
        TASK_CORE_POOL_SIZE = sizeFactor + 1;
        TASK_MAXIMUM_POOL_SIZE = sizeFactor * 2 + 1;
        JavaUtils.print(TAG, "TASK_CORE_POOL_SIZE: {0}, TASK_MAXIMUM_POOL_SIZE: {1}, TASK_KEEP_ALIVE: {2}, TASK_POOL_WORK_QUEUE_SIZE",
                TASK_CORE_POOL_SIZE, TASK_MAXIMUM_POOL_SIZE, TASK_KEEP_ALIVE, TASK_POOL_WORK_QUEUE_SIZE);

        // A standard ThreadPoolExecutor fills its core threads first, then the queue of 24, then
        // extra threads up to the maximum. Only when all of these are full does the rejection
        // handler run. Threads above the core count end after 1 idle second.
        TASK = new RejectableThreadPoolExecutor(TASK_CORE_POOL_SIZE,
                TASK_MAXIMUM_POOL_SIZE, TASK_KEEP_ALIVE, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(TASK_POOL_WORK_QUEUE_SIZE),
                new ThreadFactory() {
                    // Each factory has its own counter, so threads are named task_1, task_2, and
                    // so on.
                    private final AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        return new Thread(r, "task_" + counter.getAndIncrement());
                    }
                });
        TASK_SERIAL = new SerialExecutor(TASK);

        JavaUtils.print(TAG, "NETWORK_CORE_POOL_SIZE: {0}, NETWORK_MAXIMUM_POOL_SIZE: {1}, NETWORK_KEEP_ALIVE: {2}, NETWORK_POOL_WORK_QUEUE_SIZE",
                NETWORK_CORE_POOL_SIZE, NETWORK_MAXIMUM_POOL_SIZE, NETWORK_KEEP_ALIVE, NETWORK_POOL_WORK_QUEUE_SIZE);
        // NETWORK has a fixed size: 3 core threads, a queue of 12, then up to 7 threads in total.
        NETWORK = new RejectableThreadPoolExecutor(NETWORK_CORE_POOL_SIZE,
                NETWORK_MAXIMUM_POOL_SIZE, NETWORK_KEEP_ALIVE, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(NETWORK_POOL_WORK_QUEUE_SIZE),
                new ThreadFactory() {
                    private final AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        return new Thread(r, "network_" + counter.getAndIncrement());
                    }
                });
        try {
            // The method is looked up by reflection. If the lookup or the call fails, the
            // exception is swallowed and AsyncTask keeps its own default executor.
            Method method = AsyncTask.class.getMethod("setDefaultExecutor", Executor.class);
            method.invoke(null, NETWORK);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        NETWORK_SERIAL = new SerialExecutor(NETWORK);

        // A single-thread executor has an unbounded queue, so tasks here are never rejected and
        // run strictly in submission order.
        CACHE = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "cache");
            }
        });

        TEMP_CACHE = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "temp_cache");
            }
        });

        DISK = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "disk");
            }
        });

        RINGTONE_DISK = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "ringtone_disk");
            }
        });

        DATABASE_OFFLINE = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "db");
            }
        });

        SDL = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "sdl");
            }
        });
    }
}
