/*
 * Collects lifecycle listeners so that all requests can be paused or resumed together; stopAll
 * pauses each listener and then empties the list, while resumeAll leaves it intact.
 */
package com.android.dazhihui.request.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：负责处理请求的onPause和onResume方法
 */
public class ListenerGroup {
    private List<LifecycleListener> listeners;

    public void stopAll() {
        if (listeners == null || listeners.isEmpty()) return;

        for (int i = 0; i < listeners.size(); i++) {
            LifecycleListener listener = listeners.get(i);
            listener.onPause();
        }
        // Calling removeAll with the list itself clears it, so listeners must be added again after
        // a stop.
        listeners.removeAll(listeners);
    }

    public void addListener(LifecycleListener listener) {
        if (listener == null) return;

        if (listeners == null) listeners = new ArrayList<LifecycleListener>();
        // Duplicates are skipped, so each listener is paused or resumed once per call.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void resumeAll() {
        if (listeners == null || listeners.isEmpty()) return;

        for (int i = 0; i < listeners.size(); i++) {
            LifecycleListener listener = listeners.get(i);
            listener.onResume();
        }
    }

}
