/*
 * Keeps one lazily created, process-wide LRU cache of FQItem lists keyed by string. putList stores
 * a list, and getList returns it, or null when it is absent or has been evicted.
 */
package com.drateto.core;

import androidx.collection.LruCache;

import com.drateto.core.parser.FQItem;

import java.util.concurrent.CopyOnWriteArrayList;

public class FqHistoryCache {


    private static FqHistoryCache instance;
    private LruCache<String, CopyOnWriteArrayList<FQItem>> cache;

    private FqHistoryCache() {
        // With no sizeOf override, this limit counts entries. A 256 MiB heap gives
        // 268435456/1024/8 = 32768 lists before the least recently used one is dropped.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024)/8;
        cache = new LruCache(cacheSize);
    }

    /**
     * Return the instance of singleton.
     *
     * @return singleton instance of FqHistoryCache
     */
    public static FqHistoryCache getInstance() {
        if (instance == null) {
            instance = new FqHistoryCache();
        }

        return instance;
    }

    public CopyOnWriteArrayList<FQItem> getList(String key) {
        return cache.get(key);

    }

    public void putList(String key, CopyOnWriteArrayList<FQItem> list) {
        cache.put(key, list);
    }


}
