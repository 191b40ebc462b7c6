/*
 * Fetches one-day and five-day chart bars for a symbol, merges pushed updates into locally cached
 * bars and hands the result to a ResponseCallback. The public entry points route each symbol by
 * the kind of code it is. Futures, GiFe codes and codes with security info go to other request
 * classes. All other symbols reach fetchChartData, which picks a server key and endpoint from the
 * user's permissions and the state of the cache. Replies come back through MessageHandler
 * instances that call handleChartResponse, handleQuoteResponse or handleQuoteBatch. Fetching and
 * handling for one symbol lock on its interned string, because they read, remove and save the same
 * ChartDataManager entries.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.OHLCItem;
import com.drateto.core.OhlcMemoryCache;
import com.drateto.core.PriceQuoteCache;
import com.drateto.core.QuoteItem;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.ChartDataManager;
import com.drateto.core.network.MessageHandler;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.ChartDataParser;
import com.drateto.core.request.extra.ExtraRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.KlineResponse;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.util.MarketCodeUtils;
import com.drateto.core.util.NumberUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分时图、五日线数据请求和处理
 */
public class ChartRequest extends ApiRequest {

    // 查询行情时传入的类型列表
    private final int[] marketType = new int[]{3, 11, 51, 52, 68};

    /**
     * Returns the datetime of the newest known bar for the symbol by comparing the last item of
     * the ChartDataManager list for this chart type with the last item of the OhlcMemoryCache
     * list. A missing list counts as empty, and the result is null when neither list has a
     * non-null last item.
     */
    private String latestBarTime(String chartType, String symbol) {
        CopyOnWriteArrayList<OHLCItem> resultList;
        OHLCItem ohlcItem = null;
        CopyOnWriteArrayList<OHLCItem> memoryList;
        long disk_date = 0;
        long memory_date = 0;
        String lastDataTime = null;
        // 获取缓存数据
        resultList = ChartDataManager.getInstance().getChartItems(chartType, symbol);
        memoryList = OhlcMemoryCache.getInstance().getList(symbol);
        if (resultList == null) {
            resultList = new CopyOnWriteArrayList<OHLCItem>();
        }
        if (memoryList == null) {
            memoryList = new CopyOnWriteArrayList<OHLCItem>();
        }
        OHLCItem diskOhlcItem = null;
        if (resultList.size() > 0) {
            diskOhlcItem = resultList.get(resultList.size() - 1);
            if (diskOhlcItem != null) {
                // Datetimes are compared as numbers through NumberUtil.toLong, so both caches need
                // the same digit layout for this order to hold.
                disk_date = NumberUtil.toLong(diskOhlcItem.datetime);
            }

        }
        OHLCItem memoryOhlcItem = null;
        if (memoryList.size() > 0) {
            memoryOhlcItem = memoryList.get(memoryList.size() - 1);
            if (memoryOhlcItem != null) {
                memory_date = NumberUtil.toLong(memoryOhlcItem.datetime);
            }

        }
        // A strictly newer disk bar wins, and on a tie the memory bar's datetime is returned.
        // Example: a disk value of 100 against a memory value of 101 returns the memory string,
        // and 101 against 101 returns it as well.
        if (diskOhlcItem != null && memoryOhlcItem != null) {
            if (disk_date > memory_date) {
                lastDataTime = diskOhlcItem.datetime;
            } else {
                lastDataTime = memoryOhlcItem.datetime;
            }
        } else if (diskOhlcItem != null) {
            lastDataTime = diskOhlcItem.datetime;
        } else if (memoryOhlcItem != null) {
            lastDataTime = memoryOhlcItem.datetime;
        }

        return lastDataTime;
    }

    /*
    * 五日线图表更新时保持只有5天的Bar数据
    * */
    private CopyOnWriteArrayList<OHLCItem> keepRecentDays(CopyOnWriteArrayList<OHLCItem> recordArrays) {
        // A null list passes through as null. Any other list is trimmed in place and also
        // returned.
        if (recordArrays == null) {
            return null;
        }
        String day = "";
        int dayCount = 0;
        ArrayList<Integer> removeItems = new ArrayList<Integer>();
        // Scans from newest to oldest and raises dayCount whenever the first eight characters of
        // datetime change. Once a sixth distinct day appears, that bar and every older one are
        // marked. Example: with days A, A, B, C, D, E, F from oldest to newest, F counts as 1 and
        // A as 6, so both A bars are removed. Each datetime needs at least eight characters, or
        // substring throws.
        for (int i = recordArrays.size() - 1; i >= 0; i--) {
            if (day.equals("") || !day.equals(recordArrays.get(i).datetime.substring(0, 8))) {
                day = recordArrays.get(i).datetime.substring(0, 8);
                dayCount++;
            }
            if (dayCount > 5) {
                removeItems.add(i);
            }
        }
        // The indexes were collected in descending order, so each removal leaves the lower pending
        // indexes pointing at the same items.
        for (int i = 0; i < removeItems.size(); i++) {
            recordArrays.remove(removeItems.get(i).intValue());
        }
        return recordArrays;
    }

