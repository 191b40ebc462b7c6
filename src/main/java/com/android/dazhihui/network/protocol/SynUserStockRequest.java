/*
 * Sends a user-stock service call as an HTTP POST. The service id is appended to the base address,
 * and the parameters go into the query string sorted by name. Callers put all parameters first,
 * then pass the result of buildSignedUrl to toJsonString, which sets the address and the JSON
 * body.
 */
package com.android.dazhihui.network.protocol;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 用户自选股服务的 HTTP 请求：服务号（如 X300021 注销手机号）与参数，以 JSON 体 POST 到
 * 服务地址（地址带上按名排序的参数）。
 */
public class SynUserStockRequest extends HttpRequest {
    public static final String SERVICE_URL = "http://user.example:81/";
    private final String serviceId;

    public SynUserStockRequest(String serviceId) {
        this.serviceId = serviceId;
    }

    public void putParam(String name, String value) {
        getParams().put(name, value);
    }

    /** 服务地址：服务号后接按名排序的参数。 */
    public String buildSignedUrl() {
        StringBuilder sb = new StringBuilder(SERVICE_URL).append(serviceId);
        // The first parameter is joined with '?' and later ones with '&'. With no parameters the
        // address is just the base plus the service id.
        char sep = '?';
        // The TreeMap copy fixes the order by key, so {b=2, a=1} gives "...?a=1&b=2" whatever
        // order the params map keeps.
        for (Map.Entry<String, String> e : new TreeMap<>(getParams()).entrySet()) {
            sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = '&';
        }
        return sb.toString();
    }

    /** 以 url 为地址，参数作 JSON 体；返回该 JSON 文本。 */
    public String toJsonString(String url) {
        setUrl(url);
        String json = new JSONObject(getParams()).toString();
        StringEntity entity = new StringEntity(json, "UTF-8");
        // This replaces the text/plain type that the StringEntity constructor sets.
        entity.setContentType("application/json");
        setEntity(entity);
        return json;
    }
}
