/*
 * Builds the relative URL and the permission parameter pairs for a K-line request. create maps a
 * period name to a path segment and a level value once. The setters then fill in the symbol, date
 * range, today value and select, and buildUrl writes them out as a query string. Permission values
 * come from MarketLevelManager, resolved from a symbol.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.auth2.MarketLevelManager;

public class KlineParamsBuilder {

    private String path;
    private String period;
    private String begin_date;
    private String end_date;
    private String symbol;
    private String select;
    private String today;

    /**
     * The constructor is private so instances come only from create, which fixes path and period
     * before any setter runs.
     */
    private KlineParamsBuilder (String period) {
        resolvePeriod(period);
    }

    /**
     * symbol must already be set because it is resolved into the permis value. The "Symbol" entry
     * is a fixed service name, not the stock symbol.
     */
    public String[][] getAddValueParams() {
        String permis = MarketLevelManager.getInstance().resolveCode(symbol);

        return new String[][]{
                {"Token", DeviceInfo.appName},
                {"Symbol", "getaddvaluelinenew"},
                {"permis", permis}};
    }

    /**
     * Uses the argument rather than the stored symbol, and passes the resolved code through
     * normalizeCode.
     */
    public String getPermission(String symbol) {
        return MarketLevelManager.getInstance().normalizeCode(
                MarketLevelManager.getInstance().resolveCode(symbol));
    }

    /**
     * setSymbol must have been called with a non-null value, or contains throws
     * NullPointerException. Every present parameter except select is followed by "&". For example,
     * "dayk", "600000.sh", begin "20200101" and select "a" give
     * "/cna/daybk/600000?begin=20200101&period=day&select=a".
     */
    public String buildUrl() {

        StringBuilder url = new StringBuilder();

        // 去掉市场后缀，直接改写symbol
        if (symbol.contains(".")) {
            // This rewrites the field itself, so a later getAddValueParams resolves the symbol
            // without its suffix.
            symbol = symbol.substring(0, symbol.indexOf("."));
        }
        url.append("/cna").append(path).append("/").append(symbol).append("?");

        if (!TextUtils.isEmpty(begin_date)) {
            url.append("begin=").append(begin_date).append("&");
        }

        if (!TextUtils.isEmpty(end_date)) {
            url.append("end=").append(end_date).append("&");
        }

        if (!TextUtils.isEmpty(period)) {
            url.append("period=").append(period).append("&");
        }

        if (!TextUtils.isEmpty(today)) {
            url.append("today=").append(today).append("&");
        }

        if (!TextUtils.isEmpty(select)) {
            url.append("select=").append(select);
        }

        return url.toString();
    }

    public static KlineParamsBuilder create(String period) {
        return new KlineParamsBuilder(period);
    }

    /**
     * m1 to m120 map to "/minbk" with the minute count as the level. dayk, weekk, monthk and yeark
     * map to "/daybk" with a word level. A null period throws NullPointerException from the string
     * switch.
     */
    private void resolvePeriod(String period) {
        String level = "";
        switch (period) {
            case "m1": {
                level = "1";
                path = "/minbk";
                break;
            }
            case "m5": {
                level = "5";
                path = "/minbk";
                break;
            }
            case "m15": {
                level = "15";
                path = "/minbk";
                break;
            }
            case "m30": {
                level = "30";
                path = "/minbk";
                break;
            }
            case "m60": {
                level = "60";
                path = "/minbk";
                break;
            }
            case "m120": {
                level = "120";
                path = "/minbk";
                break;
            }

            case "dayk": {
                level = "day";
                path = "/daybk";
                break;
            }
            case "weekk": {
                level = "week";
                path = "/daybk";
                break;
            }
            case "monthk": {
                level = "month";
                path = "/daybk";
                break;
            }
            case "yeark": {
                level = "year";
                path = "/daybk";
                break;
            }
            // An unknown name leaves both path and period empty, so buildUrl yields "/cna/600000?"
            // with no period parameter.
            default: {
                path = "";
                break;
            }
        }
        this.period = level;
    }

    /**
     * Each setter returns this for chaining. Values are appended to the URL verbatim, without
     * encoding.
     */
    public KlineParamsBuilder setBeginDate(String begin_date) {
        this.begin_date = begin_date;
        return this;
    }

    public KlineParamsBuilder setEndDate(String end_date) {
        this.end_date = end_date;
        return this;
    }

    public KlineParamsBuilder setToday(String today) {
        this.today = today;
        return this;
    }

    public KlineParamsBuilder setSelect(String select) {
        this.select = select;
        return this;
    }

    public KlineParamsBuilder setSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }


}
