/*
 * Checks whether the stored login token has expired. When it has, it sends an echo to every
 * address in the "echo" list at once and posts a type-4 HttpMessage to RegisterRequest
 * subscribers, either for the first answer or once the failures are counted out. Each result
 * rewrites the shared echo list, and the same array is stored under "auth". The authed flag lets
 * an instance post only one success, and retryCounter counts the failures of a round. When no auth
 * is needed, the stored token and server list are reused.
 */
package com.drateto.core.auth;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.TradeTimeConfig;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.eventbus.EventBus;
import com.drateto.core.eventbus.HttpMessage;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.request.EchoRequest;
import com.drateto.core.request.RegisterRequest;
import com.drateto.core.response.EchoResponse;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.serverip.ServerIpModeHolder;
import com.drateto.core.util.CounterUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EchoController {
    /**
     * Null between rounds. The first error creates it from that round's domain count, and it is
     * set back to null after the failure event or after an exception in sendEchoAuth.
     */
    CounterUtil retryCounter;
    /**
     * Checked before and again inside the lock on RegisterRequest.class, so concurrent answers
     * post at most one success. Nothing in this class clears it.
     */
    private boolean authed = false;

    /**
     * Removes the first occurrence of ip, appends ip again only on success, and stores the new
     * array under both keys. Example: ["a","b","c"] with success for "a" gives ["b","c","a"], and
     * a failure for "b" gives ["a","c"].
     */
    private synchronized void updateEchoList(String ip, boolean success) {
        String[] arr = ServerIpManager.getInstance().serverIpsByName.get("echo");
        if (arr == null)
            arr = new String[0];
        List<String> list = new ArrayList<>(Arrays.asList(arr));
        list.remove(ip);

        if (success) {
            list.add(list.size(), ip);
        }
        arr = new String[list.size()];
        list.toArray(arr);
        ServerIpManager.getInstance().serverIpsByName.put("echo", arr);
        ServerIpManager.getInstance().serverIpsByName.put("auth", arr);

    }

    /**
     * The token age runs from the stored token time to now, both read as yyyyMMdd HHmmss in
     * GMT+08, the form MarketInfoController.onMarketInfoData writes. A true result also marks the
     * token status.
     */
    public static boolean needAuth() {
        boolean isTimeOutCurrentDay = false;
        try {
            String token = SettingsStore.getInstance().getToken();
            String lastTokenTime = SettingsStore.getInstance().getTokenTime();
            if (TextUtils.isEmpty(lastTokenTime) || TextUtils.isEmpty(token)) {
                    /*
                  无令牌
				 */
                SettingsStore.getInstance().setTokenStatus(true);          //记录上次认证的状态
                return true;
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HHmmss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            // Formatting now and parsing it back drops the milliseconds. Despite the names,
            // tokenDate is now and curDate is the stored time.
            Date tokenDate = formatter.parse(formatter.format(new Date()));
            Date curDate = formatter.parse(lastTokenTime);
            long diff = tokenDate.getTime() - curDate.getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            // Example: an age of 17h30m gives days 0 and hours 17, so it expires, while 16h59m
            // gives hours 16 and does not. A stored time later than now gives values of zero or
            // less, so it never expires here.
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            // 判断上次认证时间是否已超过一天或16小时
            if (days > 0 || hours > 16) {
                isTimeOutCurrentDay = true;
            }
            // If a trade-time config is already in memory, age alone decides. Otherwise the cached
            // market info is reloaded, and an expired token, an empty cache or a parse failure
            // each force auth.
            String jsonData = TradeTimeConfig.getJsonString();
            if (TextUtils.isEmpty(jsonData)) {
                jsonData = SettingsStore.getInstance().getAllMarketInfo();
                if (!(isTimeOutCurrentDay || TextUtils.isEmpty(jsonData))) {
					/*
					时间表在 ，继续使用缓存的时间表
					 */
                    try {
                        TradeTimeConfig.parseConfig(jsonData);
                    } catch (Exception e) {
                        NetLog.logException(e);
                        isTimeOutCurrentDay = true;
                    }
                } else {
                    isTimeOutCurrentDay = true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a stored time that does not parse, forces auth.
            isTimeOutCurrentDay = true;
        }
        if (isTimeOutCurrentDay) {
            SettingsStore.getInstance().setTokenStatus(true);          //记录上次认证的状态
        }
        return isTimeOutCurrentDay;
    }

    public void sendEchoAuth() {
        try {
            // legacyFlag short-circuits the check, so needAuth() and its status update are
            // skipped.
            boolean needAuth = DeviceInfo.legacyFlag || needAuth();

            if (needAuth) {
                EchoRequest request = new EchoRequest();
                // If "echo" has no entry, clone() throws, and the catch below posts the exception
                // event.
                String[] domains = ServerIpManager.getInstance().serverIpsByName.get("echo").clone();
                final int echoCount = domains.length;
                // With no addresses, no callback would ever report, so this fails at once.
                if (echoCount == 0) {
                    ErrorInfo info = new ErrorInfo();
                    info.setErrCode(99);
                    info.setMessage("Echo认证失败（0）");
                    info.setMarket("auth");
                    HttpMessage failedEvent = new HttpMessage(4, false);
                    failedEvent.data = info;
                    EventBus.getDefault().postWithType(failedEvent, RegisterRequest.class);
                    return;
                }
                for (String domain : domains) {
                    request.sendEcho(domain, new ResponseCallback2<EchoResponse>() {

                        @Override
                        public void onResponse(EchoResponse response) {
                            // response.text is taken as the address that answered. It moves to the
                            // end of the list even after another echo has already won.
                            updateEchoList(response.text, true);
                            if (authed) {
                                return;
                            }
                            synchronized (RegisterRequest.class) {
                                if (authed) {
                                    return;
                                }
                                authed = true;
                                sendAuthEvent(response);
                            }
                        }

                        private void sendAuthEvent(EchoResponse response) {
                            String strMessage = response.echo.time;
                            HttpMessage event = new HttpMessage(4, true, strMessage);
                            EventBus.getDefault().postWithType(event, RegisterRequest.class);
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            NetLog.notifyIfAllowed("EchoController", "exception= " + errorInfo);
                            // The failed query is pruned before the authed check, so failures that
                            // arrive after a success still shrink the list.
                            updateEchoList(errorInfo.getQuery(), false);
                            if (authed) {
                                return;
                            }
                            if (retryCounter == null) {
                                synchronized (EchoController.class) {
                                    if (retryCounter == null)
                                        retryCounter = new CounterUtil(echoCount);
                                }
                            }
                            // When the countdown reports done, one failure event is posted with
                            // the domain count in brackets before the original message, for
                            // example (3) for three domains. The counter is then cleared for the
                            // next round.
                            if (retryCounter.decrementToZero()) {
                                HttpMessage failedEvent = new HttpMessage(4, false);
                                errorInfo.setMessage("Echo认证失败（" + echoCount + "）：" + errorInfo.getMessage());
                                failedEvent.data = errorInfo;
                                EventBus.getDefault().postWithType(failedEvent, RegisterRequest.class);
                                retryCounter = null;
                            }
                        }
                    });
                }
            } else {
                String token = SettingsStore.getInstance().getToken();
                DeviceInfo.appName = token;
                String allServerIp = SettingsStore.getInstance().getAllServerIp();
                ServerIpModeHolder.getInstance().connectByType(allServerIp);
            }
        } catch (Exception e) {
            NetLog.logException(e);
            ErrorInfo info = new ErrorInfo();
            info.setErrCode(99);
            info.setMessage("Echo认证异常");
            info.setMarket("auth");
            info.setIp(ServerIpManager.getInstance().getServerIp("echo"));
            HttpMessage failedEvent = new HttpMessage(4, false);
            failedEvent.data = info;
            EventBus.getDefault().postWithType(failedEvent, RegisterRequest.class);
            retryCounter = null;
        }
    }

}
