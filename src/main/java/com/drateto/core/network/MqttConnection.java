/*
 * Keeps one MQTT client per push server host and runs its connect, subscribe, unsubscribe and
 * disconnect calls as blocking operations: each marks pending, starts the async client call, and
 * polls every 100 ms until a ClientListener callback clears the flag. wantedCodes holds the topics
 * callers want and subscribedCodes those the server has confirmed; subscribe2 subscribes only the
 * difference. initConnection builds the client and its MessageCallback, whose hash code is kept in
 * connectionId so messages from a replaced callback are ignored. Accepted messages are counted in
 * SumAccumulator, decompressed and handed to QuoteDispatcher.
 */
package com.drateto.core.network;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.bean.error.MqttLogger;
import com.drateto.core.handler.QuoteDispatcher;
import com.drateto.core.log.NetLog;
import com.drateto.util.Compress;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.mqtt.ClientListener;
import app.mqtt.MessageCallback;
import app.mqtt.MqttClientWrapper;

/**
 * Wraps one MqttClientWrapper; wantedCodes is what callers want, subscribedCodes what the server has
 * confirmed, and pending drives the busy-wait loops after each async call.
 */
public class MqttConnection {

    private static final String TAG = "a";

    /**
     * Messages on topics not in this list are dropped; copy-on-write lists let callback threads
     * and the calling thread read and change both lists without locking.
     */
    protected CopyOnWriteArrayList<String> wantedCodes = new CopyOnWriteArrayList<>();
    /**
     * Filled only on subscribe success, cleared on a new client, connection loss and disconnect,
     * and trimmed by unSubscribe before the server answers.
     */
    protected CopyOnWriteArrayList<String> subscribedCodes = new CopyOnWriteArrayList<>();

    protected String host = null;
    private String port = null;
    private MqttClientWrapper client;
    public String account = null;
    /**
     * Set before each async call and cleared on each callback path; volatile so the polling thread
     * sees a change made on the client's callback thread.
     */
    volatile boolean pending;
    private ConnectionListener listener;
    MessageCallback callback;
    /**
     * Hash code of the current callback, compared inside onMessage.
     */
    int connectionId;

    public MqttConnection(String host, String port) {
        this.host = host;
        this.port = port;
        // The client is created here but not connected; connect2 must be called next.
        initConnection();
    }

    /**
     * 解压
     *
     * @param compressed 压缩过的数据
     * @return 解压后的数据
     */
    private String decompress(byte[] compressed) {

        // Null input and failed decompression both give an empty string, which is still
        // dispatched.
        if (compressed == null) {
            return "";
        }

        byte[] bytes = null;

        bytes = Compress.getDecompressByByteArray(compressed);

        if (bytes == null) {
            return "";
        }

        // Decodes with the platform default charset.
        return new String(bytes);
    }

    /**
     * 解压推送内容并分发
     *
     * @param topic  主题
     * @param result 压缩的推送数据
     */
    private void handleMessage(String topic, byte[] result) {

        String content = decompress(result);

        MqttLogger.logMessageWithPush(TAG, "MQTT\u63a8\u9001\u6d88\u606f\u5185\u5bb9===>parseMessage(),",
                account, host, topic, content);


        // Without a listener the message is only logged, not dispatched.
        if (listener == null) {
            return;
        }

        QuoteDispatcher.getInstance().dispatch(content, topic);
    }

