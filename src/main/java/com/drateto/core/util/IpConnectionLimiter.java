/*
 * Caps concurrent holders per key string at four. acquire blocks until the count for that key is
 * below four and then increments it; release decrements it and wakes one waiter. Counts live in a
 * shared static map, and each acquire must be paired with a release on the same key.
 */
package com.drateto.core.util;

import com.drateto.core.log.NetLog;

import java.util.concurrent.ConcurrentHashMap;

public class IpConnectionLimiter {
    private static ConcurrentHashMap<String, Integer> counters = new ConcurrentHashMap<>();

    public static void acquire(String values) {
        // The lock is the String object itself, so waiting and notifying only meet when both calls
        // pass the same instance; equal but separate strings use different monitors.
        synchronized (values) {
            NetLog.notifyIfAllowed("IPCheckUtil", "checkIp11111= " + values);
            // waits until fewer than four holders use this address
            while (true) {
                Integer currentCount = counters.get(values);
                if (currentCount == null) {
                    currentCount = 0;
                }

                boolean isExceededLimit = currentCount >= 4;
                if (isExceededLimit) {
                    try {
                        // An interrupt is printed and ignored; the loop re-reads the count and
                        // waits again if it is still full.
                        values.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    currentCount++;
                    counters.put(values, currentCount);
                    return;
                }
            }
        }

    }

    public static void release(String values) {
        synchronized (values) {
            NetLog.dispatchIfAllowed("IPCheckUtil", "checkIp11111= " + values);
            Integer currentCount = counters.get(values);
            // A release with no recorded count removes the entry and still notifies instead of
            // letting the count go negative.
            if (currentCount == null || currentCount == 0) {
                counters.remove(values);
                values.notify();
                return;
            }
            currentCount--;
            counters.put(values, currentCount);
            values.notify();
        }
    }
}
