/*
 * Pause and resume hooks that ListenerGroup calls on each registered listener.
 */
package com.android.dazhihui.request.base;

public interface LifecycleListener {
    void onPause();
    void onResume();
}
