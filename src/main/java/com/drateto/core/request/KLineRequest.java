/*
 * Loads candlestick bars for one symbol and caches them in ChartDataManager, so later requests ask
 * only for bars after the last cached one. getKLine looks up a quote through KLineRequest2 and
 * stores it in quoteItem. fetchKLine then resolves permission and server, builds a cache key and
 * path, and sends the request. mergeKLines merges each reply into the cache, which is saved and
 * passed to the callback. The deprecated requestKline does the same per period via KlineCallback,
 * keeping lastDate; appendBars and mergeBar fold a live quote into day, week or month bars.
 */
package com.drateto.core.request;

import android.text.TextUtils;
import android.util.Pair;

import com.drateto.core.DeviceInfo;
import com.drateto.core.OHLCItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.bean.status.StatusTuple;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.ChartDataManager;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.KLineParser2;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.DateUtil;
import com.drateto.core.util.KlineBuilder;
import com.drateto.core.util.MarketCodeUtils;
import com.drateto.core.util.NumberUtil;
import com.drateto.core.util.PeriodTypes;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class KLineRequest extends ApiRequest {
    /**
     * Quote from the latest queryKLine lookup, exposed by getQuoteItem; it is overwritten on every
     * quote reply and becomes null when that reply has no quotes.
     */
    private QuoteItem quoteItem;
    /**
     * Quote field ids sent with the lookup in queryKLine; the returned quote supplies the symbol,
     * decimals and unit that fetchKLine uses to parse bars.
     */
    protected final int[] FIELD_IDS = new int[]{
            3, 10,
            8, 9,
            7, 11,
            13, 20,
            73, 72, 51
    };

    /**
     * Date plus time of the last cached bar, recomputed by requestKline before every send; null
     * when the cache is empty, which makes that send a full load without Param.
     */
    private String lastDate;

    /**
     * type picks the path variant in buildPeriodPath and is also part of the cache key; size is
     * sent and keyed only when it lies in 1..300.
     */
    private void fetchKLine(final QuoteItem quoteItem, final String period, final int type, final int size, final ResponseCallback callback) {
        // A missing quote or period, or a symbol without a dot, is rejected with -4 before any
        // request is made.
        boolean b = quoteItem == null || TextUtils.isEmpty(quoteItem.symbol)
                || !quoteItem.symbol.contains(".") || TextUtils.isEmpty(period);
        if (b) {
            dispatchError(callback, -4, "参数有误");
            return;
        }
        // Locks on the interned symbol string so that requests and replies for the same symbol
        // touch its cache one at a time; the reply handler takes the same lock.
        synchronized (quoteItem.symbol.intern()) {
            final Pair<String, String> perPair = resolveMarketPermission(quoteItem.symbol);
            final String permis = perPair.first;
            final String prod = perPair.second;
            // A null permission means no market level for this symbol: A-shares get 9999, Hong
            // Kong stocks -8, and for any other market no callback is made.
            if(permis != null) {
                final String origKey = buildCacheKey(quoteItem.symbol, size, null, type);
                final boolean key1 = "hkd1".toUpperCase().equals(permis) || "hkdz".toUpperCase().equals(permis);
                // Minute periods under permission HKD1 or HKDZ get a key with the permission
                // appended, e.g. X.hk_0_HKD1 for size -1 and type 0, so they are cached apart from
                // the plain key X.hk_0.
                final String cacheKey = key1 && PeriodTypes.isMinuteK(period) ? buildCacheKey(quoteItem.symbol, size, permis, type) : origKey;
                // Time plus sequence of the last cached bar; null when nothing is cached, which
                // leaves Param out and requests the full history.
                final String field = getLastKey(period, cacheKey);
                ResultHandler handler = new ResultHandler() {
                    @Override
                    public void handleResult(PushMessage result) {
                        synchronized (quoteItem.symbol.intern()) {
                            // The cache is read again inside the reply, since another reply for
                            // this symbol may have changed it after this request was sent.
                            CopyOnWriteArrayList<OHLCItem> lstCache = ChartDataManager.getInstance().getPeriodItems(period, cacheKey);
                            FQListResponse fqListResponse = KLineParser2.parseKLine(period, result.code, quoteItem.decimals, quoteItem.unit);
                            // A reply that parsed to no list returns the cached bars unchanged;
                            // otherwise mergeKLines joins the two.
                            if (lstCache != null && lstCache.size() > 0) {
                                if (fqListResponse.quotes == null) fqListResponse.quotes = new CopyOnWriteArrayList<>(lstCache);
                                else mergeKLines(lstCache, fqListResponse, period); //合併資料
                            }
                            // Ensures the cache and callback always get a list, even when both
                            // cache and reply are empty.
                            if (fqListResponse.quotes == null) fqListResponse.quotes = new CopyOnWriteArrayList<>(); //空值
                            // The cache receives its own copy, so later changes the callback makes
                            // to fqListResponse.quotes do not alter the cached bars.
                            CopyOnWriteArrayList<OHLCItem> cp = new CopyOnWriteArrayList<>(fqListResponse.quotes);
                            ChartDataManager.getInstance().saveChartItems(period, cacheKey, cp);
                            callback.onResponse(fqListResponse);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        dispatchError(callback, errorInfo);
                    }
                };

                // The count is added to Symbol only on a first load with a count of 1..300 and a
                // symbol not ending in gb; e.g. size 100 gives X.hk,100.
                final boolean b1 = isValidCount(size) && TextUtils.isEmpty(field) && !quoteItem.symbol.endsWith("gb");
                final String chartSymbol = b1 ? (quoteItem.symbol + "," + size) : quoteItem.symbol;
                // Param is added only when a cached bar exists and carries its time plus sequence
                // from getLastKey.
                final String[][] params = TextUtils.isEmpty(field) ? new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", chartSymbol}, {"permis", permis}}
                        : new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", chartSymbol}, {"permis", permis}, {"Param", field}};
                request(prod, buildPeriodPath(type, period), params, handler, "v3");
            }else {
                if(MarketCodeUtils.isAShare(quoteItem)) {
                    dispatchError(callback, 9999, "No Permission");
                }else if(MarketCodeUtils.isHkStock(quoteItem.symbol)){
                    dispatchError(callback, -8, "抱歉,您无该股票类型权限");
                }
            }
        }
    }

    /**
     * Returns the permission code and the server to call; symbols ending in sh or sz always use
     * pb, others the normalized permission. first is null when the user has no level for the
     * market.
     */
    protected Pair<String, String> resolveMarketPermission(final String symbol){
        final String permis = MarketLevelManager.getInstance().resolveCode(symbol);
        final boolean gbx = !symbol.endsWith("sh") && !symbol.endsWith("sz");

        final String prod = gbx ? MarketLevelManager.getInstance().normalizeCode(permis) : "pb";

        return Pair.create(permis, prod);
    }

    public QuoteItem getQuoteItem() {
        return quoteItem;
    }

    /**
     * Minute periods m1 to m120 map to themselves whatever the type; for day to year, type 0 gives
     * the f form (/dayfk), type 1 the b form (/daybk), and any other type the plain name (/dayk).
     * A period matching neither switch yields /null.
     */
    protected String buildPeriodPath(final int type, final String period){

        String feqPath = null;
        String minPath = null;

        if (type == 0) {
            switch (period) {
                case "dayk":
                    feqPath = "dayfk";
                    break;

                case "weekk":
                    feqPath = "weekfk";
                    break;

                case "monthk":
                    feqPath = "monthfk";
                    break;

                case "yeark":
                    feqPath = "yearfk";
                    break;

                default:
                    break;
            }
        }else if (type == 1) {
            switch (period) {
                case "dayk":
                    feqPath = "daybk";
                    break;

                case "weekk":
                    feqPath = "weekbk";
                    break;

                case "monthk":
                    feqPath = "monthbk";
                    break;

                case "yeark":
                    feqPath = "yearbk";
                    break;

                default:
                    break;
            }
        }else {
            switch (period) {
                case "dayk":
                    feqPath = "dayk";
                    break;

                case "weekk":
                    feqPath = "weekk";
                    break;

                case "monthk":
                    feqPath = "monthk";
                    break;

                case "yeark":
                    feqPath = "yeark";
                    break;

                default:
                    break;
            }
        }

        // Minute periods are checked last and take precedence over feqPath in the result.
        switch (period) {
            case "m1":
                minPath = "m1";
                break;

            case "m5":
                minPath = "m5";
                break;

            case "m15":
                minPath = "m15";
                break;

            case "m30":
                minPath = "m30";
                break;

            case "m60":
                minPath = "m60";
                break;

            case "m120":
                minPath = "m120";
                break;

            default:
                break;
        }

        return "/" + (!TextUtils.isEmpty(minPath) ? minPath: feqPath);
    }

    /**
     * Key is symbol, then _size when 1..300, then _type, then _permis when given; e.g. (X.sh, 100,
     * null, 1) gives X.sh_100_1 and (X.sh, -1, null, 0) gives X.sh_0.
     */
    protected String buildCacheKey(String symbol, int size, String permis, int type) {
        StringBuilder keyBuilder = new StringBuilder(symbol);
        if(isValidCount(size)) keyBuilder.append("_").append(size);
        keyBuilder.append("_").append(type);
        if(!TextUtils.isEmpty(permis)) keyBuilder.append("_").append(permis);
        return keyBuilder.toString();
    }

    /**
     * Returns time with sequence appended when present, e.g. time 1030 and sequence 5 give 10305;
     * null for an empty cache or a last bar without time.
     */
    protected String getLastKey(final String period, final String cacheKey) {
        final CopyOnWriteArrayList<OHLCItem> lastItems = ChartDataManager.getInstance().getPeriodItems(period, cacheKey);

        if (lastItems != null && lastItems.size() > 0) {
            final OHLCItem lastItem = lastItems.get(lastItems.size() - 1);
            if (lastItem != null && lastItem.time != null) {
                return lastItem.sequence != null ? lastItem.time + lastItem.sequence : lastItem.time;
            }
        }
        return null;
    }

    /**
     * StatusTuple supplies symbol (detail), period (label) and type (code); size -1 means no count
     * is sent or keyed.
     */
    public void getKLine(final StatusTuple status, final ResponseCallback callback) {
        queryKLine(status.getDetail(), status.getLabel(), status.getCode(), null, -1, callback);
    }

    /**
     * The quote is fetched first because fetchKLine needs its decimals and unit to parse bars; the
     * date argument is not read here.
     */
    protected void queryKLine(String symbol, final String label, final int type, final String date, final int size, final ResponseCallback callback) {

        if(TextUtils.isEmpty(symbol) || !(symbol.contains(".")) || TextUtils.isEmpty(label)) {
            dispatchError(callback, -4, "参数有误");
            return;
        }
        new KLineRequest2().requestQuoteLegacy(symbol, FIELD_IDS, null, new ResponseCallback2() {
            @Override
            public void onResponse(BaseResponse response) {
                QuoteResponse quoteResponse = (QuoteResponse) response;
                ArrayList<QuoteItem> quoteItems = quoteResponse.quotes;
                // An empty quote reply leaves quoteItem null, which fetchKLine then rejects with
                // -4.
                QuoteItem quoteItem = (quoteItems != null && quoteItems.size() > 0) ? quoteResponse.quotes.get(0) : null;
                KLineRequest.this.quoteItem = quoteItem;
                fetchKLine(quoteItem, label, type, size, callback);
            }//end handleResponse

            @Override
            public void onError(ErrorInfo errorInfo) {
                dispatchError(callback, errorInfo);
            }
        });
    }

    /**
     * Writes the merged list into fqListResponse.quotes and changes lstCache itself in place.
     * Usually the last cached bar is dropped and all reply bars appended; the cache is kept and
     * the reply discarded when the reply starts earlier, or for minute periods at the same time
     * with a lower sequence.
     */
    protected void mergeKLines(final CopyOnWriteArrayList<OHLCItem> lstCache, FQListResponse fqListResponse, final String period) {
        OHLCItem ohlcItem = lstCache.get(lstCache.size() - 1);
        CopyOnWriteArrayList<OHLCItem> newItems = null;
        // The -1 defaults make a missing bar compare as time -1 and sequence -1.
        String dateSrc = "-1";
        String seqSrc = "-1";
        String dateNew = "-1";
        String seqNew = "-1";
        OHLCItem ohlcItemNew = fqListResponse.quotes.size()>0 ? fqListResponse.quotes.get(0):null;
        if (ohlcItem != null) dateSrc = ohlcItem.time;
        if( ohlcItemNew != null){
            dateNew = ohlcItemNew.time;
        }

        // 相同的日期时需要比较seq,小于时保留已有数据
        if (PeriodTypes.isMinuteK(period)) {
            if(ohlcItem != null) {
                seqSrc = ohlcItem.sequence;
            }
            if(fqListResponse.quotes.size()>0 && ohlcItemNew != null) {
                seqNew = ohlcItemNew.sequence;
            }
        }else if(!PeriodTypes.isDayK(period) && !PeriodTypes.isWeekK(period)
                && !PeriodTypes.isMonthK(period) && !PeriodTypes.isYearK(period)){
            // Periods that are neither minute nor day, week, month or year leave the parsed reply
            // untouched.
            return;
        }

        // Times compare as longs; e.g. cached last 1030 and reply first 1000 keeps the cache as
        // is.
        if (NumberUtil.toLong(dateNew) < NumberUtil.toLong(dateSrc)) {
            newItems = new CopyOnWriteArrayList<>(lstCache);
        } else if (NumberUtil.toLong(dateNew) >= NumberUtil.toLong(dateSrc) && PeriodTypes.isMinuteK(period)) {

            // Same time with a lower reply sequence, e.g. 3 against cached 5, keeps the cache; an
            // equal or higher sequence replaces the last bar.
            if(NumberUtil.toLong(dateNew) == NumberUtil.toLong(dateSrc) && NumberUtil.toInt(seqNew)< NumberUtil.toInt(seqSrc)){
                newItems = new CopyOnWriteArrayList<>(lstCache);
            }else {
                if (lstCache.size() > 0) {
                    lstCache.remove(lstCache.size() - 1);
                }
                lstCache.addAll(fqListResponse.quotes);
                newItems = new CopyOnWriteArrayList<>(lstCache);
            }
        }else if(PeriodTypes.isDayK(period) ||
                PeriodTypes.isWeekK(period) || PeriodTypes.isMonthK(period) || PeriodTypes.isYearK(period)){
            // Day to year periods never compare sequence, so any reply not earlier than the cache
            // replaces the last cached bar.
            if (lstCache.size() > 0) {
                lstCache.remove(lstCache.size() - 1);
            }
            lstCache.addAll(fqListResponse.quotes);
            newItems = new CopyOnWriteArrayList<>(lstCache);
        }else {
            return;
        }
        fqListResponse.quotes = newItems;
    }

    /**
     * Counts outside 1..300, including the -1 from getKLine, are treated as no count in keys and
     * Symbol.
     */
    protected boolean isValidCount(final int size) {
        return size > 0 && size <= 300;
    }


    /**
     * Changes and returns target: open and previous close come from incoming, high and low widen
     * to the extremes of both, close and date stay target's, and with accumulate volume (as float)
     * and amount (as long) are summed.
     */
    private OHLCItem mergeBar(OHLCItem target, OHLCItem incoming, boolean accumulate) {
        target.openPrice = incoming.openPrice;
        if (NumberUtil.toFloat(incoming.highPrice) > NumberUtil.toFloat(target.highPrice)) {
            target.highPrice = incoming.highPrice;
        }
        if (NumberUtil.toFloat(incoming.lowPrice) < NumberUtil.toFloat(target.lowPrice)) {
            target.lowPrice = incoming.lowPrice;
        }
        target.preClosePrice = incoming.preClosePrice;
        if (accumulate) {
            target.volume = (NumberUtil.toFloat(target.volume) + NumberUtil.toFloat(incoming.volume)) + "";
            target.amount = (NumberUtil.toLong(target.amount) + NumberUtil.toLong(incoming.amount)) + "";
        }
        return target;
    }


    /**
     * Key form used by requestKline: code, then _count when 1..300, then _suffix; it carries no
     * type, e.g. (X.hk, 0, HKD1) gives X.hk_HKD1.
     */
    private String buildCacheKey(String code, int count, String suffix) {
        StringBuilder sb = new StringBuilder(code);
        if (isValidCount(count)) {
            sb.append("_");
            sb.append(count);
        }
        if (!TextUtils.isEmpty(suffix)) {
            sb.append("_");
            sb.append(suffix);
        }
        return sb.toString();
    }


    // Appends the current quote as the latest bar, or merges it into the last cached bar.
    CopyOnWriteArrayList<OHLCItem> appendBars(CopyOnWriteArrayList<OHLCItem> list, String period, QuoteItem quoteItem) {
        // Minute periods are never updated from the live quote.
        if (PeriodTypes.isMinuteK(period)) {
            return list;
        }
        // Needs a quote id and a datetime of at least 8 characters; the first 8 become the bar
        // date and the rest its time.
        if (quoteItem == null || quoteItem.id == null || quoteItem.id.length() == 0 || quoteItem.datetime == null || quoteItem.datetime.length() < 8 || list == null) {
            return list;
        }
        OHLCItem newItem = new OHLCItem();
        newItem.date = quoteItem.datetime.substring(0, 8);
        if (quoteItem.datetime.length() >= 8) {
            newItem.time = quoteItem.datetime.substring(8);
        }
        newItem.openPrice = quoteItem.openPrice;
        newItem.highPrice = quoteItem.highPrice;
        newItem.lowPrice = quoteItem.lowPrice;
        newItem.closePrice = quoteItem.lastPrice;
        newItem.preClosePrice = quoteItem.preClosePrice;
        // Placeholder volumes such as -- or - become 0 so the numeric comparisons below work.
        newItem.volume = (quoteItem.volume == null || quoteItem.volume.equals("") || quoteItem.volume.equals("--") || quoteItem.volume.equals("-")) ? "0" : quoteItem.volume;
        newItem.amount = (quoteItem.amount == null || quoteItem.amount.equals("")) ? "0" : quoteItem.amount;
        // A quote missing any of open, high, low or last price adds no bar.
        if (!KlineBuilder.allNonEmpty(newItem.openPrice, newItem.highPrice, newItem.lowPrice, newItem.closePrice)) {
            return list;
        }
        if (list.size() > 0) {
            OHLCItem lastItem = list.get(list.size() - 1);
            lastItem.volume = (lastItem.volume == null || lastItem.volume.equals("") || lastItem.volume.equals("--") || lastItem.volume.equals("-")) ? "0" : lastItem.volume;
            long newBarDate = NumberUtil.toLong(newItem.date);
            long lastBarDate = NumberUtil.toLong(lastItem.date);
            // Same date with a higher quote volume replaces the last bar by the quote carrying the
            // old open and previous close and the widened high and low, volume not summed; same
            // date without higher volume, or an older date, changes nothing.
            if (period.equals("dayk")) {
                if (newBarDate == lastBarDate && NumberUtil.toFloat(newItem.volume) > NumberUtil.toFloat(lastItem.volume)) {
                    list.set(list.size() - 1, mergeBar(newItem, lastItem, false));
                    return list;
                } else if (newBarDate <= lastBarDate) {
                    return list;
                }
            } else if (period.equals("weekk")) {
                if (newBarDate <= lastBarDate) {
                    return list;
                }
                if (DateUtil.isSameWeek(newItem.date, lastItem.date)) {
                    list.set(list.size() - 1, mergeBar(newItem, lastItem, true));
                    return list;
                }
            } else {
                // Any period other than dayk, weekk and monthk, such as yeark, is left unchanged;
                // monthk works like weekk but by calendar month.
                if (!period.equals("monthk") || newBarDate <= lastBarDate) {
                    return list;
                }
                if (DateUtil.isSameMonth(newItem.date, lastItem.date)) {
                    list.set(list.size() - 1, mergeBar(newItem, lastItem, true));
                    return list;
                }
            }
        }
        // Reached for an empty list or a later date in a new period.
        list.add(newItem);
        return list;
    }


    /**
     * Futures go to KLineFuturesRequest and codes matched by isGiFeCode to KLineServiceRequest.
     * Others send one request for dayk, weekk, monthk or m5 to m120, with replies handled by
     * KlineCallback; any other period, such as m1 or yeark, sends nothing and makes no callback.
     */
    @Deprecated
    public void requestKline(QuoteItem quoteItem, String period, int count, int adjustMode, ResponseCallback callback) {
        if (quoteItem != null && !TextUtils.isEmpty(quoteItem.id) && !TextUtils.isEmpty(period)) {
            if (MarketCodeUtils.isFutures(quoteItem.id)) {
                new KLineFuturesRequest().requestKLine(quoteItem, period, callback);
                return;
            }
            if (MarketCodeUtils.isGiFeCode(quoteItem.id)) {
                new KLineServiceRequest().requestKLineDefault(quoteItem.id, null, period, adjustMode, callback);
                return;
            }
            String code = quoteItem.id;
            String startDate = quoteItem.startDate;
            String endTime = quoteItem.endDate;
            String permission;
            String server;
            try {
                permission = MarketLevelManager.getInstance().resolveCode(code);
                // A null permission reports -8, when a callback is given, and ends the call.
                if (permission == null) {
                    if (callback != null) {
                        dispatchError(callback, -8, "\u62b1\u6b49,\u60a8\u65e0\u8be5\u80a1\u7968\u7c7b\u578b\u6743\u9650");
                    }
                    return;
                }
                // Same server choice as resolveMarketPermission: pb for codes ending in sh or sz.
                server = !code.endsWith("sh") && !code.endsWith("sz") ? MarketLevelManager.getInstance().normalizeCode(permission) : "pb";
            } catch (Exception e) {
                NetLog.logException(e);
                // Unlike the other error paths, this one calls dispatchError even when callback is
                // null.
                dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
                return;
            }
            String defaultKey = buildCacheKey(code, count, null);
            // Same HKD1/HKDZ minute split as fetchKLine, but these keys have no type, so every
            // adjustMode shares one cache entry.
            String cacheKey = ("hkd1".toUpperCase().equals(permission) || "hkdz".toUpperCase().equals(permission))
                    && PeriodTypes.isMinuteK(period) ? buildCacheKey(code, count, permission) : defaultKey;
            CopyOnWriteArrayList<OHLCItem> list = ChartDataManager.getInstance().getPeriodItems(period, cacheKey);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
            }
            // Reset before each call so the last bar of an earlier call is never sent as Param.
            this.lastDate = null;
            if (list != null && list.size() > 0) {
                OHLCItem lastItem = list.get(list.size() - 1);
                if (lastItem != null) {
                    // Here Param is date plus time, unlike fetchKLine, which sends time plus
                    // sequence.
                    this.lastDate = lastItem.date;
                    if (lastItem.time != null) {
                        this.lastDate = this.lastDate + lastItem.time;
                    }
                }
            }
            // Built before the count is appended, so the handler receives the bare code.
            KlineCallback handler = new KlineCallback(this, period, cacheKey, quoteItem, code, adjustMode, startDate, endTime, callback);
            // As in fetchKLine, the count goes into Symbol only on a first load, e.g. X.hk,100.
            if (isValidCount(count) && TextUtils.isEmpty(this.lastDate)) {
                code = code + "," + count;
            }
            // Every branch sends Param only when a cached bar exists; the path equals the period
            // name and the version is this.apiVersion.
            if (period.equals("dayk")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/dayk", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/dayk",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("weekk")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/weekk", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/weekk",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("monthk")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/monthk", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}},
                            handler, this.apiVersion);
                } else {
                    request(server, "/monthk",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("m5")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/m5", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/m5",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("m15")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/m15", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/m15",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("m30")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/m30", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/m30",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("m60")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/m60", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/m60",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("m120")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/m120", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/m120",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            }
            return;
        }
        // A missing quote, id or period ends here with -4, and only when a callback is given.
        if (callback != null) {
            dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
        }
    }
}
