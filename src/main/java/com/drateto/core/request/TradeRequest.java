/*
 * Fetches futures trade details from "/trd1" and parses each message with TradeDetailParser for
 * the given symbol and fields. The optional param, written as three comma-separated parts, is
 * turned into the begin and end indexes set on FuturesHttpParameterUtil. Any malformed value ends
 * with error -4 and nothing is sent. With an empty param no range is set, and the request goes out
 * with only the path and exchange.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.TradeDetailParser;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.MarketCodeUtils;

class TradeRequest extends ApiRequest {
    /**
     * Only futures symbols are accepted; everything else reports -4 when a callback is present.
     */
    public void requestTrade(final String symbol, String param, final String fields, final ResponseCallback callback) {
        if (
                TextUtils.isEmpty(symbol)
                        || !MarketCodeUtils.isFutures(symbol)
        ) {
            if (callback != null) {
                dispatchError(callback, -4, "参数有误");
            }
            return;
        }
        final ResultHandler resultHandler = new ResultHandler() {
            @Override
            public void onMessage(PushMessage message) {
                if (callback != null) {
                    TradeDetailParser parser = new TradeDetailParser();
                    callback.onResponse(parser.parseTrades(
                            symbol,
                            message.code,
                            null,
                            fields
                    ));
                }
            }

            @Override
            public void handleResult(ErrorInfo errorInfo) {
                dispatchError(callback, errorInfo);
            }
        };

        FuturesHttpParameterUtil requestParam = new FuturesHttpParameterUtil();
        requestParam.setApiPath("/trd1");
        requestParam.setExchange(symbol);

        if (!TextUtils.isEmpty(param)) {
            String[] parts = param.split(",");
            // A short form starting with "0" gets ",-1" appended, so "0,20" becomes "0,20,-1". A
            // bare "0" becomes "0,-1", which still has two parts and is rejected next.
            if ("0".equals(parts[0])
                    && parts.length <3
            ) {
                param += ",-1";
                parts = param.split(",");
            }

            // From here on, the param must have exactly three parts.
            if (parts.length != 3) {
                if (callback != null) {
                    dispatchError(callback, -4, "参数有误");
                }
                return;
            }

            // A third part of "-1" counts back from the end and is allowed only with a first part
            // of "0". For example, "0,20,-1" sets begin "-21" and end "-1". Non-numeric counts
            // here and in the branches below land in the catch blocks, which log and report -4.
            if ("-1".equals(parts[2])) {
                if (!"0".equals(parts[0])) {
                    if (callback != null) {
                        dispatchError(callback, -4, "参数有误");
                    }
                    return;
                }
                try {
                    int count = Integer.parseInt(parts[1]) + 1;
                    requestParam.setBegin("-" + count);
                    requestParam.setEnd("-1");
                } catch (Exception e) {
                    NetLog.logException(e);
                    if (callback != null) {
                        dispatchError(callback, -4, "参数有误");
                    }
                    return;
                }
            } else if ("0".equals(parts[2])) {
                // A third part of "0" reads forward from the first part, so "5,10,0" sets begin 5
                // and end 15.
                try {
                    int begin = Integer.parseInt(parts[0]);
                    int end = begin + Integer.parseInt(parts[1]);
                    requestParam.setBegin(begin + "");
                    requestParam.setEnd(end + "");
                } catch (Exception e) {
                    NetLog.logException(e);
                    if (callback != null) {
                        dispatchError(callback, -4, "参数有误");
                    }
                    return;
                }
            } else {
                // Any other third part reads backward from the first part, clamped at zero.
                // "30,10,1" gives begin 20 and end 30, and "5,10,1" gives begin 0 and end 5.
                try {
                    int end = Integer.parseInt(parts[0]);
                    int begin = end - Integer.parseInt(parts[1]);
                    begin = (begin >= 0 ? begin : 0);
                    requestParam.setBegin(begin + "");
                    requestParam.setEnd(end + "");
                } catch (Exception e) {
                    NetLog.logException(e);
                    if (callback != null) {
                        dispatchError(callback, -4, "参数有误");
                    }
                    return;
                }
            }
        }

        request(
                requestParam.getHost(),
                requestParam.buildUrl(),
                requestParam.buildHeaders(),
                resultHandler,
                requestParam.getApiVersion()
        );

    }
}
