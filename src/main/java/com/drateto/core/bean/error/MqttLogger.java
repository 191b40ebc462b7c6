package com.drateto.core.bean.error;

import com.drateto.core.log.NetLog;

/**
 * MQTT log helpers.
 * <p>
 * All methods build a {@link MqttLogInfo} and pass the formatted string, prefixed with
 * {@code logTag}, to {@link NetLog}.
 * </p>
 */
public class MqttLogger {
    /** Logs an event with market and IP context. */
    public static void logMessage(String TAG, String logTag, String market, String ip) {
        MqttLogInfo mqttLogInfo = MqttLogInfo.create().setMarket(market).setIp(ip);
        NetLog.notifyIfAllowed(TAG, logTag + mqttLogInfo.toString());
    }

    /** Logs an event with symbol codes included. */
    public static void logMessageWithCodes(String TAG, String logTag, String market, String ip, String codes) {
        MqttLogInfo mqttLogInfo = MqttLogInfo.create().setMarket(market).setIp(ip).setCodes(codes);
        NetLog.notifyIfAllowed(TAG, logTag + mqttLogInfo.toString());
    }

    /** Logs an event with the topic and push payload. */
    public static void logMessageWithPush(String TAG, String logTag, String market, String ip, String topic, String pushMsg) {
        MqttLogInfo mqttLogInfo = MqttLogInfo.create().setMarket(market).setIp(ip).setTopic(topic).setPushMsg(pushMsg);
        NetLog.notifyIfAllowed(TAG, logTag + mqttLogInfo.toString());
    }

    /** Logs an error with the full context including throwable, codes, topic, push payload, and extra. */
    public static void logFullError(String TAG, String logTag, String market, String ip, String codes, String topic, String pushMsg, String extra,
            Throwable throwable) {
        MqttLogInfo mqttLogInfo = MqttLogInfo.create().setMarket(market).setIp(ip).setCodes(codes).setTopic(topic).setPushMsg(pushMsg).setThrowable(
                throwable).setExtra(extra);
        NetLog.dispatchIfAllowed(TAG, logTag + mqttLogInfo.toString());
    }

    /** Logs an error using only market, IP, and throwable context. */
    public static void logError(String TAG, String logTag, String market, String ip, Throwable throwable) {
        MqttLogInfo mqttLogInfo = MqttLogInfo.create().setMarket(market).setIp(ip).setThrowable(throwable);
        NetLog.dispatchIfAllowed(TAG, logTag + mqttLogInfo.toString());
    }

    /** Logs an event with the full context at the same level as {@link #logMessage}. */
    public static void logFullWarning(String TAG, String logTag, String market, String ip, String codes, String topic, String pushMsg, String extra,
            Throwable throwable) {
        MqttLogInfo mqttLogInfo = MqttLogInfo.create().setMarket(market).setIp(ip).setCodes(codes).setTopic(topic).setPushMsg(pushMsg).setThrowable(
                throwable).setExtra(extra);
        NetLog.notifyIfAllowed(TAG, logTag + mqttLogInfo.toString());
    }
}