    /*
    * 将新数据(newArrays)合并到老数据(oldArrays)中
    * */
    private CopyOnWriteArrayList<OHLCItem> mergeBars(CopyOnWriteArrayList<OHLCItem> oldArrays, CopyOnWriteArrayList<OHLCItem> newArrays) {
        // A null or empty update returns the old list unchanged. Otherwise oldArrays itself is
        // changed by the insertion below, and a new list is returned.
        if (newArrays == null || newArrays.size() == 0) {
            return oldArrays;
        }
        long originalFirstItemId = NumberUtil.toLong(newArrays.get(0).datetime);
        //插入合并块位置的索引
        int merge_index = -1;
        //合并版本使用的最终数组
        CopyOnWriteArrayList<OHLCItem> last_array = new CopyOnWriteArrayList<OHLCItem>();
        // Searches backward for the last old bar whose time is below the first new bar's time, and
        // inserts right after it, or equal to it, and inserts at it so the old duplicate moves
        // behind the block. A null old item is read as time -1, so it sorts below any real time.
        for (int i = oldArrays.size() - 1; i >= 0; i--) {
            OHLCItem originalItem = oldArrays.get(i);
            long originalItemId = NumberUtil.toLong(originalItem != null ? originalItem.datetime : "-1");
            if (originalFirstItemId > originalItemId) {//新数据组的第一条数据的时间大于原始数据
                merge_index = i + 1;
                oldArrays.addAll(merge_index, newArrays);
                break;
            } else if (originalFirstItemId == originalItemId) {// 新数据组的第一条数据的时间等于原始数据
                merge_index = i;
                oldArrays.addAll(merge_index, newArrays);
                break;
            }
        }
        // No old bar is at or before the start of the new block, so the block goes in front.
        if (merge_index < 0) {
            merge_index = 0;
            oldArrays.addAll(merge_index, newArrays);
        }
        // Keeps everything up to the end of the inserted block and drops the old bars pushed
        // behind it, so new data replaces old from its first time on. Example: old 0930, 0931,
        // 0932 and new 0931, 0932 tie at index 1, so merge_index is 1. The list becomes 0930, new
        // 0931, new 0932, old 0931, old 0932, and the first three are kept.
        last_array.addAll(oldArrays.subList(0, (merge_index) + newArrays.size()));
        return last_array;
    }

    private void handleQuoteResponse(final PushMessage message, final String chartType, final QuoteItem quoteItem, final int action, final ResponseCallback responseCallback) {
        // Locks on the interned quote id, which is the same monitor the symbol-keyed methods use
        // for that code. It parses a single chart reply, lets fillChart apply the action to the
        // QuoteItem and then calls back.
        synchronized (quoteItem.id.intern()) {
            KlineResponse response = ChartDataParser.parseChartResponse(message, quoteItem.id, chartType, quoteItem.market, quoteItem.subtype);
            ChartDataParser.fillChart(chartType, quoteItem, response, action, false);
            responseCallback.onResponse(response);
        }
    }

