/*
 * Contract that listeners and handler chains use on a request: result, tag, suspension, finish
 * flag and chaining.
 */
package com.android.dazhihui.network.protocol;

public interface NetRequest {
    RequestHandler getNextHandler();

    Object getResult();

    Object getTag();

    boolean isSuspended();

    void passToNext(Object response);

    void setFinished(boolean finished);

    void setListener(ResponseListener responseListener);

    void setTag(Object tag);
}
