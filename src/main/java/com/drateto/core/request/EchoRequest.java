/*
 * Sends an echo request to the server and turns the reply into an EchoResponse with a time from
 * "t" and three values split from the comma-separated "ex" field. The reply is first read as JSON
 * from message.code and then from message.properties. When neither yields a time, error -1003 is
 * dispatched.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.Echo;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.response.EchoResponse;
import com.drateto.core.response.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class EchoRequest extends ApiRequest {

    /**
     * The text argument is stored in response.text and is also passed as the first argument of
     * request, the position ChartRequest uses for its server key.
     */
    public void sendEcho(final String text, final ResponseCallback callback) {
        ResultHandler resultHandler = new ResultHandler() {
            @Override
            public void onMessage(PushMessage message) {
                EchoResponse response = new EchoResponse();
                response.echo = new Echo();
                response.text = text;
                // Unparseable JSON or an empty "t" leaves time empty and falls through to the
                // properties path. With fewer than three "ex" parts, an index throws after time is
                // set, and the catch still answers with a partial echo. For example, ex "a" gives
                // firstEx "a" and leaves the other two unset.
                if (!TextUtils.isEmpty(message.code)) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.code);
                        String ex = jsonObject.optString("ex");
                        String[] exlist = ex.split(",");
                        response.echo.time = jsonObject.optString("t");
                        response.echo.firstEx = exlist[0];
                        response.echo.secondEx = exlist[1];
                        response.echo.thirdEx = exlist[2];
                        callback.onResponse(response);
                        return;
                    } catch (Exception e) {
                        if (!TextUtils.isEmpty(response.echo.time)) {
                            callback.onResponse(response);
                            return;
                        }
                    }
                }
                if (TextUtils.isEmpty(response.echo.time)) {
                    // The properties map is copied before it is read. A missing "ex" or fewer than
                    // three parts throws, the exception is swallowed, and the method ends in error
                    // -1003 even if time was already read.
                    if (message.properties != null && message.properties.size() > 0) {
                        try {
                            HashMap<String, String> properties = new HashMap<String, String>(message.properties);
                            String ex = properties.get("ex");
                            String[] exlist = ex.split(",");
                            response.echo.time = properties.get("t");
                            response.echo.firstEx = exlist[0];
                            response.echo.secondEx = exlist[1];
                            response.echo.thirdEx = exlist[2];
                            callback.onResponse(response);
                            return;
                        } catch (Exception e) {
                        }
                    }
                    dispatchError(callback, -1003, "\u5e94\u7b54\u4fe1\u606f\u5904\u7406\u5931\u8d25");
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                dispatchError(callback, error);
            }
        };
        String[][] params = {
                {"Token", DeviceInfo.appName},
                {"hid", DeviceInfo.deviceKey}
        };
        request(text, "/v1/service/echo", params, resultHandler);
    }

}