    private void handleChartResponse(final PushMessage message, final String chartType, final String symbol, final String dateTime, final ResponseCallback responseCallback) {
        // For one-day and five-day charts, builds the full bar list from the cached bars plus the
        // pushed update, saves it and delivers it. Other chart types start from an empty local
        // list, so their parsed quotes pass through unmerged.
        synchronized (symbol.intern()) {
            // Cache entries are keyed by the suffixed code from withHkdSuffix, while parsing and
            // the hk check below use the plain symbol.
            String encodeSymbol = ChartDataParser.withHkdSuffix(symbol);
            // 取出本地缓存的老数据
            CopyOnWriteArrayList<OHLCItem> localItems = null;
            if (chartType.equals("ChartTypeOneDay") || chartType.equals("ChartTypeFiveDay")) {
                localItems = ChartDataManager.getInstance().getChartItems(chartType, encodeSymbol);
            } else {
                localItems = new CopyOnWriteArrayList<OHLCItem>();
            }
            if (localItems == null) {
                localItems = new CopyOnWriteArrayList<OHLCItem>();
            }
            // The market argument is the text after the first dot; for example, "600000.sh" gives
            // "sh". When there is no dot, indexOf returns -1 and the whole symbol is passed.
            KlineResponse response = ChartDataParser.parseChartResponse(message, symbol, chartType, symbol.substring(symbol.indexOf(".") + 1), dateTime);
            // response.items ： 更新的数据
            CopyOnWriteArrayList<OHLCItem> updateItems = response.quotes;
            if (localItems != null && localItems.size() > 0) {
                if (response.quotes != null) {
                    if (chartType.equals("ChartTypeOneDay")) {
                        String fromTime = updateItems.get(0).datetime;
                        String toTime = null;
                        // Takes the datetime of the newest non-null cached bar, scanning back past
                        // null slots.
                        for (int i = localItems.size() - 1; i >= 0; i--) {
                            try {
                                OHLCItem ohlcItem = localItems.get(i);
                                if (ohlcItem != null) {
                                    toTime = ohlcItem.datetime;
                                    break;
                                }
                            } catch (Exception e) {
                                NetLog.logException(e);
                            }
                        }
                        String fromDate = null;
                        String toDate = null;
                        // A missing time, the text "null", or a time of eight characters or fewer
                        // falls back to a fixed day, so the comparison below still gets numbers.
                        if (fromTime == null || fromTime.equals("null") || fromTime.length() <= 8) {
                            fromDate = "20160101";
                        } else {
                            fromDate = fromTime.substring(0, 8);
                        }
                        if (toTime == null || toTime.equals("null") || toTime.length() <= 8) {
                            toDate = "20160101";
                        } else {
                            toDate = toTime.substring(0, 8);
                        }
                        // When the update starts on a later day than the cache ends, the
                        // PriceQuoteCache entry for the suffixed code is cleared and
                        // response.quotes keeps only the parsed bars, which the save below then
                        // writes over the old list. Otherwise old and new bars are merged.
                        if (NumberUtil.toInt(fromDate) > NumberUtil.toInt(toDate)) {
                            PriceQuoteCache.getInstance().removeAll(encodeSymbol);
                        } else {
                            localItems = mergeBars(localItems, updateItems);
                            response.quotes = localItems;
                        }
                    } else if (chartType.equals("ChartTypeFiveDay")) {
                        // Five-day data always merges and is then trimmed to the newest five
                        // distinct days.
                        localItems = mergeBars(localItems, updateItems);
                        localItems = keepRecentDays(localItems);
                        response.quotes = localItems;
                    }
                } else {
                    // When nothing was parsed, the cached list is delivered instead, which keeps
                    // the chart populated.
                    response.quotes = localItems;
                }

            }
            // Trade dates are filled after the final bar list is settled, because fillDateList
            // receives the response.
            response.tradeDates = ChartDataParser.fillDateList(symbol.substring(symbol.indexOf(".") + 1), dateTime, response, chartType);
            if (symbol != null && response.quotes != null) {
                // Saves a new list holding the current bars under the suffixed key, replacing the
                // entry for this chart type.
                CopyOnWriteArrayList<OHLCItem> arrays = new CopyOnWriteArrayList<OHLCItem>();
                arrays.addAll(response.quotes);
                ChartDataManager.getInstance().saveChartItems(chartType, encodeSymbol, arrays);
            }
            //港股且dateTime为1400时，各Bar的均价置为0
            if (symbol != null && symbol.contains("hk") && dateTime != null && !dateTime.equals("") && dateTime.equals("1400")) {
                if (response != null && response.quotes != null && response.quotes.size() > 0) {
                    for (int i = 0; i < response.quotes.size(); i++) {
                        response.quotes.get(i).averagePrice = "0";
                    }
                }
            }
            // Smoothed index differences are computed only for one-day charts.
            if ("ChartTypeOneDay".equals(chartType)) {
                applyIndexAverages(symbol, response);
            }
            responseCallback.onResponse(response);
        }
    }

