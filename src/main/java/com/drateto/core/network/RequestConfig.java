/*
 * Mutable settings and result slots for one GET, read and written in place by HttpGetTask, which
 * also rewrites the headers and fills in permission and the timing fields.
 */
package com.drateto.core.network;

import java.util.Hashtable;

public class RequestConfig {
    /**
     * Each row is a name and value pair.
     */
    public String[][] headers;//http URLConnection 的headers
    public byte[] payload;
    public Hashtable<String, String> params;
    public String baseUrl;//服务主机地址
    public String path;//服务接口
    public MessageCallback callback;
    public int flags;
    public int responseType; //回传资料的型态 2为字符串，3为字节数组
    public int retryCount;
    public int retryLimit;
    public long requestStartTime;//请求起始时间
    public long connectTime;
    public String extraA;
    public String extraB;
    public String source;
    public String pathPrefix;//服务接口前缀
    public String permission;
    public MessageHandler trace;
    /**
     * Applied process-wide through the http.keepAlive system property.
     */
    public boolean keepAlive=true;
}
