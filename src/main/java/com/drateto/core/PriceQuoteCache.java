/*
 * Groups five LRU caches behind one lazily created instance, all keyed by the same string: OHLC
 * lists, two string maps, a KlineResponse and a price. Each put/get pair touches only its own
 * cache. removeAll drops a key from all five caches, and removeResponse drops it from the response
 * cache only.
 */
package com.drateto.core;

import androidx.collection.LruCache;

import com.drateto.core.response.KlineResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PriceQuoteCache {

    private static PriceQuoteCache instance;
    private LruCache<String, CopyOnWriteArrayList<OHLCItem>> ohlcCache;

    private LruCache<String, ConcurrentHashMap<String, String>> extraMapCache;
    private LruCache<String, ConcurrentHashMap<String, String>> stringMapCache;

    private LruCache<String, KlineResponse> responseCache;

    private LruCache<String, Double> priceCache;


    private PriceQuoteCache() {
        // All five caches get the same entry limit, a tenth of the maximum heap in KiB. A 256 MiB
        // heap gives 26214 entries per cache, and each cache evicts on its own.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;
        ohlcCache = new LruCache(cacheSize);
        stringMapCache = new LruCache(cacheSize);
        extraMapCache = new LruCache(cacheSize);
        responseCache = new LruCache(cacheSize);
        priceCache = new LruCache(cacheSize);
    }

    /**
     * Return the instance of singleton.
     *
     * @return singleton instance of PriceQuoteCache
     */
    public static PriceQuoteCache getInstance() {
        if (instance == null) {
            instance = new PriceQuoteCache();
        }

        return instance;
    }


    public KlineResponse getResponse(String oldSn) {
        return responseCache.get(oldSn);
    }

    /**
     * The price is boxed to Double; getPrice returns that box or a zero default.
     */
    public void putPrice(String sn,double price) {
        priceCache.put(sn, price);
    }

    public void putResponse(String oldSn, KlineResponse response) {
        responseCache.put(oldSn, response);
    }

    public void putStringMap(String sn, ConcurrentHashMap<String, String> item) {
        stringMapCache.put(sn, item);
    }

    /**
     * A null list is skipped, so any earlier list for the key stays cached. LruCache.put throws on
     * a null value.
     */
    public void putOhlc(String sn, CopyOnWriteArrayList<OHLCItem> item) {
        if (item != null)
            ohlcCache.put(sn, item);
    }

    public CopyOnWriteArrayList<OHLCItem> getOhlc(String chartTitle) {

        return ohlcCache.get(chartTitle);

    }

    public void putExtraMap(String sn, ConcurrentHashMap<String, String> item) {

        extraMapCache.put(sn, item);
    }

    public ConcurrentHashMap<String, String> getStringMap(String mSn) {
        return stringMapCache.get(mSn);
    }

    public ConcurrentHashMap<String, String> getExtraMap(String chartTitle) {
        return extraMapCache.get(chartTitle);
    }

    /**
     * Returns 0 when no price is stored for sn, so callers cannot tell a stored zero from a
     * missing entry.
     */
    public Double getPrice(String sn){
        if(priceCache!=null&&priceCache.get(sn)!=null){
            return priceCache.get(sn);
        }else {
            return 0d;
        }
    }
    /**
     * Because each cache evicts independently, a key can linger in one cache after another has
     * lost it; this method clears it everywhere.
     */
    public void removeAll(String sn) {
        ohlcCache.remove(sn);
        stringMapCache.remove(sn);
        extraMapCache.remove(sn);
        responseCache.remove(sn);
        priceCache.remove(sn);
    }

    /**
     * Leaves the OHLC list, both maps and the price for sn in place.
     */
    public void removeResponse(String sn) {
        responseCache.remove(sn);
    }
}