    /**
     * Stores on each bar the difference between two running smoothings of closePrice. Any symbol
     * other than these four index codes is left untouched.
     */
    private void applyIndexAverages(String symbol, KlineResponse response) {
        // 仅对以下几个指数计算
        if (!symbol.equals("000001.sh") && !symbol.equals("399001.sz") && !symbol.equals("399005.sz") && !symbol.equals("399006.sz")) {
            return;
        }
        CopyOnWriteArrayList<OHLCItem> itemList = response.quotes;
        if (itemList == null || itemList.size() <= 0) {
            return;
        }
        ArrayList<Float> amaList = new ArrayList<Float>();
        ArrayList<Float> bmaList = new ArrayList<Float>();
        // ama weights the new close 2:1 against its previous value, and bma averages the two
        // equally. The first bar seeds both with its own close and gets a null difference.
        // Example: closes 10 then 13 give ama 10 then (10+26)/3 = 12 and bma 10 then (20+26)/4 =
        // 11.5, so the second bar gets 0.5.
        for (int i = 0; i < itemList.size(); i++) {
            Float ulDiff;
            if (i > 0) {
                // (前值 + 2 * 价格) / 3
                float prevAma = amaList.size() > 0 ? amaList.get(amaList.size() - 1) : NumberUtil.toFloat(itemList.get(0).closePrice);
                amaList.add((prevAma * 1f + NumberUtil.toFloat(itemList.get(i).closePrice) * 2f) / 3f);
                // (2 * 前值 + 2 * 价格) / 4
                float prevBma = bmaList.size() > 0 ? bmaList.get(bmaList.size() - 1) : NumberUtil.toFloat(itemList.get(0).closePrice);
                bmaList.add((prevBma * 2f + NumberUtil.toFloat(itemList.get(i).closePrice) * 2f) / 4f);
                // 两条均线之差
                ulDiff = amaList.get(i) - bmaList.get(i);
            } else {
                amaList.add(NumberUtil.toFloat(itemList.get(0).closePrice));
                bmaList.add(NumberUtil.toFloat(itemList.get(0).closePrice));
                ulDiff = null;
            }
            itemList.get(i).setSmoothDiff(ulDiff);
            if (i < response.quotes.size() && response.quotes.get(i) != null) {
                response.quotes.get(i).setSmoothDiff(itemList.get(i).getSmoothDiff());
            }
        }
    }

