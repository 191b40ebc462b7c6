package com.drateto.core;

import b.b.e_2;

import java.util.concurrent.CopyOnWriteArrayList;

public class OhlcMonthCache {


    private static OhlcMonthCache instance;
    private e_2<String, CopyOnWriteArrayList<OHLCItem>> cache;

    private OhlcMonthCache() {
        // One eighth of the heap limit in kilobytes, e.g. a 256 MB limit gives 32768 entries or
        // units.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024)/8;
        cache = new e_2(cacheSize);
    }

    /**
     * Return the instance of singleton.
     *
     * @return singleton instance of OhlcMonthCache
     */
    public static OhlcMonthCache getInstance() {
        if (instance == null) {
            instance = new OhlcMonthCache();
        }

        return instance;
    }

    public CopyOnWriteArrayList<OHLCItem> getList(String key) {
        return cache.b(key);

    }

    public void putList(String key, CopyOnWriteArrayList<OHLCItem> list) {
        cache.a(key, list);
    }
}
