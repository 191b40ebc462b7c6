/*
 * Turns pushed intraday chart messages into KlineResponse objects, then pads them into complete
 * one-day or five-day minute series for drawing. The parse methods split the push payload into
 * groups, records and fields, decode values with Base93 and format them with NumberUtil under
 * exchange rules. They keep per-day reference prices and iopvPre values in maps held by
 * ChartDataManager for the chart type and code. fillChart runs after parsing: it merges the new
 * points with the cached series, rebuilds the day slots in fields, stores the series and calls
 * fillOneDayChart or fillFiveDayChart, which insert flat zero-volume points wherever minutes are
 * missing. fillOneDayChart gives up when no reference price is cached for the pushed day, so the
 * parse that stores that price has to come first.
 */
package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.OHLCItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.TradeInfo;
import com.drateto.core.TradeTimeConfig;
import com.drateto.core.bean.hours.TradingHours;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.ChartDataManager;
import com.drateto.core.network.PushMessage;
import com.drateto.core.response.KlineResponse;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.util.MapUtils;
import com.drateto.core.util.MarketCodeUtils;
import com.drateto.core.util.NumberUtil;
import com.drateto.core.util.OhlcMerger;
import com.drateto.util.Base93;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 走势数据工厂类
 */
public class ChartDataParser {

    /**
     * Positional layout of one quote record: field i of a record goes to FIELD_NAMES[i] through
     * setItemField. Index 2 (datetime) is filled before index 4, and the parsers rely on that
     * order because the reference-price and iopvPre steps key their maps by the first eight
     * characters of item.datetime. Index 4 is set on every item, possibly to an empty string, even
     * when the record is shorter. Index 6 prefers a value cached for the day.
     */
    private static final String[] FIELD_NAMES = {
            "closePrice",
            "tradeVolume",
            "datetime",
            "averagePrice",
            "reference_price",
            "iopv",
            "iopvPre",
            "buyNum",
            "sellNum"
    };


    /**
     * 一日走势图数据解析器
     */
    public static KlineResponse parseChartResponse(PushMessage pushMessage, String code, String chartType, String market, String groupId) {
        // result.code is the decoded "it" property; its first eight characters are the fallback
        // day key below, and the fill methods later read it as the data time.
        KlineResponse result = new KlineResponse();

        result.code = Base93.getDecodeNumber(pushMessage.properties.get("it"));
        String code1 = pushMessage.code;
        if (TextUtils.isEmpty(code1)) {
            return result;
        }

        // Group 0 holds the quote records and group 1, when present, holds per-day reference price
        // records. A payload made only of separators splits to an empty array, hence the length
        // check.
        String[] sArr = code1.split(Separators.groupSeparator);

        if (sArr == null || sArr.length == 0) {
            return result;
        }

        // Reuses the reference-price map already cached for this chart type and code, so prices
        // learned from earlier pushes still apply; a fresh map is used only when nothing is
        // cached.
        ConcurrentHashMap<String, String> tempMap = ChartDataManager.getInstance().getStringMap(chartType, code);
        ConcurrentHashMap<String, String> reference_price;

        if (tempMap == null)
            reference_price = new ConcurrentHashMap<>();
        else
            reference_price = tempMap;

        if (sArr.length > 1) {
            if (!TextUtils.isEmpty(sArr[1])) {

                // Each reference record is key, price and an optional third number; that number
                // divided by NumberUtil.digitsField is stored with saveValue for this chart type
                // and code. The key falls back to result.code when it decodes empty and is cut to
                // eight characters, so each day keeps one price and a later record for the same
                // day replaces the earlier one.
                String[] strArr = sArr[1].split(Separators.recordSeparator);
                if (strArr.length > 0) {
                    for (String s : strArr) {
                        String[] record = s.split(Separators.fieldSeparator);

                        if (record.length > 1) {
                            if (record.length > 2) {
                                ChartDataManager.getInstance().saveValue(chartType, code, NumberUtil.toDouble(record[2]) / NumberUtil.digitsField(market, groupId));
                            }
                            String key = Base93.getDecodeNumber(record[0]);

                            if (TextUtils.isEmpty(key))
                                key = result.code;

                            key = key.substring(0, 8);

                            String value = Base93.getDecodeNumber(record[1]);
                            if (!TextUtils.isEmpty(value)) {
                                MapUtils.putIfNotNull(reference_price, key, NumberUtil.formatWithExchangeRules(value, market, groupId));
                            }

                        }
                    }
                }
            }
        }

        // A cached iopvPre for a day takes precedence over the record's value, so the first value
        // seen for a day is kept until the map is cleared.
        ConcurrentHashMap<String, String> tempMap1 = ChartDataManager.getInstance().getDetailMap(chartType, code);
        ConcurrentHashMap<String, String> iopvPre = null;
        if (tempMap1 == null)
            iopvPre = new ConcurrentHashMap<>();
        else
            iopvPre = tempMap1;

        //quote: 0
        if (!TextUtils.isEmpty(sArr[0])) {
            // One record per minute point, mapped by position to FIELD_NAMES, so a record needs at
            // least three fields for item.datetime to exist when the reference-price step reads
            // it.
            String[] strArr = sArr[0].split(Separators.recordSeparator);
            if (strArr.length > 0) {
                result.quotes = new CopyOnWriteArrayList<OHLCItem>();
                for (String quote : strArr) {
                    OHLCItem item = new OHLCItem();
                    String[] record = quote.split(Separators.fieldSeparator);
                    // 遍历字段映射
                    for (int i = 0; i < FIELD_NAMES.length; i++) {
                        // For market "bj" the record's own reference price first overwrites the
                        // day's map entry; for other markets the map entry wins and the record
                        // value is used only when the map has nothing for that day. Example: the
                        // map holds P for the day and the record carries Q; a "bj" item gets Q and
                        // the map now holds Q, while any other market's item gets P.
                        if (i == 4) {
                            if (market.equals("bj")) {
                                if (record.length >= 5) {
                                    MapUtils.putIfNotNull(reference_price, item.datetime.substring(0, 8), NumberUtil.formatWithExchangeRules(Base93.getDecodeNumber(record[i]), market, groupId));
                                }
                            }

                            String referencePrice = reference_price.get(item.datetime.substring(0, 8)) == null ? "" : reference_price.get(item.datetime.substring(0, 8));

                            if (TextUtils.isEmpty(referencePrice)) {
                                if (record.length >= 5) {
                                    referencePrice = NumberUtil.formatWithExchangeRules(Base93.getDecodeNumber(record[i]), market, groupId);
                                }
                            }
                            setItemField(FIELD_NAMES[i], item, referencePrice);
                            continue;
                        }


                        // 处理剩余的元素（摘要是第五个数据，服务端不一定有所以跳过）
                        if (i < record.length) {
                            // Fields past the end of a shorter record are skipped and stay unset
                            // on the item. Index 6 goes through the per-day iopvPre cache; every
                            // other index is passed raw to setItemField, which does the decoding.
                            if (i == 6) {
                                String p = iopvPre.get(item.datetime.substring(0, 8));
                                if (TextUtils.isEmpty(p)) {
                                    //缓存中没有iopvPre，使用解析值并缓存
                                    String value = NumberUtil.formatWithExchangeRules(Base93.getDecodeNumber(record[i]), market, groupId);
                                    setItemField(FIELD_NAMES[i], item, value);
                                    MapUtils.putIfNotNull(iopvPre, item.datetime.substring(0, 8), value);
                                } else {
                                    //缓存中有iopvPre，优先使用
                                    setItemField(FIELD_NAMES[i], item, p);
                                }
                            } else {
                                setItemField(FIELD_NAMES[i], item, record[i]);
                            }
                        }
                    }

                    // Formatting waits until every field is set, because convertItemFields reads
                    // buyNum and sellNum together to derive netBuyNum.
                    convertItemFields(item, market, groupId);

                    //过滤开盘时间之前的数据
                    if (!isBeforeTime(getItemOpenTime(market, groupId), item.datetime)) {
                        // Only the time of day is compared, so a point from any date at or after
                        // the session open is kept; with an open of 09:30 a point at 0925 is
                        // dropped and one at 0930 is kept.
                        result.quotes.add(item);
                    }
                }
            }

        }

        // Both maps go back to ChartDataManager and onto the response as quoteMap and
        // quoteMapExtra, where the fill methods read them when they build an open-time point.
        ChartDataManager.getInstance().saveMap(chartType, code, reference_price);
        result.quoteMap = reference_price;
        ChartDataManager.getInstance().putMap(chartType, code, iopvPre);
        result.quoteMapExtra = iopvPre;
        return result;
    }

    /**
     * Returns the session open as the milliseconds of a time of day parsed with HH:mm, the same
     * scale isBeforeTime produces, so the two compare directly. Trade info for market plus groupId
     * is tried first, then the market alone; timezone[0][0] is the morning open as HHmm. Example:
     * "0930" becomes "09:30" and parses to 09:30 on the formatter's base day.
     */
    private static long getItemOpenTime(String market, String groupId) {
        TradeInfo tradeInfo = TradeTimeConfig.getStockInfo(market + groupId);
        if (tradeInfo == null || tradeInfo.timezone == null) {
            tradeInfo = TradeTimeConfig.getStockInfo(market);
        }
        String[][] timezone = tradeInfo.timezone;

        String openStartTime = insertAt(timezone[0][0], ":", 2);

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date2 = null;

        try {
            date2 = format.parse(openStartTime);

        } catch (ParseException e) {
            NetLog.logException(e);
        }

        return date2.getTime();
    }

    /**
     * 一日走势数据 分时时间过滤
     */
    public static KlineResponse filterChartByTime(CopyOnWriteArrayList<OHLCItem> quotes, String code, String chartType, String market, String groupId) {
        // Builds a response from an existing quote list instead of a push: a null or empty list
        // gives a response with no quotes; otherwise only points not earlier than the open time
        // are copied, and the reference-price and iopvPre maps are read from ChartDataManager.
        KlineResponse result = new KlineResponse();
        if (quotes == null || quotes.size() == 0)
            return result;
        long startTime = getItemOpenTime(code, chartType);
        if (quotes.size() > 0) {
            result.quotes = new CopyOnWriteArrayList<>();
            for (int i = 0; i < quotes.size(); i++) {
                if (!isBeforeTime(startTime, quotes.get(i).datetime)) {
                    result.quotes.add(quotes.get(i));
                }
            }
        }
        ConcurrentHashMap<String, String> reference_price = ChartDataManager.getInstance().getStringMap(market, groupId);
        ConcurrentHashMap<String, String> iopvPre = ChartDataManager.getInstance().getDetailMap(market, groupId);
        result.quoteMap = reference_price;
        result.quoteMapExtra = iopvPre;
        return result;
    }


