/*
 * Keeps one lazily created, process-wide LRU cache of OHLCItem lists keyed by string. putList
 * replaces any earlier list for the key.
 */
package com.drateto.core;

import androidx.collection.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class OhlcYearCache {


    private static OhlcYearCache instance;
    private LruCache<String, CopyOnWriteArrayList<OHLCItem>> cache;

    private OhlcYearCache() {
        // Each list counts as one unit against this limit. A 256 MiB heap allows 32768 lists.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024)/8;
        cache = new LruCache(cacheSize);
    }

    /**
     * Return the instance of singleton.
     *
     * @return singleton instance of OhlcYearCache
     */
    public static OhlcYearCache getInstance() {
        if (instance == null) {
            instance = new OhlcYearCache();
        }

        return instance;
    }

    public CopyOnWriteArrayList<OHLCItem> getList(String key) {
        return cache.get(key);

    }

    public void putList(String key, CopyOnWriteArrayList<OHLCItem> list) {
        cache.put(key, list);
    }
}
