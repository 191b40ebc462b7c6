/*
 * Requests a futures snapshot for one exchange code with a chosen field list and delivers the
 * parsed result. Inputs are validated and the fields are comma-joined into select.
 * FuturesHttpParameterUtil supplies the host, URL, headers and API version for "/snap".
 * SnapQuoteParser reads a trade snapshot when exchangetype is "1" and a regular snapshot
 * otherwise; requestSnapDefault always passes "0".
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.SnapQuoteParser;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.MarketCodeUtils;
import com.drateto.core.util.SymbolUtils;

/**
 * 快照, 只支持期货
 */
class SnapRequest extends ApiRequest {

    private void requestSnap(String exchange, String[] fields, String exchangetype, ResponseCallback callback) {
        // An empty exchange, a non-futures code or an empty field list is a -4 parameter error.
        // With a null callback nothing is reported.
        if (TextUtils.isEmpty(exchange) || !MarketCodeUtils.isFutures(exchange) || fields.length == 0) {
            if(callback != null) {
                dispatchError(callback, -4, "参数有误");
            }
        } else {
            StringBuilder sb = new StringBuilder();
            // A null fields array throws before this point; an empty one is reported as a
            // parameter error above.
            for(String f : fields) {
                sb.append(f).append(",");
            }
            // Drops the trailing comma, so {"a","b"} gives "a,b," and then "a,b". This is valid
            // only because the fields list is non-empty.
            String select = sb.substring(0, sb.length()-1);
            ResultHandler handler = new ResultHandler() {
                @Override
                public void onMessage(PushMessage msg) {

                    if(callback != null) {
                        SnapQuoteParser parser = new SnapQuoteParser();

                        // The market suffix is derived from the captured exchange and passed to
                        // the parser with the requested fields.
                        String marketSuffix = SymbolUtils.getMarketSuffix(exchange);
                        BaseResponse response;

                        // A null exchangetype would throw here, but the public entry always
                        // supplies "0".
                        if(exchangetype.equals("1")){
                            response = parser.parseTradeSnapshot(msg.code, marketSuffix,fields);
                        }else{
                            response = parser.parseSnapshot(msg.code, marketSuffix, fields);
                        }
                        // Successful snapshots are delivered through dispatchResponse rather than
                        // by calling the callback directly.
                        dispatchResponse(callback, response);
                    }
                }

                @Override
                public void onError(ErrorInfo error) {
                    dispatchError(callback, error);
                }
            };

            FuturesHttpParameterUtil parameterUtil = new FuturesHttpParameterUtil();
            parameterUtil.setApiPath("/snap");
            parameterUtil.setExchange(exchange);
            parameterUtil.setSelect(select);
            request(parameterUtil.getHost(), parameterUtil.buildUrl(),
                    parameterUtil.buildHeaders(), handler, parameterUtil.getApiVersion());
        }
    }

    /**
     * Always requests the regular, non-trade snapshot.
     */
    public void requestSnapDefault(String exchange, String[] fields, ResponseCallback callback) {
        this.requestSnap(exchange, fields,"0",callback);
    }
}
