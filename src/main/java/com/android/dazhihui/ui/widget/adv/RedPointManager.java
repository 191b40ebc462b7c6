/*
 * Holds a shared map of red-dot data keyed by string, plus one manager instance that keeps change
 * listeners. notifyChanged passes a red-dot id to every registered listener.
 */
package com.android.dazhihui.ui.widget.adv;

import com.android.dazhihui.ui.model.stock.RedPointVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 菜单小红点：按菜单统计编号（countid）记着待显示的红点；有变化时通知登记的监听（redId 说明是哪一类）。
 */
public class RedPointManager {
    /**
     * Concurrent map, so it can be read and written from different threads without extra locking.
     */
    public static final Map<String, RedPointVo> redPointsMessage = new ConcurrentHashMap<>();
    private static RedPointManager instance;
    private final List<RedPointChangeListener> listeners = new ArrayList<>();

    public interface RedPointChangeListener {
        void onChanged(int redId);
    }

    public static synchronized RedPointManager getInstance() {
        if (instance == null) {
            instance = new RedPointManager();
        }
        return instance;
    }

    public synchronized void addChangeListener(RedPointChangeListener listener) {
        // Null and duplicate registrations are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyChanged(int redId) {
        List<RedPointChangeListener> copy;
        synchronized (this) {
            // The listener list is copied under the lock and the callbacks run outside it, so a
            // listener can register others without a concurrent-modification failure.
            copy = new ArrayList<>(listeners);
        }
        for (RedPointChangeListener l : copy) {
            l.onChanged(redId);
        }
    }
}
