/*
 * Runs tasks on a static pool with one core thread, whose queue type is chosen from
 * DeviceInfo.retryCount at class load. When the pool is saturated, the rejection handler pushes a
 * blocking re-queue onto the business thread.
 */
package com.drateto.core.network;

import com.drateto.core.DeviceInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.util.ThreadDispatcher;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SmallExecutorPool {
    private static ThreadFactory threadFactory = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            // Names carry the creation time in milliseconds, so threads created in the same
            // millisecond share a name.
            return new Thread(r, "myThreadPool thread:" + System.currentTimeMillis());
        }
    };
    private static ThreadPoolExecutor executor = null;
    static {
        if (DeviceInfo.retryCount == 1) {
            executor = new ThreadPoolExecutor(1, 50, 5 * 1000, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), threadFactory,
                    new QueueRejectedHandler());
        } else {
            // With one core thread and a one-slot queue, a second concurrent task waits in the
            // slot and a third starts an extra thread, up to 50.
            executor = new ThreadPoolExecutor(1, 50, 5 * 1000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1), threadFactory,
                    new QueueRejectedHandler());
        }
    }

    private static class QueueRejectedHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(final Runnable r, final ThreadPoolExecutor e) {
            // Runs the blocking put away from the submitting thread; if the business thread is
            // interrupted while waiting, the task is logged and not queued.
            ThreadDispatcher.getInstance().postToBusiness(new Runnable() {
                @Override
                public void run() {
                    try {
                        e.getQueue().put(r);
                    } catch (InterruptedException e1) {
                        NetLog.logException(e1);
                    }
                }
            });
        }
    }

    public static void execute(Runnable r) {
        executor.execute(r);
    }

    public static void cancel(Runnable r) {
        executor.remove(r);
    }
}
