package com.drateto.core.bean.error;

import android.text.TextUtils;

/**
 * Structured log entry for MQTT events.
 * <p>
 * The fluent builder pattern ({@link #create()} → {@code setXxx()} chain → {@link #toString()})
 * produces a compact log string. Market and IP are always written; the other fields only when
 * they are not empty.
 * </p>
 */
public class MqttLogInfo {
    /** Market identifier. */
    private String market;

    /** IP address of the MQTT broker. */
    private String ip;

    /** Symbol codes. */
    private String codes;

    /** MQTT topic string. */
    private String topic;

    /** Push message payload. */
    private String pushMsg;

    /** Exception message, recorded on failure paths. */
    private String errMsg;

    /** Additional context string. */
    private String extra;

    private MqttLogInfo() {}

    public static MqttLogInfo create() {
        return new MqttLogInfo();
    }

    public MqttLogInfo setCodes(String codes) {
        this.codes = codes;
        return this;
    }

    public MqttLogInfo setThrowable(Throwable throwable) {
        if (throwable != null) {
            errMsg = throwable.getMessage();
        }
        return this;
    }

    public MqttLogInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public MqttLogInfo setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public MqttLogInfo setMarket(String market) {
        this.market = market;
        return this;
    }

    public MqttLogInfo setPushMsg(String pushMsg) {
        this.pushMsg = pushMsg;
        return this;
    }

    public MqttLogInfo setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    /**
     * Serializes the fields into a compact {@code key=value,...} string.
     * A trailing comma is stripped.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("MqttLogInfo{");
        stringBuilder.append("market=").append(market).append(",");
        stringBuilder.append("ip=").append(ip).append(",");
        if (!TextUtils.isEmpty(codes)) {
            stringBuilder.append("codes=").append(codes).append(",");
        }
        if (!TextUtils.isEmpty(topic)) {
            stringBuilder.append("topic=").append(topic).append(",");
        }
        if (!TextUtils.isEmpty(pushMsg)) {
            stringBuilder.append("pushMsg=").append(pushMsg).append(",");
        }
        if (!TextUtils.isEmpty(errMsg)) {
            stringBuilder.append("errMsg=").append(errMsg).append(",");
        }
        if (!TextUtils.isEmpty(extra)) {
            stringBuilder.append("extra=").append(extra).append(",");
        }
        if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
