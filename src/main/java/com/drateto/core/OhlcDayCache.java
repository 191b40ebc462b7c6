package com.drateto.core;

import b.b.e_2;

import java.util.concurrent.CopyOnWriteArrayList;

public class OhlcDayCache {


    private static OhlcDayCache instance;
    private e_2<String, CopyOnWriteArrayList<OHLCItem>> cache;

    private OhlcDayCache() {
        // Sized at one eighth of the heap limit in kilobytes; getList returns null when the key is
        // missing or has been evicted.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024)/8;
        cache = new e_2(cacheSize);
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
        return cache.b(key);

    }

    public void putList(String key, CopyOnWriteArrayList<OHLCItem> list) {
        cache.a(key, list);
    }
}
