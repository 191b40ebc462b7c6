package com.drateto.core.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A count of outstanding results (pings, echoes): set to the number expected, then counted down
 * by each result; decrementToZero is true for the one result that brings it to zero. As a retry
 * counter (a push connection's failures) the number given is the limit: increment counts a
 * failure, isLimitReached is true once the limit is used up, and the count expires a minute
 * after its first failure.
 */
public class CounterUtil {
    private final AtomicInteger count = new AtomicInteger();

    public CounterUtil() {
    }

    private static final long EXPIRY_MS = 60 * 1000L;
    private int limit;
    private int failures;
    private long firstFailure;

    public CounterUtil(int count) {
        this.count.set(count);
        this.limit = count;
    }

    public int getCount() {
        return count.get();
    }

    public void reset(int count) {
        this.count.set(count);
    }

    public boolean decrementToZero() {
        return count.decrementAndGet() == 0;
    }

    public synchronized void increment() {
        if (failures == 0) {
            firstFailure = System.currentTimeMillis();
        }
        failures++;
    }

    public synchronized boolean isLimitReached() {
        return failures >= limit;
    }

    public synchronized boolean isExpired() {
        return failures > 0 && System.currentTimeMillis() - firstFailure > EXPIRY_MS;
    }
}
