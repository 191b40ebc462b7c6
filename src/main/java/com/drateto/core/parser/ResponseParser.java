/*
 * Converts quote-server response strings into typed response objects. Most parsers split the text
 * on Separators.recordSeparator and build one item per record. Records are either JSON objects
 * with short keys such as "p", "t", "f", "q" and "i", or fieldSeparator-delimited columns; values
 * are decoded by Base93.getDecodeNumber and formatted or scaled by NumberUtil with the caller's
 * two scale strings. Parse errors inside a record are logged through NetLog, and the partly filled
 * item is still added. The two indexed methods hand quote parsing to QuoteParser and then pass the
 * result through filterHkResponse, which can empty depth and broker lists.
 */
package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.QuoteItem;
import com.drateto.core.bean.TickDetailItem;
import com.drateto.core.bean.TickEntrustItem;
import com.drateto.core.bean.TickItem;
import com.drateto.core.log.NetLog;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.response.IndexListResponse;
import com.drateto.core.response.MarketListResponse;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.SectorListResponse;
import com.drateto.core.response.StockGroupResponse;
import com.drateto.core.response.StockListResponse;
import com.drateto.core.util.ExchangeLetterMapper;
import com.drateto.core.util.NumberUtil;
import com.drateto.util.Base93;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Trims the item's depth lists in place and returns the same instance; null is returned
     * unchanged.
     */
    public static QuoteItem normalizeQuoteItem(QuoteItem item) {
        if (item != null) {
            item.trimDepthLists();
        }
        return item;
    }

    //解析ItemList請求的回應
    public static IndexListResponse parseItemList(String data,  String scaleItems, String scaleQty) {
        // With null or empty data the response is returned with items never assigned by this
        // parser.
        IndexListResponse response = new IndexListResponse();
        if (data != null && data.length() > 0) {
            fillStatusItems(response, data, scaleItems, scaleQty);
        }
        return response;
    }

    //ItemList請求時用到的解析方法
    private static void fillStatusItems(IndexListResponse response, String data, String scaleItems, String scaleQty) {
        // Data made only of separators splits to an empty array, so size is 0 and items stays
        // unassigned; otherwise each record adds one TickItem, even when its JSON fails to parse.
        String[] rows = data.split(Separators.recordSeparator);
        if (rows == null) {
            return;
        }
        int size = rows.length;
        if (size > 0) {
            response.items = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                TickItem item = new TickItem();

                try {
                    JSONObject stockItem = new JSONObject(rows[i]);

                    // Fields are read by position j, so an object with fewer keys fills only the
                    // leading positions. With four keys, status, time, volume and price are set,
                    // but the min and max index values are not.
                    int end;
                    if (stockItem.length() > 6){
                        end = 6;
                    }
                    else
                    {
                        end = stockItem.length();
                    }
                    String maxIndexValue;
                    String minIndexValue;
                    // "i" is expected as "min|max". Each half goes through NumberUtil.toLong, and
                    // a half that throws becomes "0"; "5|" has no second part, so max becomes "0".
                    // A value without "|" sets both to "0". Only positions 4 and 5 use these
                    // results.
                    for(int j = 0; j < end; ++j) {
                        maxIndexValue = stockItem.optString("i");
                        if(!TextUtils.isEmpty(maxIndexValue) && maxIndexValue.contains("|")){
                            String[] indexArr = maxIndexValue.split("\\|");
                            try {
                                minIndexValue = NumberUtil.toLong(indexArr[0]) + "";
                            } catch (Exception ex) {
                                minIndexValue = "0";
                                NetLog.logException(ex);
                            }
                            try {
                                maxIndexValue = NumberUtil.toLong(indexArr[1]) + "";
                            } catch (Exception ex) {
                                NetLog.logException(ex);
                                maxIndexValue = "0";
                            }
                        }else{
                            minIndexValue = "0";
                            maxIndexValue = "0";
                        }

                        // Positions map as 0 status "f", 1 time "t", 2 volume "q", 3 price "p", 4
                        // min and 5 max. The time is zero-padded to eight digits, so a decoded
                        // 93005 becomes "00093005".
                        if (j == 3) {
                            item.setTransactionPrice(NumberUtil.formatWithExchangeRules(Base93.getDecodeNumber(stockItem.optString("p")),
                                    scaleItems, scaleQty));
                        } else if (j == 1) {
                            item.setTransactionTime(String.format("%08d", new Object[]{ NumberUtil.toLong(Base93.getDecodeNumber(stockItem.optString("t"))) }));
                        } else if (j == 0) {
                            item.setTransactionStatus(stockItem.optString("f"));
                        } else if (j == 5) {
                            item.setMaxIndexValue(maxIndexValue);
                        } else if (j == 2) {
                            item.setSingleVolume(NumberUtil.scaleWithField(Base93.getDecodeNumber(stockItem.optString("q")),
                                    scaleItems, scaleQty));
                        } else if (j == 4) {
                            item.setMinIndexValue(minIndexValue);

                        }
                    }

                } catch (JSONException ex) {
                    NetLog.logException(ex);
                }
                // The item is added even after a JSONException, with its fields unset, so items
                // stay in step with records.
                response.items.add(item);
            }
        }
    }

    //解析Detail請求的回應
    public static MarketListResponse parseDetailResponse(String data, String scaleItems, String scaleQty) {
        MarketListResponse response = new MarketListResponse();
        if (data != null && data.length() > 0) {
            fillDelimitedItems(response, data, scaleItems, scaleQty);
        }
        return response;
    }

    //Detail請求時解析的方法
    private static void fillDelimitedItems(MarketListResponse response, String data, String scaleItems, String scaleQty) {
        // Each record is split on Separators.fieldSeparator, and only the first seven columns are
        // read.
        String[] rows = data.split(Separators.recordSeparator);
        if (rows == null) {
            return;
        }
        int size = rows.length;
        if (size > 0) {
            TickItem item;
            response.items = new ArrayList<>();
            String[] arr;

            for (int i = 0; i < size; i++) {
                item = new TickItem();
                arr = rows[i].split(Separators.fieldSeparator);

                if (arr != null) {
                    int end;
                    if (arr.length > 7){
                        end = 7;
                    }
                    else{
                        end = arr.length;
                    }

                    // Each column has its own try, so a bad column is logged and the rest of the
                    // record is still read.
                    for (int j = 0; j < end; j++) {
                        try {
                            // Columns 2, 3 and 5 each write the transaction price, so the last one
                            // present stays. With six or more columns the value comes from column
                            // 5; with four or five columns it comes from column 3.
                            if (j == 5 || j == 2 || j == 3) {
                                final String value = Base93.getDecodeNumber(arr[j]);
                                item.setTransactionPrice(NumberUtil.formatWithExchangeRules(value, scaleItems, scaleQty));
                            } else if (j == 1) {
                                // Long.parseLong throws on non-numeric text; the catch below logs
                                // it and leaves the time unset.
                                item.setTransactionTime(String.format("%08d", new Object[]{ Long.parseLong(Base93.getDecodeNumber(arr[j])) }));
                            } else if (j == 0) {
                                item.setTransactionStatus(arr[j]);
                            } else if (j == 6) {
                                // Column 6 is decoded and mapped through
                                // ExchangeLetterMapper.mapCodeToLetter before being stored as the
                                // AMS status.
                                final String value = Base93.getDecodeNumber(arr[j]);
                                item.setAmsStatus(ExchangeLetterMapper.mapCodeToLetter(value));
                            } else {
                                item.setSingleVolume(NumberUtil.scaleWithField(Base93.getDecodeNumber(arr[j]), scaleItems, scaleQty));
                            }
                        } catch (Exception ex) {
                            NetLog.logException(ex);
                        }
                    }
                    // Added whether or not any column failed.
                    response.items.add(item);
                }
            }
        }
    }

    //解析QuoteRequest請求的回應
    public static QuoteResponse parseIndexedResponse(int[] indices, int[] indicesSize, String data) {
        // With non-empty data, the fresh response is replaced by QuoteParser.parseQuotes, and
        // extraList is built from indicesSize and the parsed quotes. The HK filter runs in both
        // cases.
        QuoteResponse response = new QuoteResponse();
        if (!TextUtils.isEmpty(data)) {
            response = QuoteParser.parseQuotes(indices, data);
            response.extraList = QuoteParser.parseExtraList(indicesSize, response.quotes);
        }
        //港股且代碼等級不以10或5結尾時，清除掉報價列表
        filterHkResponse(response);
        return response;
    }

    /**
     * Same as parseIndexedResponse except that quotes come from QuoteParser.parseQuotesAlt.
     */
    public static QuoteResponse parseIndexedResponseAlt(int[] indices, int[] indicesSize, String data) {

        QuoteResponse response = new QuoteResponse();
        if (!TextUtils.isEmpty(data)) {
            response = QuoteParser.parseQuotesAlt(indices, data);
            response.extraList = QuoteParser.parseExtraList(indicesSize, response.quotes);
        }
        filterHkResponse(response);
        return response;
    }

    /**
     * Only the first quote decides: its decimals must equal "hk" ignoring case, and its symbol
     * must be non-empty. The symbol is resolved through the MarketLevelManager singleton, and a
     * code ending in "10" or "5" keeps the lists. "15" also ends in "5" and is kept, while a code
     * ending in "3" clears them.
     */
    public static QuoteResponse filterHkResponse(QuoteResponse response) {
        try {
            if (response != null && response.quotes != null && !response.quotes.isEmpty()) {
                QuoteItem item = (QuoteItem) response.quotes.get(0);
                if (item != null && !TextUtils.isEmpty(item.decimals) && !TextUtils.isEmpty(item.symbol)) {
                    if (item.decimals.equalsIgnoreCase("hk")) {
                        try {
                            String tmp = MarketLevelManager.getInstance().resolveCode(item.symbol);
                            if (!tmp.endsWith("10") && !tmp.endsWith("5")) {
                                if (response.orderQuantities != null) {
                                    // removeAll with the list itself empties it in place, so
                                    // holders of the same list object see it empty rather than
                                    // null.
                                    response.orderQuantities.removeAll(response.orderQuantities);
                                }
                                if (response.orderQuantities2 != null) {
                                    response.orderQuantities2.removeAll(response.orderQuantities2);
                                }
                                if (response.orderQuantities3 != null) {
                                    response.orderQuantities3.removeAll(response.orderQuantities3);
                                }
                                if (response.brokerInfos != null) {
                                    response.brokerInfos.removeAll(response.brokerInfos);
                                }
                                if (response.brokerInfos2 != null) {
                                    response.brokerInfos2.removeAll(response.brokerInfos2);
                                }
                            }
                        } catch (Exception ex) {
                            // A failure here is logged; lists already emptied stay empty and the
                            // remaining ones are left as they were.
                            NetLog.logException(ex);
                        }
                    }
                }
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }

        // Lists are changed in place, so callers may ignore the returned reference.
        return response;
    }

    public static SectorListResponse parseSimpleResponse(String data, String scaleItems, String scaleQty) {
        SectorListResponse response = new SectorListResponse();
        if (TextUtils.isEmpty(data)) {
            return response;
        }

        String[] rows = data.split(Separators.recordSeparator);

        TickEntrustItem item;

        // Data made only of separators gives size 0, and items stays unassigned, as it does for
        // empty data.
        int size = rows.length;
        if (size > 0) {
            response.items = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                item = new TickEntrustItem();

                try {
                    JSONObject stockItem = new JSONObject(rows[i]);
                    // Only the serial number is stored; an exception here or in the calls below
                    // still adds the item.
                    item.sn = Base93.getDecodeNumber(stockItem.optString("sn"));
                    //其餘欄位只做解析，結果未保存
                    NumberUtil.formatWithExchangeRules(Base93.getDecodeNumber(stockItem.optString("p")), scaleItems, scaleQty);
                    NumberUtil.scaleWithField(Base93.getDecodeNumber(stockItem.optString("q")), scaleItems, scaleQty);
                    stockItem.optString("f");
                    String.format("%08d", new Object[]{ Long.parseLong(Base93.getDecodeNumber(stockItem.optString("t"))) });
                } catch (Exception ex) {
                    NetLog.logException(ex);
                }
                // Added even when parsing failed, so each record yields one TickEntrustItem whose
                // sn may be unset.
                response.items.add(item);
            }
        }
        return response;
    }

    //基本行情的獲取
    public static StockListResponse parseBasicResponse(String data, String scaleItems, String scaleQty) {
        StockListResponse response = new StockListResponse();
        if (data != null && data.length() > 0) {
            fillBasicItems(response, data, scaleItems, scaleQty);
        }
        return response;
    }

    //添加基本行情
    private static void fillBasicItems(StockListResponse response, String data, String scaleItems, String scaleQty) {
        String[] rows = data.split(Separators.recordSeparator);
        if (rows == null) {
            return;
        }
        int size = rows.length;
        if (size > 0) {
            response.items = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                TickDetailItem item = new TickDetailItem();
                // JSONException and a non-numeric "t" from Long.parseLong are caught, so only that
                // row is left partly filled.
                try {
                    JSONObject stockItem = new JSONObject(rows[i]);
                    // Setters run in order, so a failure at the time field leaves only the price
                    // set; status, volume and index stay unset.
                    item.setTransactionPrice(NumberUtil.formatWithExchangeRules(Base93.getDecodeNumber(stockItem.optString("p")), scaleItems, scaleQty));
                    item.setTransactionTime(String.format("%08d", new Object[]{ Long.parseLong(Base93.getDecodeNumber(stockItem.optString("t"))) }));
                    item.setTransactionStatus(stockItem.optString("f"));
                    item.setSingleVolume(NumberUtil.scaleWithField(Base93.getDecodeNumber(stockItem.optString("q")), scaleItems, scaleQty));
                    // The index from "i" is only decoded, not scaled.
                    item.setIndex(Base93.getDecodeNumber(stockItem.optString("i")));
                } catch (JSONException | NumberFormatException ex) {
                    NetLog.logException(ex);
                }
                response.items.add(item);
            }
        }
    }

    //上下買賣報價資訊
    public static StockGroupResponse parseExtendedResponse(String data, String scaleItems, String scaleQty) {

        StockGroupResponse response = new StockGroupResponse();
        if (TextUtils.isEmpty(data)) {
            return response;
        }

        // Empty data has already returned with items unassigned; each record is read like
        // fillBasicItems, plus four more keys.
        String[] rows = data.split(Separators.recordSeparator);
        TickDetailItem item;
        int size = rows.length;

        if (size > 0) {

            response.items = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                item = new TickDetailItem();

                // As in fillBasicItems, a non-numeric "t" is caught with JSONException, so only
                // that row is left partly filled.
                try {
                    JSONObject stockItem = new JSONObject(rows[i]);
                    item.setTransactionPrice(NumberUtil.formatWithExchangeRules(Base93.getDecodeNumber(stockItem.optString("p")), scaleItems, scaleQty));
                    item.setTransactionTime(String.format("%08d", new Object[]{ Long.parseLong(Base93.getDecodeNumber(stockItem.optString("t"))) }));
                    item.setTransactionStatus(stockItem.optString("f"));
                    item.setSingleVolume(NumberUtil.scaleWithField(Base93.getDecodeNumber(stockItem.optString("q")), scaleItems, scaleQty));
                    item.setIndex(Base93.getDecodeNumber(stockItem.optString("i")));
                    // "bn" and "on" are stored decoded only, while "bq" and "oq" are decoded and
                    // then scaled with the same scale strings as the volume.
                    item.setReservedG(Base93.getDecodeNumber(stockItem.optString("bn")));
                    item.setReservedH(Base93.getDecodeNumber(stockItem.optString("on")));
                    item.setReservedJ(NumberUtil.scaleWithField(Base93.getDecodeNumber(stockItem.optString("bq")), scaleItems, scaleQty));
                    item.setReservedK(NumberUtil.scaleWithField(Base93.getDecodeNumber(stockItem.optString("oq")), scaleItems, scaleQty));
                } catch (JSONException | NumberFormatException ex) {
                    NetLog.logException(ex);
                }
                // A failed record still adds its item, holding the fields set before the failure.
                response.items.add(item);
            }
        }

        return response;
    }

}