    /**
     * @param symbol    symbol code
     * @param chartType 图表类型
     * @param callback
     * @param isDayLine 为true时仅在没有本地数据时请求
     * @param localTime
     * @return 本地最新的Bar的时间
     */
    private String requestChart(String symbol, String chartType, MessageHandler handler, ResponseCallback callback, boolean isDayLine, final String localTime) {
        // Under the symbol's lock, decides whether the cached bars are still usable and then sends
        // the server request for one-day or five-day charts. It returns the newest cached bar
        // time, or null once the cache has been cleared.
        synchronized (symbol.intern()) {
            String latestBarTime = latestBarTime(chartType, symbol);
            // Runs only when both a caller time and a cached bar time exist.
            // requestChartWithCallback passes null, so the check is skipped on that path.
            if (!TextUtils.isEmpty(localTime) && !TextUtils.isEmpty(latestBarTime)) {
                // A different day prefix wipes one-day data only, since five-day data spans
                // several days.
                if (!localTime.substring(0, 8).equals(latestBarTime.substring(0, 8))) {
                    if ("ChartTypeOneDay".equals(chartType)) {
                        ChartDataManager.getInstance().removeData(chartType, symbol);
                        latestBarTime = null;
                    }
                } else {
                    // On the same day, the first twelve characters of both times are parsed with
                    // one pattern. A gap of more than one minute drops the cache for any chart
                    // type and forces a request without a start time. For example, a gap of 2
                    // clears the cache and a gap of 1 keeps it. Both strings need at least twelve
                    // characters.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyymmddHHmm");
                    try {
                        Date localTimeDate = simpleDateFormat.parse(localTime.substring(0, 12));
                        Date latestBarTimeDate = simpleDateFormat.parse(latestBarTime.substring(0, 12));
                        // These are minutes since the epoch; the check compares a gap in minutes.
                        long localTimeMinutes = localTimeDate.getTime() / 1000 / 60;
                        long latestBarTimeMinutes = latestBarTimeDate.getTime() / 1000 / 60;
                        if (localTimeMinutes - latestBarTimeMinutes > 1) {
                            ChartDataManager.getInstance().removeData(chartType, symbol);
                            latestBarTime = null;
                        }

                    } catch (ParseException e) {
                        NetLog.logException(e);
                    }
                }
            }
            String userMarket = null;
            String serverKey = null;
            try {
                // An empty resolved code means the user lacks permission: error -8 goes to the
                // callback and no request is sent.
                userMarket = MarketLevelManager.getInstance().resolveCode(symbol);
                if (TextUtils.isEmpty(userMarket)) {
                    if (callback != null) {
                        dispatchError(callback, -8, "\u62b1\u6b49,\u60a8\u65e0\u8be5\u80a1\u7968\u7c7b\u578b\u6743\u9650");
                    }
                    return latestBarTime;
                }
                // One-day charts, and symbols not ending in "sh" or "sz", use the normalized
                // permission code as the server key. Other chart types for "sh" or "sz" symbols
                // use "pb".
                if ("ChartTypeOneDay".equals(chartType)) {
                    serverKey = MarketLevelManager.getInstance().normalizeCode(userMarket);
                } else if (symbol.endsWith("sh") || symbol.endsWith("sz")) {
                    serverKey = "pb";
                } else {
                    serverKey = MarketLevelManager.getInstance().normalizeCode(userMarket);
                }
            } catch (Exception e) {
                // Any failure while resolving permissions is reported as error -4, and the cached
                // time is still returned.
                NetLog.logException(e);
                dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
                return latestBarTime;
            }
            // With isDayLine set, nothing is requested while a cached bar exists. The one-day
            // request therefore always carries a null Param.
            if (isDayLine) {
                if (latestBarTime == null) {
                    if (chartType.equals("ChartTypeOneDay")) {
                        String[][] params = {
                                {"Token", DeviceInfo.appName},
                                {"Symbol", symbol},
                                {"Param", latestBarTime},
                                {"permis", userMarket}
                        };
                        request(serverKey, "/line", params, handler, "v4");
                    } else if (chartType.equals("ChartTypeFiveDay")) {
                        String[][] params = {
                                {"Token", DeviceInfo.appName},
                                {"Symbol", symbol},
                                {"permis", userMarket}
                        };
                        request(serverKey, "/line5d", params, handler, "v4");
                    }
                }
            } else {
                // Otherwise one-day charts request /lineall starting from the cached time, which
                // is null if there was none or it was cleared. Five-day charts add Param only when
                // a cached time exists, and other chart types send nothing.
                if (chartType.equals("ChartTypeOneDay")) {
                    String[][] params = {
                            {"Token", DeviceInfo.appName},
                            {"Symbol", symbol},
                            {"Param", latestBarTime},
                            {"permis", userMarket}
                    };
                    request(serverKey, "/lineall", params, handler, "v4");
                } else if (chartType.equals("ChartTypeFiveDay")) {
                    String[][] params;
                    if (latestBarTime == null) {
                        params = new String[][]
                                {
                                        {"Token", DeviceInfo.appName},
                                        {"Symbol", symbol},
                                        {"permis", userMarket}
                                };
                    } else {
                        params = new String[][]
                                {
                                        {"Token", DeviceInfo.appName},
                                        {"Symbol", symbol},
                                        {"Param", latestBarTime},
                                        {"permis", userMarket}
                                };
                    }
                    request(serverKey, "/line5d", params, handler, "v4");
                }
            }
            return latestBarTime;
        }
    }

    private void handleQuoteBatch(final PushMessage message, final String chartType, final QuoteItem quoteItem, final int action, final ResponseCallback responseCallback) {
        // Works like handleQuoteResponse, except the push is parsed as multi-day data by
        // parseMultiDayResponse.
        synchronized (quoteItem.id.intern()) {
            KlineResponse response = ChartDataParser.parseMultiDayResponse(message, quoteItem.id, chartType, quoteItem.market, quoteItem.subtype);
            ChartDataParser.fillChart(chartType, quoteItem, response, action, false);
            responseCallback.onResponse(response);
        }
    }

    private void requestChartWithCallback(String symbol, String chartType, String localTime, final ResponseCallback responseCallback, MessageHandler handler) {
        // Validates the symbol and chart type, then requests without the day-line restriction and
        // without a caller time. Either empty value gives error -4.
        if (!TextUtils.isEmpty(symbol) && !TextUtils.isEmpty(chartType)) {
            this.requestChart(symbol, chartType, handler, responseCallback, false, null);
        } else {
            if (responseCallback != null) {
                dispatchError(responseCallback, -4, "\u53c2\u6570\u6709\u8bef");
            }
        }
    }

