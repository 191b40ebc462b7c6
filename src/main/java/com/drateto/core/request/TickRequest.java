/*
 * Requests tick data for one stock from /giservice/tick and hands the ChartParser result to the
 * callback. An optional three-part timeRange becomes a query parameter before sending.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.quote.ChartParser;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.StockQueryBuilder;
import com.drateto.core.util.SymbolUtils;

class TickRequest extends ApiRequest {
    /**
     * timeRange is time,count,direction: time 0 asks for the latest count ticks, e.g. 0,50,1 gives
     * start=-50; direction 1 asks for count ticks ending at time; otherwise count ticks beginning
     * at time.
     */
    public void requestTicks(final String stockCode,final String timeRange,final String isPb, final ResponseCallback callback) {
        ResultHandler handler = new ResultHandler() {
            @Override
            public void handleResult(PushMessage result) {

                // With a null callback the request is still sent and the reply is dropped.
                if (callback != null) {
                    ChartParser chartParser = new ChartParser();
                    callback.onResponse(chartParser.parse(result));
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                dispatchError(callback, errorInfo);
            }
        };

        StockQueryBuilder queryBuilder = new StockQueryBuilder();
        if (!TextUtils.isEmpty(timeRange)) {
            final String[] trs = timeRange.split(",");
            // Any part count other than three is rejected with -4.
            if (trs.length != 3) {
                if (callback != null) dispatchError(callback, -4, "参数有误");
                return;
            }
            try {
                final StringBuilder builder = new StringBuilder();
                if ("0".equals(trs[0])) { //根據數量查詢
                    builder.append("start=-"); //默認反向查詢
                    builder.append(trs[1]);
                }else if ("1".equals(trs[2])) {//反向
                    builder.append("start=-");
                    builder.append(trs[1]);
                    builder.append("&end_time="); //截止時間
                    // The time part is formatted as yyyyMMdd-HHmmss; a failure here is caught
                    // below and reported as -4.
                    final String timeStr = SymbolUtils.formatTimestamp(trs[0], "yyyyMMdd-HHmmss");
                    builder.append(timeStr);
                }else {
                    builder.append("start=2&");
                    builder.append("count=");
                    builder.append(trs[1]);
                    builder.append("&begin_time="); //起始時間
                    final String timeStr = SymbolUtils.formatTimestamp(trs[0], "yyyyMMdd-HHmmss");
                    builder.append(timeStr);
                }
                final String timeRange2 = builder.toString();
                queryBuilder.putParam(timeRange2); //設定起點終點
            }catch (Exception e){
                NetLog.logException(e);
                if (callback != null) dispatchError(callback, -4, "参数有误");
                return;
            }
        }

        queryBuilder.setSymbol(stockCode);
        queryBuilder.setAccount("/giservice/tick");
        sendRequest(queryBuilder, handler);
    }
}
