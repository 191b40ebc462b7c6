/*
 * Builds a chart-line query against the "/giservice/line" account for a symbol and chart type,
 * sends it, and turns each pushed message into a KlineResponse through ChartParser. When
 * ChartDataManager already holds a cached response for the same symbol and type, the query asks
 * only for points from the last cached timestamp on. With nothing cached, the five-day type asks
 * for five whole days instead. A message that fails to parse triggers a fresh requestChart, which
 * rebuilds the begin time from whatever is cached at that moment.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.OHLCItem;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.model.ChartDataManager;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.quote.ChartParser;
import com.drateto.core.response.KlineResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.StockQueryBuilder;

class ChartLineRequest extends ApiRequest {
    /**
     * Always appends "prefix=0&". It adds a begin time only when the cached response has a last
     * quote whose datetime is longer than 8 characters. The first 8 characters become the date and
     * the rest the time, so a 12-character value yields begin_time=<first 8 chars>-<last 4
     * chars>00, with "00" padded after the time.
     */
    private void appendBeginTime(String symbol, StockQueryBuilder queyBuilder, String type) {
        StringBuilder params = new StringBuilder();
        // prefix
        params.append("prefix=0&");
        // begin_time
        KlineResponse response = ChartDataManager.getInstance().getResponse(symbol, type);
        if (
                response != null
                        && response.quotes != null
                        && !response.quotes.isEmpty()
        ) {
            OHLCItem lastItem = response.quotes.get(response.quotes.size() - 1);
            if (
                    lastItem != null
                            && lastItem.datetime != null
                            && lastItem.datetime.length() > 8
            ) {
                String date = lastItem.datetime.substring(0, 8);
                String time = lastItem.datetime.substring(8, lastItem.datetime.length());
                params.append("start=2&begin_time=");
                params.append(date);
                params.append("-");
                params.append(time);
                params.append("00");
            }
        }
        // With no usable cached quote the builder receives only "prefix=0&", so the server gets no
        // start point.
        queyBuilder.putParam(params.toString());
    }

    public void requestChart(String symbol, final String type, final ResponseCallback callback) {
        if (TextUtils.isEmpty(symbol)
                || TextUtils.isEmpty(type)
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
                    synchronized (message.subject + type) {
                        ChartParser parser = new ChartParser();
                        KlineResponse response = parser.parse(message, type);
                        // A null parse result is not passed on. Instead the request is sent again
                        // for the message's subject with the same type and callback, and this can
                        // repeat as long as parsing keeps returning null.
                        if (response == null) {
                            requestChart(message.subject, type, callback);
                        } else {
                            callback.onResponse(response);
                        }
                    }
                }
            }

            @Override
            public void handleResult(ErrorInfo errorInfo) {
                dispatchError(callback, errorInfo);
            }
        };

        StockQueryBuilder queryBuilder = new StockQueryBuilder();
        synchronized (symbol + type) {
            queryBuilder.setSymbol(symbol);
            queryBuilder.setAccount("/giservice/line");
            // Types other than these two cases add no parameters, so the request carries only the
            // symbol and account.
            switch (type) {
                case "ChartTypeOneDay":
                    appendBeginTime(symbol, queryBuilder, "ChartTypeOneDay");
                    break;
                case "ChartTypeFiveDay":
                    KlineResponse response = ChartDataManager.getInstance().getResponse(symbol, "ChartTypeFiveDay");
                    // A five-day chart with nothing cached asks for "days=5". Once cached quotes
                    // exist, it resumes from the last one just like the one-day chart.
                    if (response == null
                            || response.quotes == null
                            || response.quotes.isEmpty()
                    ) {
                        queryBuilder.putParam("prefix=0&days=5");
                    } else {
                        appendBeginTime(symbol, queryBuilder, "ChartTypeFiveDay");
                    }
                    break;
            }
        }
        sendRequest(queryBuilder, resultHandler);
    }
}
