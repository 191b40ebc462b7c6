/*
 * Serves two kinds of request. requestLine fetches a one-day or five-day timeline for futures
 * symbols through FuturesHttpParameterUtil, parsing each message with the same TimeLineParser
 * whose joinFields built the select parameter. requestQuoteFull is the common path behind all
 * quote overloads: it routes futures codes to SnapRequest, codes passing isGiFeCode to
 * GiServiceRequest and block codes to IndexKlineRequest. Every other code goes to an HTTP quote
 * call whose host comes from the permission MarketLevelManager resolves for the code. The market
 * suffix and that permission choose between "/quotentrd10" and "/quotentrd5", and an empty
 * permission ends in an error instead of a request.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.IdListUtil;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.SnapQuoteParser;
import com.drateto.core.parser.TimeLineParser;
import com.drateto.core.parser.index.PriceParams;
import com.drateto.core.request.index.IndexKlineRequest;
import com.drateto.core.response.KlineResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.MarketCodeUtils;

public class KLineRequest2 extends ApiRequest {
    /**
     * Rejects empty or non-futures symbols with -4, then maps the chart type to a period.
     * "ChartTypeOneDay" gives "0" and "ChartTypeFiveDay" gives "-4". Any other type, including
     * null, is rejected with -4 before anything is built.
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
        // Takes the text after the last dot, e.g. "XYZ.abc" gives "abc". A symbol with no dot
        // yields the whole symbol, because lastIndexOf returns -1 and the substring starts at 0.
        final String exchange = symbol.substring(symbol.lastIndexOf(".") + 1);
        final ResultHandler resultHandler = new ResultHandler() {
            @Override
            public void onMessage(PushMessage message) {
                if (callback != null) {
                    // Uses the same parser instance that supplies the select field list below,
                    // together with the type, exchange, fields and symbol captured at request
                    // time.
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

        // Host, URL, headers and API version are all read from this helper after the path,
        // exchange, period and select are set. The full symbol, not the extracted exchange, is
        // passed to setExchange.
        FuturesHttpParameterUtil param = new FuturesHttpParameterUtil();
        param.setApiPath("/line");
        param.setExchange(symbol);
        param.setPeriod(period);
        param.setSelect(parser.joinFields());

        request(
                param.getHost(),
                param.buildUrl(),
                param.buildHeaders(),
                resultHandler,
                param.getApiVersion()
        );

    }


    /**
     * The three helpers share one rule: null or empty input becomes {-1}. For real ids,
     * normalizeFirst passes them through IdListUtil.normalizeIds, normalizeSecond through
     * IdListUtil.ensureIds, and defaultIfEmpty returns them unchanged.
     */
    private int[] normalizeFirst(int[] fields) {
        return fields == null || fields.length == 0 ? new int[]{-1} : IdListUtil.normalizeIds(fields);
    }


    private int[] normalizeSecond(int[] fields) {
        return fields == null || fields.length == 0 ? new int[]{-1} : IdListUtil.ensureIds(fields);
    }


    private int[] defaultIfEmpty(int[] fields) {
        return fields == null || fields.length == 0 ? new int[]{-1} : fields;
    }


    //get quote
    public void requestQuote(String code, ResponseCallback callback) {
        // Delegates with a null select, which in turn passes null for both id arrays.
        this.requestQuoteWithSuffix(code, null, callback);
    }



    /**
     * 获取报价
     * @param code String
     * @param select String
     * @param callback ResponseCallback
     */
    public void requestQuoteWithSuffix(String code, String select, ResponseCallback callback) {
        // Because both id arrays are null, the id helpers fall back to {-1} wherever
        // requestQuoteFull uses them.
        this.requestQuoteFull(code,select,null, null, callback);
    }


    /**
     * 获取报价
     * @param code String
     * @param fields 字段ID
     */
    public void requestQuoteFull(String code, String select, int[] fields,
                                 int[] addTwo, ResponseCallback callback) {

        // A code must contain a dot, because the market is read from the text after the first one.
        if (TextUtils.isEmpty(code) || !code.contains(".")) {
            dispatchError(callback, -4, "参数有误");
            return;
        }

        int[] field1;
        int[] field2;
        // For "ABC.sh" the market is "sh". It is computed before routing but used only by the HTTP
        // branch.
        String market = code.substring(code.indexOf(".") + 1);

        // Routing order matters. A code is tested as futures first, then with isGiFeCode, then as
        // a block code; only the rest reach the permission-based HTTP path.
        if(MarketCodeUtils.isFutures(code)){
            String[] fieldNames = SnapQuoteParser.getFieldNames(normalizeSecond(fields), 1);
            SnapRequest snapRequest = new SnapRequest();
            snapRequest.requestSnapDefault(code,fieldNames,callback);
        }else if(MarketCodeUtils.isGiFeCode(code)) {
            GiServiceRequest giServiceRequest = new GiServiceRequest();
            giServiceRequest.requestGiService(code, callback);
        } else {
            if(MarketCodeUtils.isBlockCode(code)){
                // Block codes combine the ensured field ids with the extra ids (or {-1}) into one
                // price-parameter array for IndexKlineRequest.
                int[] priceParams = PriceParams.build(normalizeSecond(fields), defaultIfEmpty(addTwo));
                IndexKlineRequest indexKlineRequest = new IndexKlineRequest();
                indexKlineRequest.requestIndexKline(code, priceParams, callback);

            }else {
                /**
                 * 不支持查询 -1 -1 的市场
                 */
                if(market.contains("bj") || market.contains("gb")) {
                    // This market test uses contains rather than equality, so any suffix including
                    // "bj" or "gb" gets only {-1} as first ids and no second list. Other markets
                    // get normalized ids and a second list defaulting to {-1}.
                    field1 = new int[]{-1};
                    field2 = null;
                } else {
                    field1 = normalizeFirst(fields);
                    field2 = defaultIfEmpty(addTwo);
                }

                // The handler is given the market, callback, both id arrays and the select used
                // for this request.
                ResultHandler handler = new KlineHttpCallback(this, market, callback, field1, field2, select);

                String param2 = IdListUtil.joinIds(field1, field2);

                // A non-empty select is appended after a comma, so "ABC.sh" with select "x" sends
                // Symbol "ABC.sh,x".
                String symbol2=code;
                if(!TextUtils.isEmpty(select)){
                    symbol2 = code+","+select;
                }

                // For market "hk" (any case), an empty resolved permission ends with error -8 and
                // no request.
                if(market.equalsIgnoreCase("hk")) {
                    String permis = MarketLevelManager.getInstance().resolveCode(code);

                    if (TextUtils.isEmpty(permis)) {
                        dispatchError(callback, -8,
                                "抱歉,您无该股票类型权限");
                    } else {
                        String[][] params = new String[][]{
                                {"Token", DeviceInfo.appName},
                                {"Symbol", symbol2},
                                {"permis", permis},
                                {"Param", param2}
                        };

                        // Permissions "hkaz", "hkdz" and "hk10" (any case) use "/quotentrd10", and
                        // every other hk permission uses "/quotentrd5". In both cases the host is
                        // the permission passed through normalizeCode.
                        if("hkaz".equalsIgnoreCase(permis) || "hkdz".equalsIgnoreCase(permis)
                                ||  "hk10".equalsIgnoreCase(permis)) {
                            request(MarketLevelManager.getInstance().normalizeCode(permis),
                                    "/quotentrd10",
                                    params,
                                    handler,
                                    "v3");
                        } else {
                            request(MarketLevelManager.getInstance().normalizeCode(permis),
                                    "/quotentrd5",
                                    params,
                                    handler,
                                    "v3");
                        }


                    }
                } else {
                    // Other markets also need a permission, but an empty one reports 9999 "No
                    // Permission" instead of -8.
                    String permis = MarketLevelManager.getInstance().resolveCode(code);

                    if(TextUtils.isEmpty(permis)) {
                        dispatchError(callback, 9999, "No Permission");
                    } else {
                        String[][] params;

                        // The Param row is dropped when the joined ids are null, leaving three
                        // rows instead of four.
                        if(param2 != null) {
                            params = new String[][]{
                                    {"Token", DeviceInfo.appName},
                                    {"Symbol", symbol2},
                                    {"Param", param2},
                                    {"permis", permis}
                            };
                        } else {
                            params = new String[][]{
                                    {"Token", DeviceInfo.appName},
                                    {"Symbol", symbol2},
                                    {"permis", permis}
                            };
                        }

                        // Markets "bj", "gi" and "fe" match ignoring case, while "gb" must be
                        // lowercase. All four go to "/quotentrd5", so an uppercase "GB" falls
                        // through to the level checks below.
                        if(market.equalsIgnoreCase("bj")) {
                            request(MarketLevelManager.getInstance().normalizeCode(permis),
                                    "/quotentrd5",
                                    params,
                                    handler,
                                    "v3");
                        } else if(market.equalsIgnoreCase("gi") || market.equalsIgnoreCase("fe")) {
                            request(MarketLevelManager.getInstance().normalizeCode(permis),
                                    "/quotentrd5",
                                    params,
                                    handler,
                                    "v3");
                        } else if ("gb".equals(market)) {
                            request(MarketLevelManager.getInstance().normalizeCode(permis),
                                    "/quotentrd5",
                                    params,
                                    handler,
                                    "v3");
                        }else {

                            // Remaining markets pick the path from their enabled level.
                            // isCodeEnabled wins with "/quotentrd10"; otherwise isLevelEnabled
                            // gives "/quotentrd5"; otherwise the call reports 9999 and sends
                            // nothing.
                            if(MarketLevelManager.getInstance().isCodeEnabled(market)) {
                                request(MarketLevelManager.getInstance().normalizeCode(permis),
                                        "/quotentrd10",
                                        params,
                                        handler,
                                        "v3");
                            } else if(MarketLevelManager.getInstance().isLevelEnabled(market)) {
                                request(MarketLevelManager.getInstance().normalizeCode(permis),
                                        "/quotentrd5",
                                        params,
                                        handler,
                                        "v3");
                            } else {
                                dispatchError(callback, 9999,
                                        "No Permission");
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Forwards with a null select, so the two id arrays are the only field inputs.
     */
    @Deprecated
    public void requestQuoteLegacy(String code, int[] radioFields, int[] addTwo, ResponseCallback callback) {

        this.requestQuoteFull(code,null,radioFields, addTwo, callback);
    }
}
