/*
 * Sends the market-info request and reports the outcome as a type-5 HttpMessage. A failure clears
 * DeviceInfo.appName and the stored token, then posts to RegisterRequest subscribers. A success
 * stores appName as the token, records the token time and trade-time JSON through
 * onMarketInfoData, then posts. EchoController.needAuth reads that stored time and JSON back to
 * decide expiry.
 */
package com.drateto.core.auth;

import com.drateto.core.DeviceInfo;
import com.drateto.core.TradeTimeConfig;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.eventbus.EventBus;
import com.drateto.core.eventbus.HttpMessage;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.request.MarketInfoRequest;
import com.drateto.core.request.RegisterRequest;
import com.drateto.core.response.BooleanResponse;
import com.drateto.core.response.FlagResponse;
import com.drateto.core.response.ResponseCallback2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MarketInfoController {
    private final String tag = MarketInfoController.class.getSimpleName();

    public void sendMarketInfo() {
        NetLog.notifyIfAllowed(tag, "MarketInfoController:sendMarketInfo: []=");
        final MarketInfoRequest request = new MarketInfoRequest();
        request.requestMarketInfo(new ResponseCallback2<FlagResponse>() {

            @Override
            public void onResponse(FlagResponse response) {
                NetLog.notifyIfAllowed(tag, "MarketInfoController: callback: [response1111]=");
                // When the response is null, the result fields from response.request are not
                // filled in.
                if (response == null || !response.success) {
                    // The token is stored empty, so the next needAuth check finds no token and
                    // requires auth.
                    DeviceInfo.appName = "";
                    SettingsStore.getInstance().setToken(DeviceInfo.appName);
                    ErrorInfo info = new ErrorInfo();
                    if (response != null) {
                        NetworkManager.getInstance().fillResultFields(response.request, info);
                    }
                    // Code and message are set after the request's result fields are filled, so
                    // these two values override any set there.
                    info.setErrCode(-1003);
                    info.setMessage("MarketInfo认证:应答信息处理失败");
                    HttpMessage failedEvent = new HttpMessage(5, false);
                    failedEvent.data = info;
                    EventBus.getDefault().postWithType(failedEvent, RegisterRequest.class);

                } else {

                    BooleanResponse booleanResponse = new BooleanResponse();
                    booleanResponse.success = true;
                    SettingsStore.getInstance().setToken(DeviceInfo.appName);
                    // The token time and market JSON are stored before the success event goes out.
                    onMarketInfoData(TradeTimeConfig.getJsonString());
                    HttpMessage successEvent = new HttpMessage(5, true, booleanResponse);
                    // Unlike both failure paths, success uses post rather than postWithType.
                    EventBus.getDefault().post(successEvent);
                }

            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                NetLog.notifyIfAllowed(tag, "MarketInfoController: exception: [code, message]=" + errorInfo.getErrCode() + " " + errorInfo.getMessage());
                DeviceInfo.appName = "";
                SettingsStore.getInstance().setToken(DeviceInfo.appName);
                errorInfo.setMessage("MarketInfo认证:" + errorInfo.getMessage());
                HttpMessage failedEvent = new HttpMessage(5, false);
                failedEvent.data = errorInfo;
                EventBus.getDefault().postWithType(failedEvent, RegisterRequest.class);
            }
        });
    }

    /**
     * Stamps now as the token time in the yyyyMMdd HHmmss GMT+08 form that needAuth parses. It
     * caches strData as the market info that needAuth reloads when no config is in memory, then
     * starts server-ip polling.
     */
    public void onMarketInfoData(String strData) {
        NetLog.notifyIfAllowed(tag, "MarketInfoController:getMarketInfoSucess: [data]=" + strData);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HHmmss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date curDate = new Date();
        String curTime = formatter.format(curDate);
        SettingsStore.getInstance().setTokenTime(curTime);
        SettingsStore.getInstance().setAllMarketInfo(strData);
        GetServerIpController.getInstance().startPolling();
    }
}