    private void requestQuoteChart(final QuoteItem quoteItem, final String chartType, final int action, final ResponseCallback callback) {
        // Every reply for this quote goes to handleQuoteBatch with the given action.
        requestChartWithCallback(quoteItem.id, chartType, quoteItem.subtype, callback,
                new ResultHandler() {
                    @Override
                    public void onMessage(PushMessage message) {
                        handleQuoteBatch(message, chartType, quoteItem, action, callback);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        dispatchError(callback, error);
                    }
                });
    }

    /**
     * @param symbol      个股
     * @param chartType   哪种图表
     * @param responseCallback 回调
     * @param isDayLine   为true时仅在没有本地数据时请求
     * @param dateTime    日期
     * @return 本地最新Bar的时间
     */
    public String fetchChartData(String symbol, String chartType, MessageHandler handler, ResponseCallback responseCallback, boolean isDayLine, String dateTime) {
        // Works like requestChart, but it reads only the ChartDataManager list under the suffixed
        // code. It reports a stale same-day cache to the callback instead of deleting it, and it
        // also sends "csi" symbols to the "pb" server key.
        synchronized (symbol.intern()) {
            String lastDataTime = null;
            String userMarket = null;
            String serverKey = null;
            //获取symbol的长编码
            String encodeSymbol = ChartDataParser.withHkdSuffix(symbol);
            // 取出本地缓存的老数据
            CopyOnWriteArrayList<OHLCItem> localData = ChartDataManager.getInstance().getChartItems(chartType, encodeSymbol);
            if (localData == null) {
                localData = new CopyOnWriteArrayList<OHLCItem>();
            }
            // lastDataTime is the newest cached bar's datetime, or null for an empty cache or a
            // null last item.
            if (localData != null && localData.size() > 0) {
                OHLCItem ohlcItem = localData.get(localData.size() - 1);
                if (ohlcItem != null) {
                    lastDataTime = ohlcItem.datetime;
                }
            }
            //比较传入时间与本地最新Bar的时间
            if (!TextUtils.isEmpty(dateTime) && !TextUtils.isEmpty(lastDataTime)) {
                // A change of day clears one-day data under the suffixed key and drops the start
                // time, so the fetch begins fresh.
                if (!dateTime.substring(0, 8).equals(lastDataTime.substring(0, 8))) {
                    if ("ChartTypeOneDay".equals(chartType)) {
                        ChartDataManager.getInstance().removeData(chartType, encodeSymbol);
                        lastDataTime = null;
                    }
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyymmddHHmm");
                    try {
                        Date localTimeDate = simpleDateFormat.parse(dateTime.substring(0, 12));
                        Date latestBarTimeDate = simpleDateFormat.parse(lastDataTime.substring(0, 12));
                        long localTimeMinutes = localTimeDate.getTime() / 1000 / 60;
                        long latestBarTimeMinutes = latestBarTimeDate.getTime() / 1000 / 60;
                        // A gap of more than one minute first sends a null response, so callers
                        // must accept null. It also lifts the day-line restriction so that one-day
                        // and five-day charts are requested anyway, while the cache itself stays.
                        if (localTimeMinutes - latestBarTimeMinutes > 1) {
                            if (responseCallback != null) {
                                responseCallback.onResponse(null);
                            }
                            isDayLine = false;
                        }
                    } catch (ParseException e) {
                        NetLog.logException(e);
                    }
                }
            }

            try {
                userMarket = MarketLevelManager.getInstance().resolveCode(symbol);
                if (TextUtils.isEmpty(userMarket)) {
                    if (responseCallback != null) {
                        dispatchError(responseCallback, -8, "\u62b1\u6b49,\u60a8\u65e0\u8be5\u80a1\u7968\u7c7b\u578b\u6743\u9650");
                    }
                    return lastDataTime;
                }
                if ("ChartTypeOneDay".equals(chartType)) {
                    serverKey = MarketLevelManager.getInstance().normalizeCode(userMarket);
                } else if (symbol.endsWith("sh") || symbol.endsWith("sz") || symbol.endsWith("csi")) {
                    serverKey = "pb";
                } else {
                    serverKey = MarketLevelManager.getInstance().normalizeCode(userMarket);
                }
            } catch (Exception e) {
                NetLog.logException(e);
                dispatchError(responseCallback, -4, "\u53c2\u6570\u6709\u8bef");
                return lastDataTime;
            }

            // With isDayLine, requests go out only when there is no cached bar.
            if (isDayLine) {
                if (lastDataTime == null) {
                    if (chartType.equals("ChartTypeOneDay")) {
                        String[][] params = {
                                {"Token", DeviceInfo.appName},
                                {"Symbol", symbol},
                                {"Param", lastDataTime},
                                {"permis", userMarket}
                        };
                        request(serverKey, "/line", params, handler, "v4");
                    } else if (chartType.equals("ChartTypeFiveDay")) {
                        String[][] params = {
                                {"Token", DeviceInfo.appName},
                                {"Symbol", symbol},
                                {"permis", userMarket}
                        };
                        request(serverKey, "/line5d", params, handler, "v4");
                    }
                }
            } else {
                // Otherwise one-day charts call /line with the cached time as Param, and five-day
                // charts call /line5d with Param only when a cached time exists. Other chart types
                // send nothing but still get the cached time back.
                if (chartType.equals("ChartTypeOneDay")) {
                    String[][] params = {
                            {"Token", DeviceInfo.appName},
                            {"Symbol", symbol},
                            {"Param", lastDataTime},
                            {"permis", userMarket}
                    };
                    request(serverKey, "/line", params, handler, "v4");
                } else if (chartType.equals("ChartTypeFiveDay")) {
                    String[][] params;
                    if (lastDataTime == null) {
                        params = new String[][]
                                {
                                        {"Token", DeviceInfo.appName},
                                        {"Symbol", symbol},
                                        {"permis", userMarket}
                                };
                    } else {
                        params = new String[][]
                                {
                                        {"Token", DeviceInfo.appName},
                                        {"Symbol", symbol},
                                        {"Param", lastDataTime},
                                        {"permis", userMarket}
                                };
                    }
                    request(serverKey, "/line5d", params, handler, "v4");
                }
            }
            return lastDataTime;
        }
    }