    /**
     * 客户端控制十进制位数
     */
    public static String formatLongValue(long value, String market, String groupId) {
        // 空值校验
        if (TextUtils.isEmpty(market) || TextUtils.isEmpty(groupId) || value == 0) {
            // Zero comes back as "0" without scaling; any other value, including the negative
            // differences convertItemFields can pass, goes to NumberUtil.scaleWithField as its
            // decimal string.
            return String.valueOf(value);
        }
        // 转换为字符串后按位数处理
        return NumberUtil.scaleWithField(String.valueOf(value), market, groupId);
    }

    /**
     * 昨收价
     */
    private static String getPrevClose(QuoteItem quoteItem, boolean isMinChart) {
        // Codes ending in ".cff", minute charts (the fill methods pass fromCurrentTimeShare as
        // isMinChart) and codes that MarketCodeUtils.isSmeBoard accepts use srcPreClosePrice
        // formatted under exchange rules; all others use preClosePrice unchanged. A value that
        // NumberUtil.isFloat rejects yields null, and callers stop when the float value of the
        // result is not above zero.
        String prevClose;
        if (quoteItem.code.endsWith(".cff") || isMinChart || MarketCodeUtils.isSmeBoard(quoteItem.code, quoteItem.subtype)) {
            if (!NumberUtil.isFloat(quoteItem.srcPreClosePrice)) {
                prevClose = null;
            } else {
                prevClose = NumberUtil.formatWithExchangeRules(quoteItem.srcPreClosePrice, quoteItem.market, quoteItem.subtype);
            }
        } else if (!NumberUtil.isFloat(quoteItem.preClosePrice)) {
            prevClose = null;
        } else {
            prevClose = quoteItem.preClosePrice;
        }

        return prevClose;
    }


    /**
     * Builds the cache key for chart series: codes that MarketCodeUtils.isHkStock accepts and
     * whose default market code is "hkd1" in any letter case get "_hkd1" appended, so their series
     * are cached apart from the plain code; any other code is returned as given.
     */
    public static String withHkdSuffix(String code) {
        if (MarketCodeUtils.isHkStock(code)
                && "hkd1".equalsIgnoreCase(MarketLevelManager.getInstance().getMarketCodeDefault(code))) {
            return code + "_hkd1";
        } else {
            return code;
        }
    }


    /**
     * 在指定位置插入字符串
     */
    private static String insertAt(String source, String str, int position) {
        // Splices str in before the character at position; for example insertAt("0930", ":", 2)
        // gives "09:30". The source must be at least position characters long, otherwise substring
        // throws.
        return source.substring(0, position) + str + source.substring(position, source.length());
    }


    /**
     * 数字转换
     */
    public static String convertPrice(String value, String market, String groupId) {
        // 空值校验（市场代码/小数位数异常时直接返回原始值）
        if (TextUtils.isEmpty(market) || TextUtils.isEmpty(groupId) || NumberUtil.toFloat(value) == 0) {
            // Values with no market or groupId, or whose float value is zero, come back unchanged,
            // so a "0" volume keeps its text; everything else is rescaled by
            // NumberUtil.scaleWithField.
            return value;
        }

        return NumberUtil.scaleWithField(value,  market, groupId);
    }


    /**
     * 时间格式转换（HHmm）
     */
    private static String formatHHmm(Date date) {
        // Formats the time of day as four digits, e.g. 13:05 becomes "1305"; the fill methods
        // append this to an eight-character day to build the datetime they compare against quote
        // datetimes.
        return new SimpleDateFormat("HHmm").format(date);
    }

    /**
     * 取最后一条数据的收盘价，没有数据时从缓存中取
     */
    private static String getLastClose(CopyOnWriteArrayList<OHLCItem> quotes, String chartType, String code) {

        // Takes the close of the newest point, falling back to the cached series for chartType and
        // code when quotes is null or empty; returns null when both are empty, and fillQuoteInfo
        // then uses the last reference price instead.
        if (quotes == null || quotes.isEmpty()) {
            quotes = ChartDataManager.getInstance().getChartItems(chartType, code);
            if (quotes == null || quotes.isEmpty()) {
                return null;
            }
        }

        OHLCItem item = quotes.get(quotes.size() - 1);
        return item.closePrice;
    }

    public static ArrayList<String> fillDateList(String source1, String source2, KlineResponse klineResponse, String chartType) {
        ArrayList<String> list = null;
        int i = 0;
        // The slot count follows the chart type: five for the five-day chart, one for the one-day
        // chart and none for any other type. Slots start as empty strings, and fillChartData and
        // fillFiveDayChart treat an empty slot as unused.
        if (chartType.equals("ChartTypeFiveDay")) {
            i = 5;
        } else if (chartType.equals("ChartTypeOneDay")) {
            i = 1;
        }
        list = new ArrayList<String>();
        for (int k = 0; k < i; k++) {
            list.add("");
        }
        // With no quotes the response still gets its empty slots, so later code can index them.
        if (klineResponse.quotes == null) {
            klineResponse.fields = list;
            return list;
        }
        ArrayList<OHLCItem> quotes_load;
        quotes_load = new ArrayList<OHLCItem>();
        if (klineResponse.quotes != null) {
            quotes_load.addAll(klineResponse.quotes);
        }
        int n = quotes_load.size();
        if (n == 0) {
            klineResponse.fields = list;
            return list;
        }
        int num = 0;

        String index = "";
        // Gives each new day prefix the next slot, comparing only with the previous point's day.
        // Example: days D1, D1, D2, D2 fill the single one-day slot with D1 and stop; in a
        // five-day chart they give D1, D2 and three empty slots. With no slots the first set
        // throws IndexOutOfBoundsException, which is logged, and the loop ends because num already
        // equals the zero slots.
        for (int k = 0; k < n; k++) {
            try {
                String className = quotes_load.get(k).datetime.substring(0, 8);
                if (!index.equals(className)) {
                    list.set(num, className);
                    index = className;
                    num++;
                }
            } catch (Exception e) {
                NetLog.logException(e);
            }
            if (num >= i) {
                break;
            }
        }
        klineResponse.fields = list;
        return list;
    }


    /**
     * 合并天数大于5的数据（只保留最新的5天数据）
     */
    private static CopyOnWriteArrayList<OHLCItem> keepRecentDays(CopyOnWriteArrayList<OHLCItem> sorted) {
        // Scans from the newest point backwards and counts a new day whenever the eight-character
        // prefix changes; every index reached after the fifth day is collected. Indexes are
        // collected in descending order, so removing them in that order never shifts an index
        // still waiting to be removed. The list is changed in place and returned; six days of
        // points lose every point of the oldest day.
        if (sorted == null) return null;
        // 从后往前遍历，筛选出最新5天数据
        ArrayList<Integer> az = new ArrayList<>();
        String date = "";
        int dateCount = 0;
        for (int i = sorted.size() - 1; i >= 0; i--) {
            if (date.equals("") || !date.equals(sorted.get(i).datetime.substring(0, 8))) {
                date = sorted.get(i).datetime.substring(0, 8);
                dateCount++;
            }
            if (dateCount > 5) {
                az.add(i);
            }
        }
        for (int j = 0; j < az.size(); j++) {
            sorted.remove((int) az.get(j));
        }
        return sorted;
    }

    /***
     * 合并分时走势数据，将第二个集合按时间插入第一个集合
     * @param chartItemsLeft 第一步集合
     * @param chartItemsRight 第二步集合
     * @return 合并后的集合
     */
    public static CopyOnWriteArrayList<OHLCItem> mergeChartItems(CopyOnWriteArrayList<OHLCItem> chartItemsLeft, CopyOnWriteArrayList<OHLCItem> chartItemsRight) {
        // A null or empty list of new points leaves the cached list as it is.
        if (chartItemsRight == null || chartItemsRight.size() == 0) {
            return chartItemsLeft;
        }

        // leftTime holds the first new point's datetime and rightTime each cached point's, both
        // read as numbers, which orders them by time as long as all datetimes share one digit
        // layout.
        long leftTime = NumberUtil.toLong(chartItemsRight.get(0).datetime);

        int mergeIndex = chartItemsLeft.size() - 1;

        // 合并后的结果保存到新集合中
        CopyOnWriteArrayList<OHLCItem> chartItemsResult = new CopyOnWriteArrayList<>();

        OHLCItem item = null;
        // Searches the cached list from its end for the last point not later than the first new
        // point: if that point is earlier, the new points go right after it; if it has the same
        // time, they go in front of it. The cached list itself is changed by addAll.
        for (int i = chartItemsLeft.size() - 1; i >= 0; i--) {
            item = chartItemsLeft.get(i);
            long rightTime = NumberUtil.toLong(item != null ? item.datetime : "-1");

            if (leftTime > rightTime) {
                mergeIndex = i + 1;
                // 插入合并视图
                chartItemsLeft.addAll(mergeIndex, chartItemsRight);
                // 跳出循环
                break;
            }
            if (leftTime == rightTime) {
                // 插入合并视图
                chartItemsLeft.addAll(i, chartItemsRight);
                mergeIndex = i;
                // 跳出循环
                break;
            }
        }

        // The result keeps everything before the insertion point plus the new points, and drops
        // the cached points pushed behind them. Example: cached 0930, 0931, 0932 and new 0932,
        // 0933 insert at index 2, giving 0930, 0931, new 0932, 0933, old 0932; the result is the
        // first four. When every cached point is later than the new start, nothing is inserted and
        // the result equals the cached list.
        if (chartItemsLeft.size() >= mergeIndex + chartItemsRight.size()) {
            chartItemsResult.addAll(chartItemsLeft.subList(0, mergeIndex + chartItemsRight.size()));
        } else {
            chartItemsResult.addAll(chartItemsLeft);
        }
        return chartItemsResult;
    }


