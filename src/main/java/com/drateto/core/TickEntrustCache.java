/*
 * Keeps one shared map from a code to its own map of ThousandsQueueItem entries, and every access
 * locks the single instance. Callers store, read and remove whole per-code maps, and nothing here
 * merges or copies them.
 */
package com.drateto.core;

import java.util.HashMap;

import com.drateto.core.bean.ThousandsQueueItem;

public class TickEntrustCache {
    private static TickEntrustCache instance = new TickEntrustCache();
    private final HashMap<String, HashMap<String,ThousandsQueueItem>> cache = new HashMap<>();

    public static TickEntrustCache getInstance() {
        return instance;
    }

    /**
     * Gives back the cached inner map itself, or null if the code has none, so changes to it
     * change the cache.
     */
    public synchronized HashMap<String, ThousandsQueueItem> getCache(String code) {
        return cache.get(code);
    }

    public synchronized void putCache(String code, HashMap<String, ThousandsQueueItem> tickRestoreItems) {
        cache.put(code, tickRestoreItems);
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
