package com.drateto.core;

import b.b.e_2;

import com.drateto.core.parser.FQItem;

import java.util.concurrent.CopyOnWriteArrayList;

public class FqHistoryCache {


    private static FqHistoryCache instance;
    private e_2<String, CopyOnWriteArrayList<FQItem>> cache;

    private FqHistoryCache() {
        // One eighth of the heap limit in kilobytes; this cache holds FQItem lists instead of OHLC
        // items.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024)/8;
        cache = new e_2(cacheSize);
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
        return cache.b(key);

    }

    public void putList(String key, CopyOnWriteArrayList<FQItem> list) {
        cache.a(key, list);
    }


}
