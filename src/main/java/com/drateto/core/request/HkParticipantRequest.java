/*
 * Fetches the participant code list from the "pb" host, caches the raw body in SettingsStore and
 * hands the parsed key-value result to the callback; failures go through dispatchError.
 */
package com.drateto.core.request;

import com.drateto.core.DeviceInfo;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.KeyValueParser;
import com.drateto.core.response.ResponseCallback;

/**
 * 港股会员代码请求.
 */
public class HkParticipantRequest extends ApiRequest {

    /**
     * 请求港股会员代码.
     *
     *
     * @param callback the callback
     */
    public void requestHkParticipant(final ResponseCallback callback) {
        ResultHandler handler = new ResultHandler() {
            @Override
            public void handleResult(ErrorInfo errorInfo) {
                dispatchError(callback, errorInfo);
            }

            @Override
            public void onMessage(PushMessage msg) {
                // The unparsed body is stored before parsing, so the cache is updated even if
                // parseKeyValues or the callback then throws.
                SettingsStore.getInstance().setAllHkParticipant(msg.code);
                callback.onResponse(KeyValueParser.parseKeyValues(msg.code));
            }
        };
        request("pb", "/service/hkParticipant", new String[][]{{"Token", DeviceInfo.appName}}, handler, "v1");
    }
}
