package com.drateto.core.request.index;

import com.drateto.core.DeviceInfo;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.ResponseParser;
import com.drateto.core.request.ApiRequest;
import com.drateto.core.response.ResponseCallback;

/**
 * The quote of a block (index) code ("xxx.bk"): the field ids go as Param to the public site's
 * five-level quote service, and the reply is read by field id like the other quotes.
 */
public class IndexKlineRequest extends ApiRequest {

    public void requestIndexKline(String code, final int[] priceParams, final ResponseCallback callback) {
        StringBuilder param = new StringBuilder();
        for (int i = 0; i < priceParams.length; i++) {
            if (i > 0) {
                param.append(',');
            }
            param.append(priceParams[i]);
        }
        ResultHandler handler = new ResultHandler() {
            @Override
            public void onMessage(PushMessage message) {
                dispatchResponse(callback, ResponseParser.parseIndexedResponse(priceParams, null, message.code));
            }

            @Override
            public void onError(ErrorInfo error) {
                dispatchError(callback, error);
            }
        };
        String[][] params = {
                {"Token", DeviceInfo.appName},
                {"Symbol", code},
                {"Param", param.toString()}
        };
        request("pb", "/quotentrd5", params, handler, "v3");
    }
}
