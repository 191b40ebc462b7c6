/*
 * Receives a request's outcome: a response, a timeout or an exception.
 */
package com.android.dazhihui.network.protocol;

public interface ResponseListener {

    void handleResponse(NetRequest netRequest, NetResponse netResponse);

    void handleTimeout(NetRequest netRequest);

    void netException(NetRequest netRequest, Exception exc);
}
