/*
 * Requests the server address list and keeps SettingsStore in step with it. The version stored
 * from the previous reply is sent back in the Symbol header and replaced by the keyword of each
 * parsed reply; an isc property in the reply is stored as well. The host path and version come
 * from ServerIpModeHolder.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.ServerListParser;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.TableResponse;
import com.drateto.core.serverip.ServerIpModeHolder;

import org.json.JSONException;

public class PositionRequest extends ApiRequest {

    /**
     * 请求服务器地址列表.
     *
     * @param callback the callback
     */
    public void requestPosition(final ResponseCallback callback) {
        String version = SettingsStore.getInstance().getAppServerVersion();
        String postion = DeviceInfo.getLocationInfo();
        String[][] params;
        // The postion header is added only when location info is available.
        if (postion == null) {
            params = new String[][]{{"Token", DeviceInfo.appName}, {"Param", "00663_" + DeviceInfo.platform + "_" + DeviceInfo.packageName}, {"Symbol", version}};
        } else {
            params = new String[][]{{"Token", DeviceInfo.appName}, {"Param", "00663_" + DeviceInfo.platform + "_" + DeviceInfo.packageName}, {"Symbol", version}, {"postion", postion}};
        }
        sendRequest(callback, params);
    }

    /**
     * Send server ip list request.
     *
     * @param callback the callback
     * @param params   the request params
     */
    private void sendRequest(final ResponseCallback callback, String[][] params) {
        ResultHandler handler = new ResultHandler() {
            @Override
            public void handleResult(ErrorInfo errorInfo) {
                dispatchError(callback, errorInfo);
            }

            @Override
            public void onMessage(PushMessage msg) {
                // isc is read only when properties exist and stored only when it is non-empty, so
                // an absent value leaves the stored one in place.
                String isc = msg.properties != null ? msg.properties.get("isc") : null;
                if (msg.properties != null && !TextUtils.isEmpty(isc)) {
                    SettingsStore.getInstance().setIsc(isc);
                }
                try {
                    TableResponse response = ServerListParser.parseServerList(msg.code, msg.properties);
                    // Storing keyword makes the next request send it as the Symbol header.
                    SettingsStore.getInstance().setAppServerVersion(response.keyword);
                    callback.onResponse(response);
                } catch (JSONException e) {
                    // An unparsable body is logged, and the message itself is passed to
                    // dispatchError.
                    NetLog.logException(e);
                    dispatchError(callback, msg);
                }
            }
        };
        request("pb", ServerIpModeHolder.getInstance().getAppServerPath(), params, handler, ServerIpModeHolder.getInstance().getVersion());
    }

}
