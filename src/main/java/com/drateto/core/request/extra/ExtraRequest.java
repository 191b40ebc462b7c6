package com.drateto.core.request.extra;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.ChartDataParser;
import com.drateto.core.request.ApiRequest;
import com.drateto.core.response.ResponseCallback;

/**
 * The minute chart of a code that also trades after the close (a Shenzhen code with after-hours
 * sessions in the market info): the whole day's line, one day ("/line") or five days
 * ("/line5d"), from the site of the code's permission level.
 */
public class ExtraRequest extends ApiRequest {

    public void requestExtra(final String symbol, final String chartType, final ResponseCallback callback) {
        final String market = symbol.substring(symbol.indexOf('.') + 1);
        String permis = MarketLevelManager.getInstance().resolveCode(symbol);
        if (TextUtils.isEmpty(permis)) {
            dispatchError(callback, 9999, "No Permission");
            return;
        }
        ResultHandler handler = new ResultHandler() {
            @Override
            public void onMessage(PushMessage message) {
                dispatchResponse(callback, ChartDataParser.parseChartResponse(message, symbol, chartType, market, ""));
            }

            @Override
            public void onError(ErrorInfo error) {
                dispatchError(callback, error);
            }
        };
        String[][] params = {
                {"Token", DeviceInfo.appName},
                {"Symbol", symbol},
                {"permis", permis}
        };
        request(MarketLevelManager.getInstance().normalizeCode(permis),
                "ChartTypeFiveDay".equals(chartType) ? "/line5d" : "/line", params, handler, "v4");
    }
}
