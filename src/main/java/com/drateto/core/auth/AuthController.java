package com.drateto.core.auth;

import android.text.TextUtils;
import android.util.Base64;

import com.drateto.core.DeviceInfo;
import com.drateto.core.TradeTimeConfig;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.eventbus.EventBus;
import com.drateto.core.eventbus.HttpMessage;
import com.drateto.core.eventbus.Subscribe;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.parser.HkCodeParser;
import com.drateto.core.request.ApiRequest;
import com.drateto.core.request.RegisterRequest;
import com.drateto.core.response.BooleanResponse;
import com.drateto.core.serverip.ServerIpModeHolder;
import com.drateto.core.util.DesEncryptor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controller responsible for authentication with the auth server.
 * <ol>
 *   <li>{@link #sendAuthRequest(String)} sends an encrypted, Base64-encoded payload with device
 *       info, token, app key and timestamp via {@link ApiRequest}. The decoded answer is posted
 *       to {@link RegisterRequest}.</li>
 *   <li>{@link #handleAuthResponse(String)} parses the auth data: the token (also read for
 *       permission flags), the market info (passed to {@link TradeTimeConfig}), the trade server
 *       addresses and the service section (passed to {@link ServerIpModeHolder}).</li>
 * </ol>
 * Failures are posted to {@link RegisterRequest} as an {@link HttpMessage} with an
 * {@link ErrorInfo}.
 */
public class AuthController {
    /**
     * Logging tag for SDK network diagnostics.
     */
    private final String TAG = AuthController.class.getSimpleName();

    /**
     * Market info received with the auth data. When {@link #onDratetoEvent(HttpMessage)} handles
     * event 0, it is passed to {@link MarketInfoController} instead of requesting it again.
     */
    String marketInfo;

    /**
     * Constructs a new AuthController and registers it with the {@link EventBus}.
     */
    public AuthController() {
        EventBus.getDefault().register(this);
    }

    /**
     * Reads flags from the last hyphen-delimited segment of the auth token at positions 27, 28
     * and 29. A flag is set when the character code is odd.
     *
     * @param appName The full auth token string.
     */
    private void applyOverseaFlags(String appName) {
        if (TextUtils.isEmpty(appName))
            return;
        appName = appName.substring(appName.lastIndexOf('-') + 1);
        char[] c = appName.toCharArray();
        boolean hkOqw = (c.length > 27) && c[27] % 2 == 1;
        boolean hkOqj = (c.length > 28) && c[28] % 2 == 1;
        boolean szOqj = (c.length > 29) && c[29] % 2 == 1;
        SettingsStore.getInstance().saveOverseaPermissions(hkOqw, hkOqj, szOqj);
    }

    /**
     * Reads the shL2Plus / szL2Plus flags from the last hyphen-delimited segment of the auth
     * token at positions 31 and 32. A flag is set when the character code is odd.
     *
     * @param appName The full auth token string.
     */
    private void applyL2PlusFlags(String appName) {
        if (TextUtils.isEmpty(appName))
            return;
        appName = appName.substring(appName.lastIndexOf('-') + 1);
        char[] c = appName.toCharArray();
        boolean shL2Plus = (c.length > 31) && c[31] % 2 == 1;
        boolean szL2Plus = (c.length > 32) && c[32] % 2 == 1;
        SettingsStore.getInstance().saveShSzL2Plus(szL2Plus, shL2Plus);
    }

    /**
     * Constructs the encrypted auth request payload and sends it to the auth server.
     * <p>
     * The JSON payload is encrypted with {@link DesEncryptor}, Base64-encoded and sent to the
     * {@code /auth} endpoint.
     * </p>
     *
     * @param time The timestamp sent with the request.
     */
    public void sendAuthRequest(String time) {
        ResultHandler handler = new ResultHandler() {
            @Override
            public void onMessage(PushMessage eventOfResultMessage) {
                byte[] result = null;
                try {
                    JSONObject source = new JSONObject(eventOfResultMessage.code);

                    HkCodeParser.processHkCodes(source);
                    String b64 = (String) source.get("data");
                    String iscData = source.optString("isc");

                    // 处理shopt;
                    String shopt = source.optString("shopt", null);
                    DeviceInfo.putSetting(shopt, "shopt");

                    // 处理szopt;
                    String szopt = source.optString("szopt", null);
                    DeviceInfo.putSetting(szopt, "szopt");

                    SettingsStore.getInstance().setIsc(iscData);

                    result = Base64.decode(b64, Base64.NO_WRAP);

                    HttpMessage ev = new HttpMessage(3, true, result);
                    ev.payload = AuthController.this;
                    EventBus.getDefault().postWithType(ev, RegisterRequest.class);
                } catch (Exception e) {
                    NetLog.logException(e);
                    ErrorInfo info = new ErrorInfo();
                    NetworkManager.getInstance().fillResultFields(eventOfResultMessage, info);
                    info.setErrCode(-1003);
                    info.setMessage("Auth认证:应答信息处理失败");
                    HttpMessage ev = new HttpMessage(3, false);
                    ev.data = info;
                    EventBus.getDefault().postWithType(ev, RegisterRequest.class);
                    EventBus.getDefault().unregister(this);
                }
            }

            @Override
            public void handleResult(ErrorInfo error) {
                HttpMessage ev = new HttpMessage(3, false);
                ev.data = error;
                error.setMessage("Auth认证:" + error.getMessage());
                EventBus.getDefault().postWithType(ev, RegisterRequest.class);
                EventBus.getDefault().unregister(this);
            }
        };
        JSONObject json = new JSONObject();
        try {
            json.put("bid", "YOUR_BID");
            json.put("platform", DeviceInfo.platform);
            json.put("brand", DeviceInfo.brand);
            json.put("device", DeviceInfo.model);
            json.put("os", DeviceInfo.osVersion);
            json.put("hid", DeviceInfo.deviceKey);
            if (DeviceInfo.uniqueTag != null && DeviceInfo.uniqueTag.length() > 0) {
                json.put("uid", DeviceInfo.uniqueTag);
            }
            json.put("name", DeviceInfo.packageName);
            json.put("ver", DeviceInfo.versionCode);
            json.put("token", DeviceInfo.appName);
            json.put("appkey", DeviceInfo.channel);
            json.put("sdk_ver", DeviceInfo.sdkVersion);
            json.put("timestamp", time);

            NetLog.dispatchMessage("认证送出原始资料==" + maskSecrets(json.toString()));
            NetLog.logCurl(maskSecrets(json.toString()));

            DesEncryptor des = new DesEncryptor();
            String dataStr = Base64.encodeToString(des.encrypt(json.toString().getBytes("utf-8")), Base64.NO_WRAP);
            NetLog.dispatchMessage("AuthController认证送出资料==" + dataStr);
            NetLog.logCurl(dataStr);
            ApiRequest request = new ApiRequest();
            request.postRequest("auth", "/auth", new String[][] { { "Param", "M" }, }, dataStr.getBytes("utf-8"), handler, ServerIpModeHolder.getInstance().getVersion());
        } catch (Exception e) {
            NetLog.logException(e);
            // 出错了
            ErrorInfo info = new ErrorInfo();
            info.setErrCode(-2001);
            info.setMessage("Auth认证：资料送出有误");
            info.setMarket("auth");
            String serverIp = ServerIpManager.getInstance().getServerIp("auth");
            info.setIp(serverIp);

            HttpMessage ev = new HttpMessage(3, false);
            ev.data = info;
            EventBus.getDefault().postWithType(ev, RegisterRequest.class);
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Parses the auth data: token, market info, trade server addresses and service section.
     *
     * @param data The auth data as a JSON string.
     */
    public void handleAuthResponse(String data) {
        try {
            NetLog.dispatchIfAllowed("Auth认证:", "认证资料==" + maskSecrets(data));
            JSONObject JsonData;
            JSONObject marketinfo;
            JsonData = new JSONObject(data);
            // 获取认证随机代码
            String token = JsonData.getString("token");
            DeviceInfo.appName = token;
            applyOverseaFlags(token);
            applyL2PlusFlags(token);
            SettingsStore.getInstance().setToken(token);

            try {
                if (JsonData.has("marketinfo")) {
                    marketinfo = JsonData.getJSONObject("marketinfo");
                    if (marketinfo != null) {
                        TradeTimeConfig.parseConfig(marketinfo.toString());
                        marketInfo = marketinfo.toString();
                    }
                }
            } catch (Exception e1) {
                NetLog.logException(e1);
                NetLog.notifyIfAllowed(TAG, "RegisterRequest: callback: [httpData0022]=" + e1);
            }

            JSONObject service = JsonData.getJSONObject("service");
            if (!service.isNull("trade")) {
                JSONArray tpArray = service.getJSONArray("trade");
                String[] tpIps = new String[tpArray.length()];
                for (int i = 0; i < tpArray.length(); i++) {
                    JSONObject tpObj = tpArray.getJSONObject(i);
                    tpIps[i] = tpObj.optString("ip", "");
                }
                ServerIpManager.getInstance().addServerIps("tp", tpIps);
            }

            ServerIpModeHolder.getInstance().parseServerIps(service);
        } catch (Exception e) {
            NetLog.logException(e);
            ErrorInfo info = new ErrorInfo();
            info.setErrCode(-1003);
            info.setMessage("Auth认证:应答信息处理失败");
            info.setMarket("auth");
            String serverIp = ServerIpManager.getInstance().getServerIp("auth");
            info.setIp(serverIp);

            HttpMessage ev = new HttpMessage(3, false);
            ev.data = info;
            EventBus.getDefault().postWithType(ev, RegisterRequest.class);
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus subscriber for {@link HttpMessage}. Only event 0 is handled; it requests or
     * delivers the market info and posts the result as event 5, then unregisters this controller.
     *
     * @param eventMsg The HttpMessage to process.
     */
    @Subscribe
    void onDratetoEvent(final HttpMessage eventMsg) {
        if (eventMsg.success) {
            // Other events leave the subscription in place.
            if (eventMsg.event != 0) {
                return;
            }
            NetLog.notifyIfAllowed(TAG, "AuthController:onDratetoEvent: [message_AUTH_PING]= " + this.marketInfo);
            MarketInfoController controller = new MarketInfoController();
            if (TextUtils.isEmpty(marketInfo)) {
                controller.sendMarketInfo();
            } else {
                controller.onMarketInfoData(marketInfo);
                BooleanResponse result = new BooleanResponse();
                result.success = true;
                EventBus.getDefault().post(new HttpMessage(5, true, result));
                marketInfo = null;
            }
        } else {
            if (eventMsg.event != 0) {
                return;
            }
            BooleanResponse result = new BooleanResponse();
            result.success = false;
            EventBus.getDefault().post(new HttpMessage(5, false, result));
            marketInfo = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /** Returns the JSON text with the token and app key values masked, for logging. */
    private static String maskSecrets(String text) {
        try {
            JSONObject copy = new JSONObject(text);
            if (copy.has("token")) {
                copy.put("token", "***");
            }
            if (copy.has("appkey")) {
                copy.put("appkey", "***");
            }
            return copy.toString();
        } catch (Exception e) {
            return text;
        }
    }
}
