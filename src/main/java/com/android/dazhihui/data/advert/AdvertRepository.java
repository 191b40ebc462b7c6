package com.android.dazhihui.data.advert;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告数据的变化通知。广告服务不在本机重建（README：stand-ins），所以这里没有广告数据，
 * 只有登记的监听者；notifyChanged 时逐个通知。
 */
public class AdvertRepository {
    public interface RepositoryListener {
        void onChanged();
    }

    private static AdvertRepository instance;
    private final List<RepositoryListener> listeners = new ArrayList<RepositoryListener>();

    public static synchronized AdvertRepository getInstance() {
        if (instance == null) {
            instance = new AdvertRepository();
        }
        return instance;
    }

    public synchronized void addListener(RepositoryListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(RepositoryListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        List<RepositoryListener> copy;
        synchronized (this) {
            copy = new ArrayList<RepositoryListener>(listeners);
        }
        for (RepositoryListener l : copy) {
            l.onChanged();
        }
    }
}
