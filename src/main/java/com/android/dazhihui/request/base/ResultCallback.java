package com.android.dazhihui.request.base;

import com.android.dazhihui.request.model.NetworkResult;

/**
 * Receives a NetworkResult describing the outcome of a request.
 */
public interface ResultCallback {
    void onResult(NetworkResult result);
}
