package com.android.dazhihui.trade.core.protocol.callback;

import com.android.dazhihui.trade.base.protocol.async.AsyncCallback;

/**
 * The pending result of a request that a task sent: the caller sets the callback that the task
 * hands the reply (or the timeout, the network failure) to.
 */
public class CallbackRequest<T> {
    private AsyncCallback<T> callback;

    public void setCallback(AsyncCallback<T> callback) {
        this.callback = callback;
    }

    public AsyncCallback<T> getCallback() {
        return callback;
    }
}
