/*
 * Process-wide singleton that reads the left menu config lazily on first demand and then keeps it
 * in memory. Both list getters go through config() and return null when the config or its header
 * is missing. Listeners are held in a list without duplicates.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.model.stock.market.LeftMenuConfigVo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧菜单配置（LeftMenuConfigVo，缓存名 "LeftMenuConfig"）：沪深行情页下方的入口（hsMarket）与指数页的
 * 入口（indexMenu）；配置头变化时通知登记的监听。
 */
public class LeftMenuConfigManager {
    private static LeftMenuConfigManager instance;
    private final List<LeftMenuHeaderChangedListener> listeners = new ArrayList<>();
    private LeftMenuConfigVo config;

    public interface LeftMenuHeaderChangedListener {
        void leftMenuHeaderChanged();
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized LeftMenuConfigManager getInstace() {
        if (instance == null) {
            instance = new LeftMenuConfigManager();
        }
        return instance;
    }

    /**
     * While nothing is loaded, every call retries the read, including calls made before the
     * application instance exists; once a non-null config has been read, it is never read again
     * here.
     */
    private LeftMenuConfigVo config() {
        if (config == null && DzhApplication.getInstance() != null) {
            config = DzhApplication.getInstance().getConfigManager().readObject("LeftMenuConfig", new TypeToken<LeftMenuConfigVo>() {
            });
        }
        return config;
    }

    public List<LeftMenuConfigVo.LeftMenuItem> getHSMarketList() {
        LeftMenuConfigVo vo = config();
        return vo == null || vo.header == null ? null : vo.header.hsMarket;
    }

    public List<LeftMenuConfigVo.LeftMenuItem> getIndexMenuList() {
        LeftMenuConfigVo vo = config();
        return vo == null || vo.header == null ? null : vo.header.indexMenu;
    }

    public void addLeftMenuHeaderChangedListener(LeftMenuHeaderChangedListener listener) {
        // Null listeners and listeners already present are ignored, so each listener is held at
        // most once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLeftMenuHeaderChangedListener(LeftMenuHeaderChangedListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }
}
