/*
 * Drives device registration through EventBus: a register call marks the network level as busy and
 * sends an echo auth, and HttpMessage events from the network layer then advance the handshake.
 * Event 4 passes a string into an auth request, event 3 decrypts an auth reply and hands it to the
 * AuthController carried in the message, and event 5 completes registration, reports success and
 * starts follow-up loading. A failed event 3, 4 or 5 marks the level as failed and reports the
 * error. Each instance subscribes on construction and unsubscribes once a result is delivered.
 */
package com.drateto.core.request;

import android.content.Context;
import com.drateto.core.DeviceInfo;
import com.drateto.core.auth.AuthController;
import com.drateto.core.auth.EchoController;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.eventbus.EventBus;
import com.drateto.core.eventbus.EventMessage;
import com.drateto.core.eventbus.HttpMessage;
import com.drateto.core.eventbus.Subscribe;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.network.QuotePusher;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.response.BooleanResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.serverip.ServerIpModeHolder;
import com.drateto.core.util.DesEncryptor;

public class RegisterRequest {
    /**
     * Set by register and cleared once a success or failure has been delivered.
     */
    ResponseCallback callback;
    private final String TAG = RegisterRequest.class.getSimpleName();

    public RegisterRequest() {
        EventBus.getDefault().register(this);
    }

    /**
     * 3DES 处理：解出 auth 应答的 data（与请求同一密钥，见 {@link DesEncryptor}）
     */
    public static String TripleDES(byte[] bArr) {
        // Returns null when decryption yields nothing; otherwise decodes the plaintext as UTF-8.
        byte[] plain = new DesEncryptor().decrypt(bArr);
        return plain == null ? null : new String(plain, java.nio.charset.StandardCharsets.UTF_8);
    }

    private void deliverResult(BooleanResponse booleanResponse) {
        // Unsubscribes first so no further events reach this instance, then notifies once and
        // drops the callback reference.
        EventBus.getDefault().unregister(this);
        this.callback.onResponse(booleanResponse);
        this.callback = null;
    }

    /**
     * 自动注册
     * @param responseCallback 回调
     */
    public void register(final ResponseCallback responseCallback) {
        this.callback = responseCallback;
        // The class-wide lock makes the check-and-set of netLevel atomic across instances. While
        // netLevel is 1 a registration is in progress, and a second call only stores its callback
        // and returns without sending anything.
        synchronized (RegisterRequest.class) {
            if (ServerIpManager.netLevel == 1) {
                return;
            }
            ServerIpManager.netLevel = 1;
            // 发送注册(echo)
            new EchoController().sendEchoAuth();
            MarketLevelManager.getInstance();
        }

    }

    /**
     * 注册
     *
     * @param channel 通道
     * @param level   级别
     * @param context context
     * @param responseCallback 回调
     */
    @Deprecated
    public void register(final String channel, final String level, final Context context,
                         ResponseCallback responseCallback) {
        this.callback = responseCallback;
        synchronized (RegisterRequest.class) {
            if (ServerIpManager.netLevel == 1) {
                return;
            }
            ServerIpManager.netLevel = 1;
            // Same guard as the other register, but first sets channel, market level, network
            // state, server IPs and device info from the arguments before sending the echo.
            DeviceInfo.channel = channel;
            MarketLevelManager.getInstance().setLevel(level);
            // 初始化网络状态
            NetworkManager.getInstance().initLevelStatus();
            //init ServerIp
            ServerIpManager.getInstance().init(context);
            ServerIpManager.getInstance().refreshAuthServerIps();
            DeviceInfo.initDeviceInfo();
            ServerIpModeHolder.getInstance();
            // 发送注册(echo)
            new EchoController().sendEchoAuth();
            MarketLevelManager.getInstance();
        }
    }

    @Subscribe
    void onDratetoEvent(HttpMessage httpMessage) {
        NetLog.notifyIfAllowed(TAG, "RegisterRequest:onDratetoEvent: [message]=" + httpMessage.event + " " + httpMessage.success);
        // netLevel ends at 0 after a successful event 5 and at 2 after any failed event 3, 4 or 5;
        // all other events are only logged.
        if (httpMessage.success) {
            int i = httpMessage.event;
            if (i != 3) {
                if (i != 4) {
                    if (i == 5) {
                        NetLog.notifyIfAllowed(TAG, "RegisterRequest:onDratetoEvent: [0000000]=");
                        // 网络级别赋值
                        ServerIpManager.netLevel = 0;
                        MarketLevelManager.getInstance().pruneLevels();
                        MarketLevelManager.getInstance().refreshWatchedSet();
                        BooleanResponse booleanResponse = (BooleanResponse) httpMessage.data;
                        deliverResult(booleanResponse);

                        // After the caller is notified, NetworkManager and QuotePusher are
                        // signalled with event codes 7 and 6, startup data is loaded, server IP
                        // mode and levels are refreshed, and NetworkManager is told whether the
                        // market level is china or other.
                        EventBus.getDefault().postWithType(new EventMessage(7, ""), NetworkManager.class);
                        EventBus.getDefault().postWithType(new EventMessage(6, ""), QuotePusher.class);
                        new StartupDataLoader().loadStartupData();
                        ServerIpModeHolder.getInstance().reset();
                        NetworkManager.getInstance().refreshLevels();
                        if (MarketLevelManager.getInstance().isChinaLevel()) {
                            EventBus.getDefault().postWithType("china", NetworkManager.class);
                        } else {
                            EventBus.getDefault().postWithType("other", NetworkManager.class);
                        }
                    }
                } else {
                    // Event 4 carries a string that becomes the input of a new auth request.
                    String str = (String) httpMessage.data;
                    new AuthController().sendAuthRequest(str);
                }
            } else {
                // Event 3 carries the encrypted auth reply, with the controller that sent the
                // request as its payload; the payload is cleared after use so the message no
                // longer references that controller.
                String TripleDES = TripleDES((byte[]) httpMessage.data);
                AuthController authController = (AuthController) httpMessage.payload;
                authController.handleAuthResponse(TripleDES);
                httpMessage.payload = null;
            }
        } else {
            int i2 = httpMessage.event;
            if ((i2 == 3 || i2 == 4) || i2 == 5) {
                // Failure clears the stored token time, unsubscribes and reports the ErrorInfo
                // from the message, then forwards the original message to NetworkManager as event
                // 8.
                ServerIpManager.netLevel = 2;
                SettingsStore.getInstance().clearTokenTime();
                EventBus.getDefault().unregister(this);
                ErrorInfo errorInfo = (ErrorInfo) httpMessage.data;
                if (this.callback instanceof ResponseCallback2) {
                    ((ResponseCallback2) this.callback).onError(errorInfo);
                } else {
                    this.callback.onError(errorInfo.getErrCode(), errorInfo.getMessage());
                }
                this.callback = null;
                EventBus.getDefault().postWithType(new EventMessage(8, httpMessage), NetworkManager.class);
            }
        }
    }
}