    /**
     * 进行订阅
     *
     * @param codes 要订阅的内容信息
     */
    private void doSubscribe(final String[] codes) {

        MqttLogger.logMessageWithCodes(TAG, "MQTT\u8ba2\u9605\u5f00\u59cb===>subCodes(codes),",
                account, host, Arrays.toString(codes));

        try {
            // With no client, no connection or no codes, nothing is sent and pending is cleared at
            // once so the waiting loop in subscribe2 ends.
            if (client == null || !isConnected() || codes == null || codes.length <= 0) {
                clearPending();
            } else {

                client.subscribe(codes, new ClientListener() {
                    @Override
                    public void onSuccess(String info) {
                        try {
                            List<String> pushSubSuccessTopicList = Arrays.asList(codes);
                            // addAllAbsent keeps the confirmed list free of duplicates when the
                            // same codes succeed again.
                            subscribedCodes.addAllAbsent
                                    (pushSubSuccessTopicList);

                        } catch (Exception e) {
                            NetLog.logException(e);
                        }

                        MqttLogger.logMessageWithCodes(TAG, "MQTT\u8ba2\u9605\u6210\u529f===>onSuccess(),",
                                account, info, Arrays.toString(codes));
                        clearPending();
                    }

                    @Override
                    public void onFailure(Throwable e, String info) {
                        MqttLogger.logFullError(TAG, "MQTT\u8ba2\u9605\u5931\u8d25===>onFailure(),",
                                account, info, Arrays.toString(codes), null, null, null, e);
                        try {
                            // Exceptions from the resubscribe and reconnect call are logged so
                            // pending is still cleared afterwards.
                            QuotePusher.resubscribeAll().reconnectAll();
                        } catch (Exception ex) {
                            NetLog.logException(ex);
                        }
                        clearPending();
                    }
                });

                // The current callback is set on the client again after each subscribe request.
                client.setCallback(callback);
            }
        } catch (Exception e) {
            NetLog.logException(e);
            clearPending();
        }
    }

    private void initConnection() {
        try {

            MqttLogger.logMessage(TAG, "MQTT\u8fde\u63a5\u5f00\u59cb\u521b\u5efa===>initTcpConnect(),",
                    account, host);

            // host is the push server's address ("tcp://ip:port"); each connection gets its own id.
            client = new MqttClientWrapper(DeviceInfo.getFlag() + "_" + Integer.toHexString(System.identityHashCode(this)), host);
            // A new client has no subscriptions, so the confirmed list starts empty.
            clearSubscribed();

            callback = new MessageCallback(DeviceInfo.getFlag()) {
                @Override
                public void onMessage(String topic, byte[] result) {

                    MqttLogger.logFullWarning(TAG, "MQTT\u6d88\u606f\u5230\u8fbe===>messageArrived(),",
                            account, host, null, topic, null, null, null);

                    // Counts the raw compressed payload size as a decimal string, before any topic
                    // filtering.
                    if (result != null) {
                        // 外网流量
                        SumAccumulator.getInstance().addToTotal(result.length + "");
                    }

                    // 只处理当前连接回调的消息
                    if (TextUtils.isEmpty(topic) || connectionId != hashCode()) {
                        // Unqualified hashCode() here is the callback's own, so once reconnect has
                        // replaced the callback, messages reaching the old one fail this test and
                        // are dropped.
                        return;
                    }

                    // "clear=true" always passes; any other topic missing from wantedCodes is
                    // dropped and no longer counted as subscribed.
                    if (!"clear=true".equals(topic) && wantedCodes != null && !wantedCodes.contains(topic)) {
                        subscribedCodes.remove(topic);
                        return;
                    }

                    handleMessage(topic, result);
                }

                @Override
                public void onError(Throwable e, String info) {
                    MqttLogger.logError(TAG, "MQTT\u8fde\u63a5\u65ad\u5f00===>connectionLost(),",
                            account, info, e);

                    // Subscriptions are lost with the connection, so the next subscribe2 sends
                    // every wanted code again.
                    clearSubscribed();
                    if (listener != null) {
                        listener.onConnectionLost(info);
                    }
                }
            };

            // Must follow callback creation because onMessage compares its own hash code with this
            // value.
            connectionId = callback.hashCode();

            if (client != null) {
                client.setCallback(callback);
            }

            MqttLogger.logMessage(TAG, "MQTT\u8fde\u63a5\u521b\u5efa\u6210\u529f===>initTcpConnect(),",
                    account, host);
        } catch (Exception e) {

            MqttLogger.logError(TAG, "MQTT\u8fde\u63a5\u521b\u5efa\u5931\u8d25===>initTcpConnect(),",
                    account, host, e);

            NetLog.logException(e);
        }
    }

    private void clearSubscribed() {
        subscribedCodes.clear();
    }

    private boolean isPending() {
        return pending;
    }

    private void clearPending() {
        pending = false;
    }

    private void markPending() {
        pending = true;
    }

