/*
 * Fetches adjustment records for a code from "/xrStock" on host "pb" with API "v2", and passes a
 * GBListResponse to the callback. Only Token and Symbol are sent.
 */
package com.drateto.core.request;

import com.drateto.core.DeviceInfo;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.AdjustParser;
import com.drateto.core.response.GBListResponse;
import com.drateto.core.response.ResponseCallback;

/**
 * 除权除息
 */
public class XrStockRequest extends ApiRequest {
    public void requestXrStock(String code, ResponseCallback callback) {
        ResultHandler handler = new ResultHandler() {

            @Override
            public void onMessage(PushMessage msg) {
                // A message with a null code yields an empty GBListResponse instead of a parse, so
                // every successful reply still reaches the callback.
                GBListResponse response = new GBListResponse();

                if (msg.code != null) {
                    response = AdjustParser.parseAdjustInfo(msg.code);
                }

                // callback must be non-null here. Only the error path goes through dispatchError.
                callback.onResponse(response);
            }

            @Override
            public void onError(ErrorInfo error) {
                dispatchError(callback, error);
            }
        };

        // No permission entry is included, unlike the K-line parameters.
        String[][] params = new String[][]{
                {"Token", DeviceInfo.appName},
                {"Symbol", code}
        };

        request("pb", "/xrStock", params, handler, "v2");
    }
}
