/*
 * Fetches futures K-line bars and, for requests that track the latest data, completes the series
 * with a bar built from the live quote. requestKLineWithRange maps the period to a /dayk or /mink
 * path and a unit, builds the select list from the KLineResponseParser field names, and lets
 * FuturesHttpParameterUtil assemble the host, URL and headers. When the reply arrives, the parser
 * turns it into an FQListResponse. For an empty or '#'-suffixed end time, the quote is turned into
 * an OHLCItem, which appendKLine merges into the list or appends to it. requestKLine is the
 * shortcut for the newest bars with the default count.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.OHLCItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.KLineResponseParser;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.DateUtil;
import com.drateto.core.util.KlineBuilder;
import com.drateto.core.util.NumberUtil;
import com.drateto.core.util.PeriodTypes;

import java.util.concurrent.CopyOnWriteArrayList;

class KLineFuturesRequest extends ApiRequest {


    /**
     * Counts from 1 to 300 are used as given; any other count, including the -1 passed by
     * requestKLine, falls back to 300.
     */
    private boolean isValidCount(int count) {
        return count > 0 && count <= 300;
    }

    /**
     * 期货K 线推送，直接用最新价.
     *
     * @param param    the param
     * @param type     the type
     * @param callback the callback
     */
    public void requestKLine(QuoteItem param, String type, ResponseCallback callback) {
        // An empty end time with count -1 requests the newest bars, with begin "-301" and end
        // "-1", and adds live-quote completion.
        requestKLineWithRange(param, "", type, -1, callback);
    }

    /**
     * 期货K线合成.
     *
     * @param cdList     the kline list
     * @param timeType   the time type
     * @param dailyQuote the daily quote
     * @param chartItem  the latest bar
     */
    private CopyOnWriteArrayList<OHLCItem> appendKLine(CopyOnWriteArrayList<OHLCItem> cdList,
                                                       String timeType,
                                                       QuoteItem dailyQuote,
                                                       OHLCItem chartItem) {
        //分钟K不需要按需附加
        if (PeriodTypes.isMinuteK(timeType)) return cdList;

        //需要保证records和dailyQuote数据完整
        boolean isOldDataAndNewIgnored = dailyQuote != null &&
                !TextUtils.isEmpty(dailyQuote.symbol) &&
                dailyQuote.datetime != null &&
                cdList != null && chartItem != null &&
                chartItem.date != null;

        // The list comes back untouched unless the quote symbol and datetime, the list, the bar
        // and its date are all present; a null bar from the fallback path stops here.
        if (!isOldDataAndNewIgnored) return cdList;

        // A bar missing open, high, low or period is never merged or appended.
        if (!KlineBuilder.allNonEmpty(chartItem.open, chartItem.high, chartItem.low, chartItem.period)) return cdList;

        if (cdList.size() > 0) {
            int last = cdList.size() - 1;
            OHLCItem item = cdList.get(last);
            // Dates are compared as numbers, so both values need the same digit layout for their
            // order to hold.
            long itemDate = NumberUtil.toLong(chartItem.date);
            long itemDateLast = NumberUtil.toLong(item.date);

            if (timeType.equals("dayk")) {
                // A same-day update requires both amounts to be present, neither to equal "一", and
                // the new turnover to be larger than the stored one.
                boolean nowVerticalUp = chartItem.amount != null &&
                        item.amount != null &&
                        !"一".equals(chartItem.amount) &&
                        !"一".equals(item.amount) &&
                        NumberUtil.toFloat(chartItem.amount) > NumberUtil.toFloat(item.amount);

                // Example: with a last-bar amount of 1000 and a new amount of 1200 on the same
                // date, the merged bar replaces the last bar; an equal or smaller amount leaves
                // the list unchanged.
                boolean isDailyAppend = itemDate == itemDateLast && nowVerticalUp;

                if (isDailyAppend) {
                    int lastRecord = cdList.size() - 1;
                    // With isVerticalTrading false, the new bar keeps its own amount and volume
                    // and takes only open, and the wider high and low, from the stored bar.
                    mergeBar(chartItem, item, false);
                    cdList.set(lastRecord, chartItem);
                } else if(itemDate > itemDateLast) {
                    // A later date starts a new bar; an earlier date is ignored.
                    cdList.add(chartItem);
                }

            } else if (timeType.equals("weekk")) {
                // Week, month and year bars accept only a strictly later date; the same or an
                // earlier date returns the list as it is.
                if (itemDate <= itemDateLast) return cdList;

                // Example: a stored bar with amount 1000 and volume 10, followed by a later bar in
                // the same week with 500 and 5, gives a single bar with 1500 and 15 in the stored
                // bar's slot.
                boolean isSameWeek = DateUtil.isSameWeek(chartItem.date, item.date);
                if (isSameWeek) {
                    int lastRecord = cdList.size() - 1;
                    mergeBar(chartItem, item, true);
                    cdList.set(lastRecord, chartItem);
                }else{
                    cdList.add(chartItem);
                }
            } else if (timeType.equals("monthk")) {
                if (itemDate <= itemDateLast) return cdList;

                // Same rule as the week case, grouped by calendar month.
                boolean isSameMonth = DateUtil.isSameMonth(chartItem.date, item.date);
                if (isSameMonth) {
                    int lastRecord = cdList.size() - 1;
                    mergeBar(chartItem, item, true);
                    cdList.set(lastRecord, chartItem);
                } else {
                    cdList.add(chartItem);
                }
            } else if (timeType.equals("yeark")) {
                if (!(itemDate > itemDateLast))
                    return cdList;

                // Same rule again, grouped by calendar year; any other period string leaves the
                // list unchanged.
                boolean isSameYear = DateUtil.isSameYear(chartItem.date, item.date);
                if (isSameYear) {
                    int lastRecord = cdList.size() - 1;
                    mergeBar(chartItem, item, true);
                    cdList.set(lastRecord, chartItem);
                } else {
                    cdList.add(chartItem);
                }
            }

        } else {
            // An empty list receives the live bar as its only entry.
            cdList.add(chartItem);
        }

        return cdList;
    }

    /**
     * 将最新的OHLC bar 与已有的bar合成
     *
     * @param into  合成目标
     * @param from  已有bar
     *
     * @param isVerticalTrading 是否合并成交量和额
     * @return the merged bar
     */
    private OHLCItem mergeBar(OHLCItem into, OHLCItem from, boolean isVerticalTrading) {

        // The open comes from the older bar, and the high and low become the extremes of both
        // bars; for example, highs of 12 and 15 give 15.
        into.open = from.open;
        if (NumberUtil.toFloat(from.high) > NumberUtil.toFloat(into.high)) {
            into.high = from.high;
        }
        if (NumberUtil.toFloat(from.low) < NumberUtil.toFloat(into.low)) {
            into.low = from.low;
        }
        // The new close is kept unless it is empty or null.
        into.close = TextUtils.isEmpty(into.close) ? from.close : into.close;

        if (isVerticalTrading) {

            // Amounts are summed as floats and volumes as longs, then stored back as strings; for
            // example, "1000.5" and "500" give "1500.5".
            into.amount = "" + (NumberUtil.toFloat(from.amount) + NumberUtil.toFloat(into.amount));
            into.volume = "" + (NumberUtil.toLong(from.volume) + NumberUtil.toLong(into.volume));
        }
        return into;
    }

    /**
     * 期货K线请求 period:[1|5|15|30|60|120|day|week|month|year]
     *
     * @param quote       the quote
     * @param timeEndTime the time
     * @param period      the period
     * @param count       the count
     * @param callback    the callback
     */
    public void requestKLineWithRange(final QuoteItem quote,
                                      final String timeEndTime,
                                      final String period,
                                      int count,
                                      final ResponseCallback callback) {

        try {
            // Any exception raised while building or writing the log line is logged, and the
            // request continues.
            NetLog.notifyIfAllowed(KLineFuturesRequest.class.getSimpleName(), "KLineFuturesRequest:send: = " + quote.symbol + " " + period + " " + timeEndTime);
        } catch (Exception e) {
            NetLog.logException(e);
        }

        // One parser instance supplies the select field names and also parses the reply, so the
        // request and the parsing share one field list.
        final KLineResponseParser fieldParser = new KLineResponseParser();

        final ResultHandler handler = new ResultHandler() {
            @Override
            public void handleResult(ErrorInfo errorInfo) {
                dispatchError(callback, errorInfo);
            }

            @Override
            public void onMessage(PushMessage msg) {
                FQListResponse fqKlineRsp = fieldParser.parseKLine(msg.code, quote.priceRule, quote.volumeRule);
                // Only newest-bar requests (empty end time) and start-time requests ('#' suffix)
                // receive the live-quote bar; ranged history is passed through as parsed.
                if (TextUtils.isEmpty(timeEndTime) || timeEndTime.endsWith("#")) {
                    // 期货 K 线推送需要根据 最新以及附加推送的数据使得K线完整
                    OHLCItem ohlcItem = new OHLCItem();
                    // The bar date is the first 8 characters of the quote datetime; a null or
                    // shorter datetime throws and is handled by the catch below.
                    try {
                        //用最新行情数据合成OHLC
                        ohlcItem.date = quote.datetime.substring(0, 8);
                        ohlcItem.open = quote.openPrice;
                        ohlcItem.high = quote.highPrice2;
                        ohlcItem.low = quote.lowPrice;
                        ohlcItem.period = quote.period;
                        ohlcItem.close = KlineBuilder.getDisplayPrice(quote);
                        // A missing turnover ("", "--", "-" or null) becomes "0", so later float
                        // parsing and summing have a number to work with.
                        ohlcItem.amount = (quote.amount== null||quote.amount.equals("") || quote.amount.equals("--") || quote.amount.equals("-")) ? "0" : quote.amount;//成交额
                        ohlcItem.volume = (quote.volume == null || quote.volume.equals("")) ? "0" : quote.volume;//成交量
                        // If open, high, low or period is missing, the last parsed bar is reused
                        // in its place, when one exists.
                        if (!KlineBuilder.allNonEmpty(ohlcItem.open, ohlcItem.high, ohlcItem.low, ohlcItem.period)) {
                            if (fqKlineRsp.quotes != null && fqKlineRsp.quotes.size() > 0) {
                                // 4个字段任意一个为空或者null，使用最后一个本地记录
                                ohlcItem = fqKlineRsp.quotes.get(fqKlineRsp.quotes.size() - 1);
                            }
                        }
                    } catch (Exception ex) {
                        // After an exception, the last parsed bar is used, or null when there is
                        // none, in which case appendKLine leaves the list unchanged.
                        if (fqKlineRsp.quotes.size() > 0) {
                            ohlcItem = fqKlineRsp.quotes.get(fqKlineRsp.quotes.size() - 1);
                        } else {
                            ohlcItem = null;
                        }
                    }

                    CopyOnWriteArrayList<OHLCItem> cdList = fqKlineRsp.quotes;
                    cdList = appendKLine(cdList, period, quote, ohlcItem);
                    fqKlineRsp.quotes = cdList;
                }
                callback.onResponse(fqKlineRsp);
            }
        };

        String unit = "";
        String api = "";
        // Day, week, month and year all query /dayk and differ only in the period unit; minute
        // periods query /mink with the minute count as the unit.
        switch(period) {
            case "dayk":
                unit = "day";
                api = "/dayk";
                break;
            case "weekk":
                unit = "week";
                api = "/dayk";
                break;
            case "monthk":
                unit = "month";
                api = "/dayk";
                break;
            case "yeark":
                unit = "year";
                api = "/dayk";
                break;
            case "m1":
                unit = "1";
                api = "/mink";
                break;
            case "m5":
                unit = "5";
                api = "/mink";
                break;
            case "m15":
                unit = "15";
                api = "/mink";
                break;
            case "m30":
                unit = "30";
                api = "/mink";
                break;
            case "m60":
                unit = "60";
                api = "/mink";
                break;
            case "m120":
                unit = "120";
                api = "/mink";
                break;
        }

        // An unrecognised period reaches this point with api still empty and is reported as error
        // -4 before any request is sent.
        if (TextUtils.isEmpty(api)) {//无法识别周期时回调提示返回
            dispatchError(callback, -4, "参数有误");
            return;
        }

        StringBuilder selectFormat = new StringBuilder();

        String[] keySets = fieldParser.getFieldNames();
        for (String fieldName : keySets) {
            selectFormat.append(fieldName).append(",");
        }

        String strSelect = selectFormat.toString();
        // Drops the trailing comma, so "a,b,c," becomes "a,b,c".
        strSelect = strSelect.substring(0, strSelect.length() - 1);// 去掉最后一个"，"符号

        FuturesHttpParameterUtil parameter = new FuturesHttpParameterUtil();
        parameter.setApiPath(api);
        parameter.setExchange(quote.symbol);
        parameter.setPeriod(unit);
        parameter.setSelect(strSelect);
        //request
        if (TextUtils.isEmpty(timeEndTime)) {
            //非定时请求，向前获取count根["timeEndTime"=-1,"count"<=300]
            String begin, end;
            // In newest-bars mode, end is "-1" and begin is "-(count+1)"; for example, count 100
            // gives begin "-101", and an invalid count gives "-301".
            end = "-1";
            if (isValidCount(count)) {
                begin = "-" + (count + 1);
            } else {
                begin = "-" + (300 + 1);
            }
            parameter.setBegin(begin);
            parameter.setEnd(end);
        } else if (timeEndTime.endsWith("#")) {//定时请求 (用最晚的记录更新)["timeEndTime"!=-1,"count"<=300]
            // In start-time mode, the '#' is stripped to form begin, and end carries the count;
            // for example, count 50 gives end "50", and an invalid count gives "300".
            String beginTime = timeEndTime.substring(0, timeEndTime.length() - 1);
            boolean isValid = isValidCount(count);
            parameter.setBegin(beginTime);
            parameter.setEnd(isValid ? (String.valueOf(count)) : "300");
        } else {
            // In range mode, begin carries the count and end carries the given end time.
            String beginTime = !isValidCount(count) ? "300" : String.valueOf(count);
            parameter.setBegin(beginTime);
            parameter.setEnd(timeEndTime);
        }

        // The path is /dayk or /mink, never "/trd2", so getApiVersion returns v2 here.
        request(parameter.getHost(),
                parameter.buildUrl(),
                parameter.buildHeaders(),
                handler, parameter.getApiVersion());

    }
}
