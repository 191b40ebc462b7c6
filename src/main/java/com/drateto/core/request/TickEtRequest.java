/*
 * Requests tick_et data for a permitted A-share code and returns it as a SectorListResponse. The
 * symbol is checked for emptiness, cut to the part after its first '.', checked with
 * MarketCodeUtils and against the watched-code list, and only then sent to the host that
 * plusCodeFor gives for that code.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.ResponseParser;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.SectorListResponse;
import com.drateto.core.util.MarketCodeUtils;

/**
 * tick_et 请求.
 */
public class TickEtRequest extends ApiRequest {

    /**
     * Request tick et.
     *
     * @param symbol   the symbol
     * @param param    the param
     * @param marketNo the market no
     * @param callback the callback
     */
    public void requestTickEt(final String symbol, final String param,
                              final String marketNo, final ResponseCallback callback) {
        // An empty or null symbol is rejected with -4 before any parsing.
        if (TextUtils.isEmpty(symbol)) {
            dispatchError(callback, -4, "参数有误");
            return;
        }
        // Without a '.', indexOf returns -1 and the whole symbol is used as the code.
        String code = symbol.substring(symbol.indexOf(".") + 1);
        if (!MarketCodeUtils.isAShareNormal(code, marketNo)) {
            dispatchError(callback, -4, "参数有误");
            return;
        }
        // A code that is not watched gets error 9999 without any request being sent.
        if (MarketLevelManager.getInstance().isCodeWatched(code)) {
            ResultHandler handler = new ResultHandler() {
                @Override
                public void handleResult(ErrorInfo errorInfo) {
                    dispatchError(callback, errorInfo);
                }

                @Override
                public void onMessage(PushMessage msg) {
                    SectorListResponse response = ResponseParser.parseSimpleResponse(msg.code, code, marketNo);
                    if (msg.properties != null) {
                        // The reply's params property is handed back as nextKey.
                        response.nextKey = msg.properties.get("params");
                    }
                    dispatchResponse(callback, response);
                }
            };
            // The permis header uses the level resolved from the bare code, while the Symbol
            // header carries the full symbol.
            String permisCode = MarketLevelManager.getInstance().resolveCode(code);
            String[][] headers = new String[][]{
                    {"Token", DeviceInfo.appName},
                    {"Symbol", symbol},
                    {"Param", param},
                    {"permis", permisCode}
            };
            request(MarketLevelManager.getInstance().plusCodeFor(code), "/tick_et", headers, handler, "v2");
        } else {
            dispatchError(callback, 9999, "No Permission");
        }
    }
}