    public static void clearVolume(OHLCItem item) {
        // Volume becomes null when NumberUtil.isNullOnInvalid() is set, otherwise "0"; every
        // filler point goes through this, so it never carries the volume of the point it copies.
        item.tradeVolume = NumberUtil.isNullOnInvalid() ? null : "0";
    }


    private static void convertItemFields(OHLCItem item, String market, String groupId) {
        // buyNum and sellNum are read as whole numbers before convertPrice rescales them, so
        // netBuyNum is the difference of the raw values. Example: buyNum "500" and sellNum "200"
        // give 300, which formatLongValue then scales.
        long buyNum = NumberUtil.toLong(item.buyNum);
        long sellNum = NumberUtil.toLong(item.sellNum);

        item.openPrice = NumberUtil.formatWithExchangeRules(item.openPrice, market, groupId);
        item.highPrice = NumberUtil.formatWithExchangeRules(item.highPrice, market, groupId);
        item.lowPrice = NumberUtil.formatWithExchangeRules(item.lowPrice, market, groupId);
        item.closePrice = NumberUtil.formatWithExchangeRules(item.closePrice, market, groupId);
        // averagePrice uses formatWithPrecision rather than exchange rules, and only when it
        // parses above zero; otherwise it keeps its decoded text.
        if (NumberUtil.toFloat(item.averagePrice) > 0) {
            item.averagePrice = NumberUtil.formatWithPrecision(item.averagePrice, market, groupId);
        }
        item.iopv = NumberUtil.formatWithExchangeRules(item.iopv, market, groupId);
        item.tradeVolume = convertPrice(item.tradeVolume, market, groupId);
        item.sellNum = convertPrice(item.sellNum, market, groupId);
        item.buyNum = convertPrice(item.buyNum, market, groupId);
        item.netBuyNum = formatLongValue(buyNum - sellNum, market, groupId);

    }


