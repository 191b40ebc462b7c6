package com.android.dazhihui.trade.base.protocol.async;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;

/**
 * Stops a task or request whose result is no longer wanted.
 */
public class RequestCanceller {
    public static void cancel(Object task) {
        if (task instanceof AsyncTask2) {
            ((AsyncTask2<?>) task).cancel();
        } else if (task instanceof NetRequest) {
            NetworkManager.getInstance().removeRequest((NetRequest) task);
        }
    }
}
