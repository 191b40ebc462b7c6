/*
 * Keeps one lazily created LRU cache of OHLCItem lists keyed by string, shared across the process.
 * Absent or evicted keys read back as null.
 */
package com.drateto.core;

import androidx.collection.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class OhlcDayCache {


    private static OhlcDayCache instance;
    private LruCache<String, CopyOnWriteArrayList<OHLCItem>> cache;

    private OhlcDayCache() {
        // Each list counts as one unit against this limit. A 512 MiB heap allows 524288/8 = 65536
        // lists.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024)/8;
        cache = new LruCache(cacheSize);
    }

    /**
     * Return the instance of singleton.
     *
     * @return singleton instance of OhlcDayCache
     */
    public static OhlcDayCache getInstance() {
        if (instance == null) {
            instance = new OhlcDayCache();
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
