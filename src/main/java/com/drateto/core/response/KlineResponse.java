/*
 * Holds the result of one KLineRequest and the request itself: quote items, field names,
 * trading-hour lists keyed by string, price and range figures, total minutes and trade dates. The
 * quote list is copy-on-write and the two string maps are ConcurrentHashMaps, so threads can read
 * them while another fills them. ConcurrentHashMap rejects null keys and values, so quoteMap and
 * quoteMapExtra take only non-null strings.
 */
package com.drateto.core.response;

import com.drateto.core.OHLCItem;
import com.drateto.core.bean.hours.TradingHours;
import com.drateto.core.request.kline.KLineRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class KlineResponse extends BaseResponse {

    public int count;
    public String code;
    public String name;
    public KLineRequest request;
    public Map<String, List<TradingHours>> infoLevelMap;
    public ArrayList<String> fields;
    public CopyOnWriteArrayList<OHLCItem> quotes;
    public ConcurrentHashMap<String, String> quoteMap;
    public ConcurrentHashMap<String, String> quoteMapExtra;
    public float open, high, low, close;
    public String datetime;
    public float preClose, rangeMax, rangeMin, rangePercent;
    public int totalMinutes;
    public ArrayList<String> tradeDates;
}
