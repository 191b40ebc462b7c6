/*
 * Receives a NetworkResult when a reply fails, has no records, or cannot be parsed.
 */
package com.android.dazhihui.request.base;

import com.android.dazhihui.net.NetworkResult;

public interface ResultCallback {
    void onResult(NetworkResult result);
}
