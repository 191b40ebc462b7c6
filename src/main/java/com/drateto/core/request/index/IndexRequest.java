package com.drateto.core.request.index;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.KLineParser2;
import com.drateto.core.request.KLineRequest;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.ResponseCallback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The K-line of a block (index) code ("xxx.bk") for one period, from the public site ("pb"):
 * a block has no adjusted prices, so the period's plain path. The count (1 to 300) goes with the
 * symbol as "code,count" on a first load; a select (the last bar the caller has) goes as Param, so
 * that only newer bars come back.
 */
public class IndexRequest extends KLineRequest {

    public void requestIndex(String code, final String period, String select, int count, final ResponseCallback callback) {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(period)) {
            dispatchError(callback, -4, "参数有误");
            return;
        }
        ResultHandler handler = new ResultHandler() {
            @Override
            public void onMessage(PushMessage message) {
                FQListResponse response = KLineParser2.parseKLine(period, message.code, null, null);
                if (response.quotes == null) {
                    response.quotes = new CopyOnWriteArrayList<>();
                }
                dispatchResponse(callback, response);
            }

            @Override
            public void onError(ErrorInfo error) {
                dispatchError(callback, error);
            }
        };
        String param = select == null ? null : select.replace("#", "");
        String symbol = isValidCount(count) && TextUtils.isEmpty(param) ? code + "," + count : code;
        String[][] params = TextUtils.isEmpty(param)
                ? new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", symbol}}
                : new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", symbol}, {"Param", param}};
        request("pb", buildPeriodPath(-1, period), params, handler, "v3");
    }
}
