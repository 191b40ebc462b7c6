/*
 * Abstract base for handlers that hold a response listener and pass an object on through
 * invokeNextHandle.
 */
package com.android.dazhihui.network.protocol;

public abstract class RequestHandler {
    protected ResponseListener mRequestListener;

    public RequestHandler(ResponseListener listener) {
        mRequestListener = listener;
    }

    public ResponseListener getRequestListener() {
        return mRequestListener;
    }

    public abstract void invokeNextHandle(Object object);
}
