/*
 * Runs registered tasks on the main looper on two clocks: a fixed three-minute tick that calls
 * onTick, and an interval taken from getInterval that calls execute. Each run() wakes at whichever
 * due time comes first. When the two coincide, both calls run and the counters reset. With no
 * tasks registered, it only reschedules itself. The singleton's constructor posts the first run,
 * so scheduling starts on the first getInstance call.
 */
package com.drateto.core.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.log.NetLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskScheduler implements Runnable {

    /** 定义接口返回时间间隔 */
    public interface IntervalProvider {
        /** 获取连线间隔时间的函式
         * @return 单位：毫秒 */
        int getInterval();
    }

    public static abstract class ScheduledTask {
        public abstract void execute();
        public void onTick() {}
    }

    /**
     * The next onTick time is BASIC_TICK * baseMultiplier and the next execute time is interval *
     * intervalMultiplier, both counted from the last reset.
     */
    private int baseMultiplier = 1;
    private int intervalMultiplier = 1;
    private static TaskScheduler instance;
    private ConcurrentHashMap<String, ScheduledTask> tasks = new ConcurrentHashMap<>();
    private IntervalProvider intervalProvider;
    private Handler handler = new Handler(Looper.getMainLooper());

    private TaskScheduler() {
        int delay = getInterval();
        // The first run comes after the shorter of the basic tick and the current interval.
        handler.postDelayed(this, (BASIC_TICK <= delay) ? BASIC_TICK : delay);
    }

    private final static int BASIC_TICK = 180000;

    @Override
    public void run() {
        // An empty task map only reposts after one interval and leaves both multipliers untouched.
        if (tasks != null && tasks.size() > 0) {
            try {
                tick();
            } catch (Exception e) {
                NetLog.logException(e);
            }
        } else {
            handler.postDelayed(this, getInterval());
        }
    }

    private void tick() {
        int interval = getInterval();
        // When the interval equals the basic tick, both clocks always coincide, so every run calls
        // both methods and no counters are needed.
        if (interval == BASIC_TICK) {
            runAllTasks();
            handler.postDelayed(this, BASIC_TICK);
            return;
        }
        int taskCounter = BASIC_TICK * baseMultiplier;
        int serverCounter = interval * intervalMultiplier;

        if (taskCounter == serverCounter) {
            baseMultiplier = 1;
            intervalMultiplier = 1;
            runAllTasks();
            // Trace with an interval of 300000: runs fall at 180000 (tick), 300000 (execute),
            // 360000, 540000, 600000, 720000 and 900000. At 900000 both counters reach 900000, so
            // both run and the cycle restarts.
            int delay = BASIC_TICK <= interval ? BASIC_TICK : interval;
            handler.postDelayed(this, delay);
        } else if (taskCounter < serverCounter) {
            tickTasks();

            int delay;
            // Wakes at the execute time if it falls before the next basic tick. For example, with
            // taskCounter 180000 and serverCounter 300000, the delay is 120000.
            if (taskCounter + BASIC_TICK > serverCounter) {
                delay = serverCounter - taskCounter;
            } else {
                delay = BASIC_TICK;
            }
            handler.postDelayed(this, delay);
            ++baseMultiplier;
        } else {
            executeTasks();

            int delay;
            // With an interval of 60000 and taskCounter 180000, execute runs at 60000 and 120000
            // with 60000 delays, and the counters meet at 180000.
            if (serverCounter + interval <= taskCounter) {
                delay = interval;
            } else {
                delay = taskCounter - serverCounter;
            }
            handler.postDelayed(this, delay);
            ++intervalMultiplier;
        }
    }

    private void executeTasks() {
        try {
            for (Map.Entry<String, ScheduledTask> entry : tasks.entrySet()) {
                entry.getValue().execute();
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    private void tickTasks() {
        try {
            for (Map.Entry<String, ScheduledTask> entry : tasks.entrySet()) {
                entry.getValue().onTick();
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    private void runAllTasks() {
        try {
            for (Map.Entry<String, ScheduledTask> entry : tasks.entrySet()) {
                ScheduledTask t = entry.getValue();
                t.execute();
                t.onTick();
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    public static TaskScheduler getInstance() {
        if (null == instance) {
            synchronized (TaskScheduler.class) {
                if (null == instance) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public int getInterval() {
        if(intervalProvider != null){
            // A provider's value also overwrites DeviceInfo.connectTimeout, so every call
            // refreshes that shared field.
            DeviceInfo.connectTimeout = intervalProvider.getInterval();
        }
        return DeviceInfo.connectTimeout;
    }

    public void register(String taskId, ScheduledTask task) {
        if (!TextUtils.isEmpty(taskId) && task != null) {
            // An empty id or null task is ignored, and reusing an id replaces the earlier task.
            tasks.put(taskId, task);
        }
    }

    public boolean isRegistered(String taskId) {
        return tasks.containsKey(taskId);
    }
}
