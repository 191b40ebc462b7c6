/*
 * Wraps one DzhServiceCallback and forwards the data-update and service-stop events to it, so that
 * callers do not have to handle a RemoteException; such failures are only printed.
 */
package com.android.dazhihui.service;

import android.os.RemoteException;

public class CallbackNotifier {
    private DzhServiceCallback callback;

    public CallbackNotifier(DzhServiceCallback callback) {
        this.callback = callback;
    }

    public void notifyDataUpdate() {
        try {
            this.callback.onDataUpdate();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void notifyServiceStop() {
        try {
            this.callback.onServiceStop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
