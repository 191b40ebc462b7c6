/*
 * Collects the parts of a futures market-data request through chained setters and turns them into
 * the host, the path with its query string, the headers and the API version that a request needs.
 * The exchange value drives most of this. MarketLevelManager resolves it to a level code, which
 * becomes the path prefix, the permis header and, once normalized, the host. SymbolUtils splits it
 * into the symbol used in the path and the market suffix used for the Symbol header. setExchange
 * and setApiPath must be called before buildUrl, buildHeaders, getHost or getApiVersion, because
 * those methods read the fields directly.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.log.NetLog;
import com.drateto.core.util.SymbolUtils;

import java.util.HashMap;

public class FuturesHttpParameterUtil {
    private String exchange, apiPath, begin, end, select, order, period;
    private final String TAG = FuturesHttpParameterUtil.class.getSimpleName();
    /**
     * Maps a market suffix to its Symbol header value; a suffix outside these five keys yields a
     * null header value.
     */
    private HashMap<String, String> symbolMap = new HashMap<>();

    /**
     * 描述：构造 symbolMap
     */
    public FuturesHttpParameterUtil() {
        symbolMap.put("cff", "getcff");
        symbolMap.put("dce", "getdce");
        symbolMap.put("czce", "getczce");
        symbolMap.put("shfe", "getshfe");
        symbolMap.put("ine", "getine");
    }

    /**
     * 描述：设置接口路径
     *
     * @param apiPath the api path name
     * @return the {@link FuturesHttpParameterUtil}
     */
    public FuturesHttpParameterUtil setApiPath(String apiPath) {
        this.apiPath = apiPath;
        return this;
    }

    /**
     * build parameter->url
     *
     * @return the url
     */
    public String buildUrl() {
        String url;
        StringBuilder sb = new StringBuilder();
        sb.append("/");
        // The level code and apiPath are joined with no separator, so apiPath carries its own
        // leading '/', as in "/dayk".
        sb.append(MarketLevelManager.getInstance().resolveCode(exchange).toLowerCase());
        sb.append(apiPath);
        String symbol = SymbolUtils.getSymbolPart(exchange);
        sb.append("/");
        sb.append(symbol);
        sb.append("?");
        // Each parameter that is set is written as name=value followed by '&', in the order begin,
        // end, select, order, period; empty or null parameters are skipped.
        if (!TextUtils.isEmpty(begin)) {
            sb.append("begin=");
            sb.append(begin);
            sb.append("&");
        }
        if (!TextUtils.isEmpty(end)) {
            sb.append("end=");
            sb.append(end);
            sb.append("&");
        }
        if (!TextUtils.isEmpty(select)) {
            sb.append("select=");
            sb.append(select);
            sb.append("&");
        }
        if (!TextUtils.isEmpty(order)) {
            sb.append("order=");
            sb.append(order);
            sb.append("&");
        }
        if (!TextUtils.isEmpty(period)) {
            sb.append("period=");
            sb.append(period);
            sb.append("&");
        }
        // The trailing '&' is stripped, or the bare '?' when no parameter was set. For example,
        // "...?begin=-301&end=-1&period=5&" becomes "...?begin=-301&end=-1&period=5".
        url = sb.toString();
        // 处理末尾是否为 '&' 或者 '?'
        if (url.endsWith("&") || url.endsWith("?")) {
            url = url.substring(0, url.length() - 1);
        }
        NetLog.notifyIfAllowed(TAG, "FuturesHttpParameterUtil:getApi: []= " + url);
        return url;
    }

    /**
     * 描述：设置 begin 参数
     *
     * @param begin begin 参数
     * @return the {@link FuturesHttpParameterUtil}
     */
    public FuturesHttpParameterUtil setBegin(String begin) {
        this.begin = begin;
        return this;
    }

    /**
     * build http request header param
     *
     * @return String[][]
     */
    public String[][] buildHeaders() {
        String permis = MarketLevelManager.getInstance().resolveCode(exchange);
        // The header uses the market suffix of exchange, not the symbol part that buildUrl puts in
        // the path.
        String symbol = SymbolUtils.getMarketSuffix(exchange);
        String[][] headers = new String[][]{
                {"Token", DeviceInfo.appName},
                {"Symbol", symbolMap.get(symbol)},
                {"permis", permis}
        };
        return headers;
    }

    /**
     * 描述：设置代码
     *
     * @param exchange 代码
     * @return the {@link FuturesHttpParameterUtil}
     */
    public FuturesHttpParameterUtil setExchange(String exchange) {
        this.exchange = exchange;
        return this;
    }

    public String getHost() {
        String realLevel = MarketLevelManager.getInstance().resolveCode(exchange);
        return MarketLevelManager.getInstance().normalizeCode(realLevel);
    }

    /**
     * 描述：设置 end 参数
     *
     * @param end end 参数
     * @return the {@link FuturesHttpParameterUtil}
     */
    public FuturesHttpParameterUtil setEnd(String end) {
        this.end = end;
        return this;
    }

    public String getApiVersion() {
        String urlVer;
        // apiPath must be set first, because equals is called on it; "/trd2" selects v1 and every
        // other path selects v2.
        if (apiPath.equals("/trd2")) {
            urlVer = "v1";
        } else {
            urlVer = "v2";
        }
        return urlVer;
    }

    /**
     * 描述：设置 period 参数
     *
     * @param period period 参数
     * @return the {@link FuturesHttpParameterUtil}
     */
    public FuturesHttpParameterUtil setPeriod(String period) {
        this.period = period;
        return this;
    }

    /**
     * 描述：setSelect
     *
     * @param select select 参数
     * @return the {@link FuturesHttpParameterUtil}
     */
    public FuturesHttpParameterUtil setSelect(String select) {
        this.select = select;
        return this;
    }
}