    /**
     * 填充一天走势图数据
     */
    private static void fillOneDayChart(QuoteItem quoteItem, int plateId, KlineResponse klineResponse, boolean fromCurrentTimeShare) {
        // Pads the one-day series to one point per trading minute up to the data time: check a
        // reference price exists for the day, load cached previous close and iopvPre into
        // quoteItem, size the sessions from trade info, work out timeSpan (the expected point
        // count), then build a flat series or insert copies where minutes are missing, and finally
        // set the price range from a snapshot of the incoming points.
        String currentChartType = "ChartTypeOneDay";
        String thisCode = withHkdSuffix(quoteItem.code);
        if (!TextUtils.isEmpty(klineResponse.code)) {
            // A push whose day has no cached reference price for the one-day chart is not filled
            // at all; this lookup uses quoteItem.code, not the suffixed cache key.
            String checkDate = klineResponse.code.substring(0, 8);
            String quoteMapString1 = ChartDataManager.getInstance().getStringMap("ChartTypeOneDay", quoteItem.code).get(checkDate);


            if (TextUtils.isEmpty(quoteMapString1)) {
                NetLog.logWarning("昨收价为空!");
                return;
            }
        }

        // quoteItem picks up the cached previous close and iopvPre for the pushed day and has its
        // market and datetime reset here, before getPrevClose and the trade info lookup below read
        // those fields.
        if (!quoteItem.code.endsWith(".cff") && !fromCurrentTimeShare) {
            loadPrevCloseInfo(currentChartType, quoteItem, klineResponse);
        }

        String datetime = klineResponse.code;
        String prevClose = getPrevClose(quoteItem, fromCurrentTimeShare);
        float fPreCloseQuote = NumberUtil.toFloat(prevClose);
        if (fPreCloseQuote <= 0) {
            NetLog.logWarning("没有昨收");
            return;
        }

        // oldQuotes copies the points before any filler is inserted; only it, plus the open point
        // prepended below, is passed to OhlcMerger.computeRange, so filler copies stay out of the
        // range input.
        CopyOnWriteArrayList<OHLCItem> oldQuotes = klineResponse.quotes == null ? null : new CopyOnWriteArrayList<>(
                klineResponse.quotes);

        // timezone[0] holds the morning open and close, timezone[1] the afternoon open and close,
        // each as HHmm. A market with no trade info returns without filling and without setting
        // the range.
        TradeInfo tradeInfo = TradeTimeConfig.getStockInfo(quoteItem.market + quoteItem.subtype);
        if (tradeInfo == null || tradeInfo.timezone == null) {
            tradeInfo = TradeTimeConfig.getStockInfo(quoteItem.market);
        }

        if (tradeInfo == null || tradeInfo.timezone == null) {
            return;
        }
        String[][] timezone = tradeInfo.timezone;
        String openStartTime = insertAt(timezone[0][0], ":", 2);
        String openEndTime = insertAt(timezone[0][1], ":", 2);

        String closeStartTime = insertAt(timezone[1][0], ":", 2);

        String closeEndTime = insertAt(timezone[1][1], ":", 2);


        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try {
            Date date1 = format.parse(openStartTime);
            Date date2 = format.parse(openEndTime);


            Date date3 = format.parse(closeStartTime);
            Date date4 = format.parse(closeEndTime);

            // pmStartCount is the number of morning minutes counting both ends, and plateCount the
            // whole day, with one extra point when plateId is 2. Example: sessions 0930-1130 and
            // 1300-1500 give pmStartCount 121 and plateCount 241, or 242 for plateId 2.
            int pmStartCount = (int) (date2.getTime() - date1.getTime()) / 1000 / 60 + 1;
            int plateCount = pmStartCount + (int) (date4.getTime() - date3.getTime()) / 1000 / 60 + (plateId == 2 ? 1 : 0);
            klineResponse.count = plateCount;

            Date today = new Date();
            // date5 defaults to the device's current minute, but a data time longer than twelve
            // characters from the push, then from quoteItem, then from the newest point, replaces
            // it, so padding follows the time in the data. NumberUtil.roundTimeToMinute has to
            // return HHmm for the colon insert to give a parseable HH:mm.
            Date date5 = format.parse(format.format(today));

            // 以数据时间作为当前时间
            try {
                String currentTime = null;
                if (datetime != null && datetime.length() > 12) {
                    currentTime = insertAt(NumberUtil.roundTimeToMinute(datetime), ":", 2);
                } else if (quoteItem.datetime != null && quoteItem.datetime.length() > 12) {
                    currentTime = insertAt(NumberUtil.roundTimeToMinute(quoteItem.datetime), ":", 2);
                } else if (!(klineResponse.quotes == null || klineResponse.quotes.size() <= 0)) {
                    currentTime = insertAt(NumberUtil.roundTimeToMinute(klineResponse.quotes.get(klineResponse.quotes.size() - 1).datetime), ":", 2);
                }
                if (currentTime != null) {
                    date5 = parseTime(currentTime);
                }
            } catch (Exception e) {
                NetLog.logException(e);
            }

            // timeSpan is how many points should exist at date5: before the open it stays at zero
            // or the current size; in the morning it is the minutes since the open plus one, at
            // least one; during the break it is pmStartCount; in the afternoon it is pmStartCount
            // plus the minutes since the afternoon open, plus one for plateId 2; from the close on
            // it is plateCount. With the sessions above, 10:00 gives 31, 12:00 gives 121 and 13:10
            // gives 131, or 132 for plateId 2.
            int timeSpan = 0;
            if (date5.getTime() - date1.getTime() < 0) {
                // Before the open, points from an earlier day than the push are dropped: the
                // cached one-day series under the suffixed code is removed and quotes cleared, so
                // the flat branch below rebuilds from the previous close. Points of the pushed day
                // are kept and counted. Market "cff" skips this, leaving timeSpan at zero.
                String lastQuotesTime = "";
                if (!"cff".equals(quoteItem.market)) {
                    if (klineResponse.quotes != null && klineResponse.quotes.size() > 0) {
                        lastQuotesTime = klineResponse.quotes.get(klineResponse.quotes.size() - 1).datetime;
                        if (!TextUtils.isEmpty(datetime) && !TextUtils.isEmpty(lastQuotesTime) && datetime.length() >= 8
                                && lastQuotesTime.length() >= 8 && !datetime.substring(0, 8).equals(lastQuotesTime.substring(0, 8))) {
                            //昨日的走势数据
                            ChartDataManager.getInstance().removeData(currentChartType, thisCode);

                            klineResponse.quotes = null;
                        } else {
                            timeSpan = klineResponse.quotes.size();
                        }
                    }
                }
            } else if (date5.getTime() - date1.getTime() >= 0 && date5.getTime() - date2.getTime() < 0) {
                long hdTime = date5.getTime() - date1.getTime();
                timeSpan = (int) hdTime / 1000 / 60 + 1;
                if (timeSpan < 1) {
                    timeSpan = 1;
                }

            } else if (date5.getTime() - date2.getTime() >= 0 && date5.getTime() - date3.getTime() < 0) {
                timeSpan = pmStartCount;
            } else if (date5.getTime() - date3.getTime() >= 0 && date5.getTime() - date4.getTime() < 0) {
                timeSpan = (int) (pmStartCount + (date5.getTime() - date3.getTime()) / 1000L / 60L);
                if (plateId == 2) {
                    timeSpan++;
                }
            } else if (date5.getTime() - date4.getTime() >= 0) {
                timeSpan = plateCount;
            }


            // With no points, a flat series at the previous close is built for the expected
            // minutes, dated with the day chosen below.
            if (klineResponse.quotes == null || klineResponse.quotes.size() <= 0) {

                klineResponse.quotes = new CopyOnWriteArrayList<OHLCItem>();
                prevClose = getPrevClose(quoteItem, fromCurrentTimeShare);
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMdd");

                if (datetime == null) {//串中没有时间
                    if (quoteItem.datetime != null) {//服务端有时间，则使用服务端的
                        datetime = quoteItem.datetime.substring(0, 8);
                    } else {
                        String currentDate = simpleDateFormat1.format(today);//用的是本地的时间
                        datetime = currentDate;
                    }
                } else {//使用推送过来的数据
                    datetime = datetime.substring(0, 8);
                }


                // Morning points run from the open, one per minute, up to pmStartCount of them.
                int forCount = timeSpan;
                if (timeSpan >= pmStartCount) {
                    forCount = pmStartCount;
                }

                for (int k = 0; k < forCount; k++) {
                    Date date = new Date();
                    date.setTime(date1.getTime() + k * 1000 * 60);
                    String periodDate = datetime + formatHHmm(date);
                    OHLCItem item = new OHLCItem();
                    {
                        item.closePrice = prevClose;
                        item.datetime = periodDate;
                        clearVolume(item);
                        item.referencePrice = prevClose;

                        item.iopv = quoteItem.iopv;
                        item.iopvPre = quoteItem.iopvPre;
                        klineResponse.quotes.add(item);
                    }
                }
                // Afternoon points continue the index from pmStartCount. For plateId 1 the loop
                // starts one index later and its end moves up by one, so its first afternoon point
                // is one minute after the afternoon open; plateId 2 includes the open minute. At
                // 13:10 with the sessions above, plateId 1 adds 1301 to 1310 (131 points in all)
                // and plateId 2 adds 1300 to 1310 (132).
                if (timeSpan < plateCount) {
                    plateCount = timeSpan;
                }
                int startFor = pmStartCount;
                if (plateId == 1) {
                    startFor = pmStartCount + 1;
                    plateCount++;
                }
                for (int k = startFor; k < plateCount; k++) {
                    Date date = new Date();
                    date.setTime(date3.getTime() + (k - pmStartCount) * 1000 * 60);
                    String periodDate = datetime + formatHHmm(date);
                    OHLCItem item = new OHLCItem();
                    {
                        item.closePrice = prevClose;
                        item.datetime = periodDate;
                        clearVolume(item);
                        item.referencePrice = prevClose;
                        item.iopv = quoteItem.iopv;
                        item.iopvPre = quoteItem.iopvPre;
                        klineResponse.quotes.add(item);
                    }
                }


            } else {

                // Points exist but fewer than expected, so missing minutes are filled with copies
                // of the preceding point.
                if (klineResponse.quotes.size() < timeSpan) {
                    OHLCItem oldItem = klineResponse.quotes.get(0);
                    //判断是否有开始时间
                    String oldItemStartTime = oldItem.datetime.substring(8, oldItem.datetime.length());
                    // When the first point is not at the open, an open point is prepended, priced
                    // with the day's reference price from quoteMap, or the previous close when
                    // that is missing, with the day's cached iopvPre or else quoteItem's. It also
                    // goes to the front of oldQuotes, so it is part of the range input.
                    if (!oldItemStartTime.equals(openStartTime.replace(":", ""))) {
                        OHLCItem item = new OHLCItem();
                        item.datetime = klineResponse.quotes.get(0).datetime.substring(0, 8) + openStartTime.replace(":", "");
                        String extendData = null;

                        if (klineResponse.quoteMap != null && !TextUtils.isEmpty(klineResponse.quoteMap.get(item.datetime.substring(0, 8)))) {
                            extendData = klineResponse.quoteMap.get(item.datetime.substring(0, 8));
                        } else {
                            extendData = fPreCloseQuote + "";
                        }
                        item.referencePrice = extendData;
                        item.closePrice = extendData;

                        clearVolume(item);


                        if (klineResponse.quoteMapExtra != null && !TextUtils.isEmpty(klineResponse.quoteMapExtra.get(item.datetime.substring(0, 8)))) {
                            extendData = klineResponse.quoteMapExtra.get(item.datetime.substring(0, 8));
                        } else {
                            extendData = quoteItem.iopvPre;
                        }
                        item.iopvPre = extendData;
                        oldQuotes.add(0, item);
                        if (klineResponse.quotes.size() < timeSpan) {
                            klineResponse.quotes.add(0, item);
                        }

                    }
                    // startIndex tracks the point that should sit at index k; with the open point
                    // at index 0 both start at 1, and with a single point startIndex stays 0.
                    OHLCItem item;
                    int startIndex;
                    if (1 >= klineResponse.quotes.size())
                        startIndex = 0;
                    else
                        startIndex = 1;
                    String day = klineResponse.quotes.get(startIndex).datetime.substring(0, 8);
                    int forTimeSpan = timeSpan;
                    if (timeSpan >= pmStartCount)
                        forTimeSpan = pmStartCount;
                    // For each morning minute k, the expected datetime is the day plus the open
                    // plus k minutes. If the point at startIndex has another time, a copy goes in
                    // at k; that point moves to k+1, and the increment of startIndex keeps it
                    // under inspection. The copy comes from the point before startIndex, or from
                    // startIndex itself when it is the last point and k is past it; when the
                    // series is already full, the last point is dropped to keep the size.
                    for (int k = 1; k < forTimeSpan; k++) {
                        Date dateTimeSpan = new Date();
                        dateTimeSpan.setTime(date1.getTime() + k * 1000 * 60);
                        String periodDate = day + formatHHmm(dateTimeSpan);
                        item = klineResponse.quotes.get(startIndex);
                        if (item == null) {
                            NetLog.logWarning("走势线数据异常");
                            break;
                        }
                        // Example: points at 0930 and 0933. At k=1 the 0933 point mismatches 0931,
                        // so a copy of 0930 is inserted at 1; at k=2 it mismatches 0932 and a copy
                        // of the new 0931 goes in at 2; at k=3 it matches.
                        if (!item.datetime.equals(periodDate)) {
                            if (k <= startIndex || startIndex != klineResponse.quotes.size() - 1) {
                                item = klineResponse.quotes.get(startIndex - 1);
                            }

                            OHLCItem item1 = new OHLCItem();
                            item1.averagePrice = item.averagePrice;
                            item1.closePrice = item.closePrice;
                            item1.datetime = periodDate;
                            clearVolume(item1);
                            item1.referencePrice = item.referencePrice;

                            item1.iopv = item.iopv;

                            item1.iopvPre = item.iopvPre;
                            if (klineResponse.quotes.size() < timeSpan) {
                                klineResponse.quotes.add(k, item1);
                            } else {
                                klineResponse.quotes.add(k, item1);
                                klineResponse.quotes.remove(klineResponse.quotes.size() - 1);
                            }
                        }
                        startIndex++;
                        // startIndex is clamped to the last index, so at the tail the same last
                        // point is inspected for each remaining minute.
                        if (startIndex >= klineResponse.quotes.size()) {
                            startIndex--;
                        }
                    }
                    if (timeSpan < plateCount) {
                        plateCount = timeSpan;
                    }
                    // A point one minute after the morning close, or one minute after the
                    // afternoon close, is folded into the last morning slot at pmStartCount - 1:
                    // its prices and iopv values replace that slot's, its volume is added and the
                    // point is removed. Example: a 1131 point with volume 50 merges into 1130,
                    // whose volume 100 becomes 150.
                    if (pmStartCount < plateCount) {
                        OHLCItem amLastItem = klineResponse.quotes.get(startIndex);
                        String currentAmDatetime = amLastItem.datetime;
                        Date date11 = new Date();
                        date11.setTime(date2.getTime() + 60000L);
                        Date date22 = new Date();
                        date22.setTime(date4.getTime() + 60000L);
                        if (currentAmDatetime.endsWith(formatHHmm(date11)) || currentAmDatetime.endsWith(formatHHmm(date22))) {
                            // 合并到上午最后一分钟
                            int amEndIndex = pmStartCount - 1;
                            klineResponse.quotes.get(amEndIndex).averagePrice = amLastItem.averagePrice;
                            klineResponse.quotes.get(amEndIndex).closePrice = amLastItem.closePrice;
                            klineResponse.quotes.get(amEndIndex).tradeVolume = "" + (NumberUtil.toInt(klineResponse.quotes.get(amEndIndex).tradeVolume) + NumberUtil.toInt(amLastItem.tradeVolume));
                            klineResponse.quotes.get(amEndIndex).referencePrice = amLastItem.referencePrice;

                            klineResponse.quotes.get(amEndIndex).iopv = amLastItem.iopv;
                            klineResponse.quotes.get(amEndIndex).iopvPre = amLastItem.iopvPre;
                            klineResponse.quotes.remove(amLastItem);
                            if (startIndex >= klineResponse.quotes.size()) {
                                startIndex--;
                            }
                        }
                    }

                    // The afternoon loop mirrors the morning one. For plateId 1 both ends shift by
                    // one and copies go in at k - 1, because plateId 1 has no slot for the
                    // afternoon open minute, so minute open+j sits at index pmStartCount + j - 1.
                    // Copies are inserted only while the size does not exceed timeSpan.
                    int endIndex = pmStartCount;
                    if (1 == plateId) {
                        endIndex += 1;
                        plateCount += 1;
                    }
                    for (int k = endIndex; k < plateCount; k++) {
                        Date date = new Date();
                        date.setTime(date3.getTime() + (k - pmStartCount) * 1000 * 60);
                        String periodDate = day + formatHHmm(date);
                        item = klineResponse.quotes.get(startIndex);
                        if (item == null) {
                            NetLog.logWarning("走势线数据异常");
                            break;
                        }
                        if (!item.datetime.equals(periodDate)) {
                            if (k <= (plateId == 1 ? startIndex + 1 : startIndex) || startIndex != klineResponse.quotes.size() - 1) {
                                item = klineResponse.quotes.get(startIndex - 1);
                            }
                            OHLCItem item1 = new OHLCItem();
                            {
                                item1.averagePrice = item.averagePrice;
                                item1.closePrice = item.closePrice;
                                item1.datetime = periodDate;
                                clearVolume(item1);
                                item1.referencePrice = item.referencePrice;
                                item1.iopv = item.iopv;
                                item1.iopvPre = item.iopvPre;
                                if (klineResponse.quotes.size() <= timeSpan) {
                                    if (plateId == 2) {
                                        klineResponse.quotes.add(k, item1);
                                    } else if (1 == plateId) {
                                        klineResponse.quotes.add(k - 1, item1);
                                    }
                                }
                            }
                        }
                        startIndex++;
                        if (startIndex >= klineResponse.quotes.size()) {
                            startIndex--;
                        }
                    }
                } else {
                    if (plateId == 2 && klineResponse.quotes.size() > pmStartCount) {
                        OHLCItem amLastItem = klineResponse.quotes.get(pmStartCount - 1);
                        String day = amLastItem.datetime.substring(0, 8);
                        Date date = new Date();
                        date.setTime(date3.getTime());
                        String periodDate = day + formatHHmm(date);
                        if (!periodDate.substring(8, 12).equals(closeStartTime.replace(":", ""))) {
                            OHLCItem item = new OHLCItem();
                            item.averagePrice = amLastItem.averagePrice;
                            item.closePrice = amLastItem.closePrice;
                            item.datetime = periodDate;
                            clearVolume(item);
                            item.iopv = amLastItem.iopv;
                            item.iopvPre = amLastItem.iopvPre;
                            item.referencePrice = amLastItem.referencePrice;
                            if (klineResponse.quotes.size() <= timeSpan) {
                                klineResponse.quotes.add(pmStartCount, item);
                            }
                        }
                    }
                    // A series longer than the point count reached at date5 is cut back to
                    // timeSpan from the end.
                    if (klineResponse.quotes.size() > timeSpan) {//删除多余点
                        while (klineResponse.quotes.size() > timeSpan) {
                            klineResponse.quotes.remove(klineResponse.quotes.size() - 1);
                        }
                    }
                }
            }

        } catch (ParseException e) {
            NetLog.logException(e);
        }


        // The range comes from the pre-fill snapshot with the previous close; index 0 is used as
        // the maximum, 1 as the minimum and 3 as the percentage, and index 2 is not read here.
        float[] range = OhlcMerger.computeRange(oldQuotes, fPreCloseQuote);

        klineResponse.rangeMax = range[0];
        klineResponse.rangeMin = range[1];
        klineResponse.preClose = fPreCloseQuote;
        klineResponse.rangePercent = range[3];

    }


