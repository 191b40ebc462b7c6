package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.TimeLineParser;
import com.drateto.core.response.KlineResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.MarketCodeUtils;

class KLineRequest2 extends ApiRequest {
    /**
     * Only futures exchange codes are accepted; type picks the period, where one day is "0" and
     * five days is "-4".
     */
    public void requestLine(String symbol, final String type, final String fields, ResponseCallback callback) {
        if (TextUtils.isEmpty(symbol)
                || !MarketCodeUtils.isFutures(symbol)
        ) {
            if (callback != null) {
                dispatchError(callback, -4, "参数有误");
            }
            return;
        }
        String period;
        try {
            if ("ChartTypeOneDay".equals(type)) {
                period = "0";
            } else if ("ChartTypeFiveDay".equals(type)) {
                period = "-4";
            } else {
                if (callback != null) {
                    dispatchError(callback, -4, "参数有误");
                }
                return;
            }
        } catch (Exception e) {
            NetLog.logException(e);
            if (callback != null) {
                dispatchError(callback, -4, "参数有误");
            }
            return;
        }
        final TimeLineParser parser = new TimeLineParser();
        // The exchange is the text after the last '.', or the whole symbol when it has no '.'.
        final String exchange = symbol.substring(symbol.lastIndexOf(".") + 1);
        final ResultHandler resultHandler = new ResultHandler() {
            @Override
            public void onMessage(PushMessage message) {
                if (callback != null) {
                    KlineResponse response = parser.parseTimeLine(
                            null,
                            message.code,
                            type,
                            exchange,
                            fields,
                            symbol
                    );

                    callback.onResponse(response);
                }
            }

            @Override
            public void handleResult(ErrorInfo errorInfo) {
                dispatchError(callback, errorInfo);
            }
        };

        FuturesHttpParameterUtil param = new FuturesHttpParameterUtil();
        param.setApiPath("/line");
        param.setExchange(symbol);
        param.setPeriod(period);
        // The select list comes from the same parser that reads the reply, so requested and parsed
        // columns line up.
        param.setSelect(parser.joinFields());

        sendHttpRequest(
                param.getHost(),
                param.buildUrl(),
                param.buildHeaders(),
                resultHandler,
                param.getApiVersion()
        );

    }
}
