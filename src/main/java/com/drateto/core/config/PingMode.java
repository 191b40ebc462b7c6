package com.drateto.core.config;

/**
 * Ping 模式
 */
public enum PingMode {
    /** 默认模式 */
    DEFAULT,

    /** 不使用 Ping */
    NO_PING,
}
