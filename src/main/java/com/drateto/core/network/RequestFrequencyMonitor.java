/*
 * Detects request types that are polled too often and warns the user. recordRequest is called for
 * each outgoing request and keeps the last ten timestamps per request key and Symbol value in an
 * LRU cache of 100 entries. A background thread wakes every ten seconds, and checkAll judges each
 * full history by the gaps between its timestamps. A flagged key is warned once: its histories are
 * dropped, it is never recorded again, and the message appears in a dialog on the top Activity, a
 * toast or a log line. The lock guards all access to the histories.
 */
package com.drateto.core.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.util.LruCache;
import android.widget.Toast;

import com.drateto.core.DeviceInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.util.MarketCodeUtils;
import com.drateto.core.util.ThreadDispatcher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 统计请求发送频率的类
 */
public enum RequestFrequencyMonitor {
    INSTANCE;

    /**
     * Maps "key,symbol" to timestamps in arrival order; once there are more than 100 keys, the
     * least recently used one is evicted.
     */
    private final LruCache<String, List<Long>> requestTimes = new LruCache<>(100);
    /**
     * Holds the request keys already warned; the shown code never removes entries, so each key
     * warns at most once per process.
     */
    private final HashSet<String> warnedKeys = new HashSet<>();
    private final Object lock = new Object();
    private volatile boolean running = false;
    private volatile boolean stopRequested = false;

    /**
     * Building the enum constant starts the monitor the first time INSTANCE is used.
     */
    RequestFrequencyMonitor() {
        start();
    }

