/*
 * Plain mutable holder for one push message: routing fields, timestamp, type, code and text, an
 * MQTT topic with its raw payload, free-form properties, and a MessageHandler for progress. Only
 * properties is a concurrent map, which accepts no null keys or values.
 */
package com.drateto.core.network;

import java.util.concurrent.ConcurrentHashMap;

public class PushMessage {
    /**
     * 报文发起者
     */
    public String source;
    /**
     * 报文目标
     */
    public String target;
    /**
     * 发送报文组ID
     */
    public String groupId;
    /**
     * 发送时间戳
     */
    public long timestamp;
    /**
     * 消息类型
     */
    public int type;
    /**
     * 消息码
     */
    public String code;
    /**
     * 消息主题
     */
    public String subject;
    /**
     * 消息内容主体
     */
    public String content;
    /**
     * 补充信息
     */
    public String extra;
    /**
     * 描述
     */
    public String remark;
    /**
     * 扩展属性
     */
    public ConcurrentHashMap<String, String> properties = new ConcurrentHashMap<>();
    /**
     * 消息过程监听
     */
    public MessageHandler handler;

    /**
     * MQTT 主题
     */
    public String topic;

    /**
     * byte数组数据
     */
    public byte[] payload;
}
