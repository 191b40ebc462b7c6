/*
 * Requests the HKT code list from the "pb" host and passes the JSON reply to HkCodeParser, which
 * consumes the result in place of a caller callback. A stored list version, when one exists, is
 * sent as the Param header.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.HkCodeParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 港股通列表请求.
 */
public class HkStockRequest extends ApiRequest {

    /**
     * Request hk stock hk code list.
     */
    public void requestHkStock() {
        ResultHandler handler = new ResultHandler() {
            // Errors are dropped here, since the method takes no callback to report them to.
            @Override
            public void handleResult(ErrorInfo errorInfo) {
            }

            @Override
            public void onMessage(PushMessage msg) {
                // An empty body is ignored, and a body that is not a JSON object is only logged.
                if (!TextUtils.isEmpty(msg.code)) {
                    try {
                        JSONObject hkCodeInfo = new JSONObject(msg.code);
                        HkCodeParser.processHkCodes(hkCodeInfo);
                    } catch (JSONException e) {
                        NetLog.logException(e);
                    }


                }
            }
        };
        // With no stored version, only the Token header is sent.
        String version = SettingsStore.getInstance().getHktCodesVersion();
        String[][] headers;
        if (TextUtils.isEmpty(version)) {
            headers = new String[][]{{"Token", DeviceInfo.appName}};
        } else {
            headers = new String[][]{{"Token", DeviceInfo.appName}, {"Param", version}};
        }
        request("pb", "/service/stockHKT", headers, handler, "v1");
    }
}
