/*
 * Requests stock K-line bars from /giservice paths through StockQueryBuilder and parses the reply
 * with ChartParser. The type selects both the path and the date layout. The date argument selects
 * one of three modes: newest bars, bars from a start time ('#' suffix), or bars up to an end time.
 * Each mode is encoded as a single query string with a signed count. requestKLineDefault forwards
 * to requestKLine with a count of -1.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.quote.ChartParser;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.StockQueryBuilder;

class KLineServiceRequest extends ApiRequest {

    /**
     * @param symbol 股票代码
     * @param date 为空时获取最新的K线数据
     * @param num 请求数量，不在1到300之间时按300
     * @param type K线类型
     * @param callback 回调
     */
    public void requestKLine(final String symbol, final String date, final int num, final String type, final int reqNum, final ResponseCallback callback) {
        StockQueryBuilder stockQueryBuilder = new StockQueryBuilder();
        stockQueryBuilder.setSymbol(symbol);

        String dateFormat = "yyyyMMdd";

        // Each supported type maps to its own path; the minute types also switch the date layout
        // to yyyyMMddHHmm.
        switch (type) {
            case "dayk":
                stockQueryBuilder.setAccount("/giservice/dayk");
                break;
            case "weekk":
                stockQueryBuilder.setAccount("/giservice/weekk");
                break;
            case "monthk":
                stockQueryBuilder.setAccount("/giservice/monthk");
                break;
            case "m1":
                stockQueryBuilder.setAccount("/giservice/m1");
                dateFormat = "yyyyMMddHHmm";
                break;
            case "m5":
                stockQueryBuilder.setAccount("/giservice/m5");
                dateFormat = "yyyyMMddHHmm";
                break;
            case "m15":
                stockQueryBuilder.setAccount("/giservice/m15");
                dateFormat = "yyyyMMddHHmm";
                break;
            case "m30":
                stockQueryBuilder.setAccount("/giservice/m30");
                dateFormat = "yyyyMMddHHmm";
                break;
            case "m60":
                stockQueryBuilder.setAccount("/giservice/m60");
                dateFormat = "yyyyMMddHHmm";
                break;
            case "m120":
                stockQueryBuilder.setAccount("/giservice/m120");
                dateFormat = "yyyyMMddHHmm";
                break;
            default:
                // An unknown type ends here without sending a request; with a null callback,
                // nothing is reported.
                if (callback != null) {
                    dispatchError(callback, -4, "参数有误");
                }
                return;
        }

        final String responseDateFormat = dateFormat;
        final ResultHandler handler = new ResultHandler() {
            @Override
            public void handleResult(ErrorInfo errorInfo) {
                dispatchError(callback, errorInfo);
            }

            @Override
            public void onMessage(PushMessage msg) {
                if (callback != null) {
                    ChartParser parser = new ChartParser();
                    // The 12-character layout, which only the minute types set, is widened to
                    // yyyyMMddHHmmss for parsing; day, week and month keep yyyyMMdd.
                    String dateFormat2 = responseDateFormat.length() == 12 ? "yyyyMMddHHmmss" : responseDateFormat;
                    callback.onResponse(parser.parse(msg, dateFormat2));
                }
            }

        };

        final StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(date)) {

            // With a '#' suffix, the query uses a positive count from begin_time; for example, num
            // 50 gives "count=50&begin_time=...", and an invalid num gives 300.
            if (date.endsWith("#")) {
                // replace removes every '#' in the string, not only the trailing one.
                String trimDate = date.replace("#", "");
                boolean isValidCount = isValidCount(num);
                // A date of 8 characters or fewer is sent as is; a longer date gets '-' inserted
                // after its 8th character, so a 12-character minute time becomes its first 8
                // characters, '-', and its last 4.
                sb.append("count=").append(isValidCount ? String.valueOf(num) : "300").append("&").append("begin_time=");

                // 补分隔符-
                if (trimDate.length() <= 8) {
                    // 只有日，直接追加
                    sb.append(trimDate);
                } else {
                    // 追加分隔符
                    sb.append(trimDate, 0, 8)
                            .append("-")
                            .append(trimDate, 8, trimDate.length());
                }
            } else {
                boolean isValidCount = isValidCount(num);

                // Without '#', the query uses a negative count ending at end_time; for example,
                // num 50 gives "count=-50", and an invalid num gives "-300".
                sb.append("count=").append(isValidCount ? String.valueOf(-num) : "-300").append("&").append("end_time=");

                // 补分隔符-
                if (date.length() <= 8) {
                    // 只有日，直接追加
                    sb.append(date);
                } else {
                    // 追加分隔符
                    sb.append(date, 0, 8)
                            .append("-")
                            .append(date, 8, date.length());
                }
            }
        }
        else {
            boolean isValidCount = isValidCount(num);

            // With no date, the query holds only a negative count, which requests the newest bars;
            // for example, "count=-300" for an invalid num.
            sb.append("count=").append(isValidCount ? String.valueOf(-num) : "-300");
        }
        // The whole query string is added as a single parameter.
        stockQueryBuilder.putParam(sb.toString());
        sendRequest(stockQueryBuilder, handler);
    }


    /**
     * @param symbol 股票代码
     * @param date  null 意为从现在起，# 跟在 date后意为从该时间起
     * @param type  K线类型
     * @param callback 回调
     */
    public void requestKLineDefault(final String symbol,
                                    final String date /*null or not*/,
                                    final String type,
                                    final int num,
                                    final ResponseCallback callback) {

        // Passing -1 as num makes isValidCount fail, so every query asks for 300 bars; the
        // caller's num is passed as reqNum.
        requestKLine(symbol, date, -1, type, num, callback);

    }

    /**
     * The valid range is 1 to 300 inclusive; zero, negative values and values over 300 fall back
     * to 300.
     */
    private boolean isValidCount(int count) {
        return count > 0 && count <= 300;
    }
}