    /**
     * 按报价项请求图表数据
     *
     * @param item
     * @param chartType
     * @param action    0、1、2，其余值返回参数错误
     * @param callback
     */
    public void loadQuoteChart(final QuoteItem item, final String chartType, final int action, final ResponseCallback callback) {
        // Action 0 goes through loadChart, whose replies are merged with the cached bars in
        // handleChartResponse. Actions 1 and 2 use loadChartAsync with a handler that parses and
        // fills the QuoteItem through handleQuoteResponse and passes the action on to fillChart.
        if (action == 0) {
            loadChart(
                    item.id,
                    chartType,
                    item.subtype,
                    callback
            );
        } else if (action == 1 || action == 2) {
            loadChartAsync(
                    item.id,
                    chartType,
                    item.subtype,
                    callback,
                    new ResultHandler() {
                        @Override
                        public void onMessage(PushMessage message) {
                            handleQuoteResponse(message, chartType, item, action, callback);
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            dispatchError(callback, error);
                        }
                    }
            );
        } else {
            // Any other action is reported as error -4 when a callback exists.
            if (callback != null) {
                dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
            }
        }
    }

    /**
     * @param item
     * @param chartType
     * @param callback
     * @param isHistory 是否需要历史数据
     */
    public void loadQuoteBars(final QuoteItem item, String chartType, final ResponseCallback callback, boolean isHistory) {
        // A null item or an empty id is rejected with error -4 before any field is read.
        if (item == null || TextUtils.isEmpty(item.id)) {
            if (callback != null) {
                dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
            }
            return;
        }
        // Sets item.market from the id before routing, because both quote handlers pass
        // quoteItem.market to the parser.
        item.market = MarketLevelManager.getInstance().stripPrefix(item.id);
        // Only history requests for one-day charts with a special-index subtype take the multi-day
        // path through requestQuoteChart. Everything else runs loadQuoteChart with action 1.
        if (isHistory && MarketCodeUtils.isSpecialIndex(item.subtype) && "ChartTypeOneDay".equals(chartType)) {
            requestQuoteChart(item, chartType, 1, callback);
        } else {
            loadQuoteChart(item, chartType, 1, callback);
        }
    }