    private String formatTimes(List<Long> timestamps) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        List<String> result = new ArrayList<>(timestamps.size());
        for (long ts : timestamps) {
            result.add(sdf.format(new Date(ts)));
        }
        return result.toString();
    }

    /**
     * The result is the key plus the value of the first "Symbol" pair: key "Q" with {"Symbol","X"}
     * gives "Q,X", and with no such pair it gives "Q,".
     */
    private String buildKey(String[][] postValues, String key) {
        String symbol = "";
        if (postValues != null && postValues.length > 0) {
            for (String[] pair : postValues) {
                if ("Symbol".equals(pair[0])) {
                    symbol = pair[1];
                    break;
                }
            }
        }
        return key + "," + symbol;
    }

    private void logTimes(String fullKey, List<Long> timestamps) {
        String requestType = fullKey.split(",")[0];
        NetLog.logTag("SDKTools", requestType + "," + formatTimes(timestamps));
    }

    /**
     * This is a substring match, so any type that contains one of these words is never tracked.
     */
    private boolean isExcluded(String requestType) {
        return requestType.contains("auth")
                || requestType.contains("ping")
                || requestType.contains("echo")
                || requestType.contains("marketinfo")
                || requestType.contains("getAppServerIP");
    }

    /**
     * Counts consecutive gaps that lie strictly between 0 and the threshold (3200 ms for quote
     * types, 2800 ms otherwise); pairs in the same millisecond are not counted. Ten timestamps
     * give nine gaps, so polling every 2000 ms yields nine violations and fails, while up to five
     * short gaps still pass.
     */
    private boolean isIntervalAcceptable(List<Long> timestamps, boolean isQuote) {
        int threshold = isQuote ? 3200 : 2800;
        long prevTime = timestamps.get(0);
        int violationCount = 0;
        for (int i = 1; i < timestamps.size(); i++) {
            long currentTime = timestamps.get(i);
            if (Math.abs(currentTime - prevTime) > 0
                    && Math.abs(currentTime - prevTime) < threshold) {
                violationCount++;
            }
            prevTime = currentTime;
        }
        return violationCount <= 5;
    }

    /**
     * Reaches the current Application through reflection on ActivityThread; any failure is logged
     * and yields null.
     */
    private Context getApplication() {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method method = clazz.getMethod("currentApplication");
            return (Application) method.invoke(null, (Object[]) null);
        } catch (Exception e) {
            NetLog.logException(e);
            return null;
        }
    }

    private boolean isQuoteRequest(String fullKey) {
        String type = fullKey.split(",")[0];
        return "QuoteRequest".equals(type)
                || "QuoteDetailRequest".equals(type)
                || "TradeQuoteRequest".equals(type)
                || "TickRequest".equals(type)
                || "L2TickRequest".equals(type)
                || "ChartRequestV2".equals(type)
                || "ChartRequest".equals(type);
    }

    /**
     * Reads ActivityThread's internal activity records by reflection and returns the first one not
     * marked paused, in the map's iteration order; it returns null on any failure or when every
     * record is paused.
     */
    private Activity getTopActivity() {
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object activityThread  = atClass.getMethod("currentActivityThread").invoke(null, (Object[]) null);
            Field mActivitiesField = atClass.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) mActivitiesField.get(activityThread);
            for (Object record : activities.values()) {
                Class<?> recordClz = record.getClass();
                Field pausedField = recordClz.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = recordClz.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
        return null;
    }

    private void warnOnce(String fullKey) {
        String[] parts = fullKey.split(",");
        String key = parts[0];
        // buildKey always appends a comma, but split drops a trailing empty part, so a key
        // recorded without a Symbol yields a null symbol here.
        String symbol = parts.length >= 2 ? parts[1] : null;

        if (!warnedKeys.contains(key)) {
            warnedKeys.add(key);
            // Because this is a prefix match, it also drops the histories of other keys that start
            // with the same text, for example ChartRequestV2 entries when ChartRequest is warned.
            clearKey(key);
            // Quote-type requests on A-share or Hong Kong symbols get the advice to use push;
            // everything else gets the short-interval message.
            boolean isQuoteAll = (MarketCodeUtils.hasAShareSuffix(symbol)
                    || MarketCodeUtils.isHkStock(symbol))
                    && isQuoteRequest(key);
            if (isQuoteAll) {
                showDialog("[" + key + "]接口建议使用推送，如已使用请忽略!");
            } else {
                showDialog("[" + key + "]接口轮训间隔较短!");
            }
        }
    }

    private void checkAll() {
        synchronized (lock) {
            for (Map.Entry<String, List<Long>> entry : requestTimes.snapshot().entrySet()) {
                String requestKey = entry.getKey();
                List<Long> timestamps = entry.getValue();

                // Histories are capped at ten, so only full ones are judged; iterating over a
                // snapshot lets warnOnce remove entries partway through the loop.
                if (timestamps.size() >= 10) {
                    logTimes(requestKey, timestamps);
                    boolean isQuote = isQuoteRequest(requestKey);
                    if (!isIntervalAcceptable(timestamps, isQuote)) {
                        warnOnce(requestKey);
                    }
                }
            }
        }
    }

    private void removeOldest(String key) {
        List<Long> timestamps = requestTimes.get(key);
        timestamps.remove(0);
    }

    private void clearKey(String key) {
        for (String requestKey : requestTimes.snapshot().keySet()) {
            if (requestKey.startsWith(key)) {
                requestTimes.remove(requestKey);
            }
        }
    }

    private void showDialog(final String message) {
        // With no resumed Activity the message falls back to a toast, and then to the log; the
        // dialog itself is built on the main thread.
        final Activity context = getTopActivity();
        if (context == null) {
            showToast(message);
        } else {
            ThreadDispatcher.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context, android.R.style.Theme_Dialog)
                            .setTitle("提示!")
                            .setMessage(message).setCancelable(true)
                            .setPositiveButton("马上更正", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            });
        }
    }

    private void showToast(final String message) {
        final Context context = getApplication();
        if (context != null) {
            ThreadDispatcher.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            NetLog.logTag("SDKTools", message);
        }
    }

    /**
     * 启动监控，可多次调用但不会重复启动。
     */
    public synchronized void start() {
        // If either flag is set, no thread is started; the running flag stops a second call from
        // starting another loop.
        if (NetworkConfig.monitorDisabled || DeviceInfo.legacyFlag) {
            return;
        }
        if (running) {
            return;
        }
        running = true;
        stopRequested = false;
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The thread sleeps first, so the first check comes ten seconds after start; an
                // interrupt restores the thread's interrupt flag and the check still runs.
                while (!stopRequested) {
                    try {
                        Thread.sleep(10_000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        NetLog.dispatchIfAllowed("SDKTools", "InterruptedException happen ...");
                    }
                    checkAll();
                }
                running = false;
            }
        });
    }

    /**
     * 记录一次请求时间戳。
     */
    public void recordRequest(final String requestType, final String[][] postValues, String key) {
        synchronized (lock) {
            if (NetworkConfig.monitorDisabled) {
                return;
            }
            if (isExcluded(requestType)) {
                return;
            }
            // The warned set is checked with the bare key, so once a request type is warned, none
            // of its symbols are recorded again.
            if (warnedKeys.contains(key)) {
                return;
            }
            String fullKey = buildKey(postValues, key);
            // LruCache.get also marks the entry as recently used, which keeps active keys from
            // being evicted.
            if (requestTimes.get(fullKey) == null) {
                requestTimes.put(fullKey, new ArrayList<Long>());
            }

            long now = System.currentTimeMillis();
            requestTimes.get(fullKey).add(now);

            // Appending an eleventh timestamp drops the earliest one, so each history holds at
            // most ten.
            if (requestTimes.get(fullKey).size() > 10) {
                removeOldest(fullKey);
            }
        }
    }

}
