/*
 * Thread factory whose threads each set their own Android priority before running the given task.
 */
package com.android.dazhihui.util.concurrent;

import java.util.concurrent.ThreadFactory;

/**
 * 线程池-线程优先级工厂类
 */
public class PriorityThreadFactory implements ThreadFactory {
    private final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // With one argument this sets the calling thread's priority, so it has to run
                    // inside the new thread; if it throws, the task still runs at the default
                    // priority.
                    android.os.Process.setThreadPriority(priority);
                } catch (Throwable t) {
                    // Just ignore.
                }

                runnable.run();
            }
        };
        return new Thread(wrapperRunnable);
    }

}
