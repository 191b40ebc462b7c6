/*
 * Lazily creates, through the holder class, one shared dispatcher that posts tasks either to the
 * main thread or to a single background HandlerThread started on creation. Tasks posted to the
 * background thread run one at a time, in posting order.
 */
package com.drateto.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadDispatcher {

    private Handler mainHandler;

    private Handler businessHandler;

    private ThreadDispatcher() {
        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread thread = new HandlerThread("BusinessHandlerThread");
        thread.start();
        businessHandler = new Handler(thread.getLooper());
    }

    public static ThreadDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postToBusiness(Runnable runnable) {
        businessHandler.post(runnable);
    }

    private static class InstanceHolder {
        private static final ThreadDispatcher INSTANCE = new ThreadDispatcher();
    }
}
