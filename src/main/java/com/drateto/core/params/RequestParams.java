/*
 * Collects request parameters as key-value strings, always seeded with a Token entry, and exports
 * them as pairs.
 */
package com.drateto.core.params;

import com.drateto.core.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    protected HashMap<String, String> params;

    protected RequestParams() {
        this.params = new HashMap<String, String>();
        params.put("Token", DeviceInfo.appName);
    }

    public RequestParams setSymbol(String symbol) {
        params.put("Symbol", symbol);
        return this;
    }

    /**
     * Returns one two-element row per entry, key first and value second. Row order follows HashMap
     * iteration order, which is not guaranteed.
     */
    public String[][] toArray() {
        String[][] strings = new String[params.size()][2];
        int index = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            strings[index][0] = entry.getKey();
            strings[index][1] = entry.getValue();
            index++;
        }
        return strings;
    }


}
