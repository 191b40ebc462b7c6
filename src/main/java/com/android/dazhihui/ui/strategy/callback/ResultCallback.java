/*
 * Callback through which HttpUtil requests hand their response text back to the caller.
 */
package com.android.dazhihui.ui.strategy.callback;

public interface ResultCallback {
    void onResult(String result);
}
