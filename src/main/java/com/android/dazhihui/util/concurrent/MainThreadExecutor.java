/*
 * Runs each command on the Android main thread by posting it to a main-Looper Handler; execute
 * returns without waiting.
 */
package com.android.dazhihui.util.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    private final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }
}
