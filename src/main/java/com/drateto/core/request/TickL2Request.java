/*
 * Requests tick_l2 data for an A-share symbol and returns it as a StockListResponse. The checks
 * run in order: empty symbol, futures symbol, an A-share check on the part after the first '.',
 * code permission, and finally level resolution for the full symbol. Each failing check stops
 * before any request is sent. The resolved level supplies the permis header and, once normalized,
 * the host.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.ResponseParser;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.StockListResponse;
import com.drateto.core.util.MarketCodeUtils;

/**
 * tick_l2 请求.
 */
public class TickL2Request extends ApiRequest {

    /**
     * Request tick l 2.
     *
     * @param symbol   the symbol
     * @param param    the param
     * @param reportNo the report no
     * @param callback the callback
     */
    public void requestTickL2(final String symbol, final String param,
                              final String reportNo, final ResponseCallback callback) {
        if (TextUtils.isEmpty(symbol)) {
            dispatchError(callback, -4, "参数有误");
            return;
        }
        // A futures symbol is refused with -1005, which is reported only when a callback exists.
        if (MarketCodeUtils.isFutures(symbol)) {
            if (callback != null) {
                dispatchError(callback, -1005, "该接口不支持期货请求");
            }
            return;
        }
        String code = symbol.substring(symbol.indexOf(".") + 1);
        if (!MarketCodeUtils.isAShareNormal(code, reportNo)) {
            dispatchError(callback, -4, "参数有误");
            return;
        }
        // If the code is not enabled and its level is not enabled either, the callback
        // receives a no-permission error.
        if (MarketLevelManager.getInstance().isCodeEnabled(code)) {
            ResultHandler handler = new ResultHandler() {
                @Override
                public void handleResult(ErrorInfo errorInfo) {
                    dispatchError(callback, errorInfo);
                }

                @Override
                public void onMessage(PushMessage msg) {
                    String lowerCode = symbol.toLowerCase().trim();
                    // The code is recomputed from the lowercased, trimmed symbol, so the parser
                    // receives a lowercase code even when the request used the original case.
                    String code = lowerCode.substring(lowerCode.indexOf(".") + 1);
                    StockListResponse response = ResponseParser.parseBasicResponse(msg.code, code, reportNo);
                    if (msg.properties != null) {
                        // The reply's params property is returned as nextKey.
                        response.nextKey = msg.properties.get("params");
                    }
                    callback.onResponse(response);
                }
            };
            String realLevel;
            try {
                // Unlike the permission check, resolution uses the full symbol; a null level is
                // reported as no permission.
                realLevel = MarketLevelManager.getInstance().resolveCode(symbol);
                if (realLevel == null) {
                    if (callback != null) {
                        dispatchError(callback, 9999, "No Permission");
                    }
                    return;
                }
            } catch (Exception e) {
                // A failing lookup is logged and reported as parameter error -4.
                NetLog.logException(e);
                dispatchError(callback, -4, "参数有误");
                return;
            }
            String[][] headers = new String[][]{
                    {"Token", DeviceInfo.appName},
                    {"Symbol", symbol},
                    {"Param", param},
                    {"permis", realLevel}
            };
            // Uses apiVersion rather than a fixed version string.
            request(MarketLevelManager.getInstance().normalizeCode(realLevel), "/tick_l2", headers, handler, apiVersion);
        } else if (MarketLevelManager.getInstance().isLevelEnabled(code)) {
            dispatchError(callback, 9999, "No Permission");
        } else {
            dispatchError(callback, 9999, "No Permission");
        }
    }
}