    /**
     * Writes the data day, the first eight characters of klineResponse.code or else of
     * quoteItem.datetime, into the first free slot of fields. The free slot is found by counting
     * non-empty entries, which relies on fillDateList filling slots from the front; with every
     * slot taken the day is not added. Any exception, such as a null fields list, is logged and
     * skips fillDetailMap.
     */
    public static void fillChartData(QuoteItem quoteItem, KlineResponse klineResponse) {
        try {

            ArrayList<String> list = klineResponse.fields;
            String name = "";

            if (klineResponse.code != null && klineResponse.code.length() >= 8) {
                name = klineResponse.code.substring(0, 8);
            } else if (quoteItem != null && quoteItem.datetime != null && quoteItem.datetime.length() >= 8) {
                name = quoteItem.datetime.substring(0, 8);
            }

            if (!list.contains(name)) {
                int n = list.size();
                int index = 0;
                for (int k = 0; k < n; k++) {
                    if (!TextUtils.isEmpty(list.get(k))) {
                        index++;
                    }
                }
                if (index < n) {
                    list.set(index, name);
                }
            }
            fillDetailMap(quoteItem.market, quoteItem.subtype, klineResponse, klineResponse.fields);
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    /**
     * 计算历史数据
     */
    private static void fillQuoteInfo(KlineResponse klineResponse, String currentChartType, String historyData, String lastPrice, String datetime, String thisCode, String market, String groupId) {
        {

            // The history group goes to KLineParser.parseRawKLine with a previous close taken from
            // the newest parsed point, or the cached series, or finally the last reference price
            // from the push; the result is stored in klineResponse.request.
            String prevClose = getLastClose(klineResponse.quotes, currentChartType, thisCode);

            if (TextUtils.isEmpty(prevClose)) {
                prevClose = lastPrice;
            }
            klineResponse.request = KLineParser.parseRawKLine(historyData, prevClose, lastPrice, datetime, thisCode, market, groupId);
        }
    }


    /**
     * Does the same record parsing as group 0 of parseChartResponse, but takes the reference-price
     * map from the caller, so prices parsed from the caller's reference group are already in
     * place. The iopvPre map is loaded here, and both maps are written back and attached to resp.
     */
    private static void parseItemsWithMap(KlineResponse resp,
                                          String quotesWithDate,   // 值串数据（如 sArr[0]）
                                          String market, String groupId, String chartType, String code,
                                          ConcurrentHashMap<String, String> referencePriceMap) {

        ConcurrentHashMap<String, String> tempMap1 = ChartDataManager.getInstance().getDetailMap(chartType, code);
        if (tempMap1 == null)
            tempMap1 = new ConcurrentHashMap<>();

        if (!TextUtils.isEmpty(quotesWithDate)) {
            String[] strArr = quotesWithDate.split(Separators.recordSeparator);
            if (strArr.length > 0) {
                resp.quotes = new CopyOnWriteArrayList<>();
                for (String quote : strArr) {
                    OHLCItem item = new OHLCItem();
                    String[] record = quote.split(Separators.fieldSeparator);
                    // 遍历字段映射
                    for (int i = 0; i < FIELD_NAMES.length; i++) {
                        if (i == 4) {
                            if (market.equals("bj")) {
                                if (record.length >= 5) {
                                    MapUtils.putIfNotNull(referencePriceMap, item.datetime.substring(0, 8), NumberUtil.formatWithExchangeRules(Base93.getDecodeNumber(record[i]), market, groupId));
                                }
                            }

                            String referencePrice = referencePriceMap.get(item.datetime.substring(0, 8)) == null ? "" : referencePriceMap.get(item.datetime.substring(0, 8));

                            if (TextUtils.isEmpty(referencePrice)) {
                                if (record.length >= 5) {
                                    referencePrice = NumberUtil.formatWithExchangeRules(Base93.getDecodeNumber(record[i]), market, groupId);
                                }
                            }
                            setItemField(FIELD_NAMES[i], item, referencePrice);
                            continue;
                        }


                        // 处理剩余的元素（摘要是第五个数据，服务端不一定有所以跳过）
                        if (i < record.length) {
                            if (i == 6) {
                                String p = tempMap1.get(item.datetime.substring(0, 8));
                                if (TextUtils.isEmpty(p)) {
                                    //缓存中没有iopvPre，使用解析值并缓存
                                    String value = NumberUtil.formatWithExchangeRules(Base93.getDecodeNumber(record[i]), market, groupId);
                                    setItemField(FIELD_NAMES[i], item, value);
                                    MapUtils.putIfNotNull(tempMap1, item.datetime.substring(0, 8), value);
                                } else {
                                    //缓存中有iopvPre，优先使用
                                    setItemField(FIELD_NAMES[i], item, p);
                                }
                            } else {
                                setItemField(FIELD_NAMES[i], item, record[i]);
                            }
                        }
                    }

                    convertItemFields(item, market, groupId);

                    //过滤开盘时间之前的数据
                    if (!isBeforeTime(getItemOpenTime(market, groupId), item.datetime)) {
                        resp.quotes.add(item);
                    }
                }
            }
        }
        ChartDataManager.getInstance().saveMap(chartType, code, referencePriceMap);
        resp.quoteMap = referencePriceMap;
        ChartDataManager.getInstance().putMap(chartType, code, tempMap1);
        resp.quoteMapExtra = tempMap1;
    }

    /**
     * Callers pass reference_price and iopvPre already decoded and formatted, which is why those
     * two bypass decoding; a name with no case leaves the item unchanged.
     */
    private static void setItemField(String fieldName, OHLCItem item, String value) {
        // reference_price 与 iopvPre 不做 Base93 解码
        String processedValue = (fieldName.equals("reference_price") ||
                fieldName.equals("iopvPre"))
                ? value
                : Base93.getDecodeNumber(value);

        switch (fieldName) {
            case "datetime":
                item.datetime = processedValue;
                break;
            case "openPrice":
                item.openPrice = processedValue;
                break;
            case "highPrice":
                item.highPrice = processedValue;
                break;
            case "lowPrice":
                item.lowPrice = processedValue;
                break;
            case "closePrice":
                item.closePrice = processedValue;
                break;
            case "tradeVolume":
                item.tradeVolume = processedValue;
                break;
            case "averagePrice":
                item.averagePrice = processedValue;
                break;
            case "reference_price":
                item.referencePrice = processedValue;
                break;
            case "iopv":
                item.iopv = processedValue;
                break;
            case "iopvPre":
                item.iopvPre = processedValue;
                break;
            case "buyNum":
                item.buyNum = processedValue;
                break;
            case "sellNum":
                item.sellNum = processedValue;
        }
    }


    /**
     * For the day of klineResponse.code, the cached reference price becomes preClosePrice and the
     * cached iopvPre becomes iopvPre, each only when present. It also rewrites quoteItem.market
     * with stripPrefix and sets quoteItem.datetime to klineResponse.code, which the trade info
     * lookup and timeSpan calculation read later. A null klineResponse.code throws before any
     * change, and the exception is only logged.
     */
    private static void loadPrevCloseInfo(String currentChartType, QuoteItem quoteItem, KlineResponse klineResponse) {
        try {


            String checkDate = klineResponse.code.substring(0, 8);
            quoteItem.market = MarketLevelManager.getInstance().stripPrefix(quoteItem.code);
            if (ChartDataManager.getInstance().getStringMap(currentChartType, quoteItem.code).get(checkDate) != null) {
                quoteItem.preClosePrice = ChartDataManager.getInstance().getStringMap(currentChartType, quoteItem.code).get(checkDate);
            }
            quoteItem.datetime = klineResponse.code;

            if (ChartDataManager.getInstance().getDetailMap(currentChartType, quoteItem.code).get(checkDate) != null) {
                quoteItem.iopvPre = ChartDataManager.getInstance().getDetailMap(currentChartType, quoteItem.code).get(checkDate);
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    /**
     * 填充走势数据
     */
    public static void fillChart(String currentChartType, QuoteItem quoteItem, KlineResponse klineResponse, int plateId, boolean fromCurrentTimeShare) {

        // Only one-day and five-day charts use the cached series; any other chart type starts from
        // an empty list, so only the pushed points are used.
        CopyOnWriteArrayList<OHLCItem> reDrawnquotes = null;
        String thisCode = withHkdSuffix(quoteItem.code);
        if (currentChartType.equals("ChartTypeOneDay") || currentChartType.equals("ChartTypeFiveDay")) {
            // 走势线的情况需要处理缓存数据
            reDrawnquotes = ChartDataManager.getInstance().getChartItems(currentChartType, thisCode);

            if (!fromCurrentTimeShare) {//不是分时
                //校验上次更新的缓存数据和第一次接收到的推送数据是否是同一天的数据
                if (klineResponse.code != null && klineResponse.code.length() >= 8 && reDrawnquotes != null
                        && !reDrawnquotes.isEmpty() && !klineResponse.code.substring(0, 8).equals(reDrawnquotes.get(reDrawnquotes.size() - 1).datetime.substring(0, 8))
                        && "ChartTypeOneDay".equals(currentChartType)
                ) {//不是同一天 则清空数据
                    ChartDataManager.getInstance().removeData(currentChartType, thisCode);
                    reDrawnquotes = null;
                }
            }
        } else {
            reDrawnquotes = new CopyOnWriteArrayList<>();
        }

        if (reDrawnquotes == null) {
            reDrawnquotes = new CopyOnWriteArrayList<OHLCItem>();
        }

        CopyOnWriteArrayList<OHLCItem> quotes_load = klineResponse.quotes;

        // With a cache, the new points are merged in with mergeChartItems, which replaces cached
        // points from the first new time onward; with no new points the cache is copied. The
        // five-day chart is then cut back to its newest five days. With no cache the pushed points
        // are used alone.
        if (reDrawnquotes != null && reDrawnquotes.size() > 0) {
            if (klineResponse.quotes == null) {
                klineResponse.quotes = new CopyOnWriteArrayList<>(reDrawnquotes);
            } else {
                klineResponse.quotes = mergeChartItems(reDrawnquotes, quotes_load);
                if (currentChartType.equals("ChartTypeFiveDay")) {
                    klineResponse.quotes = keepRecentDays(klineResponse.quotes);
                }

            }
        }


        // A response code shorter than twelve characters carries no minute, so quoteItem.datetime
        // is used as the data time instead.
        if (TextUtils.isEmpty(klineResponse.code) || klineResponse.code.length() < 12) {
            klineResponse.code = quoteItem.datetime;
        }

        {

            // Day slots are rebuilt from the merged series on every call.
            klineResponse.fields = fillDateList(quoteItem.market, quoteItem.subtype, klineResponse, currentChartType);

            if (quoteItem.code != null) {
                if (klineResponse.quotes != null) {
                    CopyOnWriteArrayList<OHLCItem> listTemp = new CopyOnWriteArrayList<>();
                    // The series is handed to the cache before any filler points are added and as
                    // a list separate from klineResponse.quotes, so the inserts made by the fill
                    // methods below do not change that list.
                    listTemp.addAll(klineResponse.quotes);
                    ChartDataManager.getInstance().saveChartItems(currentChartType, thisCode, listTemp);
                }
            }

            //港股 1400 的成交量需要置为0
            if (quoteItem.code != null && quoteItem.code.contains("hk")) {
                if (quoteItem.subtype != null && !quoteItem.subtype.equals("")) {
                    if (quoteItem.subtype.equals("1400") && klineResponse != null && klineResponse.quotes != null && klineResponse.quotes.size() > 0) {
                        for (int ik = 0; ik < klineResponse.quotes.size(); ik++) {
                            klineResponse.quotes.get(ik).tradeVolume = "0";
                        }
                    }
                }
            }

            // The order matters: fillChartData adds the data day to fields before fillFiveDayChart
            // counts the days in it, and calcAverageValue runs on the already padded one-day
            // series.
            if ("ChartTypeOneDay".equals(currentChartType)) {
                applySmoothing(quoteItem.code, klineResponse);
            }

            fillChartData(quoteItem, klineResponse);

            if (currentChartType.equals("ChartTypeOneDay")) {//一日数据
                fillOneDayChart(quoteItem, plateId, klineResponse, fromCurrentTimeShare);

                calcAverageValue(klineResponse.quotes, quoteItem, "ChartTypeOneDay");

            } else if (currentChartType.equals("ChartTypeFiveDay")) {//五日数据
                fillFiveDayChart(quoteItem, plateId, klineResponse, fromCurrentTimeShare);
            }
        }

    }

    /**
     * For the four listed codes, every point after the first gets smoothDiff = A - B, where A =
     * (previous A + 2 × average) / 3 and B = (2 × previous B + 2 × average) / 4, both seeded with
     * the first point's averagePrice; the first point gets null. Example: averages 10 then 13 give
     * A = 12 and B = 11.5, so smoothDiff is 0.5. Other codes are left untouched.
     */
    private static void applySmoothing(String code, KlineResponse klineResponse) {

        //只对这几个指数做处理
        if (code.equals("000001.sh") || code.equals("399001.sz") || code.equals("399005.sz") || code.equals("399006.sz")) {
            if (klineResponse.quotes != null && klineResponse.quotes.size() > 0) {
                CopyOnWriteArrayList<OHLCItem> itemList = klineResponse.quotes;
                ArrayList<Float> mas5 = new ArrayList<>();
                ArrayList<Float> ema = new ArrayList<>();

                for (int i = 0; i < itemList.size(); i++) {
                    if (i > 0) {
                        float ma5 = 0;
                        if (mas5.size() > 0) {
                            ma5 = mas5.get(mas5.size() - 1);
                        } else {
                            ma5 = NumberUtil.toFloat(itemList.get(0).averagePrice);
                        }

                        float value = (1 * ma5 + ((2) * NumberUtil.toFloat(itemList.get(i).averagePrice))) / 3.00f;
                        mas5.add(value);

                        float emaValue = 0;
                        if (ema.size() > 0) {
                            emaValue = ema.get(ema.size() - 1);
                        } else {
                            emaValue = NumberUtil.toFloat(itemList.get(0).averagePrice);
                        }

                        float n_value = (2 * emaValue + ((2) * NumberUtil.toFloat(itemList.get(i).averagePrice))) / 4.00f;
                        ema.add(n_value);
                        itemList.get(i).setSmoothDiff(mas5.get(i) - ema.get(i));
                    } else {
                        mas5.add(NumberUtil.toFloat(itemList.get(0).averagePrice));
                        ema.add(NumberUtil.toFloat(itemList.get(0).averagePrice));
                        itemList.get(i).setSmoothDiff(null);

                    }

                    if (i < klineResponse.quotes.size() && klineResponse.quotes.get(i) != null) {
                        klineResponse.quotes.get(i).setSmoothDiff(itemList.get(i).getSmoothDiff());
                    }
                }
            }
        }
    }

    /**
     * Builds infoLevelMap afresh: each non-empty day in list maps to two TradingHours, the morning
     * and afternoon sessions from timezone as HHmm, with empty open and close time strings. Trade
     * info is looked up by source1 plus source2, then by source1 alone; with none found,
     * infoLevelMap is left as it was.
     */
    private static void fillDetailMap(String source1, String source2, KlineResponse klineResponse, ArrayList<String> list) {
        String code = source1 + (TextUtils.isEmpty(source2) ? "" : source2);
        TradeInfo tradeInfo = TradeTimeConfig.getStockInfo(code);

        if (tradeInfo == null || tradeInfo.timezone == null) {
            // 找不到时按市场查找
            tradeInfo = TradeTimeConfig.getStockInfo(source1);
        }

        if (tradeInfo == null || tradeInfo.timezone == null) {
            return;
        }
        String[][] timezone = tradeInfo.timezone;

        try {
            klineResponse.infoLevelMap = new HashMap<String, List<TradingHours>>();
            for (String k : list) {
                if (!TextUtils.isEmpty(k)) {
                    List<TradingHours> hoursList = new ArrayList<>();
                    TradingHours t = new TradingHours();
                    t.setOpenHhMm(timezone[0][0]);
                    t.setCloseHhMm(timezone[0][1]);
                    t.setOpenTime("");
                    t.setCloseTime("");
                    hoursList.add(t);

                    t = new TradingHours();
                    t.setOpenHhMm(timezone[1][0]);
                    t.setCloseHhMm(timezone[1][1]);
                    t.setOpenTime("");
                    t.setCloseTime("");
                    hoursList.add(t);

                    klineResponse.infoLevelMap.put(k, hoursList);
                }
            }

        } catch (Exception e) {
            NetLog.logException(e);
        }
    }


    /**
     * 均量计算
     */
    public static void calcAverageValue(CopyOnWriteArrayList<OHLCItem> quotes, QuoteItem info, String chartType) {

        // Each point's averageValue is the running mean volume divided by ChartDataManager's
        // double value for chartType and the code, rounded to three decimals. Points at 1300 add
        // volume without raising the count. Example: volumes 100, 200 and a 1300 point of 60 give
        // 100, 150 and 180 before that division. Only codes ending in sz, hk or sh are processed.
        if (quotes == null || quotes.size() == 0)
            return;

        if (info == null || TextUtils.isEmpty(info.code))
            return;

        if (!info.code.endsWith("sz") && !info.code.endsWith("hk") && !info.code.endsWith("sh")) {//仅处理深圳、香港、上海

            return;
        }
        double total = 0;
        int count = 0;

        for (int i = 0; i < quotes.size(); i++) {


            OHLCItem item = quotes.get(i);


            if (!item.datetime.substring(8, 12).equals("1300")) {
                count++;
            }
            total += NumberUtil.toDouble(item.tradeVolume);

            item.averageValue = NumberUtil.formatDecimal(total / count / ChartDataManager.getInstance().getDoubleValue(chartType, info.code), 3);
        }
    }


    /**
     * 判断数据时间是否早于开盘时间
     */
    private static boolean isBeforeTime(long startTime, String datetime) {

        // Compares only the time of day: the point's datetime is rounded to a minute, given a
        // colon and parsed as HH:mm, the same scale as getItemOpenTime. If that parse fails, the
        // current local minute stands in, so the point is kept or dropped by the clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String thisTime = simpleDateFormat.format(new Date());

        Date date5 = null;
        try {
            date5 = simpleDateFormat.parse(thisTime);
        } catch (ParseException e) {
            NetLog.logException(e);

        }

        try {
            date5 = simpleDateFormat.parse(insertAt(NumberUtil.roundTimeToMinute(datetime), ":", 2));
        } catch (ParseException e) {
            NetLog.logException(e);
        }


        return date5.getTime() < startTime;

    }

    /**
     * Group 0 holds the minute records, group 1 the raw history for KLineParser and group 2 the
     * per-day reference prices. The reference prices are stored first, so parseItemsWithMap can
     * price each day's points from them.
     */
    public static KlineResponse parseMultiDayResponse(PushMessage pushMessage, String code, String chartType, String market, String groupId) {
        KlineResponse resp = new KlineResponse();
        resp.code = Base93.getDecodeNumber(pushMessage.properties.get("it"));

        if (TextUtils.isEmpty(pushMessage.code)) {
            return resp;
        }

        String[] baseMarketInfo = pushMessage.code.split(Separators.groupSeparator);
        if (baseMarketInfo.length == 0) {
            return resp;
        }

        ConcurrentHashMap<String, String> tempMap = ChartDataManager.getInstance().getStringMap(chartType, code);
        ConcurrentHashMap<String, String> referencePriceMap = tempMap == null ? new ConcurrentHashMap<>() : tempMap;

        // lastPrice ends as the formatted price of the last reference record and is the fallback
        // previous close for fillQuoteInfo; it stays empty when group 2 is absent.
        String lastPrice = "";
        if (baseMarketInfo.length > 2) {
            if (!TextUtils.isEmpty(baseMarketInfo[2])) {

                String[] strArr = baseMarketInfo[2].split(Separators.recordSeparator);
                if (strArr.length > 0) {
                    for (String s : strArr) {
                        String[] record = s.split(Separators.fieldSeparator);

                        if (record.length > 1) {
                            if (record.length > 2) {
                                ChartDataManager.getInstance().saveValue(chartType, code, NumberUtil.toDouble(record[2]) / NumberUtil.digitsField(market, groupId));
                            }
                            String key = Base93.getDecodeNumber(record[0]);

                            if (TextUtils.isEmpty(key)) {
                                key = resp.code;
                            }

                            String date = key.substring(0, 8);

                            lastPrice = Base93.getDecodeNumber(record[1]);
                            if (!TextUtils.isEmpty(lastPrice)) {
                                lastPrice = NumberUtil.formatWithExchangeRules(lastPrice, market, groupId);
                                MapUtils.putIfNotNull(referencePriceMap, date, lastPrice);
                            }

                        }
                    }

                }
            }
        }

        parseItemsWithMap(
                resp,
                baseMarketInfo[0],
                market,
                groupId,
                chartType,
                code,
                referencePriceMap
        );
        fillQuoteInfo(
                resp,
                chartType,
                baseMarketInfo.length > 1 ? baseMarketInfo[1] : null,
                lastPrice,
                resp.code,
                code,
                market,
                groupId
        );


        return resp;
    }


    /**
     * Parses an HH:mm string with a new formatter; a parse failure is logged and yields null.
     */
    private static Date parseTime(String s1) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date date5 = null;
        try {
            date5 = simpleDateFormat.parse(s1);
        } catch (ParseException e) {
            NetLog.logException(e);

        }

        return date5;

    }


    /**
     * 填充五日走势图数据
     */
    private static void fillFiveDayChart(QuoteItem quoteItem, int plateId, KlineResponse klineResponse, boolean fromCurrentTimeShare) {

        // Pads a five-day series day by day with the same session arithmetic as the one-day fill;
        // each listed day in fields owns the block of plateCount points starting at its slot index
        // times plateCount, and count is set for five full days.
        if (!quoteItem.code.endsWith(".cff") && !fromCurrentTimeShare) {
            loadPrevCloseInfo("ChartTypeFiveDay", quoteItem, klineResponse);
        }
        ArrayList<String> list = klineResponse.fields;
        String datetime = klineResponse.code;
        String prevClose = getPrevClose(quoteItem, fromCurrentTimeShare);
        float fPreCloseQuote = NumberUtil.toFloat(prevClose);
        if (fPreCloseQuote <= 0) {
            NetLog.logWarning("没有昨收");
            return;
        }

        CopyOnWriteArrayList<OHLCItem> oldQuotes = klineResponse.quotes == null ? null : new CopyOnWriteArrayList<OHLCItem>(
                klineResponse.quotes);

        TradeInfo tradeInfo = TradeTimeConfig.getStockInfo(quoteItem.market + quoteItem.subtype);
        if (tradeInfo == null || tradeInfo.timezone == null) {
            tradeInfo = TradeTimeConfig.getStockInfo(quoteItem.market);

        }
        if (tradeInfo == null || tradeInfo.timezone == null) {
            return;
        }

        String[][] timezone = tradeInfo.timezone;

        String openStartTime = insertAt(timezone[0][0], ":", 2);
        String openEndTime = insertAt(timezone[0][1], ":", 2);

        String closeStartTime = insertAt(timezone[1][0], ":", 2);
        String closeEndTime = insertAt(timezone[1][1], ":", 2);

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try {
            Date date1 = format.parse(openStartTime);
            Date date2 = format.parse(openEndTime);
            Date date3 = format.parse(closeStartTime);
            Date date4 = format.parse(closeEndTime);
            int pmStartCount = (int) (date2.getTime() - date1.getTime()) / 1000 / 60 + 1;
            int plateCount = pmStartCount + (int) (date4.getTime() - date3.getTime()) / 1000 / 60 + (plateId == 2 ? 1 : 0);
            klineResponse.count = plateCount * 5;

            Date today = new Date();
            Date date5 = format.parse(format.format(today));

            // 以数据时间作为当前时间
            try {
                String currentTime = null;
                if (datetime != null && datetime.length() > 12) {
                    currentTime = insertAt(NumberUtil.roundTimeToMinute(datetime), ":", 2);
                } else if (quoteItem.datetime != null && quoteItem.datetime.length() > 12) {
                    currentTime = insertAt(NumberUtil.roundTimeToMinute(quoteItem.datetime), ":", 2);
                } else if (!(klineResponse.quotes == null || klineResponse.quotes.size() <= 0)) {
                    currentTime = insertAt(NumberUtil.roundTimeToMinute(klineResponse.quotes.get(klineResponse.quotes.size() - 1).datetime), ":", 2);
                }
                if (currentTime != null) {
                    date5 = parseTime(currentTime);
                }
            } catch (Exception e) {
                NetLog.logException(e);
            }

            // lastDay starts as eight spaces so the prefix test below works when no day is listed;
            // the loop leaves it at the last non-empty slot and counts the listed days.
            String lastDay = "        ";
            int currentTimeCount = 0;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).equals("")) {
                        currentTimeCount++;
                        lastDay = list.get(i);
                    }
                }
            }

            // Every listed day but the last is complete, giving dayCount × plateCount points; when
            // quoteItem.datetime is on a different day than the last listed one, that day counts
            // as complete too. With plateCount 241, three listed days and a quote from the third
            // give 482 before today's minutes, and a quote from a later day gives 723.
            int dayCount = 0;
            if (currentTimeCount > 0) {
                dayCount = currentTimeCount - 1;
            }

            int timeSpan = dayCount * plateCount;

            if (quoteItem.datetime != null) {
                if (!quoteItem.datetime.startsWith(lastDay.substring(0, 8))) {
                    if (currentTimeCount > 0) {
                        timeSpan += plateCount;
                    }
                }
            }

            // Today's minutes are added as in the one-day fill; before the open one point is added
            // only when the newest point is on the pushed day and sits exactly at the open.
            if (date5.getTime() - date1.getTime() < 0) {
                String lastQuotesTime = "";
                if (!"cff".equals(quoteItem.market)) {
                    if (klineResponse.quotes != null && klineResponse.quotes.size() > 0) {
                        lastQuotesTime = klineResponse.quotes.get(klineResponse.quotes.size() - 1).datetime;
                        if (!TextUtils.isEmpty(datetime) && !TextUtils.isEmpty(lastQuotesTime) && datetime.length() >= 8
                                && lastQuotesTime.length() >= 8 && datetime.substring(0, 8).equals(lastQuotesTime.substring(0, 8)) && (openStartTime.replace(":", "").equals(lastQuotesTime.substring(8, lastQuotesTime.length())))) {
                            timeSpan++;
                        }
                    }
                }
            } else if (date5.getTime() - date1.getTime() >= 0 && date5.getTime() - date2.getTime() < 0) {
                timeSpan = timeSpan + (int) ((date5.getTime() - date1.getTime()) / 1000L / 60L) + 1;

            } else if (date5.getTime() - date2.getTime() >= 0 && date5.getTime() - date3.getTime() < 0) {
                timeSpan += pmStartCount;
            } else if (date5.getTime() - date3.getTime() >= 0 && date5.getTime() - date4.getTime() < 0) {
                timeSpan += (int) (pmStartCount + (date5.getTime() - date3.getTime()) / 1000L / 60L);
                if (plateId == 2) {
                    timeSpan++;
                }
            } else if (date5.getTime() - date4.getTime() >= 0) {
                timeSpan += plateCount;
            }

            // With no points, a flat day at the previous close is built only when a reference
            // price is cached for that day, and that day becomes the first slot.
            if (klineResponse.quotes == null || klineResponse.quotes.size() <= 0) {
                klineResponse.quotes = new CopyOnWriteArrayList<OHLCItem>();
                prevClose = getPrevClose(quoteItem, fromCurrentTimeShare);
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMdd");

                if (datetime == null) {
                    if (quoteItem.datetime != null) {
                        datetime = quoteItem.datetime.substring(0, 8);
                    } else {
                        datetime = simpleDateFormat1.format(today);
                    }
                } else {
                    datetime = datetime.substring(0, 8);
                }

                if (!TextUtils.isEmpty(ChartDataManager.getInstance().getStringMap("ChartTypeFiveDay", quoteItem.code).get(datetime))) {
                    //有昨收数据时才填充
                    int forCount = timeSpan >= pmStartCount ? pmStartCount : timeSpan;
                    for (int k = 0; k < forCount; k++) {
                        Date date = new Date();
                        date.setTime(date1.getTime() + k * 1000 * 60);
                        String periodDate = datetime + formatHHmm(date);
                        OHLCItem item = new OHLCItem();
                        {
                            item.closePrice = prevClose;
                            item.datetime = periodDate;
                            clearVolume(item);
                            item.referencePrice = prevClose;

                            item.iopv = quoteItem.iopv;
                            item.iopvPre = quoteItem.iopvPre;
                            klineResponse.quotes.add(item);
                        }
                    }
                    if (timeSpan < plateCount) {
                        plateCount = timeSpan;
                    }
                    int startFor = pmStartCount;
                    if (plateId == 1) {
                        startFor = pmStartCount + 1;
                        plateCount++;
                    }
                    for (int k = startFor; k < plateCount; k++) {
                        Date date = new Date();
                        date.setTime(date3.getTime() + (k - pmStartCount) * 1000 * 60);
                        String periodDate = datetime + formatHHmm(date);
                        OHLCItem item = new OHLCItem();
                        {
                            item.closePrice = prevClose;
                            item.datetime = periodDate;
                            clearVolume(item);
                            item.referencePrice = prevClose;

                            item.iopv = quoteItem.iopv;
                            item.iopvPre = quoteItem.iopvPre;
                            klineResponse.quotes.add(item);
                        }
                    }
                    list.set(0, datetime);
                }

            } else if (klineResponse.quotes.size() < timeSpan) {
                OHLCItem item;

                // Walks the listed days in order and stops at the first empty slot or the first
                // day without a cached reference price. The first day may get an open point
                // prepended, as in the one-day fill; later days get one inserted at dayStart when
                // the point there is missing or not at the open.
                for (int ik = 0; ik < list.size(); ik++) {
                    if (TextUtils.isEmpty(list.get(ik)) || TextUtils.isEmpty(ChartDataManager.getInstance().getStringMap("ChartTypeFiveDay", quoteItem.code).get(list.get(ik)))) {
                        break;
                    }
                    int dayStart = ik * plateCount;
                    String day = list.get(ik).substring(0, 8);
                    //判断是否加一个开始时间
                    if (ik == 0) {
                        item = klineResponse.quotes.get(dayStart);
                        String strTime = item.datetime.substring(8, item.datetime.length());
                        if (!strTime.equals(openStartTime.replace(":", ""))) {
                            item = new OHLCItem();
                            item.datetime = day + openStartTime.replace(":", "");
                            String extendData = null;

                            if (klineResponse.quoteMap != null && !TextUtils.isEmpty(klineResponse.quoteMap.get(item.datetime.substring(0, 8)))) {
                                extendData = klineResponse.quoteMap.get(item.datetime.substring(0, 8));
                            } else {
                                extendData = fPreCloseQuote + "";
                            }
                            item.referencePrice = extendData;
                            item.closePrice = extendData;


                            clearVolume(item);


                            if (klineResponse.quoteMapExtra != null && !TextUtils.isEmpty(klineResponse.quoteMapExtra.get(item.datetime.substring(0, 8)))) {
                                extendData = klineResponse.quoteMapExtra.get(item.datetime.substring(0, 8));
                            } else {
                                extendData = quoteItem.iopvPre;
                            }
                            item.iopvPre = extendData;

                            oldQuotes.add(0, item);
                            if (klineResponse.quotes.size() < timeSpan) {
                                klineResponse.quotes.add(0, item);
                            }

                        }
                    } else {

                        // If the day's block has not started yet, the catch leaves item null,
                        // which is handled like a point that is not at the open.
                        try {
                            item = klineResponse.quotes.get(dayStart);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            item = null;
                        }
                        if (item == null || !item.datetime.substring(8, item.datetime.length()).equals(openStartTime.replace(":", ""))) {
                            item = new OHLCItem();
                            item.datetime = day + openStartTime.replace(":", "");
                            String extendData = null;

                            if (klineResponse.quoteMap != null && !TextUtils.isEmpty(klineResponse.quoteMap.get(item.datetime.substring(0, 8)))) {
                                extendData = klineResponse.quoteMap.get(item.datetime.substring(0, 8));
                            } else {
                                extendData = fPreCloseQuote + "";
                            }
                            item.referencePrice = extendData;
                            item.closePrice = extendData;

                            clearVolume(item);


                            if (klineResponse.quoteMapExtra != null && !TextUtils.isEmpty(klineResponse.quoteMapExtra.get(item.datetime.substring(0, 8)))) {
                                extendData = klineResponse.quoteMapExtra.get(item.datetime.substring(0, 8));
                            } else {
                                extendData = quoteItem.iopvPre;
                            }
                            item.iopvPre = extendData;

                            if (klineResponse.quotes.size() < timeSpan) {
                                klineResponse.quotes.add(dayStart, item);
                            }
                        }
                    }

                    int startIndex = dayStart + 1 >= klineResponse.quotes.size() ? dayStart : dayStart + 1;

                    int endIndex = dayStart + pmStartCount;
                    // lessCount is how many of timeSpan's points fall on this day; on the last
                    // listed day it shortens the morning loop, and later the afternoon loop, so
                    // padding stops at date5. Example: dayStart 482 and timeSpan 513 leave 31
                    // points, so the morning loop ends before index 513.
                    int lessCount = timeSpan - dayStart;
                    int forStartTime = endIndex;
                    if (ik == dayCount && lessCount < pmStartCount) {
                        forStartTime = lessCount + dayStart;
                    }
                    //上午
                    for (int k = dayStart + 1; k < forStartTime; k++) {//首位已添加，故从下一位开始
                        Date date = new Date();
                        date.setTime(date1.getTime() + (k - dayStart) * 1000 * 60);
                        String periodDate = day + formatHHmm(date);
                        item = klineResponse.quotes.get(startIndex);
                        if (item == null) {
                            NetLog.logWarning("走势线数据异常");
                            break;
                        }
                        // Same gap rule as the one-day fill, with the minute counted from
                        // dayStart; copies go in only while the series is below timeSpan, so
                        // nothing is dropped from the end here.
                        if (!item.datetime.equals(periodDate)) {
                            if (k <= startIndex || startIndex != klineResponse.quotes.size() - 1) {
                                item = klineResponse.quotes.get(startIndex - 1);
                            }

                            OHLCItem item1 = new OHLCItem();
                            {
                                item1.averagePrice = item.averagePrice;
                                item1.closePrice = item.closePrice;
                                item1.datetime = periodDate;
                                clearVolume(item1);
                                item1.referencePrice = item.referencePrice;
                                item1.iopv = item.iopv;
                                item1.iopvPre = item.iopvPre;
                                if (klineResponse.quotes.size() < timeSpan) {
                                    klineResponse.quotes.add(k, item1);
                                }
                            }
                        }
                        startIndex++;

                        if (startIndex >= klineResponse.quotes.size()) {
                            startIndex--;
                        }
                    }

                    // The afternoon end is the day's block end, or dayStart plus lessCount on the
                    // last listed day.
                    forStartTime = dayStart + plateCount;
                    if (ik == dayCount && lessCount < plateCount) {
                        forStartTime = lessCount + dayStart;
                    }
                    // A point one minute after either session close is folded into the day's last
                    // morning slot, as in the one-day fill.
                    if (endIndex < forStartTime) {
                        OHLCItem amLastItem = klineResponse.quotes.get(startIndex);
                        String currentAmDatetime = amLastItem.datetime;
                        Date date11 = new Date();
                        date11.setTime(date2.getTime() + 60000L);
                        Date date22 = new Date();
                        date22.setTime(date4.getTime() + 60000L);
                        if (currentAmDatetime.endsWith(formatHHmm(date11)) || currentAmDatetime.endsWith(formatHHmm(date22))) {
                            // 合并到上午最后一分钟
                            int amEndIndex = endIndex - 1;
                            klineResponse.quotes.get(amEndIndex).averagePrice = amLastItem.averagePrice;
                            klineResponse.quotes.get(amEndIndex).closePrice = amLastItem.closePrice;
                            klineResponse.quotes.get(amEndIndex).tradeVolume = "" + (NumberUtil.toInt(klineResponse.quotes.get(amEndIndex).tradeVolume) + NumberUtil.toInt(amLastItem.tradeVolume));
                            klineResponse.quotes.get(amEndIndex).referencePrice = amLastItem.referencePrice;
                            klineResponse.quotes.get(amEndIndex).iopv = amLastItem.iopv;
                            klineResponse.quotes.get(amEndIndex).iopvPre = amLastItem.iopvPre;
                            klineResponse.quotes.remove(amLastItem);
                            if (startIndex >= klineResponse.quotes.size()) {
                                startIndex--;
                            }
                        }
                    }

                    //下午
                    if (1 == plateId) {
                        forStartTime += 1;
                        endIndex += 1;
                    }
                    for (int k = endIndex; k < forStartTime; k++) {
                        Date date = new Date();
                        date.setTime(date3.getTime() + (k - dayStart - pmStartCount) * 1000 * 60);
                        String periodDate = day + formatHHmm(date);
                        item = klineResponse.quotes.get(startIndex);
                        if (item == null) {
                            NetLog.logWarning("走势线数据异常");
                            break;
                        }
                        if (!item.datetime.equals(periodDate)) {
                            if (k <= startIndex || startIndex != klineResponse.quotes.size() - 1) {
                                item = klineResponse.quotes.get(startIndex - 1);
                            } else if (1 == plateId) {
                                try {
                                    SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmm");
                                    long prevSeconds = format1.parse(klineResponse.quotes.get(startIndex - 1).datetime).getTime() / 1000L;
                                    if (format1.parse(item.datetime).getTime() / 1000L - prevSeconds > 60L) {
                                        item = klineResponse.quotes.get(startIndex - 1);
                                    }
                                } catch (Exception e) {
                                    NetLog.logException(e);
                                }
                            }

                            OHLCItem item1 = new OHLCItem();
                            {
                                item1.averagePrice = item.averagePrice;
                                item1.closePrice = item.closePrice;
                                item1.datetime = periodDate;
                                clearVolume(item1);
                                item1.referencePrice = item.referencePrice;
                                item1.iopv = item.iopv;
                                item1.iopvPre = item.iopvPre;
                                if (klineResponse.quotes.size() <= timeSpan) {
                                    if (plateId == 2) {
                                        klineResponse.quotes.add(k, item1);
                                    } else if (1 == plateId) {
                                        klineResponse.quotes.add(k - 1, item1);
                                    }
                                }
                            }
                        }

                        startIndex++;

                        if (startIndex >= klineResponse.quotes.size()) {
                            startIndex--;
                        }
                    }
                }
            } else {
                // A series at or above timeSpan is cut back to timeSpan from the end.
                if (klineResponse.quotes.size() > timeSpan) {
                    while (klineResponse.quotes.size() > timeSpan) {
                        klineResponse.quotes.remove(klineResponse.quotes.size() - 1);
                    }
                }
            }


        } catch (ParseException e) {
            NetLog.logException(e);
        }

        // The range again comes from the pre-fill snapshot, which holds the open point prepended
        // for the first day but not those inserted for later days.
        float[] range = OhlcMerger.computeRange(oldQuotes, fPreCloseQuote);

        klineResponse.rangeMax = range[0];
        klineResponse.rangeMin = range[1];
        klineResponse.preClose = fPreCloseQuote;
        klineResponse.rangePercent = range[3];

    }

}