    /**
     * 按类型请求图表数据
     *
     * @param symbol
     * @param chartType
     * @param action    0、1、2，其余值返回参数错误
     * @param localTime
     * @param callback
     */
    public void loadChartByType(final String symbol, final String chartType, final int action, final String localTime, final ResponseCallback callback) {
        // Routes are checked in order: futures with a caller time, GiFe codes, codes with security
        // info, then regular symbols by action. A futures symbol without a time falls through here
        // but still reaches KLineRequest2 later through loadChartAsync.
        if (!TextUtils.isEmpty(symbol) && !TextUtils.isEmpty(chartType)) {
            if (MarketCodeUtils.isFutures(symbol) && !TextUtils.isEmpty(localTime)) {
                KLineRequest2 request2 = new KLineRequest2();
                request2.requestLine(symbol, chartType, localTime, callback);
            } else if (MarketCodeUtils.isGiFeCode(symbol)) {
                ChartLineRequest request = new ChartLineRequest();
                request.requestChart(symbol, chartType, callback);
            } else if (MarketCodeUtils.hasSecurityInfo(symbol)) {
                new ExtraRequest().requestExtra(symbol, chartType, callback);
            } else {
                if (action == 0) {
                    loadChart(
                            symbol,
                            chartType,
                            localTime,
                            callback
                    );
                } else if (action == 1 || action == 2) {
                    // Actions 1 and 2 first fetch the quote using the marketType list, then
                    // continue with the first QuoteItem returned.
                    KLineRequest2 quoteRequest = new KLineRequest2();
                    quoteRequest.requestQuoteLegacy(symbol,
                            this.marketType,
                            null,
                            new ResponseCallback2() {
                                @Override
                                public void onResponse(BaseResponse response) {
                                    QuoteResponse quoteResponse = (QuoteResponse) response;
                                    ArrayList<QuoteItem> quoteItems = quoteResponse.quotes;
                                    // An empty quote result is reported as a parameter error.
                                    QuoteItem item = (quoteItems != null && quoteItems.size() > 0) ? quoteResponse.quotes.get(0) : null;
                                    if (item == null) {
                                        if (callback != null) {
                                            dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
                                        }
                                        return;
                                    }
                                    // The caller's action is kept, so fillChart later sees 1 or 2.
                                    loadQuoteChart(
                                            item,
                                            chartType,
                                            action,
                                            callback
                                    );
                                }

                                @Override
                                public void onError(ErrorInfo error) {
                                    dispatchError(callback, error);
                                }
                            }
                    );
                } else {
                    if (callback != null) {
                        dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
                    }
                }
            }
        } else {
            if (callback != null) {
                dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
            }
        }
    }

    public void loadChart(final String symbol, final String chartType, final String localTime,
                          final ResponseCallback callback) {
        // Replies go to handleChartResponse together with localTime, which there drives the hk
        // 1400 rule and feeds fillDateList.
        loadChartAsync(symbol, chartType, localTime, callback, new ResultHandler() {
            @Override
            public void onMessage(PushMessage message) {
                handleChartResponse(message, chartType, symbol, localTime, callback);
            }

            @Override
            public void onError(ErrorInfo error) {
                dispatchError(callback, error);
            }
        });
    }

    /**
     * 按代码类型分发图表请求
     * @param symbol
     * @param chartType
     * @param localTime
     * @param callback
     * @param handler
     */
    public void loadChartAsync(String symbol
            , String chartType
            , String localTime
            , ResponseCallback callback
            , MessageHandler handler) {
        // Uses the same routing as loadChartByType, except futures go to KLineRequest2 even
        // without a time, and localTime is used only there. Regular symbols go to fetchChartData
        // with isDayLine false and no time, so its cache-age check never runs on this path and the
        // request starts from the newest cached bar.
        if (!TextUtils.isEmpty(symbol) && !TextUtils.isEmpty(chartType)) {
            if (MarketCodeUtils.isFutures(symbol)) {
                KLineRequest2 request2 = new KLineRequest2();
                request2.requestLine(symbol, chartType, localTime, callback);
            } else if (MarketCodeUtils.isGiFeCode(symbol)) {
                ChartLineRequest request = new ChartLineRequest();
                request.requestChart(symbol, chartType, callback);
            } else if (MarketCodeUtils.hasSecurityInfo(symbol)) {
                new ExtraRequest().requestExtra(symbol, chartType, callback);
            } else {
                fetchChartData(symbol, chartType, handler, callback, false, null);
            }
        } else {
            // An empty symbol or chart type gives error -4 when a callback exists.
            if (callback != null) {
                dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
            }
        }
    }
}
