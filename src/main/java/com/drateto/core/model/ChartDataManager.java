/*
 * Routes chart data reads and writes to per-period caches by a string key, so callers deal with
 * one object instead of a dozen cache singletons. The keys "ChartTypeOneDay" and
 * "ChartTypeFiveDay" select PriceQuoteCache or QuoteCache. Those two caches also hold responses,
 * string maps and extra maps, and the one-day cache holds a price. The period keys "m1" through
 * "yeark" reach only list storage. A separate OhlcMemoryCache path, used by saveItems,
 * getChartData and clearItems, is keyed by code alone. Writers silently ignore unmatched keys, and
 * readers then return an empty list, an empty map, null or 0.
 */
package com.drateto.core.model;

import com.drateto.core.OHLCItem;
import com.drateto.core.PriceQuoteCache;
import com.drateto.core.OhlcMemoryCache;
import com.drateto.core.QuoteCache;
import com.drateto.core.OhlcSyncCache;
import com.drateto.core.OhlcHistoryCache;
import com.drateto.core.OhlcDayCache;
import com.drateto.core.OhlcMinuteCache;
import com.drateto.core.OhlcTickCache;
import com.drateto.core.OhlcWeekCache;
import com.drateto.core.OhlcMonthCache;
import com.drateto.core.OhlcYearCache;
import com.drateto.core.OhlcIndexCache;
import com.drateto.core.OhlcBlockCache;
import com.drateto.core.response.KlineResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 走勢圖資料 Cache 的統一入口
 */
public class ChartDataManager {
    /**
     * Shared instance, created lazily by getInstance.
     */
    static ChartDataManager instance;

