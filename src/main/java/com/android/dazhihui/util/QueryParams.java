/*
 * Collects string key/value pairs in a HashMap and renders them as "k=v&" pairs for a query
 * string.
 */
package com.android.dazhihui.util;

import java.util.HashMap;
import java.util.Map;

public class QueryParams {

    // 存储查询参数
    private HashMap<String, String> params;

    public QueryParams() {
        params = new HashMap<String, String>();
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder strBuff = new StringBuilder();
        if (params == null) {
            return strBuff.toString();
        }
        // HashMap order is not insertion order, and every pair, the last one included, gets a
        // trailing '&', so {a=1} gives "a=1&"; values are not URL-encoded here.
        for (Map.Entry<String, String> k : params.entrySet()) {
            strBuff.append(k.getKey()).append("=").append(k.getValue());
            strBuff.append("&");
        }
        return strBuff.toString();
    }
    public HashMap<String, String> getParams() {
        return this.params;
    }
}
