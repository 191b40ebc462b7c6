package com.android.dazhihui.client.core;

import android.os.Build;

/**
 * 客户端配置：行情请求附带的客户端信息（2946）、会话密钥和预警参数。
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private String sessionKey = "";
    private String warnParam = "";

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** 平台、系统版本和机型，以分号分隔。 */
    public String getClientInfo() {
        return "android;" + Build.VERSION.RELEASE + ";" + Build.MODEL;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getWarnParam() {
        return warnParam;
    }
}
