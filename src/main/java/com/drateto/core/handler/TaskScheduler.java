/*
 * Runs named repeating tasks on one background HandlerThread, held in an enum singleton. start
 * must be called first: before it and after stop, addTask and removeTask do nothing. A task runs
 * once as soon as it is added. After that, ScheduledTask.run posts it to the handler again 3000 ms
 * after each execution, for as long as the scheduler is started and that same instance is still in
 * the list. Changes to the list and the flag synchronize on the singleton.
 */
package com.drateto.core.handler;

import android.os.Handler;
import android.os.HandlerThread;

import com.drateto.core.log.NetLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public enum TaskScheduler {
    // 单例模式
    INSTANCE;

    private Handler handler;

    private HandlerThread thread;

    private boolean started = false;

    /**
     * Names are unique in this list, because addTask checks contains, which compares tasks by
     * name.
     */
    private List<ScheduledTask> tasks = new ArrayList<>();

    /**
     * Example: symbol "ABC" gives "task-ABC", the name ChartTask uses.
     */
    public String taskTag(String symbol) {
        return "task-" + symbol;
    }

    /**
     * Creating the formatter on each call means no SimpleDateFormat instance, which is not
     * thread-safe, is shared between threads.
     */
    private static String currentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public synchronized void start() {
        if (!started) {
            // try to run in special handler thread
            thread = new HandlerThread("ScheduleTask-Thread");
            thread.start();
            handler = new Handler(thread.getLooper());
            started = true;

            NetLog.logTag("ScheduleTaskExecutor", "ScheduleTask-Thread start ... " + currentTime());
        }
    }

    public synchronized void addTask(ScheduledTask scheduledTask) {
        if (started) {
            if (!tasks.contains(scheduledTask)) {
                tasks.add(scheduledTask);
                NetLog.logTag("ScheduleTaskExecutor", "[putTask]taskName=" + scheduledTask.name + ",taskList=" + tasks.toString());
                // run() is called directly here, so the first execute happens on the caller's
                // thread while this lock is held; later runs happen on the handler thread.
                scheduledTask.run();
            }
        }
    }

    public synchronized void stop() {
        if (started) {
            handler.removeCallbacksAndMessages(null);  // remove all callbacks
            thread.quit();  // quit handler and thread
            tasks.clear(); // clear task list
            started = false;

            NetLog.logTag("ScheduleTaskExecutor", "ScheduleTask-Thread stop ... " + currentTime());
        }
    }

    public synchronized void removeTask(String taskName) {
        if (started) {
            if (!tasks.isEmpty()) {
              Iterator<ScheduledTask> it = tasks.iterator();
               while(it.hasNext()) {
                   ScheduledTask item = it.next();
                   if (item.name.equals(taskName)) {
                       // Cancels queued reposts; a run already in progress will not post itself
                       // again.
                       handler.removeCallbacks(item);
                       it.remove();
                       NetLog.logTag("ScheduleTaskExecutor", "[removeTask]taskName=" + taskName + ",taskList=" + tasks.toString());
                       break;
                   }
               }
            }
        }
    }

    /**
     * Compares by identity, not equals, so an instance that was removed and replaced by another
     * with the same name stops reposting itself.
     */
    private boolean holds(ScheduledTask task) {
        for (ScheduledTask item : tasks) {
            if (item == task) {
                return true;
            }
        }
        return false;
    }

    public static abstract class ScheduledTask implements Runnable {
        protected final String name;

        public ScheduledTask(String name) {
            this.name = name;
        }

        public abstract void execute();

        @Override
        public String toString() {
            return this.name;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof ScheduledTask)) {
                return false;
            }

            ScheduledTask task = (ScheduledTask) obj;
            return this.name.equals(task.name);
        }

        @Override
        public int hashCode() {
            // The hash depends only on the name, which keeps it consistent with equals; a name
            // whose hashCode is 5 yields 31*17+5 = 532.
            int code = 17;
            code = 31 * code + (this.name == null ? 0 : this.name.hashCode());
            return code;
        }

        @Override
        public final void run() {
            execute();
            NetLog.logTag("ScheduleTaskExecutor", this.name + " execute on " + currentTime());
            //delayed next one
            synchronized (TaskScheduler.INSTANCE) {
                if (TaskScheduler.INSTANCE.started && TaskScheduler.INSTANCE.holds(this)) {
                    TaskScheduler.INSTANCE.handler.postDelayed(this, 3000);
                }
            }
        }

    }
}
