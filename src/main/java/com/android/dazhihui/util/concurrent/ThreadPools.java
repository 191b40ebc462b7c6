/*
 * Lazily builds one shared set of executors: two pools of background-priority threads sharing one
 * PriorityThreadFactory, and an executor that posts to the main thread. Callers reach them through
 * getInstance and the three getters.
 */
package com.android.dazhihui.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>通用线程池
 */
public class ThreadPools {

    /**
     * Read once when the class loads; both pool sizes are derived from it.
     */
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    private static ThreadPools instance;

    private final ThreadPoolExecutor backgroundPool;
    private final ThreadPoolExecutor secondaryPool;
    private final Executor mainExecutor;

    private ThreadPools() {
        final PriorityThreadFactory threadFactory = new PriorityThreadFactory(
                android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Core and maximum are both twice the CPU count, e.g. 8 threads on 4 cores; queued tasks
        // wait in an unbounded LinkedBlockingQueue.
        backgroundPool = new ThreadPoolExecutor(cpuCount * 2, cpuCount * 2, 1,
                TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        secondaryPool = new ThreadPoolExecutor(cpuCount * 1, cpuCount * 2, 1,
                TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        mainExecutor = new MainThreadExecutor();
    }

    public static ThreadPools getInstance() {
        if (instance == null) {
            synchronized (ThreadPools.class) {
                // Checked again under the lock so callers racing past the first check create only
                // one instance.
                if (instance == null) {
                    instance = new ThreadPools();
                }
            }
        }

        return instance;
    }

    public ThreadPoolExecutor getBackgroundPool() {
        return backgroundPool;
    }

    public ThreadPoolExecutor getSecondaryPool() {
        return secondaryPool;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }
}
