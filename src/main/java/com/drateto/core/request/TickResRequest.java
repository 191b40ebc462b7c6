/*
 * Checks a symbol and then requests its tick_res data, with fewer checks than the tick index
 * request. It accepts only a non-empty symbol whose code is normal A-share for the market and is
 * watched by MarketLevelManager. The permission and the host are both derived from the bare code,
 * and the request goes to /tick_res with apiVersion. Replies are parsed by parseExtendedResponse
 * into a StockGroupResponse, with the "params" property carried as nextKey.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.ResponseParser;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.StockGroupResponse;
import com.drateto.core.util.MarketCodeUtils;

public class TickResRequest extends ApiRequest {

    public TickResRequest() {

    }

    public void requestTickRes(final String symbol, String param, final String market, final ResponseCallback callback) {
        if (TextUtils.isEmpty(symbol)) {
            dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
            return;
        }
        // When there is no dot, the whole symbol becomes the code.
        int dot = symbol.indexOf(".");
        final String code = symbol.substring(dot + 1);
        if (!MarketCodeUtils.isAShareNormal(code, market)) {
            dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
            return;
        }
        // Access here depends on isCodeWatched rather than isCodeEnabled.
        if (!MarketLevelManager.getInstance().isCodeWatched(code)) {
            dispatchError(callback, 9999, "No Permission");
            return;
        }

        ResultHandler handler = new ResultHandler() {
            @Override
            public void onMessage(PushMessage message) {
                // Parsing uses the outer code, which is not lowercased or trimmed.
                StockGroupResponse resp = ResponseParser.parseExtendedResponse(message.code, code, market);
                if (null != message.properties) {
                    resp.nextKey = message.properties.get("params");
                }
                callback.onResponse(resp);
            }

            @Override
            public void handleResult(ErrorInfo errorInfo) {
                TickResRequest.this.dispatchError(callback, errorInfo);
            }
        };

        // The permission is resolved from the bare code and is sent as the permis header, while
        // plusCodeFor derives the host from that same code.
        String permis = MarketLevelManager.getInstance().resolveCode(code);
        String url = MarketLevelManager.getInstance().plusCodeFor(code);
        String apiVersion = this.apiVersion;

        String[][] headers = {
                {"Token", DeviceInfo.appName},
                {"Symbol", symbol},
                {"Param", param},
                {"permis", permis},
        };

        this.request(url, "/tick_res", headers, handler, apiVersion);
    }
}
