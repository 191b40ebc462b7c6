/*
 * Keeps one shared map from a code to that code's own map of ThousandsItem entries, and every
 * access locks the single instance. Callers store, read and drop whole per-code maps; this class
 * never merges or copies them.
 */
package com.drateto.core;

import java.util.HashMap;

import com.drateto.core.bean.ThousandsItem;

public class TickDetailCache {
    private static TickDetailCache instance = new TickDetailCache();
    private final HashMap<String, HashMap<String,ThousandsItem>> cache = new HashMap<>();

    public static TickDetailCache getInstance() {
        return instance;
    }

    /**
     * Returns the stored inner map itself, or null if the code has none, so edits to the result
     * change what is cached.
     */
    public synchronized HashMap<String, ThousandsItem> getCache(String code) {
        return cache.get(code);
    }

    public synchronized void putCache(String code, HashMap<String, ThousandsItem> tickResItems) {
        cache.put(code, tickResItems);
    }

    public synchronized void removeCaches(String[] codes) {
        if(null == codes) {
            return;
        }
        for (String code : codes) {
            cache.remove(code);
        }
    }

    public synchronized void removeCache(String code) {
        cache.remove(code);
    }


}
