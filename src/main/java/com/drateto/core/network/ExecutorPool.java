/*
 * Runs submitted tasks on one shared pool that is built once at class load, with the queue type
 * chosen from DeviceInfo.retryCount. When all 50 threads are busy and the queue is full, the
 * rejection handler moves a blocking re-queue onto the business thread, so the caller neither
 * blocks nor gets an exception.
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
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorPool {
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger();
        public Thread newThread(Runnable r) {
            // The counter gives each thread a distinct, increasing number in its name, starting at
            // 0.
            return new Thread(r, "myThreadPool thread:" + counter.getAndIncrement());
        }
    };
    private static ThreadPoolExecutor executor = null;
    static {
        if (DeviceInfo.retryCount == 1) {
            // With a SynchronousQueue no task waits in line: it goes to an idle worker or a new
            // thread up to 50, or else it is rejected.
            executor = new ThreadPoolExecutor(5, 50, 5 * 1000, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), threadFactory,
                    new BlockingRejectedHandler());
        } else {
            // With five core threads and a one-slot queue, a sixth concurrent task waits in the
            // slot, and only a seventh grows the pool past five threads.
            executor = new ThreadPoolExecutor(5, 50, 5 * 1000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1), threadFactory,
                    new BlockingRejectedHandler());
        }
    }

    public static class BlockingRejectedHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(final Runnable r, final ThreadPoolExecutor e) {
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
        // This removes the task only while it still waits in the queue; a task already running or
        // handed off is unaffected.
        executor.remove(r);
    }
}
