/*
 * Abstract ResponseCallback type that adds a parseResponse(String) hook for subclasses to
 * implement.
 */
package com.drateto.core.request;

import com.drateto.core.response.ResponseCallback;

abstract class ResponseRequestBase extends ResponseCallback {
    public abstract void parseResponse(String response);//回调接口

}
