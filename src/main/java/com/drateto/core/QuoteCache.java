/*
 * Groups four LRU caches behind one lazily created instance, all keyed by the same string: OHLC
 * lists, two string maps and a KlineResponse. It matches PriceQuoteCache without the price cache.
 * removeAll clears a key from every cache, and removeResponse clears it from the response cache
 * only.
 */
package com.drateto.core;

import androidx.collection.LruCache;

import com.drateto.core.response.KlineResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuoteCache {

    private static QuoteCache instance;
    private LruCache<String, CopyOnWriteArrayList<OHLCItem>> ohlcCache;

    private LruCache<String, ConcurrentHashMap<String, String>> extraMapCache;
    private LruCache<String, ConcurrentHashMap<String, String>> stringMapCache;

    private LruCache<String, KlineResponse> responseCache;


    private QuoteCache() {
        // Each of the four caches may hold a tenth of the maximum heap in KiB as an entry count. A
        // 256 MiB heap gives 26214 entries each.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;
        ohlcCache = new LruCache(cacheSize);
        stringMapCache = new LruCache(cacheSize);
        extraMapCache = new LruCache(cacheSize);
        responseCache = new LruCache(cacheSize);
    }

    /**
     * Return the instance of singleton.
     *
     * @return singleton instance of QuoteCache
     */
    public static QuoteCache getInstance() {
        if (instance == null) {
            instance = new QuoteCache();
        }

        return instance;
    }


    public KlineResponse getResponse(String oldSn) {
        return responseCache.get(oldSn);
    }

    public void putResponse(String oldSn, KlineResponse response) {
        responseCache.put(oldSn, response);
    }

    public void putStringMap( String sn, ConcurrentHashMap<String, String> item) {
        stringMapCache.put(sn, item);
    }

    /**
     * A null list is ignored, which keeps any previous entry for the key; LruCache.put rejects
     * null values.
     */
    public void putOhlc(String sn, CopyOnWriteArrayList<OHLCItem> item) {
        if (item != null)
            ohlcCache.put(sn, item);
    }

    public CopyOnWriteArrayList<OHLCItem> getOhlc(String chartTitle) {

        return ohlcCache.get(chartTitle);

    }

    public void putExtraMap( String sn, ConcurrentHashMap<String, String> item) {

        extraMapCache.put(sn, item);
    }

    public ConcurrentHashMap<String, String> getStringMap(String mSn) {
        return stringMapCache.get(mSn);
    }

    public ConcurrentHashMap<String, String> getExtraMap(String chartTitle) {
        return extraMapCache.get(chartTitle);
    }

    /**
     * The four caches evict independently, so this is the way to make sure no cache still holds
     * sn.
     */
    public void removeAll(String sn) {
        ohlcCache.remove(sn);
        stringMapCache.remove(sn);
        extraMapCache.remove(sn);
        responseCache.remove(sn);
    }

    /**
     * Only the KlineResponse is dropped; the OHLC list and both maps for sn remain.
     */
    public void removeResponse(String sn) {
        responseCache.remove(sn);
    }
}
