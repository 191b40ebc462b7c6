/*
 * Collects query parameters for a security request in a map seeded with the app name under
 * "Token", then hands them out once as key/value pairs. setSymbol splits a dotted symbol into the
 * bare code and the market, and asks MarketLevelManager for a permission code. toArray drains the
 * map and sets it to null, so it may be called only once, and no setter that writes params can
 * follow it.
 */
package com.drateto.core.util;

import com.drateto.core.DeviceInfo;
import com.drateto.core.auth2.MarketLevelManager;

import java.util.HashMap;
import java.util.Map;

public class StockQueryBuilder {

    private HashMap<String, String> params = new HashMap<String, String>();
    private String market;
    private String symbol;
    private String permisCode;
    private String version = "v1";
    private String account;

    public StockQueryBuilder() {
        super();
        params.put("Token", DeviceInfo.appName);
    }


    public StockQueryBuilder setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getAccount() {
        return account;
    }


    public StockQueryBuilder putParam(String param) {
        params.put("Param", param);
        return this;
    }

    public String getVersion() {
        return version;
    }

    /**
     * A symbol without a dot is stored but adds no Symbol or permis entries and leaves market and
     * permisCode unchanged. For "600000.sh", Symbol becomes "600000" and market "sh". The map
     * receives the resolved code, while the permisCode field holds its normalized form.
     */
    public StockQueryBuilder setSymbol(String param){
        symbol = param;
        String[] params = symbol.split("\\.");
        if (params == null || params.length <= 1) {
            return this;
        }

        String permisCode = MarketLevelManager.getInstance().resolveCode(symbol);
        this.permisCode = MarketLevelManager.getInstance().normalizeCode(permisCode);


        market = params[1];
        this.params.put("Symbol", params[0]);
        this.params.put("permis", permisCode);
        return this;
    }

    public String getMarket() {
        return market;
    }


    public String getSymbol() {
        return symbol;
    }


    public String getPermisCode() {
        return permisCode;
    }

    /**
     * Entry order follows HashMap iteration, so callers must not rely on position.
     */
    public String[][] toArray() {
        String[][] parameters = new String[params.size()][2];
        int i = 0;
        for(Map.Entry<String, String> entry : params.entrySet()) {
            parameters[i][0] = entry.getKey();
            parameters[i][1] = entry.getValue();
            i++;
        }
        params.clear();
        params = null;
        return parameters;
    }


}