    /**
     * Detaches the callback first so no message is handled afterwards; with host emptied,
     * reconnect returns early and connect2 returns -1.
     */
    protected void release() {

        if (client != null) {
            client.setCallback((MessageCallback) null);
            client = null;
        }

        setListener((ConnectionListener) null);

        host = null;

        port = null;

        account = null;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * userActive true suppresses onDisconnected; close passes false so the listener is told.
     */
    void disconnect(final boolean userActive) {

        if (client == null) {
            return;
        }

        // The callback is removed even when not connected, so no further messages are handled
        // either way.
        client.setCallback((MessageCallback) null);

        if (!isConnected()) {
            return;
        }

        // Pending is set only when a disconnect request is actually sent, so the wait below runs
        // only then.
        markPending();

        clearSubscribed();

        client.disconnect(new ClientListener() {
            @Override
            public void onSuccess(String info) {
                MqttLogger.logMessage(TAG, "MQTT\u65ad\u5f00\u8fde\u63a5\u6210\u529f===>onSuccess()",
                        account, info);

                if (listener != null && !userActive) {
                    listener.onDisconnected();
                }
                clearPending();
            }

            @Override
            public void onFailure(Throwable e, String info) {
                MqttLogger.logError(TAG, "MQTT\u65ad\u5f00\u8fde\u63a5\u5931\u8d25===>onFailure()",
                        account, info, e);
                clearPending();
            }
        });

        // 等待断开连接完成
        while (isPending()) {
            try {

                MqttLogger.logMessage(TAG, "MQTT\u65ad\u5f00\u8fde\u63a5\u7b49\u5f85===>countryIpChanged()",
                        account, host);

                Thread.sleep(100);
            } catch (Exception e) {
                NetLog.logException(e);
            }
        }

        MqttLogger.logMessage(TAG, "MQTT\u65ad\u5f00\u8fde\u63a5\u7b49\u5f85\u7ed3\u675f===>countryIpChanged()",
                account, host);
    }

    /**
     * Codes leave subscribedCodes before the request is sent, whatever the server answers;
     * wantedCodes is not changed, so a later subscribe2 sends them again while they are still
     * wanted.
     */
    public void unSubscribe(final String[] codes) {

        if (codes == null || codes.length == 0 || client == null) {
            return;
        }

        List<String> tempList = Arrays.asList(codes);

        subscribedCodes.removeAll(tempList);

        MqttLogger.logMessageWithCodes(TAG, "MQTT\u89e3\u9664\u8ba2\u9605\u5f00\u59cb===>unSubCodes(subscribeArray),",
                account, host, Arrays.toString(codes));

        try {

            // Set inside the try so an exception from the request clears it and the wait below
            // ends.
            markPending();

            client.unsubscribe(codes, new ClientListener() {
                @Override
                public void onSuccess(String info) {
                    MqttLogger.logMessageWithCodes(TAG, "MQTT\u89e3\u9664\u8ba2\u9605\u6210\u529f===>onSuccess(),",
                            account, info, Arrays.toString(codes));
                    clearPending();
                }

                @Override
                public void onFailure(java.lang.Throwable e, String info) {

                    MqttLogger.logFullError(TAG, "MQTT\u89e3\u9664\u8ba2\u9605\u5931\u8d25===>onFailure(),",
                            account, info, Arrays.toString(codes), null, null, null, e);

                    clearPending();
                }
            });
        } catch (Exception e) {
            NetLog.logException(e);
            clearPending();
        }

        // 等待解除订阅完成
        while (isPending()) {
            try {

                MqttLogger.logMessage(TAG, "MQTT\u89e3\u9664\u8ba2\u9605\u7b49\u5f85===>unSubCodes(subscribeArray),",
                        account, host);

                Thread.sleep(100);
            } catch (Exception e) {
                NetLog.logException(e);
            }
        }

        MqttLogger.logMessage(TAG, "MQTT\u89e3\u9664\u8ba2\u9605\u7b49\u5f85\u7ed3\u675f===>unSubCodes(subscribeArray),",
                account, host);
    }

    /**
     * Builds a new client with a new callback and connectionId but does not connect, so connect2
     * must follow; an empty host leaves client null.
     */
    protected void reconnect() {

        MqttLogger.logMessage(TAG, "MQTT\u8fde\u63a5\u91cd\u65b0\u521b\u5efa===>reConnect(),",
                account, host);

        if (client != null) {
            client.setCallback((MessageCallback) null);
            client = null;
        }
        if (TextUtils.isEmpty(host)) {
            return;
        }
        initConnection();
    }

    // 建立连接
    public int connect2() {

        // -1 only for a missing host or port; 0 when already connected and also after the wait
        // whatever the outcome, so callers learn the result from the listener or isConnected.
        if (TextUtils.isEmpty(port) || TextUtils.isEmpty(host)) {
            return -1;
        }

        if (isConnected()) {
            return 0;
        }

        markPending();

        client.connect(new ClientListener() {
            @Override
            public void onSuccess(String info) {
                MqttLogger.logMessage(TAG, "MQTT\u8fde\u63a5\u6210\u529f===>onSuccess(),",
                        account, info);

                if (listener != null) {
                    listener.onConnected(info);
                }

                clearPending();
            }

            @Override
            public void onFailure(Throwable e, String info) {
                MqttLogger.logError(TAG, "MQTT\u8fde\u63a5\u5931\u8d25===>onFailure(),",
                        account, info, e);

                if (listener != null) {
                    // A failed connect is reported to the listener as a lost connection.
                    listener.onConnectionLost(info);
                }

                clearPending();
            }
        });

        // 等待连接结果
        while (isPending()) {
            try {

                MqttLogger.logMessage(TAG, "MQTT\u8fde\u63a5\u7b49\u5f85===>connect(),",
                        account, host);

                Thread.sleep(100);
            } catch (Exception e) {
                NetLog.logException(e);
            }
        }

        MqttLogger.logMessage(TAG, "MQTT\u8fde\u63a5\u7b49\u5f85\u7ed3\u675f===>connect(),",
                account, host);

        return 0;
    }

    public void close() {

        disconnect(false);
    }

    public String getHost() {
        return host;
    }

    /**
     * Also requires the client's host to equal this host; any exception counts as not connected.
     */
    public boolean isConnected() {

        try {
            if (client == null) {
                return false;
            } else {
                if (TextUtils.isEmpty(host)) {
                    return false;
                }
                return client.isConnected() && host.equals(client.getHost());
            }
        } catch (Exception e) {
            NetLog.logException(e);
            return false;
        }
    }

    // 订阅尚未订阅的主题
    public int subscribe2() {

        MqttLogger.logFullWarning(TAG, "MQTT\u8ba2\u9605\u5f00\u59cb===>subCodes(),",
                account, host, null, null, null, null, null);

        try {

            // Works on a snapshot so changes to wantedCodes during this round do not affect it.
            CopyOnWriteArrayList<String> codeCopy = (CopyOnWriteArrayList<String>) wantedCodes.clone();

            // Returns without waiting, e.g. wanted [A, B] with confirmed [A, B, C] needs no
            // request.
            if (codeCopy.isEmpty() || subscribedCodes.containsAll(codeCopy)) {
                return 0;
            }

            // Set before doSubscribe because doSubscribe clears it on each of its exit paths.
            markPending();

            // e.g. wanted [A, B, C] with confirmed [A] sends only [B, C].
            codeCopy.removeAll(subscribedCodes);

            doSubscribe(codeCopy.toArray(new String[0]));
        } catch (Exception e) {
            NetLog.logException(e);
            clearPending();
        }

        // 等待订阅完成
        while (isPending()) {
            try {

                MqttLogger.logMessage(TAG, "MQTT\u8ba2\u9605\u7b49\u5f85===>subscribe(),",
                        account, host);

                Thread.sleep(100);
            } catch (Exception e) {
                NetLog.logException(e);
            }
        }

        MqttLogger.logMessage(TAG, "MQTT\u8ba2\u9605\u7b49\u5f85\u7ed3\u675f===>subscribe(),",
                account, host);

        return 0;
    }

    /**
     * onConnected follows a successful connect, onConnectionLost both a failed connect and a
     * dropped connection, and onDisconnected only disconnect(false).
     */
    public interface ConnectionListener {

        /**
         * 已连接
         */
        void onConnected(String info);

        /**
         * 连接关闭
         */
        void onConnectionLost(String info);

        /**
         * 已断开
         */
        void onDisconnected();
    }
}
