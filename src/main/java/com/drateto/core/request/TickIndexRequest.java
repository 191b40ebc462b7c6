/*
 * Checks a symbol step by step before asking for tick index data, and reports each failure to the
 * callback with its own code. It rejects an empty symbol, futures symbols, symbols ending in "hk",
 * and codes that MarketCodeUtils does not treat as normal A-share for the market. It then requires
 * isCodeEnabled and a non-null permission from resolveCode. The request goes to the host that
 * normalizeCode derives from that permission, at path /tickindex_l2. The handler parses the reply
 * into an IndexListResponse and copies the "params" property into nextKey.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.ResponseParser;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.response.IndexListResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.MarketCodeUtils;

public class TickIndexRequest extends ApiRequest{
    public TickIndexRequest() {
    }

    public void requestTickIndex(final String symbol, String param, final String market, final ResponseCallback callback) {
        if (TextUtils.isEmpty(symbol)) {
            dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
            return;
        }
        // Futures get the distinct code -1005, while the other input checks use -4.
        if (MarketCodeUtils.isFutures(symbol)) {
            if (null != callback) {
                dispatchError(callback, -1005, "\u8be5\u63a5\u53e3\u4e0d\u652f\u6301\u671f\u8d27\u8bf7\u6c42");
            }
            return;
        }
        if (symbol.endsWith("hk")) {
            if (null != callback) {
                dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
            }
            return;
        }
        // When there is no dot, indexOf gives -1, so the code is the whole symbol; for example,
        // "sh.600000" gives "600000".
        int i = symbol.indexOf(".");
        final String code = symbol.substring(i + 1);
        if(!MarketCodeUtils.isAShareNormal(code, market)) {
            dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
            return;
        }
        // If neither isCodeEnabled nor isLevelEnabled holds, the callback receives a permission
        // error.
        if(MarketLevelManager.getInstance().isCodeEnabled(code)){
            ResultHandler handler = new ResultHandler() {
                @Override
                public void onMessage(PushMessage message) {
                    // The code is rebuilt here after lowercasing and trimming, so "SH.600000 "
                    // gives "600000", whereas the outer code would keep the trailing space.
                    String code = symbol.toLowerCase().trim();
                    code = code.substring(code.indexOf(".") + 1);
                    IndexListResponse resp = ResponseParser.parseItemList(message.code, code, market);
                    // Properties may be absent, in which case nextKey keeps whatever value the
                    // parser set.
                    if (null != message.properties) {
                        resp.nextKey = message.properties.get("params");
                    }
                    callback.onResponse(resp);
                }

                @Override
                public void handleResult(ErrorInfo errorInfo) {
                    TickIndexRequest.this.dispatchError(callback, errorInfo);
                }
            };

            // a null permission means the symbol is not accessible
            String permission = null;
            try {
                // The full symbol is resolved here, not the bare code, and any exception is logged
                // and reported as error -4.
                permission = MarketLevelManager.getInstance().resolveCode(symbol);
                if (permission == null) {
                    if (callback != null) {
                        dispatchError(callback, 9999, "No Permission");
                    }
                    return;
                }
            } catch (Exception e) {
                NetLog.logException(e);
                dispatchError(callback, -4, "\u53c2\u6570\u6709\u8bef");
                return;
            }

            String[][] headers = {
                    {"Token", DeviceInfo.appName},
                    {"Symbol", symbol},
                    { "Param", param },
                    {"permis", permission}
            };

            // The resolved permission serves both as the permis header and as the source of the
            // request host.
            String url = MarketLevelManager.getInstance().normalizeCode(permission);
            this.request(url, "/tickindex_l2", headers, handler, this.apiVersion);
        }else if(MarketLevelManager.getInstance().isLevelEnabled(code)){
            dispatchError(callback, 9999, "No Permission");
        }else{
            dispatchError(callback, 9999, "No Permission");
        }
    }
}
