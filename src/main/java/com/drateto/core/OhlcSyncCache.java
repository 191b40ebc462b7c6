/*
 * Keeps one lazily created LRU cache of OHLCItem lists keyed by string. Writes go through a lock
 * on the cache object.
 */
package com.drateto.core;

import androidx.collection.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class OhlcSyncCache {


    private static OhlcSyncCache instance;
    private LruCache<String, CopyOnWriteArrayList<OHLCItem>> cache;

    private OhlcSyncCache() {
        // The limit counts entries, since sizeOf is not overridden. A 256 MiB heap gives 32768
        // lists.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        cache = new LruCache(cacheSize);
    }

    /**
     * Return the instance of singleton.
     *
     * @return singleton instance of OhlcSyncCache
     */
    public static OhlcSyncCache getInstance() {
        if (instance == null) {
            instance = new OhlcSyncCache();
        }

        return instance;
    }

    public CopyOnWriteArrayList<OHLCItem> getList(String key) {
        return cache.get(key);

    }

    public void putList(String key, CopyOnWriteArrayList<OHLCItem> list) {
        // putList locks the cache object, while getList reads without taking this lock.
        synchronized (cache) {
            cache.put(key, list);
        }
    }
}
