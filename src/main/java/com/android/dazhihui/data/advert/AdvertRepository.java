/*
 * Lazily created singleton that tells registered listeners the advert data changed. getAdvertVo
 * always returns null, and closedMap is a public per-run map that other code writes. notifyChanged
 * copies the listener list under the instance lock and calls each listener outside it, so
 * listeners can register or leave during a notification.
 */
package com.android.dazhihui.data.advert;

import com.android.dazhihui.ui.model.stock.AdvertVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    /** 本次运行里关掉的广告（键为版本加位置码），关闭方式不记入设置的那些。 */
    public final Map<String, Boolean> closedMap = new HashMap<String, Boolean>();

    /**
     * Synchronized so that two first callers cannot each create an instance.
     */
    public static synchronized AdvertRepository getInstance() {
        if (instance == null) {
            instance = new AdvertRepository();
        }
        return instance;
    }

    /** 当前的广告配置；本机没有广告服务，故为 null（各广告位不显示）。 */
    public AdvertVo getAdvertVo() {
        return null;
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
