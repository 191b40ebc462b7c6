/*
 * Drives Pankou refreshes on the main thread: each run calls onTimerTick and schedules the next
 * run after period milliseconds unless the tick returns true. start and stop both clear any
 * pending run, so at most one run is ever queued.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Handler;
import android.os.Looper;

/**
 * 盘口页的定时刷新：start 后每隔 period 毫秒在主线程调一次 PankouInformationFragment.onTimerTick，
 * 直到 stop，或 onTimerTick 返回 true。
 */
class RefreshTimer implements Runnable {
    private final PankouInformationFragment fragment;
    private final int period;
    /**
     * Tied to the main looper, so onTimerTick always runs on the UI thread whatever thread calls
     * start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    RefreshTimer(PankouInformationFragment fragment, int period) {
        this.fragment = fragment;
        this.period = period;
    }

    void start() {
        // Clearing first makes repeated start calls restart the delay instead of queuing a second
        // chain of ticks.
        handler.removeCallbacks(this);
        // The first tick comes one full period after start, not immediately.
        handler.postDelayed(this, period);
    }

    void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Returning true from onTimerTick ends the chain; a new start is then needed to resume.
        if (!fragment.onTimerTick()) {
            handler.postDelayed(this, period);
        }
    }
}
