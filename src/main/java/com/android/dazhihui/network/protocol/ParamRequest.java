/*
 * Request carrying a URL and a mutable map of string parameters; callers fill the map returned by
 * getParams, and prepare does nothing.
 */
package com.android.dazhihui.network.protocol;

import java.util.HashMap;
import java.util.Map;

public class ParamRequest extends BaseRequest {
    private Map<String, String> params = new HashMap<>();
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public void prepare() {
    }
}
