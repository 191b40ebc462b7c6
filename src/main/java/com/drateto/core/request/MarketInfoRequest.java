/*
 * Requests market info from the "pb" service at /service/marketinfo, sending the app name as the
 * Token header, and reports the outcome to a ResponseCallback. Transport errors reach handleResult
 * and are passed on unchanged. A pushed message becomes a successful FlagResponse only when its
 * code is non-empty and TradeTimeConfig.parseConfig accepts it.
 */
package com.drateto.core.request;

import com.drateto.core.DeviceInfo;
import com.drateto.core.TradeTimeConfig;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.response.FlagResponse;
import com.drateto.core.response.ResponseCallback;

import org.json.JSONException;

public class MarketInfoRequest extends ApiRequest {

    public MarketInfoRequest() {
    }

    public void requestMarketInfo(final ResponseCallback response){
        ResultHandler handler = new ResultHandler() {
            @Override
            public void handleResult(ErrorInfo errorInfo) {
                dispatchError(response, errorInfo);
            }

            @Override
            public void onMessage(PushMessage message) {
                try{
                    FlagResponse resp = new FlagResponse();
                    resp.success = true;
                    resp.request = message;
                    // A null or empty payload gets the same error path as a rejected one, so the
                    // callback never sees success without a parsed config.
                    if (message.code != null && message.code.length() > 0) {
                        // A false return and a JSONException both dispatch the original message as
                        // the error; the exception is logged first.
                        if(TradeTimeConfig.parseConfig(message.code)){
                            response.onResponse(resp);
                        }else{
                            dispatchError(response, message);
                        }
                    } else {
                        dispatchError(response, message);
                    }
                }catch (JSONException e){
                    NetLog.logException(e);
                    dispatchError(response, message);
                }
            }
        };
        String[][] headers = {
                {"Token", DeviceInfo.appName}
        };
        this.request("pb", "/service/marketinfo", headers, handler);
    }
}
