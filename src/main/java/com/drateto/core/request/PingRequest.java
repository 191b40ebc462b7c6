/*
 * Checks a host by requesting "/v1/service/ping" and answering with an empty PingResponse. The
 * message content is not read. Exceptions from the caller's onResponse are logged through NetLog
 * instead of propagating.
 */
package com.drateto.core.request;

import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.response.PingResponse;
import com.drateto.core.response.ResponseCallback;

public class PingRequest extends ApiRequest{

    public void requestPing(String host, ResponseCallback callback) {
        long start = System.currentTimeMillis();
        request(host, "/v1/service/ping", null, new ResultHandler() {
            @Override
            public void onMessage(PushMessage msg) {
                PingResponse response = new PingResponse();

                try{
                    long end = System.currentTimeMillis();
                    // A null callback throws NullPointerException here, which the catch logs.
                    callback.onResponse(response);
                }catch(Exception e) {
                    NetLog.logException(e);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // Request failures go to dispatchError instead of the try block.
                dispatchError(callback, error);
            }
        });
    }

}
