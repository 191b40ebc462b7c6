/*
 * Reports whether an operation succeeded through one boolean callback.
 */
package com.android.dazhihui;

public interface ResultCallback {
    void onResult(boolean isSuccess);
}
