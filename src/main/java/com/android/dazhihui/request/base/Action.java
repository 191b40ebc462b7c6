/*
 * Callback with no arguments that finishRequest runs once a request ends.
 */
package com.android.dazhihui.request.base;

public interface Action {
    void run();
}
