package com.android.dazhihui.trade.base.protocol.async;

import com.android.dazhihui.network.protocol.ResponseListener;

/**
 * Told the result of an {@link AsyncTask2}; the network outcomes (timeout, exception) come
 * through the ResponseListener methods.
 */
public interface AsyncCallback<T> extends ResponseListener {
    void onResult(T result);
}
