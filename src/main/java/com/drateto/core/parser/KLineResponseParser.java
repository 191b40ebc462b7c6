/*
 * Builds an FQListResponse from a chart JSON message whose "kline" array holds one inner array per
 * bar, read by position against fieldNames. Prices go through decodeScaled and volume through
 * decodeScaledAlt, both with the exchange rule and data offset, while amount is kept as a
 * whole-number string. A failure outside the date field is logged, and the response is returned as
 * built so far.
 */
package com.drateto.core.parser;

import com.drateto.core.OHLCItem;
import com.drateto.core.log.NetLog;
import com.drateto.core.response.FQListResponse;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KLineResponseParser extends BaseParser2 {

    /**
     * {"date", "open", "high", "low", "close", "volume", "amount", "avg", "prevsettleprice", "prevClose"};
     */
    private String[] fieldNames = {"date", "open", "high", "low", "close",
            "volume", "amount", "avg", "prevsettleprice", "prevClose"};

    //==============get method===========//
    public String[] getFieldNames() {
        return fieldNames;
    }

    /**
     * With no "kline" array, or an empty one, quotes stays unset, and a message that is not JSON
     * gives an empty response. A non-array entry, or an inner array longer than fieldNames, throws
     * and ends the loop; bars added before that stay in quotes.
     */
    public FQListResponse parseKLine(String msg, String exchangeRulePlace, String dataOffset) {
        FQListResponse response = new FQListResponse();
        try {
            JSONObject jObject = new JSONObject(msg);
            String code = jObject.optString("code");
            int total = jObject.optInt("total");
            int begin = jObject.optInt("begin");
            int end = jObject.optInt("end");

            JSONArray kJsonArray = jObject.optJSONArray("kline");
            if (kJsonArray != null && kJsonArray.length() > 0) {
                response.quotes = new CopyOnWriteArrayList<OHLCItem>();
                for (int i = 0; i < kJsonArray.length(); i++) {
                    OHLCItem item = new OHLCItem();
                    JSONArray arrays2 = kJsonArray.optJSONArray(i);
                    for (int j = 0; j < arrays2.length(); j++) {
                        // Position j picks the field, so each bar's values must follow fieldNames
                        // order.
                        String key = fieldNames[j];

                        switch (key) {
                            case "date":
                                try {
                                    String it = arrays2.optString(j);
                                    // The date splits after eight characters: the first part goes
                                    // to datetime and the rest to time. A shorter string throws
                                    // here and is logged, and the bar is still kept.
                                    item.datetime = it.substring(0, 8);
                                    item.time = it.substring(8);
                                } catch (Exception e) {
                                    NetLog.logException(e);
                                }//catch
                                break;

                            case "open":
                                item.openPrice = decodeScaled(arrays2.optString(j), exchangeRulePlace, dataOffset);
                                break;

                            case "high":
                                item.highPrice = decodeScaled(arrays2.optString(j), exchangeRulePlace, dataOffset);
                                break;

                            case "low":
                                item.lowPrice = decodeScaled(arrays2.optString(j), exchangeRulePlace, dataOffset);
                                break;

                            case "close":
                                item.closePrice = decodeScaled(arrays2.optString(j), exchangeRulePlace, dataOffset);
                                break;

                            case "volume":
                                // Volume uses the nullIfZero helper, unlike the price fields.
                                item.tradeVolume = decodeScaledAlt(arrays2.optString(j), exchangeRulePlace, dataOffset);
                                break;

                            case "amount":
                                // optLong gives 0 for a missing or non-numeric value, and no
                                // exchange scaling is applied.
                                item.amount = String.valueOf(arrays2.optLong(j));
                                break;

                            case "avg":
                                item.averagePrice = decodeScaled(arrays2.optString(j), exchangeRulePlace, dataOffset);
                                break;

                            case "prevsettleprice":
                                item.prevSettlePrice = decodeScaled(arrays2.optString(j), exchangeRulePlace, dataOffset);

                                break;

                        }
                    }
                    response.quotes.add(item);
                }
            }


        } catch (Exception e) {
            NetLog.logException(e);
        }
        return response;
    }


}
