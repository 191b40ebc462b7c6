/*
 * Receives the parsed model of a successful reply, typed by R.
 */
package com.android.dazhihui.request.base;

public interface DataCallback<R> {
    void onData(R data);
}
