/*
 * Requests tick-level detail for a code. Futures codes go to TradeRequest and codes passing
 * isGiFeCode go to TickRequest. All other codes need non-empty fields and a permission from
 * MarketLevelManager, and are sent to "/tick" on the host derived from that permission. Replies on
 * that path are parsed by ResponseParser.parseDetailResponse, and the message's "params" property
 * is stored as the response's nextKey.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.ResponseParser;
import com.drateto.core.response.MarketListResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.MarketCodeUtils;

public class QuoteRequest extends ApiRequest {
    public void requestTick(String code, String param, final String fields, final ResponseCallback callback) {
        if (TextUtils.isEmpty(code)) {
            if (callback != null) {
                dispatchError(callback, -4, "参数有误");
            }
            return;
        }
        if (
            MarketCodeUtils.isFutures(code)
            || MarketCodeUtils.isGiFeCode(code)
        ) {
            // The outer test guarantees one of the two branches runs. Futures takes precedence
            // when a code passes both checks.
            TradeRequest tradeRequest;
            if (MarketCodeUtils.isFutures(code)) {
                tradeRequest = new TradeRequest();
                tradeRequest.requestTrade(code, param, fields, callback);
            } else if (MarketCodeUtils.isGiFeCode(code)) {
                TickRequest tickRequest = new TickRequest();
                tickRequest.requestTicks(code, param, fields, callback);
            }
        } else {
            // The fields value is required only on this HTTP path; the delegated requests above
            // receive it as given.
            if (TextUtils.isEmpty(fields)) {
                if (callback != null) {
                    dispatchError(callback, -4, "参数有误");
                }
                return;
            }
            String permis;
            try {
                permis = MarketLevelManager.getInstance().resolveCode(code);
                // Only a null permission is rejected here, with 9999. An exception during
                // resolution is logged and reported as -4.
                if (permis == null) {
                    if (callback != null) {
                        dispatchError(callback, 9999, "No Permission");
                    }
                    return;
                }
            } catch (Exception e) {
                NetLog.logException(e);
                dispatchError(callback, -4, "参数有误");
                return;
            }
            final String symbol = code;
            ResultHandler resultHandler = new ResultHandler() {
                @Override
                public void onMessage(PushMessage message) {
                    // The exchange is recomputed per message as the lowercased, trimmed text after
                    // the first dot, so " ABC.SH" gives "sh".
                    String exchange = symbol.toLowerCase().trim();
                    exchange = exchange.substring(exchange.indexOf(".") + 1);
                    MarketListResponse response = ResponseParser.parseDetailResponse(
                            message.code,
                            exchange,
                            fields
                    );
                    // nextKey is set only when the message carries properties; otherwise it keeps
                    // whatever the parser produced.
                    if (
                            message.properties != null
                    ) {
                        response.nextKey = message.properties.get("params");
                    }
                    callback.onResponse(response);
                }

                @Override
                public void handleResult(ErrorInfo errorInfo) {
                    dispatchError(callback, errorInfo);
                }
            };
            // param is forwarded unchanged and may be null, unlike fields, which was checked
            // above.
            String[][] params = new String[][]{
                    {"Token", DeviceInfo.appName},
                    {"Symbol", code},
                    {"Param", param},
                    {"permis", permis}
            };

            // apiVersion is the value held by this ApiRequest, not a per-call value taken from a
            // parameter helper as in the futures requests.
            request(
                    MarketLevelManager.getInstance().normalizeCode(permis),
                    "/tick",
                    params,
                    resultHandler,
                    apiVersion
            );
        }

    }
}
