/*
 * Keeps one lazily created, process-wide LRU cache of GBItem lists keyed by string. getList
 * returns null for keys never stored or already evicted.
 */
package com.drateto.core;

import androidx.collection.LruCache;

import com.drateto.core.parser.GBItem;

import java.util.ArrayList;

public class GbHistoryCache {


    private static GbHistoryCache instance;
    private LruCache<String, ArrayList<GBItem>> cache;

    private GbHistoryCache() {
        // The limit counts lists, not bytes. For example, a 128 MiB heap gives 131072/8 = 16384
        // entries.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024)/8;
        cache = new LruCache(cacheSize);
    }

    /**
     * Return the instance of singleton.
     *
     * @return singleton instance of GbHistoryCache
     */
    public static GbHistoryCache getInstance() {
        if (instance == null) {
            instance = new GbHistoryCache();
        }

        return instance;
    }

    public ArrayList<GBItem> getList(String key) {
        return cache.get(key);

    }

    public void putList(String key, ArrayList<GBItem> list) {
        cache.put(key, list);
    }


}
