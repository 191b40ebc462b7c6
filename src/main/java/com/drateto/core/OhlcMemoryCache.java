/*
 * Keeps an LRU cache of OHLCItem lists keyed by string in an instance created at class load, and
 * adds removeList to drop a single key.
 */
package com.drateto.core;

import androidx.collection.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class OhlcMemoryCache {

    private static OhlcMemoryCache instance = new OhlcMemoryCache();
    private LruCache<String, CopyOnWriteArrayList<OHLCItem>> cache;

    /**
     * The constructor is public, so extra instances, each with its own separate cache, can be
     * made. getInstance always returns the one created at class load.
     */
    public OhlcMemoryCache() {
        // A tenth rather than an eighth: 262144 KiB of heap gives 26214 entries.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;
        cache = new LruCache(cacheSize);
    }

    /**
     * Return the instance of singleton.
     *
     * @return singleton instance of OhlcMemoryCache
     */
    public static OhlcMemoryCache getInstance() {
        return instance;
    }

    public CopyOnWriteArrayList<OHLCItem> getList(String key) {
        return cache.get(key);

    }

    public void putList(String key, CopyOnWriteArrayList<OHLCItem> list) {
        cache.put(key, list);
    }

    public void removeList(String key) {

        cache.remove(key);
    }
}
