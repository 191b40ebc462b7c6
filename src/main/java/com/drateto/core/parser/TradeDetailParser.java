/*
 * Turns a trade detail JSON into a MarketListResponse of TickItem rows. The "trd1" array is read
 * from its last row to its first, so items come out in reverse of their JSON order, and each row's
 * values map by position to fieldNames. Only the price is reformatted, using the market suffix of
 * code together with dataOffset. Time is left-padded with zeros to six characters, and every other
 * value is stored as its text.
 */
package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.bean.TickItem;
import com.drateto.core.log.NetLog;
import com.drateto.core.response.MarketListResponse;
import com.drateto.core.util.NumberUtil;
import com.drateto.core.util.SymbolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 逐筆明細（trd1）JSON 解析器。
 *
 * <p>trd1 逐列由尾至頭轉為 {@link TickItem}；time 補零至 6 位、price 依 code 格式化、其餘直出；
 * begin/end 取 json 頂層。
 */
public class TradeDetailParser {

    private String[] fieldNames = {"time", "price", "volume",
            "type", "sign", "openInterestDiff", "openInterest", "closeInterest"};

    /** 解析 json 成 MarketListResponse。 */
    public MarketListResponse parseTrades(String code, String json, String[] exchangeRulePlace,
                                          String dataOffset) {
        MarketListResponse response = new MarketListResponse();
        String format = dataOffset;
        JSONObject jsonObject = null;
        JSONArray trd1;
        try {
            jsonObject = new JSONObject(json);
            trd1 = jsonObject.optJSONArray("trd1");

            // nextKey joins the top-level values as "begin,end". It is set before trd1 is used, so
            // it survives a missing trd1.
            response.nextKey = jsonObject.optString("begin") + "," + jsonObject.optString("end");
            // A missing trd1 makes this throw; the outer catch logs it and the response returns
            // with items unset.
            int last = trd1.length() - 1;
            response.items = new ArrayList<>();
            String exchange = SymbolUtils.getMarketSuffix(code);
            for (int i = last; i >= 0; i--) {
                TickItem item = new TickItem();
                // A bad row is logged, and its item, holding the fields set so far, is still
                // added. A row with more than eight values fails at the ninth.
                try {
                    JSONArray walkItems = trd1.getJSONArray(i);
                    int size = walkItems.length();
                    for (int k = 0; k < size; k++) {
                        String val = walkItems.optString(k);
                        switch (fieldNames[k]) {
                            case "time":
                                // Example: "93005" gets one zero and becomes "093005", and an
                                // empty value becomes "000000". Six or more characters stay as
                                // they are.
                                int zero = 6;
                                if (!TextUtils.isEmpty(val)) {
                                    if (val.length() < 6) {
                                        zero = 6 - val.length();
                                    } else {
                                        zero = 0;
                                    }//else
                                }//if
                                for (int j = 0; j < zero; j++) {
                                    val = "0" + val;
                                }//for
                                item.setTransactionTime(val);
                                break;
                            case "price":
                                // exchange and format fill formatByField's rule and offset
                                // arguments.
                                item.setTransactionPrice(NumberUtil.formatByField(val, exchange, format));
                                break;
                            case "volume":
                                item.setSingleVolume(val);
                                break;
                            case "type":
                                item.setType(val);
                                break;
                            case "sign":
                                item.setTransactionStatus(val);
                                break;
                            case "openInterestDiff":
                                item.setOpenInterestDiff(val);
                                break;
                            case "openInterest":
                                item.setOpenInterest(val);
                                break;
                            case "closeInterest":
                                item.setCloseInterest(val);
                                break;
                        }//switch
                    }//for
                } catch (Exception e) {
                    NetLog.logException(e);
                }
                response.items.add(item);
            }
            jsonObject.optString("code");
            return response;
        } catch (Exception e) {
            NetLog.logException(e);
        }
        return response;
    }
}
