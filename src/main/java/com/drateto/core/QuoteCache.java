package com.drateto.core;

import b.b.e_2;

import com.drateto.core.response.KlineResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds four caches under the same key, each sized separately at a tenth of the heap limit in
 * kilobytes.
 */
public class QuoteCache {

    private static QuoteCache instance;
    private e_2<String, CopyOnWriteArrayList<OHLCItem>> ohlcCache;

    private e_2<String, ConcurrentHashMap<String, String>> extraMapCache;
    private e_2<String, ConcurrentHashMap<String, String>> stringMapCache;

    private e_2<String, KlineResponse> responseCache;


    private QuoteCache() {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;
        ohlcCache = new e_2(cacheSize);
        stringMapCache = new e_2(cacheSize);
        extraMapCache = new e_2(cacheSize);
        responseCache = new e_2(cacheSize);
    }

    /**
     * Return the instance of singleton.
     *
     * @return singleton instance of QuoteCache
     */
    public static QuoteCache getInstance() {
        // Lazy creation without locking, so two threads calling this at the same time could each
        // build an instance.
        if (instance == null) {
            instance = new QuoteCache();
        }

        return instance;
    }


    public KlineResponse getResponse(String oldSn) {
        return responseCache.b(oldSn);
    }

    public void putResponse(String oldSn, KlineResponse response) {
        responseCache.a(oldSn, response);
    }

    public void putStringMap( String sn, ConcurrentHashMap<String, String> item) {
        stringMapCache.a(sn, item);
    }

    public void putOhlc(String sn, CopyOnWriteArrayList<OHLCItem> item) {
        // A null list is ignored and leaves any earlier entry in place.
        if (item != null)
            ohlcCache.a(sn, item);
    }

    public CopyOnWriteArrayList<OHLCItem> getOhlc(String chartTitle) {

        return ohlcCache.b(chartTitle);

    }

    public void putExtraMap( String sn, ConcurrentHashMap<String, String> item) {

        extraMapCache.a(sn, item);
    }

    public ConcurrentHashMap<String, String> getStringMap(String mSn) {
        return stringMapCache.b(mSn);
    }

    public ConcurrentHashMap<String, String> getExtraMap(String chartTitle) {
        return extraMapCache.b(chartTitle);
    }

    /**
     * Drops every cache entry held under this key; the other methods each touch only one of the
     * caches.
     */
    public void removeAll(String sn) {
        ohlcCache.c(sn);
        stringMapCache.c(sn);
        extraMapCache.c(sn);
        responseCache.c(sn);
    }

    public void removeResponse(String sn) {
        responseCache.c(sn);
    }
}
