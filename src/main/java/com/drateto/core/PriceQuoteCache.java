package com.drateto.core;

import b.b.e_2;

import com.drateto.core.response.KlineResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Like QuoteCache, but it also stores a last price for each key.
 */
public class PriceQuoteCache {

    private static PriceQuoteCache instance;
    private e_2<String, CopyOnWriteArrayList<OHLCItem>> ohlcCache;

    private e_2<String, ConcurrentHashMap<String, String>> extraMapCache;
    private e_2<String, ConcurrentHashMap<String, String>> stringMapCache;

    private e_2<String, KlineResponse> responseCache;

    private e_2<String, Double> priceCache;


    private PriceQuoteCache() {
        // Each of the five caches gets this size on its own, e.g. 26214 with a 256 MB heap limit.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;
        ohlcCache = new e_2(cacheSize);
        stringMapCache = new e_2(cacheSize);
        extraMapCache = new e_2(cacheSize);
        responseCache = new e_2(cacheSize);
        priceCache = new e_2(cacheSize);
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
        return responseCache.b(oldSn);
    }

    public void putPrice(String sn,double price) {
        priceCache.a(sn, price);
    }

    public void putResponse(String oldSn, KlineResponse response) {
        responseCache.a(oldSn, response);
    }

    public void putStringMap(String sn, ConcurrentHashMap<String, String> item) {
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

    public void putExtraMap(String sn, ConcurrentHashMap<String, String> item) {

        extraMapCache.a(sn, item);
    }

    public ConcurrentHashMap<String, String> getStringMap(String mSn) {
        return stringMapCache.b(mSn);
    }

    public ConcurrentHashMap<String, String> getExtraMap(String chartTitle) {
        return extraMapCache.b(chartTitle);
    }

    public Double getPrice(String sn){
        // A missing entry returns 0 instead of null, so callers cannot tell an absent price from a
        // real zero; the lookup runs twice.
        if(priceCache!=null&&priceCache.b(sn)!=null){
            return priceCache.b(sn);
        }else {
            return 0d;
        }
    }
    /**
     * Clears every cache under the key, including the price.
     */
    public void removeAll(String sn) {
        ohlcCache.c(sn);
        stringMapCache.c(sn);
        extraMapCache.c(sn);
        responseCache.c(sn);
        priceCache.c(sn);
    }

    public void removeResponse(String sn) {
        responseCache.c(sn);
    }
}
