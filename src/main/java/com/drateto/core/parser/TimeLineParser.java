/*
 * Parses intraday chart JSON into a KlineResponse. It reads the last entry of "line", or the last
 * five for a five-day chart: each "data" row becomes an OHLCItem, and each "tradeTime" list
 * becomes TradingHours stored under a closing-time key. After all selected entries are read,
 * ChartTimeUtils builds chart dates and refreshes price statistics from the quote, and the map
 * keys are copied into fields in insertion order. Any exception is logged and the partly filled
 * response is returned.
 */
package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.OHLCItem;
import com.drateto.core.util.NumberUtil;
import com.drateto.core.QuoteItem;
import com.drateto.core.bean.hours.TradingHours;
import com.drateto.core.log.NetLog;
import com.drateto.core.response.KlineResponse;
import com.drateto.core.util.ChartTimeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分時資料的解析
 */
public class TimeLineParser extends BaseParser2 {

    //解析格式
    private String[] fieldNames = new String[]{"time", "price", "avg", "volume", "amount", "openInterest", "preSettlement"};

    public KlineResponse parseTimeLine(QuoteItem quoteItem, String jsonString, String chartType, String priceFormat, String volFormat, String code) {

        KlineResponse klineResponse = new KlineResponse();
        try {
            int sublineNumber = 1;
            if ("ChartTypeFiveDay".equals(chartType)) {
                sublineNumber = 5;
            }

            JSONObject obj = new JSONObject(jsonString);
            // code is filled from the top-level "time" value.
            klineResponse.code = obj.optString("time");

            OHLCItem kLineItem = null;
            String  val = null;
            JSONArray trades = null;
            JSONArray fields = null;
            JSONArray lines = obj.optJSONArray("line");

            if (lines != null && lines.length() > 0) {
                klineResponse.quotes = new CopyOnWriteArrayList<>();
                klineResponse.infoLevelMap = new LinkedHashMap<>();
                // For a five-day chart with three entries this starts at max(0, 3 - 5) = 0, so all
                // three are read; otherwise only the last entry is read.
                int startLine = Math.max(0, lines.length() - sublineNumber);

                for (int i = startLine; i < lines.length(); i++) {

                    JSONObject subline = lines.optJSONObject(i);
                    trades = subline.optJSONArray("data");

                    // An entry without a "data" array makes optJSONArray return null, and length()
                    // then ends the whole parse through the outer catch; the same holds for
                    // "tradeTime" below.
                    for (int x = 0; x < trades.length(); x++) {
                        kLineItem = new OHLCItem();
                        fields = trades.optJSONArray(x);

                        for (int y = 0; y < fields.length(); y++) {
                            // Values are matched to fieldNames by position. A row with more than
                            // seven values throws out of the whole parse, while a shorter row just
                            // leaves the remaining fields unset.
                            switch (fieldNames[y]) {
                                case "time":
                                    val = "";
                                    try {
                                        //前12碼為日期時間，第8碼起為時間
                                        val = fields.optString(y);
                                        try {
                                            // The first twelve characters become datetime, and
                                            // everything from index 8 on becomes time. A value
                                            // shorter than twelve characters throws, is logged,
                                            // and the row is still added without datetime or time.
                                            kLineItem.datetime = val.substring(0,12);
                                            kLineItem.time = val.substring(8);
                                        } catch (Exception e) {
                                            NetLog.logException(e);
                                        }
                                    }catch (Exception e) {
                                        NetLog.logException(e);
                                    }
                                    break;
                                case "price":
                                    val = fields.optString(y);
                                    kLineItem.closePrice = NumberUtil.formatWithExchangeRules(val, priceFormat, volFormat);
                                    break;
                                case "avg":
                                    val = fields.optString(y);
                                    kLineItem.averagePrice = NumberUtil.formatWithExchangeRules(val, priceFormat, volFormat);
                                    break;
                                case "volume":
                                    val = fields.optString(y);
                                    kLineItem.tradeVolume = NumberUtil.scaleWithField(val, priceFormat, volFormat);
                                    break;
                                case "amount":
                                    // optLong gives 0 when the value is missing or not a number,
                                    // so amount then becomes "0".
                                    kLineItem.amount = String.valueOf(fields.optLong(y));
                                    break;
                                case "openInterest":
                                    val = fields.optString(y);
                                    kLineItem.openInterest = val;
                                    break;
                                case "preSettlement":
                                    val = fields.optString(y);
                                    kLineItem.referencePrice = NumberUtil.formatWithExchangeRules(val, priceFormat, volFormat);
                                    break;
                            }
                        }

                        klineResponse.quotes.add(kLineItem);
                    }

                    //以最後一個欄位作為此段交易時間的索引
                    String date = "";
                    JSONArray infolist = null;

                    JSONArray tradeTimes = subline.optJSONArray("tradeTime");
                    List<TradingHours> infoData = new ArrayList<>();

                    for (int x = 0; x < tradeTimes.length(); x++) {
                        infolist = tradeTimes.optJSONArray(x);

                        // Null or empty entries are skipped. An entry whose strings are all empty
                        // still adds a TradingHours with nothing set.
                        if (infolist == null || infolist.length() == 0) {
                            continue;
                        }

                        TradingHours data = new TradingHours();

                        for (int y = 0; y < infolist.length(); y++) {
                            val = infolist.optString(y);
                            if (TextUtils.isEmpty(val)) {
                                continue;
                            }
                            switch (y) {
                                case 0:           //開盤時
                                    data.setOpenHhMm(val);
                                    break;
                                case 1:          //開盤分
                                    data.setOpenTime(val);
                                    break;
                                case 2:        //收盤時
                                    data.setCloseHhMm(val);
                                    break;
                                case 3:        //收盤分
                                    data.setCloseTime(val);
                                    date = val;
                                    break;
                            }
                        }
                        infoData.add(data);

                    }

                    if (!TextUtils.isEmpty(date)) {
                        // An entry whose trade times give no closing value leaves its hours out of
                        // the map. A repeated key replaces the earlier list but keeps its first
                        // position in the LinkedHashMap.
                        klineResponse.infoLevelMap.put(date, infoData);
                    }
                }

                // Both calls run only after every selected entry has been added, so they see the
                // full quotes list and map.
                ChartTimeUtils.buildChartDates(klineResponse,chartType);

                ChartTimeUtils.refreshPriceStats(quoteItem, klineResponse);

                if (klineResponse.infoLevelMap != null) {
                    // fields ends up as the map keys in insertion order, one per stored trading
                    // session group.
                    ArrayList<String> timeLines = new ArrayList<>();
                    Set<Map.Entry<String, List<TradingHours>>> set = klineResponse.infoLevelMap.entrySet();
                    for (Map.Entry<String, List<TradingHours>> entry : set) {
                        timeLines.add(entry.getKey());
                    }
                    klineResponse.fields = timeLines;
                }

            }

        } catch (Exception ea) {
            NetLog.logException(ea);
        }

        return klineResponse;
    }

    /**
     * 以逗號串接所有欄位名稱
     *
     * @return 欄位名稱字串
     */
    public String joinFields() {
        // Builds "time,price,avg,volume,amount,openInterest,preSettlement", with no comma after
        // the last name.
        int size = fieldNames.length;
        int length = size - 1;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(fieldNames[i]).append((i == length) ? "" : ",");
        }
        return sb.toString();
    }

}