    /**
     * Creates the instance on the first call. The check is repeated inside the class lock, so two
     * threads that both pass the outer check still create it only once.
     */
    public static ChartDataManager getInstance() {
        if (instance == null) {
            synchronized (ChartDataManager.class) {
                if (instance == null) {
                    instance = new ChartDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads OhlcMemoryCache using chartType as the key. This is the same key space that saveItems
     * writes with code and clearItems removes, so the caller must pass the value used when saving.
     */
    public CopyOnWriteArrayList<OHLCItem> getChartData(String chartType) {
        return OhlcMemoryCache.getInstance().getList(chartType);
    }

    /**
     * 逐筆、五日
     */
    public CopyOnWriteArrayList<OHLCItem> getChartItems(String time, String key) {
        // Fallback returned when time matches neither case. For example, "m1" here yields this
        // empty list rather than the period cache; use getPeriodItems for period keys.
        CopyOnWriteArrayList<OHLCItem> list = new CopyOnWriteArrayList<OHLCItem>();
        switch (time) {
            case "ChartTypeOneDay":
                list =  PriceQuoteCache.getInstance().getOhlc(key);
                break;
            case "ChartTypeFiveDay":
                list = QuoteCache.getInstance().getOhlc(key);
                break;
        }
        // For matched cases the result is whatever the cache returns for key, not this
        // placeholder.
        return list;
    }

    /**
     * 逐筆、五日 response
     */
    public void saveResponse(String code, KlineResponse response, String type) {
        // Any other type value stores nothing.
        switch (type) {
            case "ChartTypeOneDay":
                PriceQuoteCache.getInstance().putResponse(code, response);
                break;
            case "ChartTypeFiveDay":
                QuoteCache.getInstance().putResponse(code, response);
                break;
        }
    }

    /**
     * 逐筆價格
     */
    public void saveValue(String type, String code, double price) {
        // Only the one-day cache keeps a price, so a "ChartTypeFiveDay" call is dropped.
        // getDoubleValue mirrors this by returning 0 for that type.
        switch (type) {
            case "ChartTypeOneDay":
                PriceQuoteCache.getInstance().putPrice(code, price);
                break;
        }
    }

    /**
     * 逐筆、五日 map
     */
    public void saveMap(String type, String code, ConcurrentHashMap<String, String> rList) {
        // Stores the string map that getStringMap reads back. It is distinct from the extra map
        // that putMap writes and getDetailMap reads.
        switch (type) {
            case "ChartTypeOneDay":
                PriceQuoteCache.getInstance().putStringMap(code, rList);
                break;
            case "ChartTypeFiveDay":
                QuoteCache.getInstance().putStringMap(code, rList);
                break;
        }
    }


    /**
     * 走勢 k棒資料
     */
    public void saveChartItems(String type, String code, CopyOnWriteArrayList<OHLCItem> list) {
        // The key-to-cache pairing here must match getPeriodItems case for case; changing one side
        // alone makes lists saved under that key unreadable. The cache class chosen for each key
        // is taken as written, e.g. "m5" goes to OhlcDayCache and "dayk" to OhlcSyncCache.
        switch (type) {
            case "ChartTypeOneDay":
                PriceQuoteCache.getInstance().putOhlc(code, list);
                break;
            case "ChartTypeFiveDay":
                QuoteCache.getInstance().putOhlc(code, list);
                break;
            case "m1":
                OhlcTickCache.getInstance().putList(code, list);
                break;
            case "m5":
                OhlcDayCache.getInstance().putList(code, list);
                break;
            case "m15":
                OhlcHistoryCache.getInstance().putList(code, list);
                break;
            case "m30":
                OhlcYearCache.getInstance().putList(code, list);
                break;
            case "m60":
                OhlcMonthCache.getInstance().putList(code, list);
                break;
            case "m120":
                OhlcWeekCache.getInstance().putList(code, list);
                break;
            case "dayk":
                OhlcSyncCache.getInstance().putList(code, list);
                break;
            case "weekk":
                OhlcIndexCache.getInstance().putList(code, list);
                break;
            case "monthk":
                OhlcMinuteCache.getInstance().putList(code, list);
                break;
            case "yeark":
                OhlcBlockCache.getInstance().putList(code, list);
                break;
        }
    }

    /**
     * Writes to OhlcMemoryCache keyed by code. Read it back with getChartData(code) and drop it
     * with clearItems(code).
     */
    public void saveItems(String code, CopyOnWriteArrayList<OHLCItem> list) {
        OhlcMemoryCache.getInstance().putList(code, list);
    }


    /**
     * 其他獲取list
     */
    public CopyOnWriteArrayList<OHLCItem> getPeriodItems(String type, String code) {
        // Returned unchanged for unknown type keys, so callers get an empty list instead of null
        // in that case.
        CopyOnWriteArrayList<OHLCItem> list = new CopyOnWriteArrayList<OHLCItem>();
        switch (type) {
            case "ChartTypeOneDay":
                list = PriceQuoteCache.getInstance().getOhlc(code);
                break;
            case "ChartTypeFiveDay":
                list = QuoteCache.getInstance().getOhlc(code);
                break;
            case "m1":
                list = OhlcTickCache.getInstance().getList(code);
                break;
            case "m5":
                list = OhlcDayCache.getInstance().getList(code);
                break;
            case "m15":
                list = OhlcHistoryCache.getInstance().getList(code);
                break;
            case "m30":
                list = OhlcYearCache.getInstance().getList(code);
                break;
            case "m60":
                list = OhlcMonthCache.getInstance().getList(code);
                break;
            case "m120":
                list = OhlcWeekCache.getInstance().getList(code);
                break;
            case "dayk":
                list = OhlcSyncCache.getInstance().getList(code);
                break;
            case "weekk":
                list = OhlcIndexCache.getInstance().getList(code);
                break;
            case "monthk":
                list = OhlcMinuteCache.getInstance().getList(code);
                break;
            case "yeark":
                list = OhlcBlockCache.getInstance().getList(code);
                break;
        }
        return list;
    }

    public void clearItems(String code) {
        OhlcMemoryCache.getInstance().removeList(code);
    }

    /**
     * Writes the extra map that getDetailMap returns. Key comes second here, while getDetailMap
     * takes (time, code).
     */
    public void putMap(String type, String key, ConcurrentHashMap<String, String> map) {
        switch (type) {
            case "ChartTypeOneDay":
                PriceQuoteCache.getInstance().putExtraMap(key, map);
                break;
            case "ChartTypeFiveDay":
                QuoteCache.getInstance().putExtraMap(key, map);
                break;
        }
    }

    /**
     * Removes only the stored response; lists and maps for the code stay. removeData, which calls
     * removeAll, clears everything instead.
     */
    public void removeCache(String code,String time){
        switch (time) {
            case "ChartTypeOneDay":
                PriceQuoteCache.getInstance().removeResponse(code);
                break;
            case "ChartTypeFiveDay":
                QuoteCache.getInstance().removeResponse(code);
                break;
        }
    }

    /**
     * Parameter order is (code, time), the reverse of getStringMap and getDetailMap.
     */
    public KlineResponse getResponse(String code,String time){
        // Stays null when time is not one of the two chart types.
        KlineResponse response = null;
        switch (time) {
            case "ChartTypeOneDay":
                response = PriceQuoteCache.getInstance().getResponse(code);
                break;
            case "ChartTypeFiveDay":
                response = QuoteCache.getInstance().getResponse(code);
                break;
        }
        return response;
    }

    public ConcurrentHashMap<String,String> getStringMap(String time,String code){
        // Returned as an empty map when time is unmatched.
        ConcurrentHashMap<String,String> map = new ConcurrentHashMap<String,String>();
        switch (time) {
            case "ChartTypeOneDay":
                map = PriceQuoteCache.getInstance().getStringMap(code);
                break;
            case "ChartTypeFiveDay":
                map = QuoteCache.getInstance().getStringMap(code);
                break;
        }
        return map;
    }

    public ConcurrentHashMap<String,String> getDetailMap(String time,String code){
        ConcurrentHashMap<String,String> map = new ConcurrentHashMap<String,String>();
        switch (time) {
            case "ChartTypeOneDay":
                map = PriceQuoteCache.getInstance().getExtraMap(code);
                break;
            case "ChartTypeFiveDay":
                map = QuoteCache.getInstance().getExtraMap(code);
                break;
        }
        return map;
    }

    public double getDoubleValue(String time,String code){
        // Default of 0 when time is not "ChartTypeOneDay", so a caller cannot tell an unsupported
        // type from a stored price of 0.
        double value = 0;
        switch (time) {
            case "ChartTypeOneDay":
                value = PriceQuoteCache.getInstance().getPrice(code);
                break;
        }
        return value;
    }


    /**
     * 清除 OneDay、FiveDay 所有 cache（PriceQuoteCache 或 QuoteCache）。
     *
     * @param time 時間軸類型
     * @param code 股票代碼
     */
    public void removeData(String time, String code){
        // Unmatched time values clear nothing.
        switch (time) {
            case "ChartTypeOneDay":
                PriceQuoteCache.getInstance().removeAll(code);
                break;
            case "ChartTypeFiveDay":
                QuoteCache.getInstance().removeAll(code);
                break;
        }
    }
}
