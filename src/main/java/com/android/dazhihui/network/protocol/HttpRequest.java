/*
 * Adds HTTP headers and an optional body entity to a ParamRequest; getHeaders returns the live
 * map, and adding a header name again replaces its earlier value.
 */
package com.android.dazhihui.network.protocol;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class HttpRequest extends ParamRequest {
    protected Map<String, String> headers = new HashMap<String, String>();
    private HttpEntity entity;

    public HttpRequest() {
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpEntity getEntity() throws UnsupportedEncodingException {
        return entity;
    }

    public void setEntity(HttpEntity arg) {
        entity = arg;
    }
}
