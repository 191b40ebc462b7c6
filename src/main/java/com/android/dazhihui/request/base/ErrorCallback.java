/*
 * Receives a NetworkResult when a request times out or throws.
 */
package com.android.dazhihui.request.base;

import com.android.dazhihui.net.NetworkResult;

public interface ErrorCallback {
    void onError(NetworkResult result);
}
